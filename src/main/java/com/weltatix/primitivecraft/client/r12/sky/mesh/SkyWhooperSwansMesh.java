/*
 * Builds one MeshDefinition that holds a whole flock of COUNT swans, each as its own part tree
 * under the root named "b" plus its index. Every bird gets the same geometry: a body carrying a
 * neck with a head, a tail, two-piece wings and legs, each added at a fixed offset relative to the
 * body. Only the texture rows differ between birds: MORPH picks, per bird, which 64-pixel band of
 * the 64x128 texture its boxes sample. Every body is added at PartPose.ZERO, so all the birds
 * share one origin in the mesh itself.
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
 * Builds a flock of {@code COUNT} swans in one mesh. Each bird reads its texture from the
 * 64-pixel band of its morph ({@link #MORPH_NAMES}): adult on top, cygnet below.
 */
public final class SkyWhooperSwansMesh {

    /**
     * TEXTURE_HEIGHT is two LAYOUT_HEIGHT bands stacked, one band per entry of MORPH_NAMES.
     */
    public static final int TEXTURE_WIDTH = 64, TEXTURE_HEIGHT = 128, LAYOUT_HEIGHT = 64, COUNT = 13;
    public static final float SCALE = 1.15f;
    public static final boolean TRANSLUCENT = false;
	public static final String[] MORPH_NAMES = { "adult", "cygnet" };
	/**
	 * One morph index per bird, so the array needs at least COUNT entries or create() fails on the
	 * array read. Each value indexes MORPH_NAMES and is multiplied by LAYOUT_HEIGHT: bird 2 has 1,
	 * so its boxes start at v = 64, the cygnet band.
	 */
	public static final int[] MORPH = { 0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0 };
	/**
	 * Holds every face except UP. Each solid box uses this set and is paired with a zero-height
	 * FLAT box at its +y edge that draws only the DOWN face.
	 */
	private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Each part name carries the bird's index, so every bird's tree is a separate child of the
        // root. Because addOrReplaceChild replaces an existing child, a reused name would
        // overwrite an earlier bird.
        for (int i = 0; i < COUNT; i++) {
            // texture band of this bird's morph
            final int m = MORPH[i] * LAYOUT_HEIGHT;
            // ---- 1. BODY ----
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-3, -2.5f, -5.5f, 6, 5, 11, NO_BOTTOM)
                    .texOffs(6, 0 + m).addBox(-3, 2.5f, -5.5f, 6, 0, 11, FLAT), PartPose.ZERO);
            // ---- 2. NECK ----
            PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                    .texOffs(34, 0 + m).addBox(-1, -1, -9, 2, 2, 9, NO_BOTTOM)
                    .texOffs(36, 0 + m).addBox(-1, 1, -9, 2, 0, 9, FLAT),
                    PartPose.offsetAndRotation(0, -1, -5, -0.06f, 0f, 0f));
            // ---- 3. HEAD ---- under the neck joint
            neck.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(0, 23 + m).addBox(-1.5f, -1.5f, -4, 3, 3, 4, NO_BOTTOM)   // skull
                            .texOffs(3, 23 + m).addBox(-1.5f, 1.5f, -4, 3, 0, 4, FLAT)
                            .texOffs(26, 30 + m).addBox(-1, -0.9f, -7, 2, 2, 3, NO_BOTTOM)   // beak
                            .texOffs(28, 30 + m).addBox(-1, 1.1f, -7, 2, 0, 3, FLAT),
                    PartPose.offsetAndRotation(0, 0, -9, 0.03f, 0f, 0f));
            // ---- 4. TAIL ----
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                            .texOffs(36, 30 + m).addBox(-2.5f, 0, 0, 5, 1, 3, NO_BOTTOM)
                            .texOffs(41, 30 + m).addBox(-2.5f, 1, 0, 5, 0, 3, FLAT),
                    PartPose.offsetAndRotation(0, -1.5f, 5, 0.05f, 0f, 0f));
            // ---- 5-6. WINGS — joint at the shoulder, tip on its own joint ----
            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(0, 16 + m).addBox(0, 0, 0, 8, 1, 6, NO_BOTTOM)
                            .texOffs(8, 16 + m).addBox(0, 1, 0, 8, 0, 6, FLAT),
                    PartPose.offsetAndRotation(2.7f, -2f, -3.08f, 0f, 0f, 0f));
            // The tip hangs from the wing root at x = 8, which is the root box's width, so it
            // hinges at the outer edge and turns with the root.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                            .texOffs(14, 23 + m).addBox(0, 0, 0, 8, 1, 5, NO_BOTTOM)
                            .texOffs(22, 23 + m).addBox(0, 1, 0, 8, 0, 5, FLAT),
                    PartPose.offsetAndRotation(8, 0, 0.2f, 0f, -0.16f, 0f));
            // Mirrors the left wing: its boxes run from x = -8 to 0, the shoulder sits at x =
            // -2.7, and the tip's yaw below is negated.
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(28, 16 + m).addBox(-8, 0, 0, 8, 1, 6, NO_BOTTOM)
                            .texOffs(36, 16 + m).addBox(-8, 1, 0, 8, 0, 6, FLAT),
                    PartPose.offsetAndRotation(-2.7f, -2f, -3.08f, 0f, 0f, 0f));
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                            .texOffs(0, 30 + m).addBox(-8, 0, 0, 8, 1, 5, NO_BOTTOM)
                            .texOffs(8, 30 + m).addBox(-8, 1, 0, 8, 0, 5, FLAT),
                    PartPose.offsetAndRotation(-8, 0, 0.2f, 0f, 0.16f, 0f));
            // ---- 7. LEGS ----
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                            .texOffs(52, 30 + m).addBox(-1.5f, 0, -0.5f, 1, 2, 1, NO_BOTTOM)
                            .texOffs(53, 30 + m).addBox(-1.5f, 2, -0.5f, 1, 0, 1, FLAT)
                            .texOffs(56, 30 + m).addBox(0.5f, 0, -0.5f, 1, 2, 1, NO_BOTTOM)
                            .texOffs(57, 30 + m).addBox(0.5f, 2, -0.5f, 1, 0, 1, FLAT),
                    PartPose.offsetAndRotation(0, 2f, 1.32f, 1.45f, 0f, 0f));

        }
        return mesh;
    }

    /**
     * The class has no instances; it is used only through its static constants and create().
     */
    private SkyWhooperSwansMesh() {
    }
}
