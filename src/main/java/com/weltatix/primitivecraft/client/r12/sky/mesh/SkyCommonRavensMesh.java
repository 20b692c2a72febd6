package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Sky population mesh for common ravens: COUNT birds, each a root child named "b" + index, textured
 * from the layout band of its morph. A raven is a larger jackdaw with a heavy bill and a wedge
 * tail.
 */
public final class SkyCommonRavensMesh {
    /** 2 morph bands of 32 rows fill the 64-row texture exactly. */
    public static final int TEXTURE_WIDTH = 64, TEXTURE_HEIGHT = 64, LAYOUT_HEIGHT = 32;
    /**
     * MORPH must provide at least 12 entries, or create() throws ArrayIndexOutOfBoundsException.
     */
    public static final int COUNT = 12;
    public static final float SCALE = 1.5F;
    public static final boolean TRANSLUCENT = false;
    /** Morph variant names; MORPH holds the morph index of each bird. */
    public static final String[] MORPH_NAMES = {"adult", "juvenile"};
    /** 0 selects the adult band and 1 the juvenile band, offset 32 rows down. */
    public static final int[] MORPH = {0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0};

    /** Each solid box has a zero-height FLAT box at its lower Y edge. */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * A FLAT box emits only its DOWN face, so it renders as a single quad.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);

    private SkyCommonRavensMesh() {
    }

    /**
     * Builds 12 birds named "b0".."b11". Unique names keep addOrReplaceChild from replacing any of
     * them.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // MORPH marks b2 and b7 as juveniles, and their boxes read from row 32 on.
        for (int i = 0; i < COUNT; i++) {
            // Vertical texture offset of this bird's morph band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body spans z -3.5 to 3.5 and y -1.5 to 1.5, with its FLAT box at y 1.5.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-1.75F, -1.5F, -3.5F, 3.5F, 3.0F, 7.0F, NO_BOTTOM)
                            .texOffs(4, 0 + m).addBox(-1.75F, 1.5F, -3.5F, 3.5F, 0.0F, 7.0F, FLAT),
                    PartPose.ZERO);
            // There is no neck, so the head pivots directly on the body's front face at z -3.5.
            // The head box spans z -2.6 to 0, and the heavy bill runs on from its front face to z
            // -4.8.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(17, 10 + m).addBox(-1.2F, -1.2F, -2.6F, 2.4F, 2.4F, 2.6F, NO_BOTTOM)
                            .texOffs(20, 10 + m).addBox(-1.2F, 1.2F, -2.6F, 2.4F, 0.0F, 2.6F, FLAT)
                            .texOffs(19, 15 + m).addBox(-0.6F, -0.3F, -4.8F, 1.2F, 1.2F, 2.2F, NO_BOTTOM)
                            .texOffs(21, 15 + m).addBox(-0.6F, 0.9F, -4.8F, 1.2F, 0.0F, 2.2F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -3.5F, 0.0F, 0.0F, 0.0F));
            // The tail plane spans z 3 to 8, which is 5 long, and starts 0.5 inside the body's
            // back face.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                            .texOffs(0, 10 + m).addBox(-1.75F, 0.0F, 0.0F, 3.5F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.0F, 3.0F, 0.05F, 0.0F, 0.0F));
            // The tip hinges at the wing's outer edge; its yaw is mirrored on the right.
            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(21, 0 + m).addBox(0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 4.5F, FLAT),
                    PartPose.offsetAndRotation(1.45F, -1.0F, -2.25F, 0.0F, 0.0F, 0.0F));
            // The tip pivot at x 6 is the outer edge of the 6-wide wing. The half-span is 1.45 + 6
            // + 6 = 13.45 before the tip yaw.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                            .texOffs(27, 10 + m).addBox(0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 3.5F, FLAT),
                    PartPose.offsetAndRotation(6.0F, 0.0F, 0.2F, 0.0F, -0.2F, 0.0F));
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(42, 0 + m).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 0.0F, 4.5F, FLAT),
                    PartPose.offsetAndRotation(-1.45F, -1.0F, -2.25F, 0.0F, 0.0F, 0.0F));
            // This mirrors the left tip, with the pivot at x -6, the box growing toward -x and yaw
            // +0.2.
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                            .texOffs(0, 15 + m).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 0.0F, 3.5F, FLAT),
                    PartPose.offsetAndRotation(-6.0F, 0.0F, 0.2F, 0.0F, 0.2F, 0.0F));
            // A 1.45 rad X rotation tucks the legs back under the body.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                            .texOffs(26, 15 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F, NO_BOTTOM)
                            .texOffs(27, 15 + m).addBox(-1.5F, 2.5F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                            .texOffs(30, 15 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F, NO_BOTTOM)
                            .texOffs(31, 15 + m).addBox(0.5F, 2.5F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.0F, 1.75F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
