package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Mesh for the terror bird: a torso carrying a two-segment neck with head and jaw, two wings, a tail
 *  and two three-part legs. Part names are looked up by {@link TerrorBirdModel}: {@code body, neck1,
 *  neck2, head, jaw, left_wing, right_wing, tail, left_leg_upper, left_leg_lower, left_leg_foot,
 *  right_leg_upper, right_leg_lower, right_leg_foot}. All coordinates are pixels of the 128x128 skin
 *  sheet. */
public final class TerrorBirdMesh {

    /** Sheet size the UVs are laid out against. */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Builds a fresh definition on every call; part names must match the lookups in
     * TerrorBirdModel, or the model fails when it reads a missing child.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Torso — 12x12x17, facing forward (-z).
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-6.0F, -6.0F, -8.0F, 12.0F, 12.0F, 17.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Two-segment neck.
        PartDefinition neck1 = body.addOrReplaceChild("neck1", CubeListBuilder.create()
                        .texOffs(44, 29).addBox(-3.0F, -8.0F, -3.0F, 6.0F, 9.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, -7.0F, 0.35F, 0.0F, 0.0F));
        // Offset -7.5 puts the second segment at the top of the first, whose box runs from y -8 to
        // 1, so the two overlap by half a pixel and show no gap when bent.
        PartDefinition neck2 = neck1.addOrReplaceChild("neck2", CubeListBuilder.create()
                        .texOffs(84, 29).addBox(-2.5F, -7.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -7.5F, 0.0F, 0.25F, 0.0F, 0.0F));

        // Head: skull, tapering beak sections, and a flat plate on each side of the skull.
        PartDefinition head = neck2.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(94, 0).addBox(-3.5F, -5.0F, -5.0F, 7.0F, 8.0F, 9.0F)
                        .texOffs(68, 45).addBox(-2.5F, -4.5F, -10.0F, 5.0F, 7.0F, 5.0F)
                        .texOffs(88, 45).addBox(-2.0F, -4.0F, -14.0F, 4.0F, 6.0F, 4.0F)
                        .texOffs(22, 57).addBox(-1.5F, -3.5F, -16.0F, 3.0F, 4.0F, 2.0F)
                        .texOffs(32, 57).addBox(-1.5F, 0.5F, -16.0F, 3.0F, 3.0F, 2.0F)
                        .texOffs(42, 57).addBox(3.5F, -3.0F, -3.0F, 0.0F, 2.0F, 2.0F)
                        .texOffs(46, 57).addBox(-3.5F, -3.0F, -3.0F, 0.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -6.5F, 0.0F, -0.6F, 0.0F, 0.0F));

        // Lower jaw, hinged under the skull; the model drives its open angle.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(40, 45).addBox(-2.0F, 0.0F, -9.0F, 4.0F, 2.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 2.5F, -4.0F, 0.0F, 0.0F, 0.0F));

        // Wings: a thin strip off each shoulder; the tail as a flat plate off the rump.
        body.addOrReplaceChild("left_wing", CubeListBuilder.create()
                        .texOffs(0, 29).addBox(0.0F, 0.0F, 0.0F, 1.0F, 6.0F, 10.0F),
                PartPose.offsetAndRotation(6.0F, -3.0F, -5.0F, 0.15F, 0.0F, -0.1F));
        // Mirrors the left wing: the box runs from x -1 to 0 instead of 0 to 1, so both wings grow
        // outward from the torso's side faces at x +6 and -6.
        body.addOrReplaceChild("right_wing", CubeListBuilder.create()
                        .texOffs(22, 29).addBox(-1.0F, 0.0F, 0.0F, 1.0F, 6.0F, 10.0F),
                PartPose.offsetAndRotation(-6.0F, -3.0F, -5.0F, 0.15F, 0.0F, 0.1F));
        // Anchored at z 8.5, just inside the torso's rear face at z 9, so the plate starts at the
        // rump.
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 45).addBox(-5.0F, -1.0F, 0.0F, 10.0F, 2.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 8.5F, 0.35F, 0.0F, 0.0F));

        // Legs: upper leg, lower leg and foot chained under each hip.
        PartDefinition leftUpper = body.addOrReplaceChild("left_leg_upper", CubeListBuilder.create()
                        .texOffs(58, 0).addBox(-2.0F, -3.0F, -2.5F, 4.0F, 13.0F, 5.0F),
                PartPose.offsetAndRotation(4.0F, 4.0F, 3.0F, 0.5191F, 0.0F, 0.0F));
        // The lower leg is offset 10 down the upper leg, near the end of its 13-pixel box, and
        // bent back by -0.9871 rad against the upper leg's forward 0.5191.
        PartDefinition leftLower = leftUpper.addOrReplaceChild("left_leg_lower", CubeListBuilder.create()
                        .texOffs(68, 29).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 11.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, -0.9871F, 0.0F, 0.0F));
        // The foot pitch of 0.4679 roughly cancels the net tilt of upper and lower leg (0.5191 -
        // 0.9871 = -0.468), so the rest pose holds the foot level.
        leftLower.addOrReplaceChild("left_leg_foot", CubeListBuilder.create()
                        .texOffs(104, 45).addBox(-2.0F, 0.0F, -6.5F, 4.0F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, 0.4679F, 0.0F, 0.0F));

        // Same numbers as the left leg with x negated; a change to one leg's pivots or pitches
        // needs the same change on the other.
        PartDefinition rightUpper = body.addOrReplaceChild("right_leg_upper", CubeListBuilder.create()
                        .texOffs(76, 0).addBox(-2.0F, -3.0F, -2.5F, 4.0F, 13.0F, 5.0F),
                PartPose.offsetAndRotation(-4.0F, 4.0F, 3.0F, 0.5191F, 0.0F, 0.0F));
        PartDefinition rightLower = rightUpper.addOrReplaceChild("right_leg_lower", CubeListBuilder.create()
                        .texOffs(76, 29).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 11.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, -0.9871F, 0.0F, 0.0F));
        rightLower.addOrReplaceChild("right_leg_foot", CubeListBuilder.create()
                        .texOffs(0, 57).addBox(-2.0F, 0.0F, -6.5F, 4.0F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, 0.4679F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * Holds only static factories and is never instantiated.
     */
    private TerrorBirdMesh() {
    }
}
