package com.weltatix.primitivecraft.client.r10.forestlife;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Red squirrel mesh: body with the tufted head, a two-part bushy tail and four legs. Z- is forward.
 */
public final class RedSquirrelMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    /** RedSquirrelModel scales this mesh to 0.6 for the baby. */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 20; the legs hang from its underside.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots at the body's front top edge (z -3), and its box reaches 2.5 forward
        // from there. The tufts stand on the head's top at y -1.5.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(43, 0).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 2.5F, 2.5F)
                        // left ear tuft
                        .texOffs(8, 9).addBox(-1.3F, -2.8F, -1.0F, 0.8F, 1.3F, 0.5F)
                        // right ear tuft
                        .texOffs(11, 9).addBox(0.5F, -2.8F, -1.0F, 0.8F, 1.3F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        // Bushy tail: the base rises behind the back and the tip curls over it.
        PartDefinition tailBase = body.addOrReplaceChild("tail_base",
                CubeListBuilder.create().texOffs(31, 0).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 3.0F, -0.9F, 0.0F, 0.0F));
        // As a child of tail_base, the tip's -0.8 adds to the base's -0.9, for -1.7 rad against
        // the body. The pivot at z 3.8 lies 0.2 inside the 4-long base, so no gap opens at the
        // bend.
        tailBase.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(18, 0).addBox(-1.2F, -1.2F, 0.0F, 2.4F, 2.4F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, -0.8F, 0.0F, 0.0F));
        // Each leg unwraps 4 by 3.5. At u 54 and 58 they end at 58 and 62, inside the 64 width.
        body.addOrReplaceChild("left_front_leg",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 1.2F, -2.0F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_front_leg",
                CubeListBuilder.create().texOffs(58, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 1.2F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The hind legs are 2.8 long from y 21.2 and reach y 24.0. The fore legs, at 2.5, stop at
        // 23.7.
        body.addOrReplaceChild("left_hind_leg",
                CubeListBuilder.create().texOffs(0, 9).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.8F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 1.2F, 2.0F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_hind_leg",
                CubeListBuilder.create().texOffs(4, 9).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.8F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 1.2F, 2.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private RedSquirrelMesh() {}
}
