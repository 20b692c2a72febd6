/*
 * Builds the fixed part tree for the livyatan mesh, with no animation and no state. The body is
 * the only child of the root; the flippers, head and first tail segment hang off it, and the head
 * in turn carries the upper teeth and a hinged jaw that holds the lower teeth. Every child's
 * offset and boxes are measured from its parent's pivot, so turning or moving a parent carries its
 * whole subtree with it, and the tail chain of tail1, tail2, tail3 and flukes adds up its offsets
 * one link at a time. The two constants give the texture sheet size that the texOffs coordinates
 * below are laid out on.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Static geometry for the livyatan: body with flippers, head with jaw and teeth, and a
 * three-segment tail ending in the flukes.
 */
public final class LivyatanMesh {
    /**
     * The rightmost UV origin in the mesh is (498, 138) on a 2 by 2 by 5 flipper box, whose
     * unwrapped strip is 2 × (5 + 2) = 14 texels wide, so it ends exactly at 512.
     */
    public static final int TEXTURE_WIDTH = 512;
    /**
     * The lowest UV rows start at 147, and boxes there reach at most 147 plus depth plus height,
     * for example 147 + 5 + 2 = 154 for (0, 147), so the sheet has ample room below.
     */
    public static final int TEXTURE_HEIGHT = 512;

