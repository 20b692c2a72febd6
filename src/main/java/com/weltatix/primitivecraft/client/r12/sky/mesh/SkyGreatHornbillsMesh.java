/*
 * Builds one Minecraft model mesh holding eleven copies of the same bird, each a root child named
 * b0 through b10 with a neck, head, tail, two-part wings and legs attached beneath it. Every solid
 * box is paired with a zero-height plate that shows only its Direction.DOWN face. Every texture v
 * offset is shifted by the instance's morph band, so the two 64-row halves of the 64x128 texture
 * give two looks. create() builds and returns a new MeshDefinition on each call.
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
 * 11 sky animals, each using one of two morph layouts (see MORPH_NAMES).
 * Texture width/height: 64x128, layout height per morph: 64.
 * Per-instance morph (UV offset): MORPH[i]*64.
 *
 * Body roots use PartPose.ZERO.
 */
public final class SkyGreatHornbillsMesh {
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Twice LAYOUT_HEIGHT, because each of the two morphs named in MORPH_NAMES takes one 64-row
     * band and the bands are stacked vertically.
     */
    public static final int TEXTURE_HEIGHT = 128;
    public static final int LAYOUT_HEIGHT = 64;
    public static final int COUNT = 11;
    public static final float SCALE = 0.75F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = {"male", "female"};
    /**
     * One entry per instance: create() reads MORPH[i] for every i below COUNT, so this array must
     * be at least COUNT long, and each value must be an index into MORPH_NAMES (0 or 1 here) for
     * the band to land inside the texture.
     */
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0};

    /**
     * Every face except the Direction.UP one; solid boxes use this set, and the matching FLAT
     * plate at the box's +y edge supplies a separate DOWN face.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * Faces for a zero-thickness plate, which draws only its Direction.DOWN face.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    private SkyGreatHornbillsMesh() {
    }

    public static MeshDefinition create() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        for (int i = 0; i < COUNT; i++) {
            // The band offset, e.g. MORPH[i] = 1 gives m = 64.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // Each instance gets its own root child, and the index in the name keeps the names
            // distinct, since addOrReplaceChild would otherwise replace an earlier body. All
            // bodies sit at PartPose.ZERO, so the mesh itself puts them on the same spot. The
            // plate's u is the box's u plus its x size (0 + 6 = 6), and its y of 3 is the box's
            // bottom (-3 + 6).
            final PartDefinition body = root.addOrReplaceChild("b" + i,
                    CubeListBuilder.create().texOffs(0, 0 + m).addBox(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 12.0F, NO_BOTTOM)
                                                      .texOffs(6, 0 + m).addBox(-3.0F, 3.0F, -6.0F, 6.0F, 0.0F, 12.0F, FLAT),
                    PartPose.ZERO);

            // The neck pivots at z = -5.5, just inside the body's front edge at z = -6, and tilts
            // -0.1 rad about x; its boxes extend forward from the pivot.
            final PartDefinition neck = body.addOrReplaceChild("neck",
                    CubeListBuilder.create().texOffs(26, 45 + m).addBox(-1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 4.0F, NO_BOTTOM)
                                                      .texOffs(29, 45 + m).addBox(-1.5F, 1.5F, -4.0F, 3.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.0F, -5.5F, -0.1F, 0.0F, 0.0F));

            // Three box-and-plate pairs: one at the head pivot, a second reaching forward to z =
            // -11, and a third above that from y = -3.2. Each plate again takes u plus the box
            // width, e.g. 32 + 2 = 34.
            neck.addOrReplaceChild("head",
                    CubeListBuilder.create().texOffs(0, 37 + m).addBox(-1.5F, -2.0F, -4.0F, 3.0F, 4.0F, 4.0F, NO_BOTTOM)
                                                      .texOffs(3, 37 + m).addBox(-1.5F, 2.0F, -4.0F, 3.0F, 0.0F, 4.0F, FLAT)
                                                      .texOffs(32, 18 + m).addBox(-1.0F, -1.2F, -11.0F, 2.0F, 3.0F, 7.0F, NO_BOTTOM)
                                                      .texOffs(34, 18 + m).addBox(-1.0F, 1.8F, -11.0F, 2.0F, 0.0F, 7.0F, FLAT)
                                                      .texOffs(40, 45 + m).addBox(-1.0F, -3.2F, -9.5F, 2.0F, 2.0F, 5.0F, NO_BOTTOM)
                                                      .texOffs(42, 45 + m).addBox(-1.0F, -1.2F, -9.5F, 2.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.05F, 0.0F, 0.0F));

            body.addOrReplaceChild("tail",
                    CubeListBuilder.create().texOffs(0, 18 + m).addBox(-3.0F, 0.0F, 0.0F, 6.0F, 1.0F, 10.0F, NO_BOTTOM)
                                                      .texOffs(6, 18 + m).addBox(-3.0F, 1.0F, 0.0F, 6.0F, 0.0F, 10.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -2.0F, 5.5F, 0.05F, 0.0F, 0.0F));

            // The left wing pivots at x = 2.7 and grows toward +x; its pivot z of -3.36 is 0.28 of
            // the 12-unit body depth ahead of centre.
            final PartDefinition wing_left = body.addOrReplaceChild("wing_left",
                    CubeListBuilder.create().texOffs(0, 29 + m).addBox(0.0F, 0.0F, 0.0F, 8.0F, 1.0F, 7.0F, NO_BOTTOM)
                                                      .texOffs(8, 29 + m).addBox(0.0F, 1.0F, 0.0F, 8.0F, 0.0F, 7.0F, FLAT),
                    PartPose.offsetAndRotation(2.7F, -2.5F, -3.36F, 0.0F, 0.0F, 0.0F));
            // The tip hinges at x = 8, the wing's full width, so it starts at the wing's outer
            // edge, and it yaws -0.1 rad.
            wing_left.addOrReplaceChild("wing_left_tip",
                    CubeListBuilder.create().texOffs(14, 37 + m).addBox(0.0F, 0.0F, 0.0F, 7.0F, 1.0F, 6.0F, NO_BOTTOM)
                                                      .texOffs(21, 37 + m).addBox(0.0F, 1.0F, 0.0F, 7.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(8.0F, 0.0F, 0.2F, 0.0F, -0.1F, 0.0F));

            // Mirror of the left wing: the pivot is at x = -2.7 and the boxes run from -8 to 0, so
            // a change to one side needs the matching sign-flipped change on the other.
            final PartDefinition wing_right = body.addOrReplaceChild("wing_right",
                    CubeListBuilder.create().texOffs(30, 29 + m).addBox(-8.0F, 0.0F, 0.0F, 8.0F, 1.0F, 7.0F, NO_BOTTOM)
                                                      .texOffs(38, 29 + m).addBox(-8.0F, 1.0F, 0.0F, 8.0F, 0.0F, 7.0F, FLAT),
                    PartPose.offsetAndRotation(-2.7F, -2.5F, -3.36F, 0.0F, 0.0F, 0.0F));
            // Hinged at x = -8 with +0.1 rad yaw, mirroring wing_left_tip.
            wing_right.addOrReplaceChild("wing_right_tip",
                    CubeListBuilder.create().texOffs(0, 45 + m).addBox(-7.0F, 0.0F, 0.0F, 7.0F, 1.0F, 6.0F, NO_BOTTOM)
                                                      .texOffs(7, 45 + m).addBox(-7.0F, 1.0F, 0.0F, 7.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(-8.0F, 0.0F, 0.2F, 0.0F, 0.1F, 0.0F));

            // Both legs share one part that pivots at y = 2.5, half a unit above the body's
            // underside at y = 3, and swings 1.45 rad about x; the two boxes sit at x = -1.5 and x
            // = 0.5.
            body.addOrReplaceChild("legs",
                    CubeListBuilder.create().texOffs(54, 45 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                                                      .texOffs(55, 45 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                                                      .texOffs(58, 45 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                                                      .texOffs(59, 45 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 2.5F, 1.44F, 1.45F, 0.0F, 0.0F));
        }
        // Bodies are added in index order, so part b{i} always carries the UVs picked by MORPH[i].
        return mesh;
    }
}
