/*
 * Builds a Minecraft model part tree in one static call and returns it as a new MeshDefinition.
 * Every part hangs from one empty base pivot, so a pose change on base moves the whole model. Each
 * flower is a child of its stalk, so it inherits that stalk's position and tilt. Poses and boxes
 * are in model pixels with y growing downward, so negative y is up and the throat's positive y
 * lies below the pit.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Builds the pit maw mesh: a rim around a pit covered by two flaps, seven
 * stalks each topped by a flower, and a throat of three spiral screws ending
 * in bones.
 */
public final class PitMawMesh {

    /** Texture size in pixels. */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * create never reads these, but every texOffs region must fit inside this size. A box of width
     * w, height h and depth d uses 2*(w+d) by d+h pixels, so flower_0's 2 by 1 by 1 cube at u 122
     * ends exactly at u 128.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Builds a new tree on each call with no shared state, so calling it more than once is
     * harmless.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // addOrReplaceChild keys children by name under one parent, so reusing a name would
        // replace the earlier part; names here are distinct within each parent.
        PartDefinition root = mesh.getRoot();

        // The empty box list means base only places its children, 14.4 pixels below the model
        // origin with no rotation.
        PartDefinition base = root.addOrReplaceChild("base", CubeListBuilder.create(), PartPose.offsetAndRotation(0, 14.4f, 0, 0, 0, 0));

        // Rim rows around the pit, raised bumps and flat slanted lips.
        base.addOrReplaceChild("rim", CubeListBuilder.create()
                .texOffs(68, 39).addBox(-4, -1, -14, 8, 1, 2)
                .texOffs(76, 35).addBox(-9, -1, -12, 18, 1, 2)
                .texOffs(28, 35).addBox(-11, -1, -10, 22, 1, 2)
                .texOffs(24, 45).addBox(-11, -1, -8, 3, 1, 2).texOffs(34, 45).addBox(8, -1, -8, 3, 1, 2)
                .texOffs(32, 42).addBox(-13, -1, -6, 5, 1, 2).texOffs(46, 42).addBox(8, -1, -6, 5, 1, 2)
                .texOffs(60, 42).addBox(-13, -1, -4, 5, 1, 2).texOffs(74, 42).addBox(8, -1, -4, 5, 1, 2)
                .texOffs(88, 39).addBox(-14, -1, -2, 6, 1, 2).texOffs(104, 39).addBox(8, -1, -2, 6, 1, 2)
                .texOffs(0, 42).addBox(-14, -1, 0, 6, 1, 2).texOffs(16, 42).addBox(8, -1, 0, 6, 1, 2)
                .texOffs(88, 42).addBox(-13, -1, 2, 5, 1, 2).texOffs(102, 42).addBox(8, -1, 2, 5, 1, 2)
                .texOffs(116, 42).addBox(-12, -1, 4, 4, 1, 2).texOffs(0, 45).addBox(8, -1, 4, 4, 1, 2)
                .texOffs(44, 45).addBox(-10, -1, 6, 2, 1, 2).texOffs(52, 45).addBox(8, -1, 6, 2, 1, 2)
                .texOffs(0, 39).addBox(-9, -1, 8, 18, 1, 2).texOffs(40, 39).addBox(-6, -1, 10, 12, 1, 2)
                .texOffs(76, 25).addBox(-12, -3, -3, 3, 2, 3)
                .texOffs(84, 31).addBox(9, -2, 5, 3, 1, 3)
                .texOffs(12, 45).addBox(-3, -2, 9, 4, 1, 2)
                .texOffs(96, 31).addBox(4, -3, -12, 3, 2, 2)
                .texOffs(60, 45).addBox(-10, -2, 8, 2, 1, 2)
                .texOffs(68, 45).addBox(10, -2, -9, 2, 1, 2)
                // Flat lips (zero height) just above the rim.
                .texOffs(80, 51).addBox(7.806f, -1.2f, 4.7187f, 5, 0, 2)
                .texOffs(20, 25).addBox(0.0975f, -1.2f, 9.4425f, 2, 0, 5)
                .texOffs(34, 25).addBox(-8.2939f, -1.2f, 6.5531f, 2, 0, 5)
                .texOffs(94, 51).addBox(-14.4744f, -1.2f, -1.7324f, 5, 0, 2)
                .texOffs(48, 25).addBox(-6.8715f, -1.2f, -12.7049f, 2, 0, 5)
                .texOffs(62, 25).addBox(2.0699f, -1.2f, -14.0412f, 2, 0, 5)
                .texOffs(108, 51).addBox(8.6653f, -1.2f, -5.1027f, 5, 0, 2),
                PartPose.offsetAndRotation(0, 0, 0, 0, 0, 0));

