/*
 * Builds the part tree for a mayfly-like insect, with every part hung off a single "body" pivot so
 * that moving the body carries the whole creature. The abdomen is a chain of three segments, each
 * placed at the far end of the one before it, and the three tail filaments hang from the last
 * segment. The head, wings and legs are direct children of the body, and the antennae are children
 * of the head. Each offset is measured from the parent's pivot, not from the root.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Bojophlebia mesh: a giant Carboniferous mayfly. The thorax carries the head (antennae), the
 * three-part abdomen with three tail filaments, two pairs of wings and three pairs of legs. Z- is
 * forward.
 */
public final class BojophlebiaMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * The 64 by 64 sheet is shared by every box below, so moving a texOffs means checking that its
     * unwrap stays clear of its neighbours.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Each call returns a new MeshDefinition, so callers that build it more than once get
     * independent trees.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // Only "body" is attached to the root; everything else hangs below it.
        PartDefinition root = mesh.getRoot();

        // Thorax pivot at y 17; the long slender abdomen chains back and the wings spread from the
        // thorax.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // thorax
                        .texOffs(0, 0).addBox(-1.2F, -1.2F, -2.5F, 2.4F, 2.4F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot at z -2.5 is the thorax box's front face (the thorax runs from -2.5 to
        // 2.0), so the head box, which extends 1.5 toward -z, sits just in front of the thorax.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(48, 17).addBox(-1.0F, -1.0F, -1.5F, 2.0F, 2.0F, 1.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -2.5F, 0.0F, 0.0F, 0.0F));
        // The xRot of -0.4 tips the antenna up from the forward -z axis, and the yRot of -0.3
        // (mirrored as +0.3 on the right) spreads the pair apart.
        head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(10, 21).addBox(-0.1F, -0.1F, -1.5F, 0.2F, 0.2F, 1.5F),
                PartPose.offsetAndRotation(0.4F, -0.8F, -1.3F, -0.4F, -0.3F, 0.0F));
        head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(14, 21).addBox(-0.1F, -0.1F, -1.5F, 0.2F, 0.2F, 1.5F),
                PartPose.offsetAndRotation(-0.4F, -0.8F, -1.3F, -0.4F, 0.3F, 0.0F));
        // The pivot at z 2.0 is the thorax box's rear face, so the first abdomen segment starts
        // exactly where the thorax ends.
        PartDefinition abdomen1 = body.addOrReplaceChild("abdomen1",
                CubeListBuilder.create().texOffs(34, 12).addBox(-0.9F, -0.9F, 0.0F, 1.8F, 1.8F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, 0.0F, 0.0F, 0.0F));
        // Each abdomen child is offset by its parent's box length (3.0), which puts the joint at
        // the parent's tip; the width narrows from 1.8 to 1.4 to 1.0 toward the tail.
        PartDefinition abdomen2 = abdomen1.addOrReplaceChild("abdomen2",
                CubeListBuilder.create().texOffs(44, 12).addBox(-0.7F, -0.7F, 0.0F, 1.4F, 1.4F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        // abdomen3 is 2.5 long, and its tails are pivoted at z 2.4, just inside its tip, so they
        // leave no gap at the joint.
        PartDefinition abdomen3 = abdomen2.addOrReplaceChild("abdomen3",
                CubeListBuilder.create().texOffs(55, 17).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        // Three long tail filaments.
        abdomen3.addOrReplaceChild("left_tail",
                CubeListBuilder.create().texOffs(14, 0).addBox(-0.1F, -0.1F, 0.0F, 0.2F, 0.2F, 6.0F),
                PartPose.offsetAndRotation(0.3F, 0.0F, 2.4F, 0.0F, 0.3F, 0.0F));
        // Only the middle filament runs straight back; the side filaments are turned by yRot plus
        // or minus 0.3 and sit at x plus or minus 0.3, so the three fan out.
        abdomen3.addOrReplaceChild("mid_tail",
                CubeListBuilder.create().texOffs(27, 0).addBox(-0.1F, -0.1F, 0.0F, 0.2F, 0.2F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.4F, 0.0F, 0.0F, 0.0F));
        abdomen3.addOrReplaceChild("right_tail",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.1F, -0.1F, 0.0F, 0.2F, 0.2F, 6.0F),
                PartPose.offsetAndRotation(-0.3F, 0.0F, 2.4F, 0.0F, -0.3F, 0.0F));
        // Huge forewings and smaller hindwings, spread flat along x.
        body.addOrReplaceChild("left_forewing",
                CubeListBuilder.create().texOffs(0, 7).addBox(0.0F, 0.0F, -1.0F, 12.0F, 0.0F, 5.0F),
                PartPose.offsetAndRotation(1.0F, -1.2F, -1.5F, 0.0F, 0.0F, 0.0F));
        // The wing boxes have zero height, which makes them flat planes. The right box spans x -12
        // to 0 from a pivot at x -1, mirroring the left box's 0 to 12 from x 1, so both grow
        // outward from the thorax sides.
        body.addOrReplaceChild("right_forewing",
                CubeListBuilder.create().texOffs(0, 12).addBox(-12.0F, 0.0F, -1.0F, 12.0F, 0.0F, 5.0F),
                PartPose.offsetAndRotation(-1.0F, -1.2F, -1.5F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("left_hindwing",
                CubeListBuilder.create().texOffs(0, 17).addBox(0.0F, 0.0F, -0.5F, 8.0F, 0.0F, 4.0F),
                PartPose.offsetAndRotation(1.0F, -1.1F, 0.5F, 0.0F, 0.0F, 0.0F));
        // The hindwings sit at z 0.5, behind the forewings' -1.5, and reach 8 to the side instead
        // of 12.
        body.addOrReplaceChild("right_hindwing",
                CubeListBuilder.create().texOffs(24, 17).addBox(-8.0F, 0.0F, -0.5F, 8.0F, 0.0F, 4.0F),
                PartPose.offsetAndRotation(-1.0F, -1.1F, 0.5F, 0.0F, 0.0F, 0.0F));
        // Each leg box hangs 3.5 downward from a pivot at y 1.0, inside the thorax's bottom face
        // at 1.2. A zRot of -0.7 on the left and +0.7 on the right splays each leg outward.
        body.addOrReplaceChild("left_foreleg",
                CubeListBuilder.create().texOffs(62, 17).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 3.5F, 0.4F),
                PartPose.offsetAndRotation(1.0F, 1.0F, -1.8F, 0.0F, 0.0F, -0.7F));
        body.addOrReplaceChild("right_foreleg",
                CubeListBuilder.create().texOffs(0, 21).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 3.5F, 0.4F),
                PartPose.offsetAndRotation(-1.0F, 1.0F, -1.8F, 0.0F, 0.0F, 0.7F));
        body.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(2, 21).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 3.5F, 0.4F),
                PartPose.offsetAndRotation(1.0F, 1.0F, -0.5F, 0.0F, 0.0F, -0.7F));
        body.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(4, 21).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 3.5F, 0.4F),
                PartPose.offsetAndRotation(-1.0F, 1.0F, -0.5F, 0.0F, 0.0F, 0.7F));
        // The three leg pairs differ only in z: -1.8, -0.5 and 0.8 along the thorax.
        body.addOrReplaceChild("left_hindleg",
                CubeListBuilder.create().texOffs(6, 21).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 3.5F, 0.4F),
                PartPose.offsetAndRotation(1.0F, 1.0F, 0.8F, 0.0F, 0.0F, -0.7F));
        body.addOrReplaceChild("right_hindleg",
                CubeListBuilder.create().texOffs(8, 21).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 3.5F, 0.4F),
                PartPose.offsetAndRotation(-1.0F, 1.0F, 0.8F, 0.0F, 0.0F, 0.7F));

        // The returned mesh has no texture size; the caller supplies one when it builds the layer.
        return mesh;
    }

    /**
     * The class holds only static members, so the private constructor blocks instances.
     */
    private BojophlebiaMesh() {}
}
