/*
 * Builds the animal as six trunk segments hung directly on the root rather than nested, so each
 * segment is posed on its own and rotating one does not carry the segments behind it. The head
 * parts hang on seg_0: an eye bar with an eye at each end, and a two-segment proboscis ending in
 * an upper and a lower jaw. The tail fins hang on seg_5. Every segment box spans z -0.9 to 0.9
 * about its pivot, so with pivots 1.8 apart the boxes butt end to end.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Tullimonstrum mesh: six root trunk segments, the eye bar and the two-part proboscis with its jaws
 * on seg_0, and the tail fins on seg_5.
 */
public final class TullimonstrumMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Six trunk segments DZ = 1.8 apart along +z; seg_0 carries the eye bar and the proboscis,
        // seg_5 the tail fins.
        PartDefinition seg0 = root.addOrReplaceChild("seg_0",
                CubeListBuilder.create().texOffs(20, 0).addBox(-1.275F, -1.0F, -0.9F, 2.55F, 2.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The bar pivots at y -1, seg_0's top face. The bar spans x -3 to 3, and the eyes pivot at
        // its two ends with their boxes growing outward.
        PartDefinition bar = seg0.addOrReplaceChild("bar",
                CubeListBuilder.create()
                        // the transverse eye bar
                        .texOffs(47, 4).addBox(-3.0F, -0.4F, -0.4F, 6.0F, 0.8F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        bar.addOrReplaceChild("eye_l",
                CubeListBuilder.create().texOffs(27, 4).addBox(0.0F, -0.6F, -0.6F, 1.2F, 1.2F, 1.2F),
                PartPose.offsetAndRotation(3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        bar.addOrReplaceChild("eye_r",
                CubeListBuilder.create().texOffs(32, 4).addBox(-1.2F, -0.6F, -0.6F, 1.2F, 1.2F, 1.2F),
                PartPose.offsetAndRotation(-3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Proboscis: two segments ending in the toothed claw of the upper and lower jaw.
        PartDefinition prob0 = seg0.addOrReplaceChild("prob_0",
                CubeListBuilder.create().texOffs(47, 0).addBox(-0.3F, -0.3F, -3.0F, 0.6F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -0.9F, 0.0F, 0.0F, 0.0F));
        // prob_0 starts at seg_0's front face (z -0.9) and runs 3 forward. prob_1 and both jaws
        // each pivot at z -3, the front end of the part before them, so in world z the jaw pivot
        // lies at -3 - 0.9 - 3 - 3 = -9.9.
        PartDefinition prob1 = prob0.addOrReplaceChild("prob_1",
                CubeListBuilder.create().texOffs(0, 4).addBox(-0.25F, -0.25F, -3.0F, 0.5F, 0.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The upper jaw box spans y -0.6 to 0 and the lower one 0 to 0.6, so the pair closes on
        // the pivot plane and opens when the two get xRot of opposite sign.
        prob1.addOrReplaceChild("jaw_u",
                CubeListBuilder.create().texOffs(37, 4).addBox(-0.5F, -0.6F, -1.5F, 1.0F, 0.6F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        prob1.addOrReplaceChild("jaw_d",
                CubeListBuilder.create().texOffs(42, 4).addBox(-0.5F, 0.0F, -1.5F, 1.0F, 0.6F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.0F, 0.0F, 0.0F));

        // Segment widths taper 2.55, 2.85, 2.85, 2.55, 2.25 and 1.95 from seg_0 to seg_5, and each
        // box is centred on x by starting at its negative half-width.
        root.addOrReplaceChild("seg_1",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.425F, -1.0F, -0.9F, 2.85F, 2.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -1.2F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_2",
                CubeListBuilder.create().texOffs(10, 0).addBox(-1.425F, -1.0F, -0.9F, 2.85F, 2.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 0.6F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_3",
                CubeListBuilder.create().texOffs(29, 0).addBox(-1.275F, -1.0F, -0.9F, 2.55F, 2.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 2.4F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_4",
                CubeListBuilder.create().texOffs(38, 0).addBox(-1.125F, -1.0F, -0.9F, 2.25F, 2.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 4.2F, 0.0F, 0.0F, 0.0F));

        PartDefinition seg5 = root.addOrReplaceChild("seg_5",
                CubeListBuilder.create().texOffs(55, 0).addBox(-0.975F, -1.0F, -0.9F, 1.95F, 2.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 6.0F, 0.0F, 0.0F, 0.0F));
        // The fins pivot at z 0.9, seg_5's rear face, and x ±0.5. Each fin grows 2.5 outward and
        // 2.5 back, so the fin tips reach z 6.0 + 0.9 + 2.5 = 9.4.
        seg5.addOrReplaceChild("fin_l",
                CubeListBuilder.create().texOffs(7, 4).addBox(0.0F, -0.2F, 0.0F, 2.5F, 0.4F, 2.5F),
                PartPose.offsetAndRotation(0.5F, 0.0F, 0.9F, 0.0F, 0.0F, 0.0F));
        seg5.addOrReplaceChild("fin_r",
                CubeListBuilder.create().texOffs(17, 4).addBox(-2.5F, -0.2F, 0.0F, 2.5F, 0.4F, 2.5F),
                PartPose.offsetAndRotation(-0.5F, 0.0F, 0.9F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private TullimonstrumMesh() {}
}