        // Two flaps over the pit and the flat pit floor.
        base.addOrReplaceChild("flap_n", CubeListBuilder.create().texOffs(0, 16).addBox(-8, -1, 0, 16, 1, 8),
                PartPose.offsetAndRotation(0, 0, -8, 0, 0, 0));
        // flap_n's pivot is at z -8 with its box running 0..8, and this pivot is at z 8 with its
        // box running -8..0. Each pivot therefore lies on the flap's outer edge, and an x rotation
        // swings the flap about that edge. At rest the two flaps meet at z 0 and together cover x
        // and z from -8 to 8.
        base.addOrReplaceChild("flap_s", CubeListBuilder.create().texOffs(48, 16).addBox(-8, -1, -8, 16, 1, 8),
                PartPose.offsetAndRotation(0, 0, 8, 0, 0, 0));
        // A zero-height box is a single 16 by 16 plane; at y -0.3 it lies inside the flaps'
        // one-pixel thickness (y -1 to 0), under the same footprint.
        base.addOrReplaceChild("pit", CubeListBuilder.create().texOffs(0, 0).addBox(-8, -0.3f, -8, 16, 0, 16),
                PartPose.offsetAndRotation(0, 0, 0, 0, 0, 0));

        // Stalks around the rim, each with a flower on top.
        PartDefinition stalk_0 = base.addOrReplaceChild("stalk_0", CubeListBuilder.create().texOffs(68, 0).addBox(-0.5f, -14, -0.5f, 1, 14, 1).texOffs(106, 31).addBox(-2.1883f, -8.68f, -1.167f, 2, 2, 2),
                PartPose.offsetAndRotation(11.3881f, -1f, 1.6005f, -0.0167f, 0.00000f, 0.11880f));
        // The flower sits at y -14 because the stalk box runs from -14 to 0, so changing a stalk's
        // height needs the same change to its flower's y offset. The yaw is the pivot's bearing
        // atan2(z, x) plus three quarter turns: (11.3881, 1.6005) gives 0.1396, and 0.1396 +
        // 4.7124 = 4.852.
        stalk_0.addOrReplaceChild("flower_0", CubeListBuilder.create().texOffs(110, 25).addBox(-2, -1, -3, 4, 1, 3).texOffs(76, 45).addBox(-1.5f, -3, -0.5f, 3, 2, 1).texOffs(122, 51).addBox(-1, -2, -2, 2, 1, 1).texOffs(8, 48).addBox(-0.5f, -0.5f, 0, 1, 1, 2).texOffs(0, 54).addBox(-1, -1, -0.5f, 2, 1, 1),
                PartPose.offsetAndRotation(0, -14, 0, 0, 4.852f, 0));

        // Stalk pivots lie on a ring around the pit centre at radius 11, 11.5 or 12; here 40.44 +
        // 103.56 = 144, so the radius is 12. The x and z rotations lean the stalk by about 0.12
        // rad along that radius: 0.12 * 10.1766/12 gives the 0.1018 magnitude and 0.12 * 6.359/12
        // gives 0.0636.
        PartDefinition stalk_1 = base.addOrReplaceChild("stalk_1", CubeListBuilder.create().texOffs(84, 0).addBox(-0.5f, -11, -0.5f, 1, 11, 1),
                PartPose.offsetAndRotation(6.359f, -1, 10.1766f, -0.10180f, 0.00000f, 0.06360f));
        // All seven flowers use the same five boxes and differ only in texOffs, so each has its
        // own texture area and a shape change must be repeated in every flower.
        stalk_1.addOrReplaceChild("flower_1", CubeListBuilder.create().texOffs(0, 31).addBox(-2, -1, -3, 4, 1, 3).texOffs(84, 45).addBox(-1.5f, -3, -0.5f, 3, 2, 1).texOffs(6, 54).addBox(-1, -2, -2, 2, 1, 1).texOffs(14, 48).addBox(-0.5f, -0.5f, 0, 1, 1, 2).texOffs(12, 54).addBox(-1, -1, -0.5f, 2, 1, 1),
                PartPose.offsetAndRotation(0, -11, 0, 0, 5.7247f, 0));

