/*
 * Builds the fixed geometry of the megalodon model as a tree of named parts. Each part is a list
 * of textured boxes, placed by a pose relative to its parent. create() makes a fresh
 * MeshDefinition and hangs everything under a single body part: two pectoral fins, a head carrying
 * upper teeth and a jaw with lower teeth, and a chain of three tail segments ending in a caudal
 * fin. Because every pose is relative to its parent, any rotation later applied to a part also
 * moves its descendants, so the jaw carries the lower teeth and each tail segment carries the ones
 * behind it.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Cuboid mesh of the megalodon model.
 */
public final class MegalodonMesh {
    /**
     * Texture offsets passed to texOffs are pixel coordinates in an atlas of this width. A box of
     * size w, h, d takes the usual cube UV layout of 2*(w+d) by h+d pixels from its offset, and
     * that area must stay inside the atlas. For example, the first body box at texOffs(400, 0)
     * with size 26x21x5 reaches u = 400 + 2*(26+5) = 462. The dorsal box at texOffs(476, 60) with
     * size 3x2x15 reaches exactly 512.
     */
    public static final int TEXTURE_WIDTH = 512;
    /**
     * Height bound for the same layout. The first body box at v = 0 with h = 21 and d = 5 reaches
     * v = 26, and no offset in this mesh starts below v = 127.
     */
    public static final int TEXTURE_HEIGHT = 512;

