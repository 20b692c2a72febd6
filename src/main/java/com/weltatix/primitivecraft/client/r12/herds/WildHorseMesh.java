/*
 * Builds the unposed geometry for a wild horse as a tree of named parts, rooted at a body part
 * that carries the neck, the tail and four three-segment legs. Each child's offset and rotation
 * are given in its parent's frame, so moving or rotating a parent carries everything below it
 * along. Leg segments are chained from upper to lower to foot, with joint angles chosen so that
 * each foot ends level with the body. create() builds a fresh mesh on every call, and nothing is
 * shared between calls.
 */
package com.weltatix.primitivecraft.client.r12.herds;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Wild horse model mesh: body with neck, head, tail and jointed legs.
 */
public final class WildHorseMesh {
    /**
     * Size of the texture sheet that the texOffs coordinates below are laid out against; every
     * offset used here lies inside 128 by 64.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Returns a new mesh on each call. Parts are added by name, and addOrReplaceChild replaces any
     * child of the same parent that has the same name, so each name here must stay unique under
     * its parent.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body is three boxes along z: the chest runs from -13 to -2, the barrel from -2 to 8
        // and the rump from 8 to 14, so they meet without gaps. Its pivot sits 6 units down from
        // the root, and every other part hangs off it.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-5.0F, -5.0F, -13.0F, 10.0F, 10.0F, 11.0F)
            .texOffs(42, 0).addBox(-5.0F, -4.5F, -2.0F, 10.0F, 10.0F, 10.0F)
            .texOffs(18, 21).addBox(-4.5F, -5.0F, 8.0F, 9.0F, 9.0F, 6.0F),
            PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The neck pivots near the front of the chest (z -11.5) and tilts forward by 0.55 radians.
        // The mane is placed at the neck's top end, 10 units up in the neck's own frame.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
            .texOffs(82, 0).addBox(-2.5F, -10.0F, -3.5F, 5.0F, 11.0F, 6.0F),
            PartPose.offsetAndRotation(0.0F, -2.5F, -11.5F, 0.55F, 0.0F, 0.0F));
        neck.addOrReplaceChild("mane", CubeListBuilder.create()
            .texOffs(76, 21).addBox(-0.5F, -1.0F, -1.0F, 1.0F, 11.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, -10.0F, 2.0F, 0.0F, 0.0F, 0.0F));

        // The head sits 9 units up the neck and adds 0.05 radians, so in body space it is pitched
        // by 0.55 + 0.05 = 0.6 radians. The second box is the muzzle, reaching from z -4 to -10.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(96, 21).addBox(-2.5F, -3.0F, -4.0F, 5.0F, 5.0F, 5.0F)
            .texOffs(0, 38).addBox(-2.0F, -2.0F, -10.0F, 4.0F, 4.0F, 6.0F),
            PartPose.offsetAndRotation(0.0F, -9.0F, -0.5F, 0.05F, 0.0F, 0.0F));
        // The ears mirror each other, with x offsets of +1.5 and -1.5 and rolls of +0.2 and -0.2,
        // and both share the same -0.55 pitch.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
            .texOffs(108, 38).addBox(0.0F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
            PartPose.offsetAndRotation(1.5F, -3.0F, 0.0F, -0.55F, 0.0F, 0.2F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
            .texOffs(112, 38).addBox(-1.0F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
            PartPose.offsetAndRotation(-1.5F, -3.0F, 0.0F, -0.55F, 0.0F, -0.2F));

        // The tail pivots at z 13.5, just inside the rump's back face at 14. Its second box starts
        // at y 2.5, so it overlaps the 3-high top box by half a unit.
        body.addOrReplaceChild("tail", CubeListBuilder.create()
            .texOffs(100, 38).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F)
            .texOffs(84, 21).addBox(-1.5F, 2.5F, -1.5F, 3.0F, 8.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, -3.5F, 13.5F, 0.45F, 0.0F, 0.0F));

        // Front legs.
        PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create()
            .texOffs(48, 21).addBox(-1.5F, -4.0F, -2.0F, 3.0F, 10.5F, 4.0F),
            PartPose.offsetAndRotation(3.2F, 4.5F, -9.5F, -0.386F, 0.0F, 0.0F));
        // The lower leg starts 6.5 units down the upper segment. The three front joint angles sum
        // to zero: -0.386 + 0.8061 - 0.4201 = 0, so the foot ends with no net pitch relative to
        // the body.
        PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower", CubeListBuilder.create()
            .texOffs(20, 38).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 7.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.8061F, 0.0F, 0.0F));
        left_front_lower.addOrReplaceChild("left_front_foot", CubeListBuilder.create()
            .texOffs(52, 38).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.4201F, 0.0F, 0.0F));

        PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create()
            .texOffs(62, 21).addBox(-1.5F, -4.0F, -2.0F, 3.0F, 10.5F, 4.0F),
            PartPose.offsetAndRotation(-3.2F, 4.5F, -9.5F, -0.386F, 0.0F, 0.0F));
        PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower", CubeListBuilder.create()
            .texOffs(28, 38).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 7.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.8061F, 0.0F, 0.0F));
        right_front_lower.addOrReplaceChild("right_front_foot", CubeListBuilder.create()
            .texOffs(64, 38).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.4201F, 0.0F, 0.0F));

        // Hind legs.
        PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create()
            .texOffs(104, 0).addBox(-2.0F, -5.0F, -2.5F, 4.0F, 11.5F, 5.0F),
            PartPose.offsetAndRotation(3.0F, 4.5F, 10.0F, 0.386F, 0.0F, 0.0F));
        // The hind joints use the front angles with their signs flipped: 0.386 - 0.8061 + 0.4201 =
        // 0. This bends the leg the other way while still leaving the foot level.
        PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create()
            .texOffs(36, 38).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 7.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, -0.8061F, 0.0F, 0.0F));
        left_hind_lower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create()
            .texOffs(76, 38).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.4201F, 0.0F, 0.0F));

        PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create()
            .texOffs(0, 21).addBox(-2.0F, -5.0F, -2.5F, 4.0F, 11.5F, 5.0F),
            PartPose.offsetAndRotation(-3.0F, 4.5F, 10.0F, 0.386F, 0.0F, 0.0F));
        PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create()
            .texOffs(44, 38).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 7.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, -0.8061F, 0.0F, 0.0F));
        right_hind_lower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create()
            .texOffs(88, 38).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.4201F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private WildHorseMesh() {}
}
