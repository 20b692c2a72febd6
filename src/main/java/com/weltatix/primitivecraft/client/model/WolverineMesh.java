/*
 * Builds the wolverine's part tree in model pixels. Body is the root's only child, and every other
 * part hangs from it: neck, head, jaw and ears in one chain, the two-part tail in another, and
 * each leg as upper, lower and foot. Each offset is measured from the parent's pivot, so moving a
 * parent moves everything under it. The part names are the keys WolverineModel passes to getChild,
 * so renaming a part breaks that lookup. Texture offsets address a 128 by 64 sheet.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Wolverine geometry in model pixels: body with neck, head, jaw, ears, a two-part tail
 * and four three-segment legs.
 */
public final class WolverineMesh {
    /**
     * A box of size w, h, d takes 2*(d+w) by d+h texels from its offset. For example, the belly
     * stripe at (0,15) with size 6, 1, 9 spans u 0 to 30 and v 15 to 25.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Builds a new mesh on each call, so callers never share part definitions.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The pivot sits 15 pixels down. The three main boxes run along z from -7.5 to 8.5 and
        // overlap by half a pixel at each joint, so no gap opens when the body pitches.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(30, 0).addBox(-3.5F, -3.5F, -7.5F, 7.0F, 7.0F, 6.0F)  // rib cage
                        .texOffs(0, 0).addBox(-4.0F, -4.0F, -2.0F, 8.0F, 8.0F, 7.0F)   // belly/loin
                        .texOffs(56, 0).addBox(-3.5F, -4.5F, 4.5F, 7.0F, 7.0F, 4.0F)   // rump
                        .texOffs(0, 15).addBox(-3.0F, 3.5F, -5.0F, 6.0F, 1.0F, 9.0F),  // belly stripe
                PartPose.offsetAndRotation(0.0F, 15.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Pivots near the front of the rib cage (z -7.5) and pitches 0.3, so the head sits ahead
        // of and below the shoulder line.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                        .texOffs(80, 15).addBox(-2.5F, -2.5F, -3.5F, 5.0F, 5.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -7.0F, 0.3F, 0.0F, 0.0F));

        // The snout box reaches z -6.5, two pixels past the front of the head box.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(30, 15).addBox(-3.0F, -2.8F, -4.5F, 6.0F, 5.0F, 5.0F)
                        .texOffs(0, 32).addBox(-1.5F, -0.8F, -6.5F, 3.0F, 3.0F, 2.0F),  // snout
                PartPose.offsetAndRotation(0.0F, 0.2F, -3.0F, -0.2F, 0.0F, 0.0F));

        // The pivot at y 1.6 puts the one-pixel jaw under the snout. Pitching this part opens the
        // mouth around that hinge.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(10, 32).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 1.6F, -4.0F, 0.0F, 0.0F, 0.0F));

        // Ears sit on the sides of the head, tilted outward.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
                        .texOffs(22, 32).addBox(-1.0F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(2.4F, -2.6F, -1.2F, 0.0F, 0.0F, 0.3F));
        // Mirrors the left ear: same box, with the x offset and z tilt negated.
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                        .texOffs(28, 32).addBox(-1.0F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-2.4F, -2.6F, -1.2F, 0.0F, 0.0F, -0.3F));

        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(108, 25).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.5F, 8.2F, -0.7F, 0.0F, 0.0F));
        // Starts 2.5 pixels along the 3-pixel tail, so the two boxes overlap when the brush bends.
        tail.addOrReplaceChild("tail_brush", CubeListBuilder.create()
                        .texOffs(98, 15).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.5F, -0.2F, 0.0F, 0.0F));

        // Legs: upper, lower and foot segments, each hanging from the previous one.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create()
                        .texOffs(52, 15).addBox(-1.5F, -2.0F, -2.0F, 3.0F, 5.5F, 4.0F),
                PartPose.offsetAndRotation(2.4F, 2.0F, -5.0F, -0.5153F, 0.0F, 0.0F));
        // Each child pivot sits at the bottom of its parent's box: upper y -2 to 3.5, lower y -0.5
        // to 3.0. Each segment therefore bends at the end of the one above.
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower", CubeListBuilder.create()
                        .texOffs(32, 25).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 3.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 1.1279F, 0.0F, 0.0F));
        // The segments turn only about x, so their pitches add: -0.5153 + 1.1279 - 0.6126 = 0. The
        // foot ends up level with the body, and changing one angle without the others tilts the
        // paw.
        leftFrontLower.addOrReplaceChild("left_front_foot", CubeListBuilder.create()
                        .texOffs(80, 25).addBox(-1.5F, 0.0F, -3.5F, 3.0F, 1.5F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, -0.6126F, 0.0F, 0.0F));

        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create()
                        .texOffs(66, 15).addBox(-1.5F, -2.0F, -2.0F, 3.0F, 5.5F, 4.0F),
                PartPose.offsetAndRotation(-2.4F, 2.0F, -5.0F, -0.5153F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower", CubeListBuilder.create()
                        .texOffs(44, 25).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 3.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 1.1279F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot", CubeListBuilder.create()
                        .texOffs(94, 25).addBox(-1.5F, 0.0F, -3.5F, 3.0F, 1.5F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, -0.6126F, 0.0F, 0.0F));

        // Hind legs: the lower segment angles back, so the foot sits under the rump.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create()
                        .texOffs(78, 0).addBox(-1.5F, -2.5F, -2.5F, 3.0F, 6.0F, 5.0F),
                PartPose.offsetAndRotation(2.4F, 2.0F, 5.5F, 0.5153F, 0.0F, 0.0F));
        // The signs are the front leg's signs reversed. The pitches still sum to zero (0.5153 -
        // 1.1279 + 0.6126), so the hind foot also lies flat.
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create()
                        .texOffs(56, 25).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 3.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -1.1279F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create()
                        .texOffs(0, 25).addBox(-1.5F, 0.0F, -5.0F, 3.0F, 1.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.6126F, 0.0F, 0.0F));

        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create()
                        .texOffs(94, 0).addBox(-1.5F, -2.5F, -2.5F, 3.0F, 6.0F, 5.0F),
                PartPose.offsetAndRotation(-2.4F, 2.0F, 5.5F, 0.5153F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create()
                        .texOffs(68, 25).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 3.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -1.1279F, 0.0F, 0.0F));
        // The 5-pixel hind foot runs forward from its pivot, from z -5 to 0.
        rightHindLower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create()
                        .texOffs(16, 25).addBox(-1.5F, 0.0F, -5.0F, 3.0F, 1.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.6126F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The private constructor means the class only offers the static create method.
     */
    private WolverineMesh() {
    }
}