    /**
     * Returns a new MeshDefinition on each call; nothing is cached. Each addBox takes the x, y, z
     * of the box's minimum corner, then width, height and depth, in the space of its part, whose
     * pivot the PartPose places. Most trunk sections are pairs of boxes sharing a z start, one
     * wide and short and one narrow and tall. Their union gives a cross-shaped section that
     * approximates a rounded outline; the first body pair at z = -14.4 measures 26 by 21 and 20 by
     * 28.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // Only body is attached to the root, and every other part descends from it, so the body
        // pose (0, 9.6, -4.8) shifts the whole fish. The ten thin body boxes after the slices form
        // the dorsal fin. Each starts 1.72 higher than the last, from y -14.92 to -30.4, and being
        // 2 high they overlap by 0.28. They narrow in depth and move back in z, sweeping the fin
        // toward the tail.
        PartDefinition root = mesh.getRoot();

        // Positive Z = further behind the body center, toward the tail.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(400, 0).addBox(-13.177f, -10.425f, -14.4f, 26f, 21f, 5f)
                        .texOffs(50, 0).addBox(-9.751f, -14.087f, -14.4f, 20f, 28f, 5f)
                        .texOffs(336, 0).addBox(-13.437f, -10.791f, -9.2f, 27f, 21f, 5f)
                        .texOffs(0, 0).addBox(-9.943f, -14.554f, -9.2f, 20f, 29f, 5f)
                        .texOffs(0, 34).addBox(-13.212f, -10.514f, -4.0f, 26f, 21f, 5f)
                        .texOffs(100, 0).addBox(-9.777f, -14.180f, -4.0f, 20f, 28f, 5f)
                        .texOffs(124, 34).addBox(-12.969f, -10.215f, 1.2f, 26f, 20f, 5f)
                        .texOffs(200, 0).addBox(-9.597f, -13.776f, 1.2f, 19f, 27f, 5f)
                        .texOffs(224, 34).addBox(-12.374f, -9.720f, 6.4f, 25f, 19f, 5f)
                        .texOffs(248, 0).addBox(-9.157f, -13.084f, 6.4f, 18f, 26f, 5f)
                        .texOffs(332, 34).addBox(-11.131f, -8.696f, 11.6f, 22f, 17f, 5f)
                        .texOffs(294, 0).addBox(-8.237f, -11.649f, 11.6f, 16f, 23f, 5f)
                        .texOffs(476, 60).addBox(-1.45f, -14.92f, -7.294f, 3f, 2f, 15f)
                        .texOffs(124, 81).addBox(-1.35f, -16.64f, -5.426f, 3f, 2f, 13f)
                        .texOffs(424, 81).addBox(-1.25f, -18.36f, -3.69f, 2f, 2f, 10f)
                        .texOffs(270, 97).addBox(-1.15f, -20.08f, -2.025f, 2f, 2f, 9f)
                        .texOffs(422, 108).addBox(-1.05f, -21.8f, -0.407f, 2f, 2f, 7f)
                        .texOffs(200, 118).addBox(-0.95f, -23.52f, 1.176f, 2f, 2f, 6f)
                        .texOffs(118, 127).addBox(-0.85f, -25.24f, 2.729f, 2f, 2f, 4f)
                        .texOffs(130, 127).addBox(-0.75f, -26.96f, 4.259f, 2f, 2f, 4f)
                        .texOffs(230, 127).addBox(-0.65f, -28.68f, 5.768f, 1f, 2f, 3f)
                        .texOffs(238, 127).addBox(-0.55f, -30.4f, 7.26f, 1f, 2f, 3f),
                PartPose.offsetAndRotation(0.0f, 9.6f, -4.8f, 0.0f, 0.0f, 0.0f));

        // Pectoral fins tilt 0.5 rad about Z, mirrored left/right.
        body.addOrReplaceChild("left_pectoral",
                CubeListBuilder.create().texOffs(420, 34)
                        .addBox(0.0f, -0.48f, -4.64f, 25f, 1f, 20f),
                PartPose.offsetAndRotation(10.8f, 7.6f, -11.2f, 0.0f, 0.0f, 0.5f));
        // This box runs from x = -24.8 to 0.2, so the fin extends from its pivot at x = -10.8
        // toward negative x, the opposite direction to the left fin's box from 0 to 25.
        body.addOrReplaceChild("right_pectoral",
                CubeListBuilder.create().texOffs(0, 60)
                        .addBox(-24.8f, -0.48f, -4.64f, 25f, 1f, 20f),
                PartPose.offsetAndRotation(-10.8f, 7.6f, -11.2f, 0.0f, 0.0f, -0.5f));

        // The head pivot sits at body z = -14.4, the front face of the first body slice. Its slice
        // pairs shrink toward negative z, tapering to the snout at head z = -32.4. The rearmost
        // slice spans head z -5.6 to 0.4, which is body z -20.0 to -14.0, so it overlaps the body
        // by 0.4. The last box, 15x8x5 spanning y -0.4 to 7.6, is a separate lower block near the
        // rear of the head.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(298, 127).addBox(-2.797f, -1.378f, -32.4f, 6f, 3f, 1f)
                        .texOffs(200, 127).addBox(-2.070f, -1.856f, -32.4f, 4f, 4f, 1f)
                        .texOffs(64, 127).addBox(-4.973f, -3.199f, -31.2f, 10f, 5f, 1f)
                        .texOffs(216, 118).addBox(-3.680f, -4.135f, -31.2f, 7f, 7f, 1f)
                        .texOffs(172, 118).addBox(-5.872f, -4.069f, -29.76f, 12f, 6f, 2f)
                        .texOffs(0, 108).addBox(-4.346f, -5.100f, -29.76f, 9f, 8f, 2f)
                        .texOffs(370, 108).addBox(-7.003f, -5.337f, -28.0f, 14f, 7f, 2f)
                        .texOffs(150, 97).addBox(-5.182f, -6.513f, -28.0f, 10f, 9f, 2f)
                        .texOffs(42, 97).addBox(-8.627f, -7.096f, -25.76f, 17f, 8f, 3f)
                        .texOffs(256, 81).addBox(-6.384f, -8.544f, -25.76f, 13f, 11f, 3f)
                        .texOffs(350, 81).addBox(-9.210f, -7.598f, -23.2f, 18f, 9f, 3f)
                        .texOffs(0, 81).addBox(-6.815f, -9.226f, -23.2f, 14f, 13f, 3f)
                        .texOffs(34, 81).addBox(-10.684f, -8.905f, -20.0f, 21f, 11f, 4f)
                        .texOffs(276, 60).addBox(-7.906f, -10.799f, -20.0f, 16f, 15f, 4f)
                        .texOffs(376, 60).addBox(-11.442f, -9.492f, -16.0f, 23f, 12f, 5f)
                        .texOffs(90, 60).addBox(-8.467f, -11.622f, -16.0f, 17f, 16f, 5f)
                        .texOffs(134, 60).addBox(-12.286f, -10.286f, -11.2f, 25f, 14f, 6f)
                        .texOffs(284, 34).addBox(-9.092f, -12.678f, -11.2f, 18f, 18f, 6f)
                        .texOffs(62, 34).addBox(-12.699f, -9.751f, -5.6f, 25f, 20f, 6f)
                        .texOffs(150, 0).addBox(-9.397f, -13.227f, -5.6f, 19f, 27f, 6f)
                        .texOffs(310, 81).addBox(-7.6f, -0.4f, -6.8f, 15f, 8f, 5f),
                PartPose.offset(0.0f, 0.0f, -14.4f));

        // With a zero offset these boxes are given directly in head coordinates, so they stay
        // fixed to the head rather than the jaw. Teeth come in left/right pairs at equal y and z,
        // in two rows. The outer row of 5-high teeth is closed by a 13-wide bar at z -24.48; the
        // inner row of 4-high teeth ends with a 9-wide bar at z -22.72. Pairs step forward 4.4 in
        // z (-10.8, -15.2, -19.6), then 3.76 to -23.36.
        head.addOrReplaceChild("upper_teeth",
                CubeListBuilder.create()
                        .texOffs(476, 108).addBox(9.480f, 5.5f, -10.8f, 1f, 5f, 4f)
                        .texOffs(486, 108).addBox(-10.6f, 5.5f, -10.8f, 1f, 5f, 4f)
                        .texOffs(496, 108).addBox(8.772f, 4.637f, -15.2f, 1f, 5f, 4f)
                        .texOffs(0, 118).addBox(-9.892f, 4.637f, -15.2f, 1f, 5f, 4f)
                        .texOffs(10, 118).addBox(8.210f, 3.759f, -19.6f, 1f, 5f, 4f)
                        .texOffs(20, 118).addBox(-9.330f, 3.759f, -19.6f, 1f, 5f, 4f)
                        .texOffs(30, 118).addBox(6.623f, 3.155f, -23.36f, 1f, 5f, 4f)
                        .texOffs(40, 118).addBox(-7.743f, 3.155f, -23.36f, 1f, 5f, 4f)
                        .texOffs(10, 127).addBox(-6.471f, 2.578f, -24.48f, 13f, 5f, 1f)
                        .texOffs(262, 118).addBox(7.720f, 5.5f, -10.8f, 1f, 4f, 4f)
                        .texOffs(272, 118).addBox(-8.840f, 5.5f, -10.8f, 1f, 4f, 4f)
                        .texOffs(282, 118).addBox(7.012f, 4.637f, -15.2f, 1f, 4f, 4f)
                        .texOffs(292, 118).addBox(-8.132f, 4.637f, -15.2f, 1f, 4f, 4f)
                        .texOffs(302, 118).addBox(6.450f, 3.759f, -19.6f, 1f, 4f, 4f)
                        .texOffs(312, 118).addBox(-7.570f, 3.759f, -19.6f, 1f, 4f, 4f)
                        .texOffs(322, 118).addBox(4.863f, 3.155f, -23.36f, 1f, 4f, 4f)
                        .texOffs(332, 118).addBox(-5.983f, 3.155f, -23.36f, 1f, 4f, 4f)
                        .texOffs(152, 127).addBox(-4.711f, 3.037f, -22.72f, 9f, 4f, 1f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // The jaw pivot is at head (0, 6.56, -4.8), so a rotation applied to this part swings the
        // jaw about that point and carries lower_teeth with it. Its slices run from jaw z -21.2
        // back to -0.24. Toward the rear the wide box of each pair grows from 17 to 24 wide.
        PartDefinition jaw = head.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        .texOffs(130, 118).addBox(-8.416f, -3.082f, -21.2f, 17f, 4f, 4f)
                        .texOffs(438, 97).addBox(-6.228f, -3.811f, -21.2f, 12f, 6f, 4f)
                        .texOffs(324, 108).addBox(-9.465f, -2.307f, -16.96f, 19f, 5f, 4f)
                        .texOffs(402, 97).addBox(-7.004f, -3.118f, -16.96f, 14f, 6f, 4f)
                        .texOffs(220, 108).addBox(-10.788f, -1.219f, -12.72f, 22f, 5f, 4f)
                        .texOffs(82, 97).addBox(-7.983f, -2.117f, -12.72f, 16f, 7f, 4f)
                        .texOffs(272, 108).addBox(-11.200f, -0.665f, -8.48f, 22f, 5f, 4f)
                        .texOffs(0, 97).addBox(-8.288f, -1.586f, -8.48f, 17f, 7f, 4f)
                        .texOffs(164, 108).addBox(-11.877f, 0.485f, -4.24f, 24f, 5f, 4f)
                        .texOffs(468, 81).addBox(-8.789f, -0.438f, -4.24f, 18f, 7f, 4f),
                PartPose.offset(0.0f, 6.56f, -4.8f));

        // These boxes are in jaw space with a zero offset, so the teeth follow the jaw. Their y
        // values are negative, so the teeth rise above the jaw slices toward the upper teeth; the
        // first outer tooth spans y -5.3 to -0.3. The layout matches upper_teeth: an outer 5-high
        // row with a 12-wide bar, then an inner 3-high row with a 9-wide bar.
        jaw.addOrReplaceChild("lower_teeth",
                CubeListBuilder.create()
                        .texOffs(50, 118).addBox(8.578f, -5.3f, -6.0f, 1f, 5f, 4f)
                        .texOffs(60, 118).addBox(-9.698f, -5.3f, -6.0f, 1f, 5f, 4f)
                        .texOffs(70, 118).addBox(7.906f, -6.163f, -10.4f, 1f, 5f, 4f)
                        .texOffs(80, 118).addBox(-9.026f, -6.163f, -10.4f, 1f, 5f, 4f)
                        .texOffs(90, 118).addBox(7.371f, -7.041f, -14.8f, 1f, 5f, 4f)
                        .texOffs(100, 118).addBox(-8.491f, -7.041f, -14.8f, 1f, 5f, 4f)
                        .texOffs(110, 118).addBox(5.864f, -7.645f, -18.56f, 1f, 5f, 4f)
                        .texOffs(120, 118).addBox(-6.984f, -7.645f, -18.56f, 1f, 5f, 4f)
                        .texOffs(38, 127).addBox(-6.067f, -7.917f, -18.56f, 12f, 5f, 1f)
                        .texOffs(438, 118).addBox(6.818f, -3.780f, -6.0f, 1f, 3f, 4f)
                        .texOffs(448, 118).addBox(-7.938f, -3.780f, -6.0f, 1f, 3f, 4f)
                        .texOffs(458, 118).addBox(6.146f, -4.643f, -10.4f, 1f, 3f, 4f)
                        .texOffs(468, 118).addBox(-7.266f, -4.643f, -10.4f, 1f, 3f, 4f)
                        .texOffs(478, 118).addBox(5.611f, -5.521f, -14.8f, 1f, 3f, 4f)
                        .texOffs(488, 118).addBox(-6.731f, -5.521f, -14.8f, 1f, 3f, 4f)
                        .texOffs(498, 118).addBox(4.104f, -6.125f, -18.56f, 1f, 3f, 4f)
                        .texOffs(0, 127).addBox(-5.224f, -6.125f, -18.56f, 1f, 3f, 4f)
                        .texOffs(278, 127).addBox(-4.307f, -6.086f, -16.8f, 9f, 3f, 1f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // The pivot at body z = 16.8 lies just behind the last body slice, which ends at 11.6 + 5
        // = 16.6. Four 3-deep slice pairs step 3.4 in z. The six thin boxes that follow, three per
        // side, each move 2.8 outward and 1.44 down from y 10.48. They form two fins angled down
        // and away from the centre line.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create()
                        .texOffs(228, 60).addBox(-10.714f, -8.363f, 0.0f, 21f, 16f, 3f)
                        .texOffs(186, 34).addBox(-7.929f, -11.186f, 0.0f, 16f, 22f, 3f)
                        .texOffs(432, 60).addBox(-9.699f, -7.586f, 3.4f, 19f, 14f, 3f)
                        .texOffs(386, 34).addBox(-7.178f, -10.117f, 3.4f, 14f, 19f, 3f)
                        .texOffs(84, 81).addBox(-8.465f, -6.641f, 6.8f, 17f, 12f, 3f)
                        .texOffs(196, 60).addBox(-6.264f, -8.818f, 6.8f, 13f, 17f, 3f)
                        .texOffs(182, 81).addBox(-7.841f, -6.164f, 10.2f, 16f, 11f, 3f)
                        .texOffs(316, 60).addBox(-5.802f, -8.161f, 10.2f, 12f, 15f, 3f)
                        .texOffs(378, 118).addBox(4.400f, 10.48f, 2.0f, 3f, 1f, 6f)
                        .texOffs(86, 127).addBox(7.200f, 11.92f, 3.6f, 3f, 1f, 5f)
                        .texOffs(172, 127).addBox(10.0f, 13.36f, 5.2f, 3f, 1f, 4f)
                        .texOffs(396, 118).addBox(-7.200f, 10.48f, 2.0f, 3f, 1f, 6f)
                        .texOffs(102, 127).addBox(-10.0f, 11.92f, 3.6f, 3f, 1f, 5f)
                        .texOffs(186, 127).addBox(-12.8f, 13.36f, 5.2f, 3f, 1f, 4f),
                PartPose.offset(0.0f, 0.0f, 16.8f));

        // The offset of 13.6 in tail1 space falls just past tail1's last slice, which ends at 10.2
        // + 3 = 13.2. Slices here step 3.733 in z with depth 4. The four small boxes off the
        // centre line form a short fin above (y -8.76 and -10.96) and one below (y 6.24 and 8.24).
        // Each pair steps back in z as it moves away from the trunk.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create()
                        .texOffs(220, 81).addBox(-7.183f, -5.672f, 0.0f, 14f, 10f, 4f)
                        .texOffs(346, 60).addBox(-5.315f, -7.503f, 0.0f, 11f, 14f, 4f)
                        .texOffs(392, 81).addBox(-5.800f, -4.639f, 3.733f, 12f, 8f, 4f)
                        .texOffs(156, 81).addBox(-4.292f, -6.120f, 3.733f, 9f, 11f, 4f)
                        .texOffs(122, 97).addBox(-4.965f, -4.015f, 7.467f, 10f, 7f, 4f)
                        .texOffs(288, 81).addBox(-3.674f, -5.285f, 7.467f, 7f, 10f, 4f)
                        .texOffs(210, 127).addBox(-0.875f, -8.760f, 3.604f, 2f, 2f, 3f)
                        .texOffs(246, 127).addBox(-0.625f, -10.960f, 4.961f, 1f, 2f, 3f)
                        .texOffs(220, 127).addBox(-0.875f, 6.240f, 4.335f, 2f, 2f, 3f)
                        .texOffs(254, 127).addBox(-0.625f, 8.240f, 5.576f, 1f, 2f, 3f),
                PartPose.offset(0.0f, 0.0f, 13.6f));

        // The offset of 11.2 comes before tail2's last slice ends at 7.467 + 4 = 11.467, so the
        // two segments overlap by about 0.27. Besides two slice pairs, this segment carries a flat
        // 12x1x6 plate across the centre line at y -0.48.
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create()
                        .texOffs(470, 97).addBox(-4.326f, -3.771f, 0.0f, 9f, 7f, 3f)
                        .texOffs(448, 81).addBox(-3.460f, -4.646f, 0.0f, 7f, 9f, 3f)
                        .texOffs(402, 108).addBox(-3.461f, -3.045f, 3.0f, 7f, 6f, 3f)
                        .texOffs(146, 108).addBox(-2.769f, -3.781f, 3.0f, 6f, 7f, 3f)
                        .texOffs(342, 118).addBox(-5.760f, -0.480f, 0.8f, 12f, 1f, 6f),
                PartPose.offset(0.0f, 0.0f, 11.2f));

        // The caudal fin has two lobes of stacked 2-high boxes whose width and depth shrink
        // outward. The upper lobe has 13 boxes, each about 1.815 higher, from y -1.815 to -23.6.
        // The lower lobe has 11 boxes, each about 1.782 lower, from 0 to 17.818, ending at y
        // 19.818, so the upper lobe reaches farther. In both lobes the z start grows by widening
        // steps (0.472, 0.697, 0.872 in the upper lobe), curving the lobes backward.
        tail3.addOrReplaceChild("caudal",
                CubeListBuilder.create()
                        .texOffs(22, 108).addBox(-1.462f, -1.815f, -0.295f, 3f, 2f, 8f)
                        .texOffs(174, 97).addBox(-1.385f, -3.631f, 0.177f, 3f, 2f, 9f)
                        .texOffs(198, 97).addBox(-1.308f, -5.446f, 0.874f, 3f, 2f, 9f)
                        .texOffs(292, 97).addBox(-1.231f, -7.262f, 1.746f, 2f, 2f, 9f)
                        .texOffs(314, 97).addBox(-1.154f, -9.077f, 2.767f, 2f, 2f, 9f)
                        .texOffs(336, 97).addBox(-1.077f, -10.892f, 3.923f, 2f, 2f, 9f)
                        .texOffs(66, 108).addBox(-1.000f, -12.708f, 5.201f, 2f, 2f, 8f)
                        .texOffs(86, 108).addBox(-0.923f, -14.523f, 6.592f, 2f, 2f, 8f)
                        .texOffs(440, 108).addBox(-0.846f, -16.338f, 8.089f, 2f, 2f, 7f)
                        .texOffs(232, 118).addBox(-0.769f, -18.154f, 9.686f, 2f, 2f, 6f)
                        .texOffs(414, 118).addBox(-0.692f, -19.969f, 11.378f, 1f, 2f, 5f)
                        .texOffs(142, 127).addBox(-0.615f, -21.785f, 13.162f, 1f, 2f, 4f)
                        .texOffs(262, 127).addBox(-0.538f, -23.600f, 15.033f, 1f, 2f, 3f)
                        .texOffs(44, 108).addBox(-1.455f, 0.000f, -0.264f, 3f, 2f, 8f)
                        .texOffs(222, 97).addBox(-1.364f, 1.782f, 0.348f, 3f, 2f, 9f)
                        .texOffs(246, 97).addBox(-1.273f, 3.564f, 1.250f, 3f, 2f, 9f)
                        .texOffs(358, 97).addBox(-1.182f, 5.345f, 2.380f, 2f, 2f, 9f)
                        .texOffs(380, 97).addBox(-1.091f, 7.127f, 3.704f, 2f, 2f, 9f)
                        .texOffs(106, 108).addBox(-1.000f, 8.909f, 5.201f, 2f, 2f, 8f)
                        .texOffs(126, 108).addBox(-0.909f, 10.691f, 6.856f, 2f, 2f, 8f)
                        .texOffs(458, 108).addBox(-0.818f, 12.473f, 8.658f, 2f, 2f, 7f)
                        .texOffs(248, 118).addBox(-0.727f, 14.255f, 10.597f, 1f, 2f, 6f)
                        .texOffs(426, 118).addBox(-0.636f, 16.036f, 12.666f, 1f, 2f, 5f)
                        .texOffs(270, 127).addBox(-0.545f, 17.818f, 14.859f, 1f, 2f, 3f),
                PartPose.offset(0.0f, 0.0f, 5.6f));

        // The mesh now holds the full part tree. Adding a child with a name already used under the
        // same parent replaces the earlier child, so each part name here must be unique per
        // parent.
        return mesh;
    }

    /**
     * The class is not meant to be instantiated; it only offers the static factory and the
     * texture-size constants.
     */
    private MegalodonMesh() {}
}
