/*
 * Builds one model definition holding COUNT separate figures, each a root child named "b" plus its
 * index that carries a head, a flat tail and left and right wings with tip segments, so every
 * part's offset is measured from its parent. For each figure create() adds MORPH[i] *
 * LAYOUT_HEIGHT to every texture row, so that figure reads its whole UV layout from one of two
 * stacked bands. Solid boxes leave out their Direction.UP face, and a zero-height FLAT plane at
 * that same edge draws the side from its own texture offset.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

public final class SkyPacificSwiftsMesh {
    /**
     * TEXTURE_HEIGHT is twice LAYOUT_HEIGHT, which leaves room for exactly the two bands that
     * MORPH values 0 and 1 select.
     */
    public static final int TEXTURE_WIDTH = 32, TEXTURE_HEIGHT = 64, LAYOUT_HEIGHT = 32;
    public static final int COUNT = 20;
    public static final float SCALE = 2.0F;
    public static final boolean TRANSLUCENT = false;

    public static final String[] MORPH_NAMES = {"adult", "juvenile"};
    // Morph index per instance; selects the texture layer (row offset MORPH[i] * LAYOUT_HEIGHT).
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // MORPH needs at least COUNT entries, or MORPH[i] throws ArrayIndexOutOfBoundsException;
        // here both are 20.
        for (int i = 0; i < COUNT; i++) {
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The 2 x 2 x 5 body spans z -2.5 to 2.5 at PartPose.ZERO, so all figures share the
            // origin in this definition; its closing plane sits at y = -1 + 2 = 1 and reads from
            // (2, m) instead of (0, m).
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-1.0F, -1.0F, -2.5F, 2.0F, 2.0F, 5.0F, NO_BOTTOM)
                    .texOffs(2, 0 + m).addBox(-1.0F, 1.0F, -2.5F, 2.0F, 0.0F, 5.0F, FLAT), PartPose.ZERO);

            body.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(14, 0 + m).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F, NO_BOTTOM)
                    .texOffs(16, 0 + m).addBox(-1.0F, 1.0F,  -2.0F, 2.0F, 0.0F, 2.0F, FLAT)
                    .texOffs(16, 13 + m).addBox(-0.5F, -0.2F, -3.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                    .texOffs(17, 13 + m).addBox(-0.5F, 0.8F, -3.0F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -2.5F, 0.0F, 0.0F, 0.0F));

            body.addOrReplaceChild("tail", CubeListBuilder.create()
                    .texOffs(0, 7 + m).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, 0.05F, 0.0F, 0.0F));

            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(12, 7 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.7F, -0.5F, -1.6F, 0.0F, 0.0F, 0.0F));
            // The tip's x offset of 3 equals the wing's width, so it hinges at the wing's outer
            // edge; its -0.55 radian yaw is mirrored as +0.55 on the right tip.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                    .texOffs(12, 10 + m).addBox(0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(3.0F, 0.0F, 0.2F, 0.0F, -0.55F, 0.0F));

            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(0, 10 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(-0.7F, -0.5F, -1.6F, 0.0F, 0.0F, 0.0F));
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                    .texOffs(0, 13 + m).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(-3.0F, 0.0F, 0.2F, 0.0F, 0.55F, 0.0F));

        }
        return mesh;
    }

    private SkyPacificSwiftsMesh() {}
}
