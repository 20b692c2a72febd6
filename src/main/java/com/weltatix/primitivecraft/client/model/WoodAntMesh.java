/*
 * Builds the wood ant's part tree as an unbaked MeshDefinition. The body part is the root's only
 * child. The head carries two mandibles and two antennae, whose tip segments are children of the
 * base segments. The petiole and gaster trail behind, and each of the six legs has its lower
 * segment parented to its upper so the knee follows the hip. Children are placed in their parent's
 * space, and the names are what getChild looks up, so a moved parent box or a rename needs
 * matching changes.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Wood ant mesh: thorax with the head (mandibles, two-part antennae), petiole and gaster, and the
 * six WoodAntGait legs. Z- is forward.
 */
public final class WoodAntMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * WoodAntModel draws this at half scale; InsectLegs poses the legs, and the held item layer
     * reads the head for the jaws.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Thorax pivot at the WoodAntGait rest (y 18); the six legs hang from it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // thorax
                        .texOffs(42, 0).addBox(-1.2F, -1.2F, -2.5F, 2.4F, 2.2F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot at z -2.5 is the thorax box's front face, since that box runs from z -2.5
        // to 1.5. The head box extends forward from there to z -3, and the 0.15 xRot dips it.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 10).addBox(-1.8F, -1.5F, -3.0F, 3.6F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -2.5F, 0.15F, 0.0F, 0.0F));
        // Mandible boxes run from z -2 to 0, forward of a pivot near the head's front lower edge.
        // The opposite-signed yRot of 0.3 on each side angles the pair symmetrically.
        head.addOrReplaceChild("left_mandible",
                CubeListBuilder.create().texOffs(44, 10).addBox(-0.4F, -0.3F, -2.0F, 0.8F, 0.6F, 2.0F),
                PartPose.offsetAndRotation(0.9F, 0.8F, -2.8F, 0.0F, -0.3F, 0.0F));
        head.addOrReplaceChild("right_mandible",
                CubeListBuilder.create().texOffs(50, 10).addBox(-0.4F, -0.3F, -2.0F, 0.8F, 0.6F, 2.0F),
                PartPose.offsetAndRotation(-0.9F, 0.8F, -2.8F, 0.0F, 0.3F, 0.0F));
        // The antenna base box runs from z -3 to 0, and the tip's pivot at z -3 sits on the base's
        // far end, so the tip's extra 0.15 xRot bends it at that joint. The base's -0.5 xRot and
        // its yRot of ±0.4 splay the two antennae as a mirrored pair.
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(30, 10).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(1.0F, -1.0F, -2.5F, -0.5F, -0.4F, 0.0F));
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(14, 10).addBox(-0.2F, -0.2F, -3.5F, 0.4F, 0.4F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(37, 10).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(-1.0F, -1.0F, -2.5F, -0.5F, 0.4F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(22, 10).addBox(-0.2F, -0.2F, -3.5F, 0.4F, 0.4F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        // Petiole: the narrow waist between thorax and gaster.
        body.addOrReplaceChild("petiole",
                CubeListBuilder.create().texOffs(56, 10).addBox(-0.6F, -0.8F, 0.0F, 1.2F, 1.5F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.5F, 0.0F, 0.0F, 0.0F));
        // The petiole spans z 1.5 to 2.7 behind the thorax, so the gaster, starting at z 2.6,
        // overlaps it slightly. Its -0.2 xRot tilts the 5-deep box.
        body.addOrReplaceChild("gaster",
                CubeListBuilder.create().texOffs(4, 0).addBox(-2.0F, -1.8F, 0.0F, 4.0F, 3.6F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, 2.6F, -0.2F, 0.0F, 0.0F));
        // Front upper leg boxes span y -0.35 to 5.5, so the lower segment pivots at 5.5 on the
        // upper's end. The middle and hind uppers are 6.85 long and end at 6.5, where their lower
        // segments pivot.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(55, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.85F, 0.7F),
                PartPose.offsetAndRotation(1.6F, 1.0F, -3.0F, -0.5436F, -0.1612F, -1.825F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(38, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.675F));
        PartDefinition leftMiddleUpper = body.addOrReplaceChild("left_middle_upper",
                CubeListBuilder.create().texOffs(26, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 6.85F, 0.7F),
                PartPose.offsetAndRotation(1.6F, 1.0F, 0.6F, 0.0377F, 0.0461F, -1.9923F));
        leftMiddleUpper.addOrReplaceChild("left_middle_lower",
                CubeListBuilder.create().texOffs(22, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 7.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 1.8481F));
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(29, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 6.85F, 0.7F),
                PartPose.offsetAndRotation(1.6F, 1.0F, 2.4F, 0.6804F, 0.4092F, -1.8856F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 8.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 1.695F));
        // Each right leg copies its left twin's pivot with x negated and keeps the same yRot. Its
        // xRot and zRot sum with the left's to π in magnitude: here -0.5436 + -2.598 and -1.825 +
        // -1.3166 both give -3.1416. The lower segments reuse the left values, so both sides
        // should be edited together.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(58, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.85F, 0.7F),
                PartPose.offsetAndRotation(-1.6F, 1.0F, -3.0F, -2.598F, -0.1612F, -1.3166F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.675F));
        PartDefinition rightMiddleUpper = body.addOrReplaceChild("right_middle_upper",
                CubeListBuilder.create().texOffs(32, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 6.85F, 0.7F),
                PartPose.offsetAndRotation(-1.6F, 1.0F, 0.6F, 3.1039F, 0.0461F, -1.1493F));
        rightMiddleUpper.addOrReplaceChild("right_middle_lower",
                CubeListBuilder.create().texOffs(24, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 7.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 1.8481F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(35, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 6.85F, 0.7F),
                PartPose.offsetAndRotation(-1.6F, 1.0F, 2.4F, 2.4612F, 0.4092F, -1.256F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(2, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 8.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 1.695F));

        // Only the part tree is returned; the texture size is supplied where the LayerDefinition
        // is built.
        return mesh;
    }

    /**
     * Only a static factory, so instances are never made.
     */
    private WoodAntMesh() {}
}
