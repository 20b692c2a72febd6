/*
 * Builds the model tree for a flock of snow buntings. create() adds COUNT birds under the root as
 * "b0" to "b25", and each bird has a body, a raised head, a tail, two wings made of two segments
 * each, and a pair of folded legs. A MORPH entry of 0 or 1 picks a texture band, and multiplying
 * it by LAYOUT_HEIGHT shifts every texOffs of that bird into that band. Every body is posed at
 * PartPose.ZERO, so the mesh places all birds at the same origin.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Flock mesh of {@link #COUNT} snow buntings (male + female), each bird a child "b{index}" of the root with
 * parts head/tail/wing_left/wing_left_tip/wing_right/wing_right_tip/legs. MALE/FEMALE texture bands at v=0 / v=32.
 */
public final class SkySnowBuntingsMesh {

    public static final int TEXTURE_WIDTH = 32;
    /**
     * Two bands of LAYOUT_HEIGHT rows fit exactly: 2 * 32 = 64.
     */
    public static final int TEXTURE_HEIGHT = 64;
    public static final int LAYOUT_HEIGHT = 32;
    public static final int COUNT = 26;
    public static final float SCALE = 1.8F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = {"male","female"};
    /**
     * Holds 26 entries, which matches COUNT, and each one is read as MORPH[i] in the loop; a
     * shorter array would throw ArrayIndexOutOfBoundsException before all birds exist.
     */
    public static final int[] MORPH = {0,0,1,0,1,0,1,1,1,1,0,1,0,1,0,0,0,1,0,0,0,1,0,1,0,1};

    /**
     * Every Direction except UP, so solid boxes draw five faces.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * Only DOWN, so each zero-height plane draws a single face.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; ++i) {
            // MORPH[9] is 1, so bird 9 gets m = 32, and even its highest offset, the legs at v 12,
            // reads from row 44, still inside the 64-row texture.
            int m = MORPH[i] * LAYOUT_HEIGHT;
        // The solid body spans x -1.5..1.5, y -1.5..1.5, z -2.5..2.5. The FLAT plane sits at its
        // y-max, 1.5, and takes its texture from u 3 rather than u 0.
        PartDefinition body = root.addOrReplaceChild("b" + i,
            // body w3 h3 l5: top(u0), bottom(u3)
            CubeListBuilder.create()
                .texOffs(0, 0 + m).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 5.0F, NO_BOTTOM)
                .texOffs(3, 0 + m).addBox(-1.5F, 1.5F, -2.5F, 3.0F, 0.0F, 5.0F, FLAT),
            PartPose.ZERO);

        // Offset (0, -0.5, -2.5) puts the head on the body's front face, half a unit above the
        // body centre. The bill then extends from z -2 to -3 in head space.
        body.addOrReplaceChild("head",
            // head with bill, facing -Z
            CubeListBuilder.create()
                .texOffs(0, 8 + m).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F, NO_BOTTOM)
                .texOffs(2, 8 + m).addBox(-1.0F, 1.0F, -2.0F, 2.0F, 0.0F, 2.0F, FLAT)
                .texOffs(24, 15 + m).addBox(-0.5F, -0.3F, -3.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                .texOffs(25, 15 + m).addBox(-0.5F, 0.7F, -3.0F, 1.0F, 0.0F, 1.0F, FLAT),
            PartPose.offsetAndRotation(0.0F, -0.5F, -2.5F, 0.0F, 0.0F, 0.0F));

        // The tail is hinged at z 2, just inside the rear face at 2.5, and pitched 0.05 rad; its
        // plane is 4 units long.
        body.addOrReplaceChild("tail",
            // tail w3 l4: top(v0)
            CubeListBuilder.create()
                .texOffs(16, 0 + m).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 0.0F, 4.0F, FLAT),
            PartPose.offsetAndRotation(0.0F, -0.5F, 2.0F, 0.05F, 0.0F, 0.0F));

        // The plane is 4 wide and 3 deep, starting 1.2 out from the centre and 1 unit above it.
        // The wing is kept in a variable so its tip can hang off it.
        PartDefinition wing_left = body.addOrReplaceChild("wing_left",
            // wing_left size[4,3]: top(v8)
            CubeListBuilder.create()
                .texOffs(8, 8 + m).addBox(0.0F, 0.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
            PartPose.offsetAndRotation(1.2F, -1.0F, -1.4F, 0.0F, 0.0F, 0.0F));

        // As a child of the wing, the tip follows any wing rotation. Offset x = 4 matches the
        // wing's width, and a yaw of -0.28 rad angles the tip.
        wing_left.addOrReplaceChild("wing_left_tip",
            // width 4 at v15
            CubeListBuilder.create()
                .texOffs(0, 15 + m).addBox(0.0F, 0.0F, 0.0F, 4.0F, 0.0F, 2.0F, FLAT),
            PartPose.offsetAndRotation(4.0F, 0.0F, 0.2F, 0.0F, -0.28F, 0.0F));

        // Mirrors the left wing, with the box running from x -4 to 0, but it reads from the v 12
        // row instead of the left wing's v 8 row.
        PartDefinition wing_right = body.addOrReplaceChild("wing_right",
            // wing_right size[4,3]: top(v12)
            CubeListBuilder.create()
                .texOffs(0, 12 + m).addBox(-4.0F, 0.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
            PartPose.offsetAndRotation(-1.2F, -1.0F, -1.4F, 0.0F, 0.0F, 0.0F));

        // Mirrors the left tip, with offset -4 and yaw +0.28 rad.
        wing_right.addOrReplaceChild("wing_right_tip",
            // width 4 at v15
            CubeListBuilder.create()
                .texOffs(12, 15 + m).addBox(-4.0F, 0.0F, 0.0F, 4.0F, 0.0F, 2.0F, FLAT),
            PartPose.offsetAndRotation(-4.0F, 0.0F, 0.2F, 0.0F, 0.28F, 0.0F));

        // The pitch of 1.45 rad folds the 2-long legs almost flat. Rotating (0, 2, 0) about x
        // gives y = 2cos(1.45), about 0.24, and z = 2sin(1.45), about 1.99, so the feet end about
        // 2 units behind the hip (toward +Z, away from the head) and only about 0.24 below it.
        body.addOrReplaceChild("legs",
            // legs 1x2 each at v12
            CubeListBuilder.create()
                .texOffs(14, 12 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                .texOffs(15, 12 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                .texOffs(18, 12 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                .texOffs(19, 12 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
            PartPose.offsetAndRotation(0.0F, 1.0F, 0.6F, 1.45F, 0.0F, 0.0F));

        }
        // Each call builds a new MeshDefinition holding all COUNT birds.
        return mesh;
    }

    /**
     * The constructor is private because the class is used only through its constants and
     * create().
     */
    private SkySnowBuntingsMesh() {
    }
}