        // Stalks 0, 2, 4 and 6 carry an extra 2-pixel cube beside the column, between about 6 and
        // 9.3 pixels up; stalks 1, 3 and 5 have only the column.
        PartDefinition stalk_2 = base.addOrReplaceChild("stalk_2", CubeListBuilder.create().texOffs(64, 0).addBox(-0.5f, -15, -0.5f, 1, 15, 1).texOffs(114, 31).addBox(-0.6292f, -9.3f, -2.1413f, 2, 2, 2),
                PartPose.offsetAndRotation(-3.3992f, -1, 10.4616f, -0.11410f, 0.00000f, -0.03710f));
        // The yaw wraps past a full turn: the bearing here is about 1.885, and 1.885 + 4.712 -
        // 6.283 gives 0.314.
        stalk_2.addOrReplaceChild("flower_2", CubeListBuilder.create().texOffs(14, 31).addBox(-2, -1, -3, 4, 1, 3).texOffs(92, 45).addBox(-1.5f, -3, -0.5f, 3, 2, 1).texOffs(18, 54).addBox(-1, -2, -2, 2, 1, 1).texOffs(20, 48).addBox(-0.5f, -0.5f, 0, 1, 1, 2).texOffs(24, 54).addBox(-1, -1, -0.5f, 2, 1, 1),
                PartPose.offsetAndRotation(0, -15, 0, 0, 0.3142f, 0));

        // Stalk lengths run 14, 11, 15, 12, 14, 11, 13, and each flower's y offset equals its
        // stalk's length.
        PartDefinition stalk_3 = base.addOrReplaceChild("stalk_3", CubeListBuilder.create().texOffs(80, 0).addBox(-0.5f, -12, -0.5f, 1, 12, 1),
                PartPose.offsetAndRotation(-11.2763f, -1, 4.1042f, -0.041f, 0.00000f, -0.11280f));
        stalk_3.addOrReplaceChild("flower_3", CubeListBuilder.create().texOffs(28, 31).addBox(-2, -1, -3, 4, 1, 3).texOffs(100, 45).addBox(-1.5f, -3, -0.5f, 3, 2, 1).texOffs(30, 54).addBox(-1, -2, -2, 2, 1, 1).texOffs(26, 48).addBox(-0.5f, -0.5f, 0, 1, 1, 2).texOffs(36, 54).addBox(-1, -1, -0.5f, 2, 1, 1),
                PartPose.offsetAndRotation(0, -12, 0, 0, 1.2217f, 0));

        PartDefinition stalk_4 = base.addOrReplaceChild("stalk_4", CubeListBuilder.create().texOffs(72, 0).addBox(-0.5f, -14, -0.5f, 1, 14, 1).texOffs(0, 35).addBox(0.05950f, -8.68f, -0.43660f, 2, 2, 2),
                PartPose.offsetAndRotation(-10.1539f, -1, -5.3989f, 0.05630f, 0.00000f, -0.10600f));
        stalk_4.addOrReplaceChild("flower_4", CubeListBuilder.create().texOffs(42, 31).addBox(-2, -1, -3, 4, 1, 3).texOffs(108, 45).addBox(-1.5f, -3, -0.5f, 3, 2, 1).texOffs(42, 54).addBox(-1, -2, -2, 2, 1, 1).texOffs(32, 48).addBox(-0.5f, -0.5f, 0, 1, 1, 2).texOffs(48, 54).addBox(-1, -1, -0.5f, 2, 1, 1),
                PartPose.offsetAndRotation(0, -14, 0, 0, 2.0595f, 0));

