/*
 * Builds the rest-pose part tree of a segmented, ten-legged model with Minecraft's mesh builder
 * classes. create() fills a fresh MeshDefinition whose root holds one "cephalon" part, and every
 * other part descends from it. Eight body rings form a parent-to-child chain ending in "pygidium",
 * so each ring's offset is measured from the ring before it and turning one ring carries every
 * ring behind it. The ten legs are two-segment chains hung directly off the cephalon, with each
 * lower segment pivoting at the end of its upper. The part name strings are the keys a baked
 * ModelPart is looked up by.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Isotelus mesh: a trilobite. The cephalon carries eight nested thorax rings ending in the pygidium
 * and the ten IsotelusGait legs.
 */
public final class IsotelusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * The unwrapped box at texOffs (u, v) covers 2·(depth + width) by depth + height texels, so
     * the top strip tiles without overlap: head shield 0–25, pygidium 25–47, glabella 47–60, first
     * left upper leg 60–62 and its lower 62–63.6, just inside the 64 width.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Allocates a new MeshDefinition on every call and keeps no reference to it. Parents are added
     * before their children because each child is attached through its parent's PartDefinition;
     * adding a child under a name that already exists replaces that child.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Cephalon pivot at the IsotelusGait rest (y 21, z -6); the legs hang from it and the
        // thorax rings chain back from its rear edge.
        PartDefinition cephalon = root.addOrReplaceChild("cephalon",
                CubeListBuilder.create()
                        // head shield
                        .texOffs(0, 0).addBox(-4.5F, -1.2F, -3.0F, 9.0F, 1.8F, 3.5F)
                        // glabella
                        .texOffs(47, 0).addBox(-2.0F, -1.8F, -2.5F, 4.0F, 0.6F, 2.5F)
                        // left eye
                        .texOffs(17, 16).addBox(-3.0F, -2.3F, -1.0F, 1.0F, 0.8F, 1.0F)
                        // right eye
                        .texOffs(21, 16).addBox(2.0F, -2.3F, -1.0F, 1.0F, 0.8F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The head shield runs from z -3.0 to 0.5 in the cephalon's frame, so an offset of 0.5
        // starts the first ring exactly at the shield's rear face.
        PartDefinition t1 = cephalon.addOrReplaceChild("t1",
                CubeListBuilder.create().texOffs(36, 6).addBox(-4.2F, -1.0F, 0.0F, 8.4F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F));
        // From here on each ring sits 1.4 behind its parent's pivot while its box is 1.5 deep, so
        // neighbouring rings overlap by 0.1. Widths drop by 0.2 per ring (8.4, 8.2, … 7.0), and
        // every box starts at minus half its width, which keeps the chain centred on x.
        PartDefinition t2 = t1.addOrReplaceChild("t2",
                CubeListBuilder.create().texOffs(0, 10).addBox(-4.1F, -1.0F, 0.0F, 8.2F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        PartDefinition t3 = t2.addOrReplaceChild("t3",
                CubeListBuilder.create().texOffs(20, 10).addBox(-4.0F, -1.0F, 0.0F, 8.0F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        PartDefinition t4 = t3.addOrReplaceChild("t4",
                CubeListBuilder.create().texOffs(39, 10).addBox(-3.9F, -1.0F, 0.0F, 7.8F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        PartDefinition t5 = t4.addOrReplaceChild("t5",
                CubeListBuilder.create().texOffs(0, 13).addBox(-3.8F, -1.0F, 0.0F, 7.6F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        PartDefinition t6 = t5.addOrReplaceChild("t6",
                CubeListBuilder.create().texOffs(19, 13).addBox(-3.7F, -1.0F, 0.0F, 7.4F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        PartDefinition t7 = t6.addOrReplaceChild("t7",
                CubeListBuilder.create().texOffs(37, 13).addBox(-3.6F, -1.0F, 0.0F, 7.2F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        // Summing the chain, t8's pivot lies 0.5 + 7 × 1.4 = 10.3 behind the cephalon pivot, which
        // is z 4.3 in the root's frame.
        PartDefinition t8 = t7.addOrReplaceChild("t8",
                CubeListBuilder.create().texOffs(0, 16).addBox(-3.5F, -1.0F, 0.0F, 7.0F, 1.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        // The pygidium keeps t8's 7.0 width but is 4.0 deep, so it spans z 11.7 to 15.7 behind the
        // cephalon pivot (5.7 to 9.7 at root level), and it ends the chain.
        t8.addOrReplaceChild("pygidium",
                CubeListBuilder.create().texOffs(25, 0).addBox(-3.5F, -1.0F, 0.0F, 7.0F, 1.4F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        // Upper leg boxes are 2.75 tall and start 0.25 above their pivot, so each ends 2.5 below
        // it, which is where the lower segment's pivot sits. The pivot at y 1.5 is 0.9 below the
        // shield's underside at 0.6, and the left pivots step back 2.5 per leg (z -1, 1.5, 4, 6.5,
        // 9).
        PartDefinition leftLeg1Upper = cephalon.addOrReplaceChild("left_leg_1_upper",
                CubeListBuilder.create().texOffs(60, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(2.5F, 1.5F, -1.0F, -0.1169F, -0.2841F, -2.2812F));
        leftLeg1Upper.addOrReplaceChild("left_leg_1_lower",
                CubeListBuilder.create().texOffs(62, 0).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1498F));
        PartDefinition leftLeg2Upper = cephalon.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(0, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(3.0F, 1.5F, 1.5F, -0.0408F, -0.1109F, -2.3248F));
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(2, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1942F));
        // Leg 3 is the middle of the row: legs 1 and 5, and legs 2 and 4, carry x and y rotations
        // of equal size and opposite sign, mirroring each other front to back about z 4. With only
        // a z roll here, the lower's 2.2016 adds to the upper's -2.332 for a net roll of about
        // -0.13 rad.
        PartDefinition leftLeg3Upper = cephalon.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(4, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(3.0F, 1.5F, 4.0F, 0.0F, 0.0F, -2.332F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(6, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.2016F));
        PartDefinition leftLeg4Upper = cephalon.addOrReplaceChild("left_leg_4_upper",
                CubeListBuilder.create().texOffs(8, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(3.0F, 1.5F, 6.5F, 0.0408F, 0.1109F, -2.3248F));
        leftLeg4Upper.addOrReplaceChild("left_leg_4_lower",
                CubeListBuilder.create().texOffs(10, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1942F));
        PartDefinition leftLeg5Upper = cephalon.addOrReplaceChild("left_leg_5_upper",
                CubeListBuilder.create().texOffs(12, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(2.5F, 1.5F, 9.0F, 0.1169F, 0.2841F, -2.2812F));
        leftLeg5Upper.addOrReplaceChild("left_leg_5_lower",
                CubeListBuilder.create().texOffs(14, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1498F));
        // Each right leg is its left partner mirrored across x = 0 and then turned half a turn
        // about its own long axis. The pivot x is negated, the x rotation is π minus the left one
        // (mod 2π), y is kept, and z becomes -(π + left z); for example, -(π - 2.2812) = -0.8604.
        // Because both boxes are centred on that axis, the half turn leaves their shape as it is
        // and mirrors the child frame, so each lower segment reuses the left roll.
        PartDefinition rightLeg1Upper = cephalon.addOrReplaceChild("right_leg_1_upper",
                CubeListBuilder.create().texOffs(16, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-2.5F, 1.5F, -1.0F, -3.0247F, -0.2841F, -0.8604F));
        rightLeg1Upper.addOrReplaceChild("right_leg_1_lower",
                CubeListBuilder.create().texOffs(18, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1498F));
        PartDefinition rightLeg2Upper = cephalon.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(20, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-3.0F, 1.5F, 1.5F, -3.1008F, -0.1109F, -0.8167F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(22, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1942F));
        PartDefinition rightLeg3Upper = cephalon.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(24, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-3.0F, 1.5F, 4.0F, 3.1416F, 0.0F, -0.8096F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(26, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.2016F));
        PartDefinition rightLeg4Upper = cephalon.addOrReplaceChild("right_leg_4_upper",
                CubeListBuilder.create().texOffs(28, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-3.0F, 1.5F, 6.5F, 3.1008F, 0.1109F, -0.8167F));
        rightLeg4Upper.addOrReplaceChild("right_leg_4_lower",
                CubeListBuilder.create().texOffs(30, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1942F));
        PartDefinition rightLeg5Upper = cephalon.addOrReplaceChild("right_leg_5_upper",
                CubeListBuilder.create().texOffs(32, 6).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-2.5F, 1.5F, 9.0F, 3.0247F, 0.2841F, -0.8604F));
        rightLeg5Upper.addOrReplaceChild("right_leg_5_lower",
                CubeListBuilder.create().texOffs(34, 6).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.1498F));

        // MeshDefinition carries no texture size, so a caller pairs this tree with TEXTURE_WIDTH
        // and TEXTURE_HEIGHT.
        return mesh;
    }

    private IsotelusMesh() {}
}
