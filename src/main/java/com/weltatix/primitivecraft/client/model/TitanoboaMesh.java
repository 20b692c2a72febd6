package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Mesh for the titanoboa: a head with jaw and tongue, and twelve body segments laid out along +z.
 *  {@link TitanoboaModel} overwrites the segment and head positions every frame. Part names are looked
 *  up by the model: {@code head, jaw, tongue, seg_0..seg_11}. 256x256 skin sheet; all coordinates
 *  pixels. */
public final class TitanoboaMesh {

    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * Segment anchors set here are only a rest layout; TitanoboaModel replaces segment and head
     * positions every frame.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head: built facing -z.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(46, 94).addBox(-5.0F, -1.0F, -10.0F, 10.0F, 7.0F, 10.0F)
                        // snout
                        .texOffs(132, 94).addBox(-4.0F, 0.0F, -16.0F, 8.0F, 5.0F, 6.0F)
                        // flat plates on each side of the head
                        .texOffs(174, 94).addBox(5.0F, 1.0F, -9.0F, 0.0F, 2.0F, 3.0F)
                        .texOffs(180, 94).addBox(-5.0F, 1.0F, -9.0F, 0.0F, 2.0F, 3.0F)
                        // two rows of small cubes under the head
                        .texOffs(186, 94).addBox(-3.5F, 5.0F, -14.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(190, 94).addBox(2.5F, 5.0F, -14.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(194, 94).addBox(-3.5F, 5.0F, -11.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(198, 94).addBox(2.5F, 5.0F, -11.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(202, 94).addBox(-3.5F, 5.0F, -8.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(206, 94).addBox(2.5F, 5.0F, -8.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 16.8F, 6.0F, 0.0F, 0.0F, 0.0F));

        // Jaw: the model drives the gape on xRot.
        PartDefinition jaw = head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(86, 94).addBox(-4.5F, 0.0F, -14.0F, 9.0F, 2.0F, 14.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Tongue: the model scales it along z.
        jaw.addOrReplaceChild("tongue", CubeListBuilder.create()
                        .texOffs(160, 94).addBox(-1.0F, 0.0F, -4.0F, 2.0F, 0.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -13.0F, 0.0F, 0.0F, 0.0F));

        // Twelve body segments, 17px apart, thickest in the middle and tapering to both ends.
        root.addOrReplaceChild("seg_0", CubeListBuilder.create()
                .texOffs(0, 65).addBox(-5.0F, -3.0F, -1.0F, 10.0F, 10.0F, 19.0F), seg(6.0F));
        // Anchors step by 17 from 6, yet each box runs from z -1 to 18, 19 deep, so neighbouring
        // segments overlap by 2 pixels at rest.
        root.addOrReplaceChild("seg_1", CubeListBuilder.create()
                .texOffs(128, 33).addBox(-6.0F, -5.0F, -1.0F, 12.0F, 12.0F, 19.0F), seg(23.0F));
        root.addOrReplaceChild("seg_2", CubeListBuilder.create()
                .texOffs(0, 33).addBox(-6.5F, -6.0F, -1.0F, 13.0F, 13.0F, 19.0F), seg(40.0F));
        // The three thickest segments, 14 wide, sit in the middle; each size step keeps the box
        // roughly centred on y 0 by shifting its top with its height.
        root.addOrReplaceChild("seg_3", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7.0F, -7.0F, -1.0F, 14.0F, 14.0F, 19.0F), seg(57.0F));
        root.addOrReplaceChild("seg_4", CubeListBuilder.create()
                .texOffs(66, 0).addBox(-7.0F, -7.0F, -1.0F, 14.0F, 14.0F, 19.0F), seg(74.0F));
        root.addOrReplaceChild("seg_5", CubeListBuilder.create()
                .texOffs(132, 0).addBox(-7.0F, -7.0F, -1.0F, 14.0F, 14.0F, 19.0F), seg(91.0F));
        root.addOrReplaceChild("seg_6", CubeListBuilder.create()
                .texOffs(64, 33).addBox(-6.5F, -6.0F, -1.0F, 13.0F, 13.0F, 19.0F), seg(108.0F));
        root.addOrReplaceChild("seg_7", CubeListBuilder.create()
                .texOffs(190, 33).addBox(-6.0F, -5.0F, -1.0F, 12.0F, 12.0F, 19.0F), seg(125.0F));
        root.addOrReplaceChild("seg_8", CubeListBuilder.create()
                .texOffs(58, 65).addBox(-5.0F, -3.0F, -1.0F, 10.0F, 10.0F, 19.0F), seg(142.0F));
        root.addOrReplaceChild("seg_9", CubeListBuilder.create()
                .texOffs(116, 65).addBox(-4.0F, -1.0F, -1.0F, 8.0F, 8.0F, 19.0F), seg(159.0F));
        root.addOrReplaceChild("seg_10", CubeListBuilder.create()
                .texOffs(170, 65).addBox(-3.0F, 1.0F, -1.0F, 6.0F, 6.0F, 19.0F), seg(176.0F));
        // Last segment anchor 6 + 11*17 = 193; the box reaches z 211.
        root.addOrReplaceChild("seg_11", CubeListBuilder.create()
                .texOffs(0, 94).addBox(-2.0F, 3.0F, -1.0F, 4.0F, 4.0F, 19.0F), seg(193.0F));
        // Names seg_0 through seg_11 must stay in step with the twelve-element array and the
        // "seg_" + k lookup in TitanoboaModel.
        return mesh;
    }

    // Segment pose: unrotated, at the shared height; only the z anchor differs between segments.
    private static PartPose seg(float anchorZ) {
        // Height 16.8 matches the head's rest offset so head and body sit on one line before
        // animation.
        return PartPose.offsetAndRotation(0.0F, 16.8F, anchorZ, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Holds only static factories and is never instantiated.
     */
    private TitanoboaMesh() {
    }
}