        PartDefinition stalk_5 = base.addOrReplaceChild("stalk_5", CubeListBuilder.create().texOffs(88, 0).addBox(-0.5f, -11, -0.5f, 1, 11, 1),
                PartPose.offsetAndRotation(-1.5309f, -1, -10.8929f, 0.11880f, 0.00000f, -0.01670f));
        stalk_5.addOrReplaceChild("flower_5", CubeListBuilder.create().texOffs(56, 31).addBox(-2, -1, -3, 4, 1, 3).texOffs(116, 45).addBox(-1.5f, -3, -0.5f, 3, 2, 1).texOffs(54, 54).addBox(-1, -2, -2, 2, 1, 1).texOffs(38, 48).addBox(-0.5f, -0.5f, 0, 1, 1, 2).texOffs(60, 54).addBox(-1, -1, -0.5f, 2, 1, 1),
                PartPose.offsetAndRotation(0, -11, 0, 0, 3.00200f, 0));

        PartDefinition stalk_6 = base.addOrReplaceChild("stalk_6", CubeListBuilder.create().texOffs(76, 0).addBox(-0.5f, -13, -0.5f, 1, 13, 1).texOffs(8, 35).addBox(-1.803f, -8.06f, -0.1082f, 2, 2, 2),
                PartPose.offsetAndRotation(8.0296f, -1, -8.9177f, 0.08920f, 0.00000f, 0.08030f));
        stalk_6.addOrReplaceChild("flower_6", CubeListBuilder.create().texOffs(70, 31).addBox(-2, -1, -3, 4, 1, 3).texOffs(0, 48).addBox(-1.5f, -3, -0.5f, 3, 2, 1).texOffs(66, 54).addBox(-1, -2, -2, 2, 1, 1).texOffs(44, 48).addBox(-0.5f, -0.5f, 0, 1, 1, 2).texOffs(72, 54).addBox(-1, -1, -0.5f, 2, 1, 1),
                PartPose.offsetAndRotation(0, -13, 0, 0, 3.8746f, 0));

        // Throat below the pit: three screws and the bones at their bottom.
        PartDefinition throat = base.addOrReplaceChild("throat", CubeListBuilder.create(), PartPose.offsetAndRotation(0, 0, 0, 0, 0, 0));

        // Each screw is a 1x1 column stepping down in a spiral.
        throat.addOrReplaceChild("screw_0", CubeListBuilder.create().texOffs(16, 35).addBox(-0.5f, 0, -0.5f, 1, 3, 1)
                .texOffs(50, 48).addBox(1.1f, 3, -0.5f, 1, 2, 1)
                .texOffs(54, 48).addBox(0.556f, 5, 0.702f, 1, 2, 1)
                .texOffs(58, 48).addBox(-0.7062f, 7, 1.0867f, 1, 2, 1)
                .texOffs(62, 48).addBox(-1.8281f, 9, 0.3923f, 1, 2, 1)
                .texOffs(66, 48).addBox(-2.0469f, 11, -0.9089f, 1, 2, 1)
                .texOffs(70, 48).addBox(-1.2137f, 13, -1.932f, 1, 2, 1)
                .texOffs(74, 48).addBox(0.1048f, 15, -1.9813f, 1, 2, 1)
                .texOffs(78, 48).addBox(1.012f, 17, -1.0233f, 1, 2, 1)
                .texOffs(82, 48).addBox(0.891f, 19, 0.2906f, 1, 2, 1)
                .texOffs(86, 48).addBox(-0.1759f, 21, 1.0668f, 1, 2, 1)
                .texOffs(90, 48).addBox(-1.4632f, 23, 0.7776f, 1, 2, 1)
                .texOffs(94, 48).addBox(-2.0955f, 25, -0.3805f, 1, 2, 1)
                .texOffs(98, 48).addBox(-1.6428f, 27, -1.6198f, 1, 2, 1),
                PartPose.offsetAndRotation(-4.00f, 0f, -3.5f, 0, 0, 0));

