/*
 * Builds one mesh holding 24 copies of a small flying insect, each a root child b0 through b23
 * with a head, a tail ending in a wide flat plate, and two flat wings. Each instance's v offsets
 * shift by MORPH[i] * 16, which picks one of the two 16-row bands of the 32x32 texture. Solid
 * boxes are paired with zero-height DOWN plates, while the wings are plates alone.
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
 * 24 sky animals, each using one of two morph layouts (see MORPH_NAMES).
 * Texture width/height: 32x32, layout height per morph: 16.
 * Per-instance morph (UV offset): MORPH[i]*16.
 *
 * Body roots use PartPose.ZERO.
 */
public final class SkyGreenDrakeMayfliesMesh {
    public static final int TEXTURE_WIDTH = 32;
    public static final int TEXTURE_HEIGHT = 32;
    public static final int LAYOUT_HEIGHT = 16;
    public static final int COUNT = 24;
    public static final float SCALE = 0.4F;
    public static final boolean TRANSLUCENT = true;
    public static final String[] MORPH_NAMES = {"imago", "subimago"};
    /**
     * One entry per instance, matching COUNT's 24. A 1 selects the second band, so instance 2
     * reads its body from v = 9 + 16 = 25.
     */
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1};

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    private SkyGreenDrakeMayfliesMesh() {
    }

    public static MeshDefinition create() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        for (int i = 0; i < COUNT; i++) {
            // m is 0 or 16, the first row of the chosen band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body is a 1x1x3 box from z = -1.5 to 1.5, with its plate at y = 0.5 and u = 18 +
            // 1, the box's u plus its width.
            final PartDefinition body = root.addOrReplaceChild("b" + i,
                    CubeListBuilder.create().texOffs(18, 9 + m).addBox(-0.5F, -0.5F, -1.5F, 1.0F, 1.0F, 3.0F, NO_BOTTOM)
                                                      .texOffs(19, 9 + m).addBox(-0.5F, 0.5F, -1.5F, 1.0F, 0.0F, 3.0F, FLAT),
                    PartPose.ZERO);

            // The head pivots at the body's front end (z = -1.5) and extends one unit forward.
            body.addOrReplaceChild("head",
                    CubeListBuilder.create().texOffs(26, 9 + m).addBox(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                                                      .texOffs(27, 9 + m).addBox(-0.5F, 0.5F, -1.0F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.2F, -1.5F, 0.0F, 0.0F, 0.0F));

            // The tail pivots at the body's back end (z = 1.5) and tilts -0.35 rad about x; the
            // extra 5x5 FLAT plate starts at z = 4, where the 4-long tail box ends, and spans x =
            // -2.5 to 2.5.
            body.addOrReplaceChild("tail",
                    CubeListBuilder.create().texOffs(20, 0 + m).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F, NO_BOTTOM)
                                                      .texOffs(21, 0 + m).addBox(-0.5F, 0.5F, 0.0F, 1.0F, 0.0F, 4.0F, FLAT)
                                                      .texOffs(0, 0 + m).addBox(-2.5F, 0.0F, 4.0F, 5.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.2F, 1.5F, -0.35F, 0.0F, 0.0F));

            // The wings are single FLAT plates with no solid box, so each shows only a DOWN face;
            // it runs outward from its pivot at x = 0.6.
            body.addOrReplaceChild("wing_left",
                    CubeListBuilder.create().texOffs(0, 5 + m).addBox(0.0F, 0.0F, 0.0F, 5.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(0.6F, -0.75F, -1.2F, 0.0F, 0.0F, 0.0F));

            // Mirror of wing_left: pivot at x = -0.6, plate from -5 to 0.
            body.addOrReplaceChild("wing_right",
                    CubeListBuilder.create().texOffs(0, 9 + m).addBox(-5.0F, 0.0F, 0.0F, 5.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(-0.6F, -0.75F, -1.2F, 0.0F, 0.0F, 0.0F));
        }
        // Part b{i} carries the UVs picked by MORPH[i].
        return mesh;
    }
}
