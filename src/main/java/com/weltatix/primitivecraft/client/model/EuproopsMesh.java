/*
 * Builds the arthropod's part tree and returns it as a new MeshDefinition on each call. The shield
 * hangs from the root; the abdomen and, under it, the telson chain off the shield; and eight upper
 * leg segments on the shield each carry one lower segment. Because every child is offset inside
 * its parent, moving or rotating the shield carries the abdomen, telson and all sixteen leg parts
 * with it. All UV offsets assume the 64 by 64 sheet declared below.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Arthropod model: a flat shield carried just off the ground, a segmented abdomen ending in a
 * long telson, and eight thin two-segment legs under the shield.
 *
 * <p><b>Rig shape.</b> Left legs are parts {@code left_leg_N_upper/_lower} and right legs
 * {@code right_leg_N_upper/_lower} (N = 1..4, front to back).
 */
public final class EuproopsMesh {
    private EuproopsMesh() {}

    /**
     * Must fit the furthest UV box: texOffs(58, 21) with a 1x1x1 cube needs 58 + 2·(1+1) = 62
     * columns, so shrinking below 62 would cut into that spine's texture.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ===== Shield — grounded front body =====
        PartDefinition shield = root.addOrReplaceChild("shield", CubeListBuilder.create()
                // 20 rear band of the shield
                .texOffs(20, 8).addBox(-6.0F, -1.0F, -3.0F, 12.0F, 1.0F, 3.0F)
                // 0  front band
                .texOffs(0, 21).addBox(-5.0F, -1.0F, -5.0F, 10.0F, 1.0F, 2.0F)
                // 24 front rim
                .texOffs(24, 21).addBox(-3.0F, -1.0F, -6.0F, 6.0F, 1.0F, 1.0F)
                // 0  side spine (+X)
                .texOffs(0, 8).addBox(5.0F, -1.0F, 0.0F, 1.0F, 1.0F, 4.0F)
                // 10 side spine (-X)
                .texOffs(10, 8).addBox(-6.0F, -1.0F, 0.0F, 1.0F, 1.0F, 4.0F)
                // 46 central ridge
                .texOffs(46, 0).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 1.0F, 5.0F)
                // 50 eye bumps
                .texOffs(50, 21).addBox(2.5F, -2.0F, -3.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(54, 21).addBox(-3.5F, -2.0F, -3.5F, 1.0F, 1.0F, 1.0F)
                // 16 underside plate
                .texOffs(16, 0).addBox(-5.0F, 0.0F, -5.0F, 10.0F, 1.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, -1.5F, 0.0F, 0.0F, 0.0F));

        // ===== Abdomen =====
        PartDefinition abdomen = shield.addOrReplaceChild("abdomen", CubeListBuilder.create()
                // 0  upper plate
                .texOffs(0, 13).addBox(-3.5F, -1.0F, 0.0F, 7.0F, 1.0F, 3.0F)
                // 38 rear rim
                .texOffs(38, 21).addBox(-2.5F, -1.0F, 3.0F, 5.0F, 1.0F, 1.0F)
                // 38 central ridge
                .texOffs(38, 13).addBox(-0.5F, -2.0F, 0.0F, 1.0F, 1.0F, 3.0F)
                // 20 underside plate
                .texOffs(20, 13).addBox(-3.0F, 0.0F, 0.0F, 6.0F, 1.0F, 3.0F)
                // 58 side spines, two per side
                .texOffs(58, 21).addBox(3.5F, -1.0F, 0.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(0, 24).addBox(3.5F, -1.0F, 2.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(4, 24).addBox(-4.5F, -1.0F, 0.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(8, 24).addBox(-4.5F, -1.0F, 2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F));
        // The offset z = 4 puts the telson's root at the back face of the abdomen's rear rim (3 +
        // 1). It runs 7 units backward, tilted by 0.08 rad about X.
        abdomen.addOrReplaceChild("telson", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 7.0F), PartPose.offsetAndRotation(0.0F, -0.5F, 4.0F, 0.08F, 0.0F, 0.0F));

        // ===== 8 Legs — upper and lower segment each =====
        PartDefinition left_leg_1_upper = shield.addOrReplaceChild("left_leg_1_upper", CubeListBuilder.create()
                .texOffs(46, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(2.0F, 0.5F, -3.2F, -0.1074F, -0.2285F, -1.9708F));
        // The lower segment's pivot at y = 2.0 is the far end of the upper box, which spans −0.5
        // to 2.0, so the two segments overlap by 0.5. Its zRot of +1.4626 takes back most of the
        // upper's −1.9708, leaving about −0.51 rad about Z in the parent frame.
        left_leg_1_upper.addOrReplaceChild("left_leg_1_lower", CubeListBuilder.create()
                .texOffs(50, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4626F));
        // The legs step 1.2 units apart along Z (−3.2, −2.0, −0.8, 0.4). The middle pair sits at x
        // = 2.2 instead of 2.0, and yRot runs from −0.2285 to +0.2021 so the four legs fan from
        // front to back.
        PartDefinition left_leg_2_upper = shield.addOrReplaceChild("left_leg_2_upper", CubeListBuilder.create()
                .texOffs(54, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(2.2F, 0.5F, -2.0F, -0.0368F, -0.089F, -2.0227F));
        left_leg_2_upper.addOrReplaceChild("left_leg_2_lower", CubeListBuilder.create()
                .texOffs(58, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.5178F));
        PartDefinition left_leg_3_upper = shield.addOrReplaceChild("left_leg_3_upper", CubeListBuilder.create()
                .texOffs(0, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(2.2F, 0.5F, -0.8F, 0.0243F, 0.0595F, -2.0274F));
        left_leg_3_upper.addOrReplaceChild("left_leg_3_lower", CubeListBuilder.create()
                .texOffs(4, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.5228F));
        PartDefinition left_leg_4_upper = shield.addOrReplaceChild("left_leg_4_upper", CubeListBuilder.create()
                .texOffs(8, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(2.0F, 0.5F, 0.4F, 0.0918F, 0.2021F, -1.985F));
        left_leg_4_upper.addOrReplaceChild("left_leg_4_lower", CubeListBuilder.create()
                .texOffs(12, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4777F));
        // Each right leg mirrors its left partner. X is negated and yRot is kept, while xRot and
        // zRot each differ by a half turn. For leg 1, xRot −0.1074 becomes −(π − 0.1074) =
        // −3.0342, and zRot −1.9708 becomes −π + 1.9708 = −1.1708.
        PartDefinition right_leg_1_upper = shield.addOrReplaceChild("right_leg_1_upper", CubeListBuilder.create()
                .texOffs(16, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(-2.0F, 0.5F, -3.2F, -3.0342F, -0.2285F, -1.1708F));
        // The lower segment copies the left side's zRot exactly; the half-turn flip on the upper
        // segment already mirrors its frame.
        right_leg_1_upper.addOrReplaceChild("right_leg_1_lower", CubeListBuilder.create()
                .texOffs(20, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4626F));
        PartDefinition right_leg_2_upper = shield.addOrReplaceChild("right_leg_2_upper", CubeListBuilder.create()
                .texOffs(24, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(-2.2F, 0.5F, -2.0F, -3.1048F, -0.089F, -1.1188F));
        right_leg_2_upper.addOrReplaceChild("right_leg_2_lower", CubeListBuilder.create()
                .texOffs(28, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.5178F));
        // Here the left xRot is positive (0.0243), so the mirrored value is π − 0.0243 = 3.1173,
        // not its negative.
        PartDefinition right_leg_3_upper = shield.addOrReplaceChild("right_leg_3_upper", CubeListBuilder.create()
                .texOffs(32, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(-2.2F, 0.5F, -0.8F, 3.1173F, 0.0595F, -1.1141F));
        right_leg_3_upper.addOrReplaceChild("right_leg_3_lower", CubeListBuilder.create()
                .texOffs(36, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.5228F));
        PartDefinition right_leg_4_upper = shield.addOrReplaceChild("right_leg_4_upper", CubeListBuilder.create()
                .texOffs(40, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F), PartPose.offsetAndRotation(-2.0F, 0.5F, 0.4F, 3.0498F, 0.2021F, -1.1566F));
        right_leg_4_upper.addOrReplaceChild("right_leg_4_lower", CubeListBuilder.create()
                .texOffs(44, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4777F));

        // The caller owns the returned mesh; nothing is cached, so each call rebuilds the whole
        // tree.
        return mesh;
    }
}