    /**
     * Each call builds a new definition from scratch. Because addOrReplaceChild swaps out any
     * child that already has the same name, every part name must stay unique under its parent, or
     * the later definition silently replaces the earlier one.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The trunk is six 6-deep slices along z, from -16.8 back to 17.867, each made of a wide,
        // short box crossed with a narrow, tall one to round off the corners. The slice widths run
        // 29, 30, 31, 30, 29, 28, so the body swells in the middle and narrows toward the tail.
        // The front face at z -16.8 is where the head's pivot sits.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(144, 36).addBox(-14.667f, -10.523f, -16.800f, 29.000f, 22.000f, 6.000f)
                        .texOffs(170, 0).addBox(-10.853f, -14.346f, -16.800f, 22.000f, 29.000f, 6.000f)
                        .texOffs(0, 36).addBox(-15.064f, -10.699f, -11.067f, 30.000f, 22.000f, 6.000f)
                        .texOffs(58, 0).addBox(-11.147f, -14.560f, -11.067f, 22.000f, 30.000f, 6.000f)
                        .texOffs(436, 0).addBox(-15.353f, -10.914f, -5.333f, 31.000f, 22.000f, 6.000f)
                        .texOffs(0, 0).addBox(-11.361f, -14.815f, -5.333f, 23.000f, 30.000f, 6.000f)
                        .texOffs(72, 36).addBox(-15.077f, -11.295f, 0.400f, 30.000f, 22.000f, 6.000f)
                        .texOffs(114, 0).addBox(-11.157f, -15.175f, 0.400f, 22.000f, 30.000f, 6.000f)
                        .texOffs(316, 36).addBox(-14.419f, -11.251f, 6.133f, 29.000f, 21.000f, 6.000f)
                        .texOffs(280, 0).addBox(-10.670f, -14.940f, 6.133f, 21.000f, 28.000f, 6.000f)
                        .texOffs(0, 64).addBox(-14.074f, -11.000f, 11.867f, 28.000f, 20.000f, 6.000f)
                        .texOffs(334, 0).addBox(-10.415f, -14.555f, 11.867f, 21.000f, 27.000f, 6.000f)
                        // Dorsal ridge.
                        .texOffs(444, 90).addBox(-4.960f, -16.960f, 7.200f, 10.000f, 3.000f, 13.000f)
                        .texOffs(170, 127).addBox(-3.040f, -18.080f, 9.600f, 6.000f, 2.000f, 8.000f),
                PartPose.offsetAndRotation(0.0f, 8.8f, -4.8f, 0.0f, 0.0f, 0.0f));

        // Flippers: a tapering, stepped row of small cubes on each side.
        body.addOrReplaceChild("left_flipper", CubeListBuilder.create()
                        .texOffs(478, 127).addBox(0.000f, -0.898f, -2.426f, 2.000f, 2.000f, 7.000f)
                        .texOffs(246, 138).addBox(2.200f, -0.119f, -1.678f, 2.000f, 2.000f, 6.000f)
                        .texOffs(262, 138).addBox(4.400f, 0.660f, -0.930f, 2.000f, 2.000f, 6.000f)
                        .texOffs(498, 138).addBox(6.600f, 1.439f, -0.182f, 2.000f, 2.000f, 5.000f)
                        .texOffs(178, 147).addBox(8.800f, 2.218f, 0.566f, 2.000f, 2.000f, 4.000f)
                        .texOffs(226, 147).addBox(11.000f, 2.997f, 1.314f, 2.000f, 2.000f, 3.000f),
                PartPose.offsetAndRotation(12.400f, 9.440f, -17.600f, 0.0f, 0.0f, 0.0f));
        // Both flippers use the same y, z, sizes and pivot height, with x flipped in sign. Each
        // row steps 2.2 units outward with 2-wide boxes, leaving 0.2 gaps between them. Every step
        // drops about 0.78 in y, moves about 0.75 back in z and loses depth from 7 down to 3,
        // giving a tapering blade that slopes down and back. The pivots sit at x ±12.4 near the
        // front underside of the body.
        body.addOrReplaceChild("right_flipper", CubeListBuilder.create()
                        .texOffs(0, 138).addBox(-2.200f, -0.898f, -2.426f, 2.000f, 2.000f, 7.000f)
                        .texOffs(278, 138).addBox(-4.400f, -0.119f, -1.678f, 2.000f, 2.000f, 6.000f)
                        .texOffs(294, 138).addBox(-6.600f, 0.660f, -0.930f, 2.000f, 2.000f, 6.000f)
                        .texOffs(0, 147).addBox(-8.800f, 1.439f, -0.182f, 2.000f, 2.000f, 5.000f)
                        .texOffs(190, 147).addBox(-11.000f, 2.218f, 0.566f, 2.000f, 2.000f, 4.000f)
                        .texOffs(236, 147).addBox(-13.200f, 2.997f, 1.314f, 2.000f, 2.000f, 3.000f),
                PartPose.offsetAndRotation(-12.400f, 9.440f, -17.600f, 0.0f, 0.0f, 0.0f));

        // The head pivot lies on the body's front face, and every box sits at negative z in front
        // of it. The slices grow from a 13-wide, 1-deep tip at z -34.8 to a 29-wide, 6-deep slice
        // ending at -0.4, so the snout widens toward the neck. The final 15 by 8 by 5 box at y
        // 0.16 adds mass under the back of the head, above the jaw hinge.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(198, 127).addBox(-6.475f, -5.022f, -34.800f, 13.000f, 9.000f, 1.000f)
                        .texOffs(176, 111).addBox(-4.791f, -6.673f, -34.800f, 10.000f, 13.000f, 1.000f)
                        .texOffs(258, 111).addBox(-8.652f, -7.459f, -33.760f, 17.000f, 11.000f, 1.000f)
                        .texOffs(0, 111).addBox(-6.402f, -9.456f, -33.760f, 13.000f, 15.000f, 1.000f)
                        .texOffs(108, 111).addBox(-9.784f, -8.753f, -32.320f, 20.000f, 12.000f, 2.000f)
                        .texOffs(268, 90).addBox(-7.240f, -10.936f, -32.320f, 14.000f, 17.000f, 2.000f)
                        .texOffs(394, 90).addBox(-10.764f, -9.870f, -30.240f, 22.000f, 13.000f, 3.000f)
                        .texOffs(54, 90).addBox(-7.965f, -12.237f, -30.240f, 16.000f, 18.000f, 3.000f)
                        .texOffs(170, 90).addBox(-11.549f, -11.029f, -27.360f, 23.000f, 15.000f, 4.000f)
                        .texOffs(154, 64).addBox(-8.547f, -13.612f, -27.360f, 17.000f, 20.000f, 4.000f)
                        .texOffs(448, 64).addBox(-12.076f, -11.749f, -23.200f, 24.000f, 16.000f, 5.000f)
                        .texOffs(68, 64).addBox(-8.936f, -14.489f, -23.200f, 18.000f, 21.000f, 5.000f)
                        .texOffs(356, 64).addBox(-12.743f, -12.403f, -18.000f, 25.000f, 16.000f, 6.000f)
                        .texOffs(266, 36).addBox(-9.430f, -15.267f, -18.000f, 19.000f, 22.000f, 6.000f)
                        .texOffs(232, 64).addBox(-13.179f, -12.249f, -12.400f, 26.000f, 17.000f, 6.000f)
                        .texOffs(214, 36).addBox(-9.752f, -15.163f, -12.400f, 20.000f, 22.000f, 6.000f)
                        .texOffs(386, 36).addBox(-14.371f, -10.321f, -6.400f, 29.000f, 21.000f, 6.000f)
                        .texOffs(226, 0).addBox(-10.635f, -14.085f, -6.400f, 21.000f, 29.000f, 6.000f)
                        .texOffs(218, 111).addBox(-7.600f, 0.160f, -8.400f, 15.000f, 8.000f, 5.000f),
                PartPose.offsetAndRotation(0.0f, 0.0f, -16.8f, 0.0f, 0.0f, 0.0f));

        // Upper teeth: paired rows along both sides of the snout plus a front row.
        head.addOrReplaceChild("upper_teeth", CubeListBuilder.create()
                        .texOffs(316, 111).addBox(8.906f, 6.876f, -14.800f, 1.000f, 6.000f, 6.000f)
                        .texOffs(330, 111).addBox(-10.186f, 6.876f, -14.800f, 1.000f, 6.000f, 6.000f)
                        .texOffs(344, 111).addBox(8.445f, 6.489f, -20.400f, 1.000f, 6.000f, 6.000f)
                        .texOffs(358, 111).addBox(-9.725f, 6.489f, -20.400f, 1.000f, 6.000f, 6.000f)
                        .texOffs(372, 111).addBox(8.042f, 6.262f, -26.000f, 1.000f, 6.000f, 6.000f)
                        .texOffs(386, 111).addBox(-9.322f, 6.262f, -26.000f, 1.000f, 6.000f, 6.000f)
                        .texOffs(82, 127).addBox(7.061f, 5.839f, -30.800f, 1.000f, 6.000f, 5.000f)
                        .texOffs(94, 127).addBox(-8.341f, 5.839f, -30.800f, 1.000f, 6.000f, 5.000f)
                        .texOffs(442, 138).addBox(-7.073f, 5.724f, -31.360f, 14.000f, 6.000f, 1.000f),
                PartPose.ZERO);

        // The jaw pivot sits low and toward the rear of the head at (0, 7.36, -6.4), so any xRot
        // on this part swings it about that point like a hinge. Its boxes extend forward to z -26,
        // which puts the jaw tip at -32.4 in head space, just behind the snout tip at -34.8. The
        // crossed pairs widen from 18 at the tip to 23 at the hinge, matching the head's taper.
        PartDefinition jaw = head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(398, 138).addBox(-9.073f, -0.927f, -26.000f, 18.000f, 3.000f, 4.000f)
                        .texOffs(212, 138).addBox(-6.714f, -1.468f, -26.000f, 13.000f, 4.000f, 4.000f)
                        .texOffs(164, 138).addBox(-9.793f, -0.518f, -21.667f, 20.000f, 4.000f, 4.000f)
                        .texOffs(420, 127).addBox(-7.246f, -1.163f, -21.667f, 14.000f, 5.000f, 4.000f)
                        .texOffs(114, 138).addBox(-10.335f, -0.110f, -17.333f, 21.000f, 4.000f, 4.000f)
                        .texOffs(382, 127).addBox(-7.648f, -0.824f, -17.333f, 15.000f, 5.000f, 4.000f)
                        .texOffs(332, 127).addBox(-10.729f, 0.096f, -13.000f, 21.000f, 5.000f, 4.000f)
                        .texOffs(130, 127).addBox(-7.939f, -0.701f, -13.000f, 16.000f, 6.000f, 4.000f)
                        .texOffs(280, 127).addBox(-11.128f, 0.455f, -8.667f, 22.000f, 5.000f, 4.000f)
                        .texOffs(42, 127).addBox(-8.235f, -0.405f, -8.667f, 16.000f, 7.000f, 4.000f)
                        .texOffs(226, 127).addBox(-11.454f, 0.799f, -4.333f, 23.000f, 5.000f, 4.000f)
                        .texOffs(0, 127).addBox(-8.476f, -0.062f, -4.333f, 17.000f, 7.000f, 4.000f),
                PartPose.offset(0.0f, 7.360f, -6.400f));
        // With a zero pose the lower teeth share the jaw's pivot and follow every jaw rotation.
        // Their boxes reach up to negative y, toward the upper teeth. There are four mirrored
        // pairs of side teeth that shorten toward the front, plus a 12-wide front row at z -23.36.
        jaw.addOrReplaceChild("lower_teeth", CubeListBuilder.create()
                        .texOffs(400, 111).addBox(7.505f, -5.924f, -7.600f, 1.000f, 6.000f, 6.000f)
                        .texOffs(414, 111).addBox(-8.785f, -5.924f, -7.600f, 1.000f, 6.000f, 6.000f)
                        .texOffs(428, 111).addBox(7.109f, -6.311f, -13.200f, 1.000f, 6.000f, 6.000f)
                        .texOffs(442, 111).addBox(-8.389f, -6.311f, -13.200f, 1.000f, 6.000f, 6.000f)
                        .texOffs(456, 111).addBox(6.763f, -6.538f, -18.800f, 1.000f, 6.000f, 6.000f)
                        .texOffs(470, 111).addBox(-8.043f, -6.538f, -18.800f, 1.000f, 6.000f, 6.000f)
                        .texOffs(106, 127).addBox(5.919f, -6.961f, -23.600f, 1.000f, 6.000f, 5.000f)
                        .texOffs(118, 127).addBox(-7.199f, -6.961f, -23.600f, 1.000f, 6.000f, 5.000f)
                        .texOffs(472, 138).addBox(-6.201f, -6.989f, -23.360f, 12.000f, 6.000f, 1.000f),
                PartPose.ZERO);

        // Three-segment tail chained off the rear of the body, tapering toward the flukes.
        PartDefinition tail1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
                        .texOffs(296, 64).addBox(-12.736f, -10.296f, 0.000f, 25.000f, 18.000f, 5.000f)
                        .texOffs(388, 0).addBox(-9.424f, -13.538f, 0.000f, 19.000f, 25.000f, 5.000f)
                        .texOffs(0, 90).addBox(-10.834f, -9.296f, 4.800f, 22.000f, 16.000f, 5.000f)
                        .texOffs(456, 36).addBox(-8.017f, -12.093f, 4.800f, 16.000f, 22.000f, 5.000f)
                        .texOffs(120, 90).addBox(-10.033f, -8.877f, 9.600f, 20.000f, 15.000f, 5.000f)
                        .texOffs(114, 64).addBox(-7.425f, -11.491f, 9.600f, 15.000f, 20.000f, 5.000f)
                        .texOffs(98, 147).addBox(-2.080f, -13.184f, 6.240f, 4.000f, 2.000f, 4.000f)
                        .texOffs(114, 147).addBox(-2.080f, -12.690f, 11.040f, 4.000f, 2.000f, 4.000f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 17.6f, 0.0f, 0.0f, 0.0f));
        // Each tail link is three 5-deep crossed slices. Tail1's last slice ends at 9.6 + 5 = 14.6
        // while tail2's pivot is at 14.4, so the links overlap by 0.2 and no gap shows when one
        // bends against the next. In the same way, tail1's pivot at 17.6 sits inside the body's
        // rear slice, which ends at 17.867. The small 4 by 2 by 4 boxes on top form a row of
        // dorsal bumps, and the 12-long keel sits beneath.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                        .texOffs(224, 90).addBox(-8.452f, -8.109f, 0.000f, 17.000f, 14.000f, 5.000f)
                        .texOffs(196, 64).addBox(-6.254f, -10.518f, 0.000f, 13.000f, 19.000f, 5.000f)
                        .texOffs(324, 90).addBox(-6.430f, -7.128f, 4.533f, 13.000f, 12.000f, 5.000f)
                        .texOffs(418, 64).addBox(-4.758f, -9.274f, 4.533f, 10.000f, 17.000f, 5.000f)
                        .texOffs(360, 90).addBox(-5.765f, -6.764f, 9.067f, 12.000f, 12.000f, 5.000f)
                        .texOffs(92, 90).addBox(-4.266f, -8.805f, 9.067f, 9.000f, 16.000f, 5.000f)
                        .texOffs(130, 147).addBox(-2.080f, -11.520f, 1.440f, 4.000f, 2.000f, 4.000f)
                        .texOffs(146, 147).addBox(-2.080f, -10.350f, 6.240f, 4.000f, 2.000f, 4.000f)
                        .texOffs(162, 147).addBox(-2.080f, -9.764f, 11.040f, 4.000f, 2.000f, 4.000f)
                        // Ventral keel along the underside of the segment.
                        .texOffs(78, 111).addBox(-1.280f, 5.509f, 1.600f, 3.000f, 3.000f, 12.000f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 14.4f, 0.0f, 0.0f, 0.0f));
        // Tail3's last slice ends at 9.067 + 5 = 14.067 and the flukes pivot at 12.8, an overlap
        // of about 1.27. Before any rotation, the offsets add up to 17.6 + 14.4 + 13.6 = 45.6
        // units behind the body pivot for this link's own pivot.
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                        .texOffs(28, 111).addBox(-4.507f, -6.220f, 0.000f, 9.000f, 11.000f, 5.000f)
                        .texOffs(300, 90).addBox(-3.605f, -7.547f, 0.000f, 7.000f, 13.000f, 5.000f)
                        .texOffs(152, 111).addBox(-3.529f, -5.431f, 4.533f, 7.000f, 9.000f, 5.000f)
                        .texOffs(56, 111).addBox(-2.823f, -6.569f, 4.533f, 6.000f, 11.000f, 5.000f)
                        .texOffs(294, 111).addBox(-3.027f, -4.315f, 9.067f, 6.000f, 7.000f, 5.000f)
                        .texOffs(198, 111).addBox(-2.422f, -5.205f, 9.067f, 5.000f, 9.000f, 5.000f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 13.6f, 0.0f, 0.0f, 0.0f));
        // The flukes are two mirrored rows of ten 2-wide boxes spaced 1.96 apart, so neighbours
        // overlap by 0.04. Each outward step moves back in z, from -1.073 to 6.618, which sweeps
        // the blades rearward. The 5 by 3 by 6 centre box bridges the two rows, and together they
        // span from x -19.6 to 19.64. The 0.12 radian pitch tilts the whole fin, and any rotation
        // applied to tail3 is added on top of that tilt.
        tail3.addOrReplaceChild("flukes", CubeListBuilder.create()
                        .texOffs(342, 138).addBox(0.000f, -1.662f, -1.073f, 2.000f, 3.000f, 5.000f)
                        .texOffs(356, 138).addBox(1.960f, -1.586f, -0.610f, 2.000f, 3.000f, 5.000f)
                        .texOffs(18, 138).addBox(3.920f, -1.510f, 0.006f, 2.000f, 3.000f, 6.000f)
                        .texOffs(34, 138).addBox(5.880f, -1.434f, 0.732f, 2.000f, 3.000f, 6.000f)
                        .texOffs(50, 138).addBox(7.840f, -1.358f, 1.546f, 2.000f, 3.000f, 6.000f)
                        .texOffs(310, 138).addBox(9.800f, -1.282f, 2.437f, 2.000f, 2.000f, 6.000f)
                        .texOffs(14, 147).addBox(11.760f, -1.206f, 3.396f, 2.000f, 2.000f, 5.000f)
                        .texOffs(28, 147).addBox(13.720f, -1.130f, 4.415f, 2.000f, 2.000f, 5.000f)
                        .texOffs(42, 147).addBox(15.680f, -1.054f, 5.491f, 2.000f, 2.000f, 5.000f)
                        .texOffs(202, 147).addBox(17.640f, -0.978f, 6.618f, 2.000f, 2.000f, 4.000f)
                        .texOffs(370, 138).addBox(-1.960f, -1.662f, -1.073f, 2.000f, 3.000f, 5.000f)
                        .texOffs(384, 138).addBox(-3.920f, -1.586f, -0.610f, 2.000f, 3.000f, 5.000f)
                        .texOffs(66, 138).addBox(-5.880f, -1.510f, 0.006f, 2.000f, 3.000f, 6.000f)
                        .texOffs(82, 138).addBox(-7.840f, -1.434f, 0.732f, 2.000f, 3.000f, 6.000f)
                        .texOffs(98, 138).addBox(-9.800f, -1.358f, 1.546f, 2.000f, 3.000f, 6.000f)
                        .texOffs(326, 138).addBox(-11.760f, -1.282f, 2.437f, 2.000f, 2.000f, 6.000f)
                        .texOffs(56, 147).addBox(-13.720f, -1.206f, 3.396f, 2.000f, 2.000f, 5.000f)
                        .texOffs(70, 147).addBox(-15.680f, -1.130f, 4.415f, 2.000f, 2.000f, 5.000f)
                        .texOffs(84, 147).addBox(-17.640f, -1.054f, 5.491f, 2.000f, 2.000f, 5.000f)
                        .texOffs(214, 147).addBox(-19.600f, -0.978f, 6.618f, 2.000f, 2.000f, 4.000f)
                        .texOffs(456, 127).addBox(-2.400f, -1.280f, -1.600f, 5.000f, 3.000f, 6.000f),
                PartPose.offsetAndRotation(0.0f, -0.720f, 12.800f, 0.12f, 0.0f, 0.0f));
        // The returned definition owns the whole tree from the root down, and nothing is cached
        // between calls.
        return mesh;
    }

    /**
     * The class holds only static members, and this private constructor keeps it from being
     * instantiated.
     */
    private LivyatanMesh() {
    }
}
