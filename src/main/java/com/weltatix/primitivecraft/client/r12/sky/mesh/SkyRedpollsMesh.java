/*
 * Assembles COUNT small figures in one model definition, each a root part "b" plus its index that
 * carries a head with a beak cube, a flat tail, two-segment wings and two legs, whose poses are
 * offsets from the body. For each figure create() turns MORPH[i] into a row shift m of 0 or 32 and
 * adds it to every texOffs v. When MORPH[i] is 1, the figure's whole UV layout therefore moves
 * into the second band.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

public final class SkyRedpollsMesh {
    public static final int TEXTURE_WIDTH = 32, TEXTURE_HEIGHT = 64, LAYOUT_HEIGHT = 32;
    public static final int COUNT = 20;
    public static final float SCALE = 1.7F;
    public static final boolean TRANSLUCENT = false;

    public static final String[] MORPH_NAMES = {"male", "female"};
    // Morph index per instance; selects the texture layer (row offset MORPH[i] * LAYOUT_HEIGHT).
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 0, 0};

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Worked case: i = 2 gives MORPH[2] = 1 and m = 1 * 32 = 32, so the body reads from (0,
        // 32) and its plane from (3, 32); i = 0 gives m = 0.
        for (int i = 0; i < COUNT; i++) {
            int m = MORPH[i] * LAYOUT_HEIGHT;
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 4.0F, NO_BOTTOM)
                    .texOffs(3, 0 + m).addBox(-1.5F, 1.5F, -2.0F, 3.0F, 0.0F, 4.0F, FLAT), PartPose.ZERO);

            // The head pivot is at z = -2, the body's front face, raised 0.5; the beak cube spans
            // z -3 to -2 and y -0.2 to 0.8, and a plane at y = 0.8 closes it.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(14, 0 + m).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F, NO_BOTTOM)
                    .texOffs(16, 0 + m).addBox(-1.0F, 1.0F, -2.0F, 2.0F, 0.0F, 2.0F, FLAT)
                    .texOffs(10, 13 + m).addBox(-0.5F, -0.2F, -3.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                    .texOffs(11, 13 + m).addBox(-0.5F, 0.8F, -3.0F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -2.0F, 0.0F, 0.0F, 0.0F));

            // The tail is a single FLAT plane with no solid box to close, and 0.05 radians of
            // pitch tilts it away from the body's z axis.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                    .texOffs(0, 10 + m).addBox(-1.0F, 0.0F, 0.0F, 2.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, 1.5F, 0.05F, 0.0F, 0.0F));

            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(0, 7 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(1.2F, -1.0F, -1.12F, 0.0F, 0.0F, 0.0F));
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                    .texOffs(18, 10 + m).addBox(0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(3.0F, 0.0F, 0.2F, 0.0F, -0.3F, 0.0F));

            // The right wing's box runs from x = -3 to 0 with an offset of -1.2, mirroring the
            // left wing about x = 0 and staying inside the body's half-width of 1.5.
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(12, 7 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(-1.2F, -1.0F, -1.12F, 0.0F, 0.0F, 0.0F));
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                    .texOffs(0, 13 + m).addBox(-3.0F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(-3.0F, 0.0F, 0.2F, 0.0F, 0.3F, 0.0F));

            // The legs start at y = 1.0, above the body's underside at 1.5, and at z = 0.48; the
            // 1.45 radian x rotation turns their 2-unit length close to the z axis.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                    .texOffs(10, 10 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(11, 10 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                    .texOffs(14, 10 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(15, 10 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.0F, 0.48F, 1.45F, 0.0F, 0.0F));

        }
        return mesh;
    }

    private SkyRedpollsMesh() {}
}
