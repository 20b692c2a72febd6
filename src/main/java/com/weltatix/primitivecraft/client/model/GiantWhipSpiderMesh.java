/*
 * Builds the giant whip spider's part tree for a 64 by 64 texture. One body at the root carries
 * the abdomen, two palps with a hand each, two three-segment whips and six two-segment walking
 * legs, three per side at z -2, -0.5 and 1. Each child segment hinges at or near the end of its
 * parent's box. Offsets and rotations are relative to the parent, so turning a first segment
 * swings the whole limb.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Giant whip spider mesh: the flat prosoma with the abdomen, raptorial palps (palp and hand), the
 * three-part whips and the six GiantWhipSpiderGait walking legs directly under the body.
 */
public final class GiantWhipSpiderMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Prosoma pivot at the GiantWhipSpiderGait rest (y 20).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // flat, wide prosoma
                        .texOffs(0, 9).addBox(-3.5F, -1.0F, -3.5F, 7.0F, 1.8F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The abdomen pivot at z 2.5 is the prosoma's rear face, since the prosoma runs z -3.5 to
        // 2.5. UVs follow the box unwrap, 2 × (depth + width) by depth + height. The 5.6×2×7
        // abdomen at (0, 0) is therefore 9 tall, which is why the prosoma starts at v 9.
        body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.8F, -1.0F, 0.0F, 5.6F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.5F, -0.05F, 0.0F, 0.0F));
        // Raptorial palps: spiny arms folded in front of the face.
        PartDefinition leftPalp = body.addOrReplaceChild("left_palp",
                CubeListBuilder.create().texOffs(48, 17).addBox(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(1.2F, 0.2F, -3.4F, 0.0F, -0.5F, 0.0F));
        // The hand hinges at z -4, the end of the palp box. Both parts turn only about y, so the
        // hand's yaw of 1.6 against the palp's -0.5 leaves it at a net 1.1, folded back relative
        // to the palp.
        leftPalp.addOrReplaceChild("left_palp_hand",
                CubeListBuilder.create().texOffs(10, 24).addBox(-0.4F, -0.4F, -3.5F, 0.8F, 0.8F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 1.6F, 0.0F));
        // This palp mirrors the left one: its x offset, its yaw and its hand's yaw all flip sign.
        PartDefinition rightPalp = body.addOrReplaceChild("right_palp",
                CubeListBuilder.create().texOffs(0, 24).addBox(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(-1.2F, 0.2F, -3.4F, 0.0F, 0.5F, 0.0F));
        rightPalp.addOrReplaceChild("right_palp_hand",
                CubeListBuilder.create().texOffs(19, 24).addBox(-0.4F, -0.4F, -3.5F, 0.8F, 0.8F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, -1.6F, 0.0F));
        // Antenniform first legs: long whips in three parts, feeling ahead.
        PartDefinition leftWhip1 = body.addOrReplaceChild("left_whip1",
                CubeListBuilder.create().texOffs(0, 17).addBox(-0.25F, -0.25F, -6.0F, 0.5F, 0.5F, 6.0F),
                PartPose.offsetAndRotation(3.0F, 0.0F, -3.0F, 0.0F, -0.6F, -0.1F));
        // The whip segments are 6, 7 and 8 long, and each child's z offset equals its parent's
        // length, so the segments meet end to end for a reach of 21 along the chain. The child yaw
        // of 0.15 has the opposite sign to whip1's -0.6, so each further segment turns back
        // against the first turn. The right whip mirrors this.
        PartDefinition leftWhip2 = leftWhip1.addOrReplaceChild("left_whip2",
                CubeListBuilder.create().texOffs(26, 9).addBox(-0.2F, -0.2F, -7.0F, 0.4F, 0.4F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.15F, 0.0F));
        leftWhip2.addOrReplaceChild("left_whip3",
                CubeListBuilder.create().texOffs(26, 0).addBox(-0.15F, -0.15F, -8.0F, 0.3F, 0.3F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.0F, 0.0F, 0.15F, 0.0F));
        PartDefinition rightWhip1 = body.addOrReplaceChild("right_whip1",
                CubeListBuilder.create().texOffs(13, 17).addBox(-0.25F, -0.25F, -6.0F, 0.5F, 0.5F, 6.0F),
                PartPose.offsetAndRotation(-3.0F, 0.0F, -3.0F, 0.0F, 0.6F, 0.1F));
        PartDefinition rightWhip2 = rightWhip1.addOrReplaceChild("right_whip2",
                CubeListBuilder.create().texOffs(41, 9).addBox(-0.2F, -0.2F, -7.0F, 0.4F, 0.4F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, -0.15F, 0.0F));
        rightWhip2.addOrReplaceChild("right_whip3",
                CubeListBuilder.create().texOffs(43, 0).addBox(-0.15F, -0.15F, -8.0F, 0.3F, 0.3F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.0F, 0.0F, -0.15F, 0.0F));
        // Upper leg boxes run y -0.35 to 5.0, and each lower segment hinges at y 5.0, the upper
        // box's end. The front lower segments are 6.25 long, while the middle and back ones are
        // 6.75.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(26, 17).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(3.3F, 0.5F, -2.0F, -0.5072F, -0.206F, -1.986F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(44, 17).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.6073F));
        // The middle pair has no pitch or yaw, only a roll of -2.1666, so it turns about the z
        // axis alone.
        PartDefinition leftMidUpper = body.addOrReplaceChild("left_mid_upper",
                CubeListBuilder.create().texOffs(29, 17).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(3.3F, 0.5F, -0.5F, 0.0F, 0.0F, -2.1666F));
        leftMidUpper.addOrReplaceChild("left_mid_lower",
                CubeListBuilder.create().texOffs(56, 9).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.7948F));
        // The back legs take the opposite signs to the front legs for pitch (0.4865 against
        // -0.5072) and for yaw (0.2539 against -0.206).
        PartDefinition leftBackUpper = body.addOrReplaceChild("left_back_upper",
                CubeListBuilder.create().texOffs(32, 17).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(3.3F, 0.5F, 1.0F, 0.4865F, 0.2539F, -2.0766F));
        leftBackUpper.addOrReplaceChild("left_back_lower",
                CubeListBuilder.create().texOffs(58, 9).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.701F));
        // Each right leg shares its left twin's yaw and lower roll, and their pitch and roll each
        // sum to ±π. For the front pair, -0.5072 + -2.6344 and -1.986 + -1.1556 both give -π. For
        // the middle pair, 0 + 3.1416 gives π and -2.1666 + -0.975 gives -π. For the back pair,
        // 0.4865 + 2.6551 gives π and -2.0766 + -1.065 gives -π. Changing one side needs the
        // matching change on the other to keep this pairing.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(35, 17).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(-3.3F, 0.5F, -2.0F, -2.6344F, -0.206F, -1.1556F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(46, 17).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.6073F));
        PartDefinition rightMidUpper = body.addOrReplaceChild("right_mid_upper",
                CubeListBuilder.create().texOffs(38, 17).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(-3.3F, 0.5F, -0.5F, 3.1416F, 0.0F, -0.975F));
        rightMidUpper.addOrReplaceChild("right_mid_lower",
                CubeListBuilder.create().texOffs(60, 9).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.7948F));
        PartDefinition rightBackUpper = body.addOrReplaceChild("right_back_upper",
                CubeListBuilder.create().texOffs(41, 17).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(-3.3F, 0.5F, 1.0F, 2.6551F, 0.2539F, -1.065F));
        rightBackUpper.addOrReplaceChild("right_back_lower",
                CubeListBuilder.create().texOffs(62, 9).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.701F));

        return mesh;
    }

    private GiantWhipSpiderMesh() {}
}
