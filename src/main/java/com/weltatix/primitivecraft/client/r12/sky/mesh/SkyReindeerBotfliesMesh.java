/*
 * Defines COUNT small insect figures in one model definition, each a root part "b" plus its index
 * with a head and two single-plane wings attached directly to the body. create() adds MORPH[i] *
 * LAYOUT_HEIGHT, here 0 or 16, to every texture row, so each figure reads one of two bands of the
 * 16 x 32 texture.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

public final class SkyReindeerBotfliesMesh {
    /**
     * This layout uses 16-row bands, two of them stacked in the 32-row texture; the highest base
     * row used is 9, so a shifted row is at most 25.
     */
    public static final int TEXTURE_WIDTH = 16, TEXTURE_HEIGHT = 32, LAYOUT_HEIGHT = 16;
    public static final int COUNT = 20;
    public static final float SCALE = 0.45F;
    public static final boolean TRANSLUCENT = true;

    public static final String[] MORPH_NAMES = {"nose", "warble"};
    // Morph index per instance; selects the texture layer (row offset MORPH[i] * LAYOUT_HEIGHT).
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0};

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body spans z -1.5 to 2.5, reaching further behind the origin than in front, and
            // the head's pivot at z = -1.5 sits on its front face.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-1.0F, -1.0F, -1.5F, 2.0F, 2.0F, 4.0F, NO_BOTTOM)
                    .texOffs(2, 0 + m).addBox(-1.0F, 1.0F, -1.5F, 2.0F, 0.0F, 4.0F, FLAT), PartPose.ZERO);

            body.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(0, 6 + m).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(2, 6 + m).addBox(-1.0F, 1.0F, -1.0F, 2.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.2F, -1.5F, 0.0F, 0.0F, 0.0F));

            // The wings have no tip segment: each hinges at x = ±0.6 on the body's y = -1 edge and
            // is yawed 0.3 radians, with the sign opposite on each side.
            body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(6, 6 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(0.6F, -1.0F, -0.8F, 0.0F, -0.3F, 0.0F));

            body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(0, 9 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(-0.6F, -1.0F, -0.8F, 0.0F, 0.3F, 0.0F));

        }
        return mesh;
    }

    private SkyReindeerBotfliesMesh() {}
}
