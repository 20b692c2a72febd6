/*
 * Builds the part tree for a small sprawling amphibian: one body part under the root carries the
 * head with jaw and throat, a two-segment tail and four two-segment legs, and each child's pivot
 * is measured from its parent's. Each create() call builds a fresh tree and keeps no state between
 * calls.
 */
package com.weltatix.primitivecraft.client.coal.oddities;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Amphibamus mesh: body with the head (jaw with the throat pouch), a two-part tail and the four
 * AmphibamusGait legs. Z- is forward.
 */
public final class AmphibamusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Row 0 holds the body, head, tail and upper-leg unwraps, at most 8.2 tall, so the second row
     * of boxes starts at v 9.
     */
    public static final int TEXTURE_HEIGHT = 32;

    /**
     * UVs follow the box unwrap of 2×(depth+width) by depth+height, and the u offsets chain on
     * that width: the body's 2×(6+4) = 20 ends at the head's u 20, and the head's 2×(2.5+4) = 13
     * ends at tail1's u 33.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the AmphibamusGait rest (y 21, z 0.5).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -1.2F, -3.0F, 4.0F, 2.2F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 0.5F, 0.0F, 0.0F, 0.0F));
        // The head pivots at the body's front face (z −3) and its box runs forward from there, so
        // a turn of the head swings it about the neck.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // broad froggy head
                        .texOffs(20, 0).addBox(-2.0F, -1.0F, -2.5F, 4.0F, 1.6F, 2.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -3.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition jaw = head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(16, 9).addBox(-1.8F, 0.0F, -2.2F, 3.6F, 0.5F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 0.6F, -0.3F, 0.0F, 0.0F, 0.0F));
        // Throat pouch: the model pulses it while breathing.
        jaw.addOrReplaceChild("throat",
                CubeListBuilder.create().texOffs(28, 9).addBox(-1.2F, 0.0F, -1.0F, 2.4F, 0.5F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.8F, 0.0F, 0.0F, 0.0F));
        // Each tail segment is 0.85 times as tall as it is wide (2 → 1.7, 1.2 → 1.02); tail2
        // pivots at z 2.8, 0.2 inside tail1's 3-long box, so the two boxes overlap at the joint.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(33, 0).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 1.7F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 3.0F, 0.0F, 0.0F, 0.0F));
        tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(43, 0).addBox(-0.6F, -0.6F, 0.0F, 1.2F, 1.02F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        // Legs sit at the body's flanks (x ±2). Each upper box runs from −0.4 to 2.5 along y, and
        // its lower segment pivots at y 2.5, the far end of that box. The upper's z turn of about
        // −1.71 rad (≈98°) lays it out sideways, and the lower turns back by a similar angle,
        // bending the limb.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(52, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.9F, 0.8F),
                PartPose.offsetAndRotation(2.0F, 0.6F, -2.0F, -0.2194F, -0.0064F, -1.7126F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(4, 9).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6812F));
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(56, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.9F, 0.8F),
                PartPose.offsetAndRotation(2.0F, 0.6F, 2.2F, 0.2294F, 0.0167F, -1.7041F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(7, 9).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.589F));
        // The right legs mirror the left through π offsets, with y kept: x is −(π − 0.2194) =
        // −2.9222 and z is −(π − 1.7126) = −1.429. The hind pair follows the same rule: π − 0.2294
        // = 2.9122.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(60, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.9F, 0.8F),
                PartPose.offsetAndRotation(-2.0F, 0.6F, -2.0F, -2.9222F, -0.0064F, -1.429F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(10, 9).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6812F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(0, 9).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.9F, 0.8F),
                PartPose.offsetAndRotation(-2.0F, 0.6F, 2.2F, 2.9122F, 0.0167F, -1.4374F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(13, 9).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.589F));

        return mesh;
    }

    /**
     * The private constructor leaves create() as the only entry point.
     */
    private AmphibamusMesh() {}
}
