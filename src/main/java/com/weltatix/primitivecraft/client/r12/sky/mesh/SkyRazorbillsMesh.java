/*
 * Builds one model definition with COUNT figures, each a root part "b" plus its index that carries
 * a head with a bill box, a tail, two-segment wings and a pair of legs, all posed relative to the
 * body. create() looks up MORPH[i] for each figure and adds MORPH[i] * LAYOUT_HEIGHT to every
 * texOffs row, so a figure draws entirely from one of two stacked texture bands. Every part, wings
 * and tail included, is a box left open on its Direction.UP side and followed by a zero-height
 * FLAT plane that closes that side.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

public final class SkyRazorbillsMesh {
    public static final int TEXTURE_WIDTH = 32, TEXTURE_HEIGHT = 64, LAYOUT_HEIGHT = 32;
    public static final int COUNT = 16;
    public static final float SCALE = 1.6F;
    public static final boolean TRANSLUCENT = false;

    /**
     * Two entries, matching the two values 0 and 1 that MORPH holds and the two LAYOUT_HEIGHT
     * bands of the 32 x 64 texture.
     */
    public static final String[] MORPH_NAMES = {"breeding", "winter"};
    // Morph index per instance; selects the texture layer (row offset MORPH[i] * LAYOUT_HEIGHT).
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0};

    /**
     * This set holds the five faces other than UP. Each box given it is followed by a FLAT plane
     * at the box's far y edge, which supplies the missing side from a separate UV offset.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The 4 x 4 x 7 body spans z -3.5 to 3.5; its closing plane sits at y = -2 + 4 = 2 and
            // reads from (4, m) rather than the box's (0, m).
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-2.0F, -2.0F, -3.5F, 4.0F, 4.0F, 7.0F, NO_BOTTOM)
                    .texOffs(4, 0 + m).addBox(-2.0F, 2.0F, -3.5F, 4.0F, 0.0F, 7.0F, FLAT), PartPose.ZERO);

            // The head pivot is moved to the body's front face at z = -3.5 and raised 0.5; the 1 x
            // 3 x 2 bill box runs from z = -5 to -3, ahead of the head's own 3-unit depth.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(0, 11 + m).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F, NO_BOTTOM)
                    .texOffs(3, 11 + m).addBox(-1.5F, 1.5F, -3.0F, 3.0F, 0.0F, 3.0F, FLAT)
                    .texOffs(12, 11 + m).addBox(-0.5F, -1.3F, -5.0F, 1.0F, 3.0F, 2.0F, NO_BOTTOM)
                    .texOffs(13, 11 + m).addBox(-0.5F, 1.7F, -5.0F, 1.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -3.5F, 0.0F, 0.0F, 0.0F));

            body.addOrReplaceChild("tail", CubeListBuilder.create()
                    .texOffs(14, 17 + m).addBox(-1.0F, 0.0F, 0.0F, 2.0F, 1.0F, 3.0F, NO_BOTTOM)
                    .texOffs(16, 17 + m).addBox(-1.0F, 1.0F, 0.0F, 2.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.0F, 3.0F, 0.05F, 0.0F, 0.0F));

            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(18, 11 + m).addBox(0.0F, 0.0F, 0.0F, 4.0F, 1.0F, 3.0F, NO_BOTTOM)
                    .texOffs(22, 11 + m).addBox(0.0F, 1.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(1.7F, -1.5F, -1.96F, 0.0F, 0.0F, 0.0F));
            // The tip hinges at x = 4, the end of the 4-wide wing, and is yawed -0.25 radians; the
            // right tip flips both the sign and the box direction.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                    .texOffs(0, 21 + m).addBox(0.0F, 0.0F, 0.0F, 4.0F, 1.0F, 2.0F, NO_BOTTOM)
                    .texOffs(4, 21 + m).addBox(0.0F, 1.0F, 0.0F, 4.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(4.0F, 0.0F, 0.2F, 0.0F, -0.25F, 0.0F));

            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(0, 17 + m).addBox(-4.0F, 0.0F, 0.0F, 4.0F, 1.0F, 3.0F, NO_BOTTOM)
                    .texOffs(4, 17 + m).addBox(-4.0F, 1.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(-1.7F, -1.5F, -1.96F, 0.0F, 0.0F, 0.0F));
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                    .texOffs(12, 21 + m).addBox(-4.0F, 0.0F, 0.0F, 4.0F, 1.0F, 2.0F, NO_BOTTOM)
                    .texOffs(16, 21 + m).addBox(-4.0F, 1.0F, 0.0F, 4.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(-4.0F, 0.0F, 0.2F, 0.0F, 0.25F, 0.0F));

            // Two 1 x 2 x 1 legs at x -1.5 and 0.5 are lowered to y = 1.5 and pitched 1.45
            // radians, about 83 degrees, about x, which swings their 2-unit length from the y axis
            // to lie close to the z axis.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                    .texOffs(24, 21 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(25, 21 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                    .texOffs(28, 21 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(29, 21 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.5F, 0.84F, 1.45F, 0.0F, 0.0F));

        }
        return mesh;
    }

    private SkyRazorbillsMesh() {}
}
