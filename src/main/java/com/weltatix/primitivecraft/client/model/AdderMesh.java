/*
 * Builds a new part tree for a legless, segmented body on each create() call. Sixteen segment
 * parts hang directly from the root in a straight line along +z, so each one takes its own pose
 * instead of inheriting from the one before. Only seg_0 has children: the head with its jaw, two
 * fangs and tongue, which therefore move with seg_0.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Adder mesh: sixteen root segments laid along +z, and the head on seg_0 with the jaw, fangs and
 * tongue. Z- is out the snout.
 */
public final class AdderMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * A full segment of 2 x 1.5 x 2 unwraps 8 x 3.5. So seg_0 to seg_4 step by 8 from u 22 to 62
     * on row v 0, and seg_5 to seg_10 step from u 0 to 48 on row v 4. The narrower segments then
     * step by 7, and the last two by 6.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Sixteen segments 1.5 apart, as AdderTrail lays them; AdderModel sets every segment's
        // position and rotation each frame, so these anchors are only a straight rest layout.
        PartDefinition seg0 = root.addOrReplaceChild("seg_0",
                CubeListBuilder.create().texOffs(22, 0).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 1.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot at z -1 is seg_0's front face. The skull spans z -2.5 to 0 and the snout
        // -3.5 to -2.5, so they meet face to face, with the snout's top set 0.2 lower.
        PartDefinition head = seg0.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(0, 0).addBox(-1.3F, -1.0F, -2.5F, 2.6F, 1.4F, 2.5F)
                        // snout
                        .texOffs(19, 8).addBox(-0.9F, -0.8F, -3.5F, 1.8F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F));
        // The jaw pivot at y 0.4 equals the skull's underside (-1.0 + 1.4). The jaw's front at
        // -0.3 - 3.0 = -3.3 stops 0.2 short of the snout tip.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(11, 0).addBox(-1.1F, 0.0F, -3.0F, 2.2F, 0.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.4F, -0.3F, 0.0F, 0.0F, 0.0F));
        // Fangs fold back along the palate; the model swings them down on a strike.
        head.addOrReplaceChild("left_fang",
                CubeListBuilder.create().texOffs(31, 8).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 0.8F, 0.3F),
                PartPose.offsetAndRotation(0.6F, 0.2F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The fangs sit at x +0.6 and -0.6, inside the snout's 0.9 half-width, at z -3.0 within
        // the snout's depth; each box runs 0.8 along +y from its pivot.
        head.addOrReplaceChild("right_fang",
                CubeListBuilder.create().texOffs(33, 8).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 0.8F, 0.3F),
                PartPose.offsetAndRotation(-0.6F, 0.2F, -3.0F, 0.0F, 0.0F, 0.0F));
        // Zero height makes the tongue a flat sheet. From its pivot at z -3.3 it reaches -5.3,
        // which is 1.8 past the snout tip.
        head.addOrReplaceChild("tongue",
                CubeListBuilder.create().texOffs(25, 8).addBox(-0.5F, 0.0F, -2.0F, 1.0F, 0.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.3F, -3.3F, 0.0F, 0.0F, 0.0F));

        // Segment n sits at z 1.0 + 1.5 x n, so seg_15 lands at 1.0 + 22.5 = 23.5. The 2-deep
        // boxes are 1.5 apart, so each overlaps its neighbour by 0.5.
        root.addOrReplaceChild("seg_1",
                CubeListBuilder.create().texOffs(30, 0).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 2.5F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_2",
                CubeListBuilder.create().texOffs(38, 0).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 4.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_3",
                CubeListBuilder.create().texOffs(46, 0).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 5.5F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_4",
                CubeListBuilder.create().texOffs(54, 0).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 7.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_5",
                CubeListBuilder.create().texOffs(0, 4).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 8.5F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_6",
                CubeListBuilder.create().texOffs(8, 4).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 10.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_7",
                CubeListBuilder.create().texOffs(16, 4).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 11.5F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_8",
                CubeListBuilder.create().texOffs(24, 4).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 13.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_9",
                CubeListBuilder.create().texOffs(32, 4).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 14.5F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_10",
                CubeListBuilder.create().texOffs(40, 4).addBox(-1.0F, -0.75F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 16.0F, 0.0F, 0.0F, 0.0F));

        // The taper starts here: seg_11 to seg_13 shrink to 0.75 of full size (2 to 1.5 wide).
        // They keep height at 0.75 of width and stay centred on the y 23 pivot.
        root.addOrReplaceChild("seg_11",
                CubeListBuilder.create().texOffs(48, 4).addBox(-0.75F, -0.5625F, -1.0F, 1.5F, 1.125F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 17.5F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_12",
                CubeListBuilder.create().texOffs(55, 4).addBox(-0.75F, -0.5625F, -1.0F, 1.5F, 1.125F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 19.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_13",
                CubeListBuilder.create().texOffs(0, 8).addBox(-0.75F, -0.5625F, -1.0F, 1.5F, 1.125F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 20.5F, 0.0F, 0.0F, 0.0F));

        // The last two segments are half size, 1.0 x 0.75.
        root.addOrReplaceChild("seg_14",
                CubeListBuilder.create().texOffs(7, 8).addBox(-0.5F, -0.375F, -1.0F, 1.0F, 0.75F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 22.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_15",
                CubeListBuilder.create().texOffs(13, 8).addBox(-0.5F, -0.375F, -1.0F, 1.0F, 0.75F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 23.5F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private AdderMesh() {}
}
