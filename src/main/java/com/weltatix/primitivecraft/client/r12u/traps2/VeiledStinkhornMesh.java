package com.weltatix.primitivecraft.client.r12u.traps2;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Veiled stinkhorn mesh: the volva carries the egg, the torn rim and the stalk with its upper part,
 * the cap and three flies.
 */
public final class VeiledStinkhornMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The sheet is 128 wide because the veil's 9×0×9 box unwraps to 2·(9+9) = 36 columns from
     * offset 84, reaching column 120.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Volva on the ground line (y 24).
        PartDefinition volva = root.addOrReplaceChild("volva",
                CubeListBuilder.create()
                        // mycelial cup
                        .texOffs(10, 17).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Egg: the closed fruiting body of the dormant state.
        volva.addOrReplaceChild("egg",
                CubeListBuilder.create().texOffs(12, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Egg, rim and stalk all pivot at y -1, the top face of the 1-high cup.
        volva.addOrReplaceChild("rim",
                CubeListBuilder.create()
                        // torn volva rim
                        .texOffs(36, 0).addBox(-3.5F, -3.0F, -3.5F, 7.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Stalk: rises out of the volva; the model scales it on y as it erects.
        PartDefinition stalk = volva.addOrReplaceChild("stalk",
                CubeListBuilder.create()
                        // spongy white stalk
                        .texOffs(0, 0).addBox(-1.5F, -14.0F, -1.5F, 3.0F, 14.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The stalk box runs from its pivot up to -14, so scaling it on y grows it upward from the
        // cup. Stalk_top, pivoted at that top end, rides up with it, and as a child it takes on
        // the stalk's scale too.
        PartDefinition stalkTop = stalk.addOrReplaceChild("stalk_top",
                CubeListBuilder.create()
                        // upper stalk
                        .texOffs(0, 17).addBox(-1.2F, -6.0F, -1.2F, 2.4F, 6.0F, 2.4F)
                        // lacy veil (indusium)
                        .texOffs(84, 0).addBox(-4.5F, -2.0F, -4.5F, 9.0F, 0.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -14.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The cap pivots at -6, the top of the 6-high upper stalk. The veil has zero height: a
        // flat sheet 9 across, 2 above the stalk_top joint.
        PartDefinition cap = stalkTop.addOrReplaceChild("cap",
                CubeListBuilder.create()
                        // slimy dark cap
                        .texOffs(64, 0).addBox(-2.5F, -5.0F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Three flies round the cap, shown only while it digests.
        cap.addOrReplaceChild("fly0",
                CubeListBuilder.create().texOffs(34, 17).addBox(-0.5F, -0.4F, -0.6F, 1.0F, 0.8F, 1.2F),
                PartPose.offsetAndRotation(0.0F, -3.0F, -4.5F, 0.0F, 0.0F, 0.0F));
        // The flies sit 4.5 from the cap's axis, 120° apart: (4.5·0.866, 4.5·0.5) = (3.9, 2.25).
        // As children of the cap they follow every move and scale of the stalk chain.
        cap.addOrReplaceChild("fly1",
                CubeListBuilder.create().texOffs(39, 17).addBox(-0.5F, -0.4F, -0.6F, 1.0F, 0.8F, 1.2F),
                PartPose.offsetAndRotation(3.9F, -3.0F, 2.25F, 0.0F, 0.0F, 0.0F));
        cap.addOrReplaceChild("fly2",
                CubeListBuilder.create().texOffs(44, 17).addBox(-0.5F, -0.4F, -0.6F, 1.0F, 0.8F, 1.2F),
                PartPose.offsetAndRotation(-3.9F, -3.0F, 2.25F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private VeiledStinkhornMesh() {}
}
