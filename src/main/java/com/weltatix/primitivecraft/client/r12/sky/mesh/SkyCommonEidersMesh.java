package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Sky population mesh for common eiders: COUNT sea ducks, each a root child named "b" + index,
 * textured from the layout band of its morph, the pied drake or the brown hen.
 */
public final class SkyCommonEidersMesh {
    /** 2 morph bands of 64 rows fill the 128-row texture exactly. */
    public static final int TEXTURE_WIDTH = 64, TEXTURE_HEIGHT = 128, LAYOUT_HEIGHT = 64;
    /**
     * MORPH must provide at least 18 entries, or create() throws ArrayIndexOutOfBoundsException.
     */
    public static final int COUNT = 18;
    public static final float SCALE = 1.25F;
    public static final boolean TRANSLUCENT = false;
    /** Morph variant names; MORPH holds the morph index of each duck. */
    public static final String[] MORPH_NAMES = {"drake", "hen"};
    /** 0 selects the drake band and 1 the hen band, offset 64 rows down. */
    public static final int[] MORPH = {0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 1};

    /** Each solid box has a zero-height FLAT box at its lower Y edge. */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * A FLAT box emits only its DOWN face, so it renders as a single quad.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);

    private SkyCommonEidersMesh() {
    }

    /**
     * Builds 18 ducks named "b0".."b17". Unique names keep addOrReplaceChild from replacing any of
     * them.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // Vertical texture offset of this duck's morph band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body spans z -4.5 to 4.5 and y -2 to 2. For b1, a hen, m is 64, so its boxes
            // read from row 64 on.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-2.5F, -2.0F, -4.5F, 5.0F, 4.0F, 9.0F, NO_BOTTOM)
                            .texOffs(5, 0 + m).addBox(-2.5F, 2.0F, -4.5F, 5.0F, 0.0F, 9.0F, FLAT),
                    PartPose.ZERO);
            // The neck pivots at the body's front face and reaches 2.5 forward. Its -0.06 pitch
            // slightly raises its far end.
            PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                            .texOffs(24, 13 + m).addBox(-1.2F, -1.2F, -2.5F, 2.4F, 2.4F, 2.5F, NO_BOTTOM)
                            .texOffs(27, 13 + m).addBox(-1.2F, 1.2F, -2.5F, 2.4F, 0.0F, 2.5F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.8F, -4.5F, -0.06F, 0.0F, 0.0F));
            // The head pivot at z -2.5 is the neck's tip. The bill runs from the head's front face
            // at z -3 to z -5.5. The head's 0.03 pitch cancels half of the neck's -0.06.
            neck.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(28, 0 + m).addBox(-1.3F, -1.3F, -3.0F, 2.6F, 2.6F, 3.0F, NO_BOTTOM)
                            .texOffs(31, 0 + m).addBox(-1.3F, 1.3F, -3.0F, 2.6F, 0.0F, 3.0F, FLAT)
                            .texOffs(20, 18 + m).addBox(-0.7F, -0.2F, -5.5F, 1.4F, 1.0F, 2.5F, NO_BOTTOM)
                            .texOffs(22, 18 + m).addBox(-0.7F, 0.8F, -5.5F, 1.4F, 0.0F, 2.5F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -2.5F, 0.03F, 0.0F, 0.0F));
            // The tail plane spans z 4 to 7, overlapping the body's back face by 0.5.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                            .texOffs(28, 18 + m).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.5F, 4.0F, 0.05F, 0.0F, 0.0F));
            // The tip hinges at the wing's outer edge; its yaw is mirrored on the right.
            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(40, 0 + m).addBox(0.0F, 0.0F, 0.0F, 7.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(2.2F, -1.5F, -2.5F, 0.0F, 0.0F, 0.0F));
            // The tip pivot at x 7 is the outer edge of the 7-wide wing. The half-span is 2.2 + 7
            // + 6 = 15.2 before the tip yaw.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                            .texOffs(34, 13 + m).addBox(0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(7.0F, 0.0F, 0.2F, 0.0F, -0.2F, 0.0F));
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(0, 13 + m).addBox(-7.0F, 0.0F, 0.0F, 7.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(-2.2F, -1.5F, -2.5F, 0.0F, 0.0F, 0.0F));
            // This mirrors the left tip, with the pivot at x -7, the box growing toward -x and yaw
            // +0.2.
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                            .texOffs(0, 18 + m).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(-7.0F, 0.0F, 0.2F, 0.0F, 0.2F, 0.0F));
            // A 1.45 rad X rotation tucks the legs back under the body.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                            .texOffs(42, 18 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(43, 18 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                            .texOffs(46, 18 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(47, 18 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.5F, 2.25F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
