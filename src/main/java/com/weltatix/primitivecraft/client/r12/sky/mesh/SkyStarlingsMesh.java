/*
 * Builds one model tree of COUNT starling-shaped birds with shared geometry, each textured from
 * the band its MORPH entry selects. create() loops over bird indices, computes the v offset
 * MORPH[i] * LAYOUT_HEIGHT, and adds a body named "b" + i to the root with head, tail, wings, wing
 * tips and legs below it. Body, head, beak and legs are solid boxes without their Direction.UP
 * face plus a zero-height cap drawing only Direction.DOWN. Tail, wings and tips are single
 * zero-height planes with no solid box. Each call returns a fresh MeshDefinition.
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
 * Sky population mesh for starlings: COUNT birds, each a root child named "b" + index,
 * textured from the layout band of its morph.
 */
public final class SkyStarlingsMesh {
    /**
     * Three morph bands of 32 rows each give 3 × 32 = 96, which TEXTURE_HEIGHT matches.
     */
    public static final int TEXTURE_WIDTH = 32, TEXTURE_HEIGHT = 96, LAYOUT_HEIGHT = 32;
    public static final int COUNT = 72;
    public static final float SCALE = 1.8F;
    public static final boolean TRANSLUCENT = false;
    /** Morph variant names; MORPH holds the morph index of each bird. */
    public static final String[] MORPH_NAMES = {"winter", "summer", "juvenile"};
    /**
     * One entry per bird, 72 in all, each 0 to 2 so it indexes MORPH_NAMES; fewer than COUNT
     * entries would make create() throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] MORPH = {0, 0, 2, 0, 2, 0, 2, 2, 2, 1, 0, 1, 0, 2, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 2, 1, 1, 0, 1, 0, 0, 2, 1, 0, 2, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 2, 0, 2, 0, 0, 0, 1, 1, 1, 2, 1};

    /**
     * All faces except Direction.UP, the face at the box's largest y in the library's cube layout.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * Only Direction.DOWN; alone this draws a zero-height box as one plane.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    private SkyStarlingsMesh() {
    }

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Example: bird 2 has morph 2, so m = 64 and every texOffs v below shifts by 64; bird 9
        // has morph 1 and shifts by 32.
        for (int i = 0; i < COUNT; i++) {
            // Vertical texture offset of this bird's morph band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The cap's u equals the box's u plus its width, aligning the cap's DOWN face with the
            // box's missing UP face area: body u 0, width 3, depth 4 puts UP at u 7–10, and the
            // cap at u 3 gives DOWN at 3 + 4 = 7 to 10.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 2.0F, 4.0F, NO_BOTTOM)
                            .texOffs(3, 0 + m).addBox(-1.5F, 1.0F, -2.0F, 3.0F, 0.0F, 4.0F, FLAT),
                    PartPose.ZERO);
            // Pivot at z -2 is the body's front face; the head box spans z -2 to 0 and the 1×1×1
            // box in front spans z -3 to -2.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(14, 0 + m).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F, NO_BOTTOM)
                            .texOffs(16, 0 + m).addBox(-1.0F, 1.0F, -2.0F, 2.0F, 0.0F, 2.0F, FLAT)
                            .texOffs(0, 11 + m).addBox(-0.5F, -0.2F, -3.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                            .texOffs(1, 11 + m).addBox(-0.5F, 0.8F, -3.0F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F));
            // The tail is only a flat 3×2 plane, pivoted 0.5 inside the body's back face and
            // pitched 0.05 rad.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                            .texOffs(0, 9 + m).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, 1.5F, 0.05F, 0.0F, 0.0F));
            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(0, 6 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(1.2F, -0.5F, -1.12F, 0.0F, 0.0F, 0.0F));
            // The tip's x offset 3 equals the wing width, so it starts at the wing's outer edge;
            // its -0.3 rad yaw is mirrored by +0.3 on the right.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                            .texOffs(10, 9 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(3.0F, 0.0F, 0.2F, 0.0F, -0.3F, 0.0F));
            // Mirrors the left wing across x: the plane runs from x -3 to 0 with the pivot at x
            // -1.2.
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(12, 6 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(-1.2F, -0.5F, -1.12F, 0.0F, 0.0F, 0.0F));
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                            .texOffs(20, 9 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(-3.0F, 0.0F, 0.2F, 0.0F, 0.3F, 0.0F));
            // Two 1×2×1 legs at x -1.5 and 0.5, pitched 1.45 rad (about 83°) together.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                            .texOffs(24, 6 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(25, 6 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                            .texOffs(28, 6 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(29, 6 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.5F, 0.48F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
