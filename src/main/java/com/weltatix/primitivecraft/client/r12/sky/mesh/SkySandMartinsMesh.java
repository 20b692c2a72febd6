/*
 * Builds the model tree for a flock of sand martins. create() adds COUNT birds under the root as
 * children "b0" to "b19", and each bird has a body, a head, a tail and two wings made of two
 * segments each. All birds share the same geometry and differ only in texture band: MORPH gives 0
 * or 1 per bird, and multiplying by LAYOUT_HEIGHT turns that into a v shift applied to every
 * texOffs in the loop. Every body is posed at PartPose.ZERO, so the mesh places all birds at the
 * same origin.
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
 * Flock mesh of {@link #COUNT} sand martins (adult + juvenile), each bird a child "b{index}" of the root with
 * parts head/tail/wing_left/wing_left_tip/wing_right/wing_right_tip. ADULT/JUVENILE texture bands at v=0 / v=32.
 */
public final class SkySandMartinsMesh {

    public static final int TEXTURE_WIDTH = 32;
    /**
     * This is twice LAYOUT_HEIGHT, so the texture holds exactly the two 32-row bands that a MORPH
     * entry of 0 or 1 can select.
     */
    public static final int TEXTURE_HEIGHT = 64;
    public static final int LAYOUT_HEIGHT = 32;
    public static final int COUNT = 20;
    public static final float SCALE = 2.0F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = {"adult","juvenile"};
    /**
     * Holds one entry per bird and is read as MORPH[i] in create(), so it needs at least COUNT
     * entries or the loop throws ArrayIndexOutOfBoundsException; bird 2 has entry 1 and takes the
     * second band.
     */
    public static final int[] MORPH = {0,0,1,0,1,0,1,1,1,0,0,0,0,1,0,0,0,0,0,0};

    /**
     * Holds every Direction except UP, which is five faces, so the solid boxes leave their UP face
     * undrawn.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * Holds only DOWN, so each zero-height box draws a single face.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; ++i) {
            // This is the v shift for the bird's band: entry 0 gives 0 and entry 1 gives 1 * 32 =
            // 32, so bird 2's body reads from (0, 32) instead of (0, 0).
            int m = MORPH[i] * LAYOUT_HEIGHT;
        // The name "b" + i is distinct for each i, so addOrReplaceChild never replaces an earlier
        // bird. The solid box spans x -1..1, y -1..1, z -2..2, and the FLAT plane sits at its
        // y-max, y = -1 + 2 = 1, with its own texture offset.
        PartDefinition body = root.addOrReplaceChild("b" + i,
            // body w2 h2 l4: top(u0), bottom(u2)
            CubeListBuilder.create()
                .texOffs(0, 0 + m).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 4.0F, NO_BOTTOM)
                .texOffs(2, 0 + m).addBox(-1.0F, 1.0F, -2.0F, 2.0F, 0.0F, 4.0F, FLAT),
            PartPose.ZERO);

        // Offset z = -2 seats the head on the body's front face. The head box then reaches z -4 in
        // body space, and the bill reaches one unit further, to z -5, along -Z.
        body.addOrReplaceChild("head",
            // head with bill, facing -Z
            CubeListBuilder.create()
                .texOffs(12, 0 + m).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F, NO_BOTTOM)
                .texOffs(14, 0 + m).addBox(-1.0F, 1.0F, -2.0F, 2.0F, 0.0F, 2.0F, FLAT)
                .texOffs(20, 8 + m).addBox(-0.5F, -0.2F, -3.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                .texOffs(21, 8 + m).addBox(-0.5F, 0.8F, -3.0F, 1.0F, 0.0F, 1.0F, FLAT),
            PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F));

        // The tail is hinged at z = 1.5, inside the body's rear half, and pitched 0.05 rad, so the
        // 3-long plane trails back to about z 4.5.
        body.addOrReplaceChild("tail",
            // tail w3 l3: top(v0)
            CubeListBuilder.create()
                .texOffs(20, 0 + m).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
            PartPose.offsetAndRotation(0.0F, 0.0F, 1.5F, 0.05F, 0.0F, 0.0F));

        // The wing is kept in a variable so its tip can be attached to it; the plane runs from x 0
        // to 3 in its own space, starting 0.7 out from the body centre.
        PartDefinition wing_left = body.addOrReplaceChild("wing_left",
            // wing_left size[3,2]: top(v8)
            CubeListBuilder.create()
                .texOffs(0, 8 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
            PartPose.offsetAndRotation(0.7F, -0.5F, -1.12F, 0.0F, 0.0F, 0.0F));

        // The tip is a child of the wing, so any rotation given to the wing carries the tip with
        // it. Offset x = 3 is the wing's outer edge, and a yaw of -0.4 rad angles the tip.
        wing_left.addOrReplaceChild("wing_left_tip",
            // width 4 at v6
            CubeListBuilder.create()
                .texOffs(0, 6 + m).addBox(0.0F, 0.0F, 0.0F, 4.0F, 0.0F, 2.0F, FLAT),
            PartPose.offsetAndRotation(3.0F, 0.0F, 0.2F, 0.0F, -0.4F, 0.0F));

        // Mirrors the left wing: the box runs from x -3 to 0, and the offset is -0.7.
        PartDefinition wing_right = body.addOrReplaceChild("wing_right",
            // wing_right size[3,2]: top(v8)
            CubeListBuilder.create()
                .texOffs(10, 8 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
            PartPose.offsetAndRotation(-0.7F, -0.5F, -1.12F, 0.0F, 0.0F, 0.0F));

        // Mirrors the left tip: offset -3 is the right wing's outer edge, and the yaw flips to
        // +0.4 rad.
        wing_right.addOrReplaceChild("wing_right_tip",
            // width 4 at v6
            CubeListBuilder.create()
                .texOffs(12, 6 + m).addBox(-4.0F, 0.0F, 0.0F, 4.0F, 0.0F, 2.0F, FLAT),
            PartPose.offsetAndRotation(-3.0F, 0.0F, 0.2F, 0.0F, 0.4F, 0.0F));

        }
        // Each call builds and returns a new MeshDefinition holding all COUNT birds.
        return mesh;
    }

    /**
     * The constructor is private because the class only offers constants and the static create().
     */
    private SkySandMartinsMesh() {
    }
}
