package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Sky population mesh for common cranes: COUNT birds, each a root child named "b" + index, textured
 * from the layout band of its morph. Cranes fly with the long neck stretched out and the legs
 * trailing.
 */
public final class SkyCommonCranesMesh {
    /** 2 morph bands of 64 rows fill the 128-row texture exactly. */
    public static final int TEXTURE_WIDTH = 64, TEXTURE_HEIGHT = 128, LAYOUT_HEIGHT = 64;
    /**
     * MORPH must provide at least 16 entries, or create() throws ArrayIndexOutOfBoundsException.
     */
    public static final int COUNT = 16;
    public static final float SCALE = 1.15F;
    public static final boolean TRANSLUCENT = false;
    /** Morph variant names; MORPH holds the morph index of each bird. */
    public static final String[] MORPH_NAMES = {"adult", "juvenile"};
    /** 0 selects the adult band and 1 the juvenile band, offset 64 rows down. */
    public static final int[] MORPH = {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0};

    /** Each solid box has a zero-height FLAT box at its lower Y edge. */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * A FLAT box emits only its DOWN face, so each zero-height box becomes one quad.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);

    private SkyCommonCranesMesh() {
    }

    /**
     * Builds 16 birds named "b0".."b15". Unique names keep addOrReplaceChild from replacing any of
     * them.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // MORPH marks b2, b6 and b11 as juveniles, and for them m is 64.
        for (int i = 0; i < COUNT; i++) {
            // Vertical texture offset of this bird's morph band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body box spans z -5 to 5 and y -2 to 2, with its FLAT box at y 2.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-2.0F, -2.0F, -5.0F, 4.0F, 4.0F, 10.0F, NO_BOTTOM)
                            .texOffs(4, 0 + m).addBox(-2.0F, 2.0F, -5.0F, 4.0F, 0.0F, 10.0F, FLAT),
                    PartPose.ZERO);
            // The neck pivots at the body's front face and reaches 9 forward. Its -0.06 pitch
            // raises the far end by about 9·0.06 ≈ 0.5.
            PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                            .texOffs(28, 0 + m).addBox(-0.8F, -0.8F, -9.0F, 1.6F, 1.6F, 9.0F, NO_BOTTOM)
                            .texOffs(30, 0 + m).addBox(-0.8F, 0.8F, -9.0F, 1.6F, 0.0F, 9.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.2F, -5.0F, -0.06F, 0.0F, 0.0F));
            // The head pivot at z -9 is the neck's tip. The bill runs from the head's front face
            // at z -3 to z -6.5. The head's 0.03 pitch undoes half of the neck's -0.06.
            neck.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(0, 20 + m).addBox(-1.1F, -1.1F, -3.0F, 2.2F, 2.2F, 3.0F, NO_BOTTOM)
                            .texOffs(3, 20 + m).addBox(-1.1F, 1.1F, -3.0F, 2.2F, 0.0F, 3.0F, FLAT)
                            .texOffs(28, 26 + m).addBox(-0.4F, -0.1F, -6.5F, 0.8F, 0.8F, 3.5F, NO_BOTTOM)
                            .texOffs(29, 26 + m).addBox(-0.4F, 0.7F, -6.5F, 0.8F, 0.0F, 3.5F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.03F, 0.0F, 0.0F));
            // The tail plane runs z 4.5 to 7.5, starting 0.5 inside the body's back face. The
            // 8-long legs, pitched 1.5 rad from z 2.5, end near z 2.5 + 8·sin 1.5 ≈ 10.5, behind
            // the tail.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                            .texOffs(37, 26 + m).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.5F, 4.5F, 0.05F, 0.0F, 0.0F));
            // The tip hinges at the wing's outer edge; its yaw is mirrored on the right.
            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(0, 14 + m).addBox(0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(1.7F, -1.5F, -3.0F, 0.0F, 0.0F, 0.0F));
            // The tip pivot at x 9 is the outer edge of the 9-wide wing. The half-span is 1.7 + 9
            // + 9 = 19.7 before the tip yaw.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                            .texOffs(11, 20 + m).addBox(0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(9.0F, 0.0F, 0.2F, 0.0F, -0.2F, 0.0F));
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(30, 14 + m).addBox(-9.0F, 0.0F, 0.0F, 9.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(-1.7F, -1.5F, -3.0F, 0.0F, 0.0F, 0.0F));
            // This mirrors the left tip, with the pivot at x -9, the box growing toward -x and yaw
            // +0.2.
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                            .texOffs(0, 26 + m).addBox(-9.0F, 0.0F, 0.0F, 9.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(-9.0F, 0.0F, 0.2F, 0.0F, 0.2F, 0.0F));
            // A 1.5 rad X rotation tucks the legs back under the body.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                            .texOffs(50, 0 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 8.0F, 1.0F, NO_BOTTOM)
                            .texOffs(51, 0 + m).addBox(-1.5F, 8.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                            .texOffs(54, 0 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 8.0F, 1.0F, NO_BOTTOM)
                            .texOffs(55, 0 + m).addBox(0.5F, 8.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.5F, 2.5F, 1.5F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