        // Below a 3-tall top column, each 1 by 2 by 1 step's centre (corner plus 0.5) lies 1.6
        // pixels from the column axis. The first step here has its corner at (-1.3078, 0.8811) and
        // its centre at (-0.8078, 1.3811); 0.65 + 1.91 is about 2.56, which is 1.6 squared. Each
        // following step turns about 49 degrees further.
        throat.addOrReplaceChild("screw_1", CubeListBuilder.create().texOffs(20, 35).addBox(-0.5f, 0, -0.5f, 1, 3, 1)
                .texOffs(102, 48).addBox(-1.3078f, 3, 0.8811f, 1, 2, 1)
                .texOffs(106, 48).addBox(-2.0707f, 5, -0.1953f, 1, 2, 1)
                .texOffs(110, 48).addBox(-1.7655f, 7, -1.479f, 1, 2, 1)
                .texOffs(114, 48).addBox(-0.5998f, 9, -2.0969f, 1, 2, 1)
                .texOffs(118, 48).addBox(0.6339f, 11, -1.6289f, 1, 2, 1)
                .texOffs(122, 48).addBox(1.0964f, 13, -0.3932f, 1, 2, 1)
                .texOffs(0, 51).addBox(0.4734f, 15, 0.7699f, 1, 2, 1)
                .texOffs(4, 51).addBox(-0.8116f, 17, 1.0694f, 1, 2, 1)
                .texOffs(8, 51).addBox(-1.8847f, 19, 0.3016f, 1, 2, 1)
                .texOffs(12, 51).addBox(-2.0161f, 21, -1.0112f, 1, 2, 1)
                .texOffs(16, 51).addBox(-1.1165f, 23, -1.9764f, 1, 2, 1)
                .texOffs(20, 51).addBox(0.2023f, 25, -1.9376f, 1, 2, 1)
                .texOffs(24, 51).addBox(1.0436f, 27, -0.9212f, 1, 2, 1),
                PartPose.offsetAndRotation(4.50f, 0f, -2.0f, 0, 0, 0));

        // The three screw pivots, at (-4, -3.5), (4.5, -2) and (-1, 4.5), all lie inside the 16 by
        // 16 pit footprint, so the columns hang under the pit.
        throat.addOrReplaceChild("screw_2", CubeListBuilder.create().texOffs(24, 35).addBox(-0.5f, 0, -0.5f, 1, 3, 1)
                .texOffs(28, 51).addBox(-1.2844f, 3, -1.8945f, 1, 2, 1)
                .texOffs(32, 51).addBox(0.03f, 5, -2.0097f, 1, 2, 1)
                .texOffs(36, 51).addBox(0.984f, 7, -1.0982f, 1, 2, 1)
                .texOffs(40, 51).addBox(0.9288f, 9, 0.2201f, 1, 2, 1)
                .texOffs(44, 51).addBox(-0.098f, 11, 1.0487f, 1, 2, 1)
                .texOffs(48, 51).addBox(-1.3982f, 13, 0.8241f, 1, 2, 1)
                .texOffs(52, 51).addBox(-2.0876f, 15, -0.3009f, 1, 2, 1)
                .texOffs(56, 51).addBox(-1.6974f, 17, -1.5613f, 1, 2, 1)
                .texOffs(60, 51).addBox(-0.4929f, 19, -2.1f, 1, 2, 1)
                .texOffs(64, 51).addBox(0.7067f, 21, -1.5506f, 1, 2, 1)
                .texOffs(68, 51).addBox(1.0857f, 23, -0.2868f, 1, 2, 1)
                .texOffs(72, 51).addBox(0.3864f, 25, 0.832f, 1, 2, 1)
                .texOffs(76, 51).addBox(-0.9157f, 27, 1.0451f, 1, 2, 1),
                PartPose.offsetAndRotation(-1.00f, 0f, 4.5f, 0, 0, 0));

        // Bones span y 28 to 32.5, overlapping the screws' last steps, which end at y 29. Because
        // throat and bones have zero offset, these y values are measured from base.
        throat.addOrReplaceChild("bones", CubeListBuilder.create().texOffs(88, 25).addBox(-6, 30, -2, 9, 2, 2)
                .texOffs(0, 25).addBox(-7, 29.5f, -2.5f, 2, 3, 3)
                .texOffs(10, 25).addBox(2, 29.5f, -2.5f, 2, 3, 3)
                .texOffs(112, 16).addBox(1.0f, 30.5f, 1.0f, 2f, 1f, 6f)
                .texOffs(96, 16).addBox(-3f, 28, 2f, 4f, 4f, 4f),
                PartPose.offsetAndRotation(0, 0, 0, 0, 0, 0));

        // The mesh holds only part definitions; nothing is baked into renderable parts here.
        return mesh;
    }

    /**
     * The constructor is private and empty, so the class is used only through create.
     */
    private PitMawMesh() {
    }
}
