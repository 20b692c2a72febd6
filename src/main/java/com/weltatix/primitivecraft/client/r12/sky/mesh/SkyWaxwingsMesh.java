/*
 * Builds one model tree of COUNT waxwing-shaped birds that share geometry and differ only in
 * texture band. For each index, create() looks up the bird's morph, converts it to a v offset of
 * MORPH[i] * LAYOUT_HEIGHT, and adds a root child "b" + i carrying head, tail, two-segment wings
 * and legs. Solid parts are boxes missing their Direction.UP face with a zero-height cap drawing
 * only Direction.DOWN; tail and wing parts are single flat planes. Each call returns a newly built
 * MeshDefinition.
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
 * Sky population mesh for waxwings: COUNT birds, each a root child named "b" + index,
 * textured from the layout band of its morph.
 */
public final class SkyWaxwingsMesh {
    /**
     * Two morph bands of 32 rows stacked give 2 × 32 = 64, equal to TEXTURE_HEIGHT.
     */
    public static final int TEXTURE_WIDTH = 32, TEXTURE_HEIGHT = 64, LAYOUT_HEIGHT = 32;
    public static final int COUNT = 22;
    public static final float SCALE = 1.8F;
    public static final boolean TRANSLUCENT = false;
    /** Morph variant names; MORPH holds the morph index of each bird. */
    public static final String[] MORPH_NAMES = {"adult", "juvenile"};
    /**
     * 22 entries, one per bird, each 0 or 1; create() reads MORPH[i] for every i below COUNT, so
     * the array must not be shorter.
     */
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Every face but Direction.UP, which the library's cube layout puts at the box's largest y.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * Just Direction.DOWN, the single face drawn for each zero-height cap and flat plane below.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    private SkyWaxwingsMesh() {
    }

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Example: bird 2 has morph 1, so m = 32 and all its texOffs rows move down 32; morph 0
        // birds use m = 0.
        for (int i = 0; i < COUNT; i++) {
            // Vertical texture offset of this bird's morph band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // Cap u = box u + width lines the cap's DOWN face up with the box's omitted UP face
            // area: body u 0, width 3, depth 5 gives UP at u 8–11, and the cap at u 3 gives DOWN
            // at 3 + 5 = 8 to 11.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 5.0F, NO_BOTTOM)
                            .texOffs(3, 0 + m).addBox(-1.5F, 1.5F, -2.5F, 3.0F, 0.0F, 5.0F, FLAT),
                    PartPose.ZERO);
            // Besides the head box and the 1×1×1 box in front of it (z -3 to -2), a 1×1×2 box sits
            // directly above the head box, spanning y -2 to -1 against the head's -1 to 1.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(16, 0 + m).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F, NO_BOTTOM)
                            .texOffs(18, 0 + m).addBox(-1.0F, 1.0F, -2.0F, 2.0F, 0.0F, 2.0F, FLAT)
                            .texOffs(20, 14 + m).addBox(-0.5F, -0.3F, -3.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                            .texOffs(21, 14 + m).addBox(-0.5F, 0.7F, -3.0F, 1.0F, 0.0F, 1.0F, FLAT)
                            .texOffs(12, 11 + m).addBox(-0.5F, -2.0F, -1.2F, 1.0F, 1.0F, 2.0F, NO_BOTTOM)
                            .texOffs(13, 11 + m).addBox(-0.5F, -1.0F, -1.2F, 1.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -2.5F, 0.0F, 0.0F, 0.0F));
            // A single flat 3×3 plane, pivoted 0.5 inside the body's back face (z 2.5) and pitched
            // 0.05 rad.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                            .texOffs(0, 11 + m).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, 2.0F, 0.05F, 0.0F, 0.0F));
            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(0, 8 + m).addBox(0.0F, 0.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(1.2F, -1.0F, -1.4F, 0.0F, 0.0F, 0.0F));
            // Offset x 4 equals the 4-wide wing, so the 3-wide tip starts at its outer edge; yaw
            // -0.3 rad here, +0.3 on the right.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                            .texOffs(0, 14 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(4.0F, 0.0F, 0.2F, 0.0F, -0.3F, 0.0F));
            // Mirror image of the left wing: plane from x -4 to 0, pivot at x -1.2.
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(14, 8 + m).addBox(-4.0F, 0.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(-1.2F, -1.0F, -1.4F, 0.0F, 0.0F, 0.0F));
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                            .texOffs(10, 14 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(-4.0F, 0.0F, 0.2F, 0.0F, 0.3F, 0.0F));
            // Two 1×2×1 leg boxes at x -1.5 and 0.5 in one part, pitched 1.45 rad (about 83°).
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                            .texOffs(18, 11 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(19, 11 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                            .texOffs(22, 11 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(23, 11 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.0F, 0.6F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
