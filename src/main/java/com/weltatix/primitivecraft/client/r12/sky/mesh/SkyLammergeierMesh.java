/*
 * Builds one model definition holding six lammergeier figures, the root children b0 to b5, each
 * with a body, head, long tail, two jointed wings and legs. The head attaches straight to the
 * body, with no neck part. The create method walks the individuals in order and shifts every
 * texture v by the band chosen through MORPH. Each solid box omits its UP face and is paired with
 * a zero-height plane at its max Y. That plane shows only the DOWN face.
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
 * Lammergeiers · texture 64×128 · 64 px per morphology (adult, juvenile)
 * 6 individuals · scale 1.15x
 * axis: the creature faces local -Z; wings along local ±X
 */
public final class SkyLammergeierMesh {
    private SkyLammergeierMesh() {}

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 128;
    /**
     * Two bands of this height fill TEXTURE_HEIGHT (2 × 64 = 128).
     */
    public static final int LAYOUT_HEIGHT = 64;

    public static final int COUNT = 6;
    public static final float SCALE = 1.15F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = new String[]{"adult", "juvenile"};
    /**
     * Six entries, matching COUNT, so MORPH[i] stays in range for every loop index; e.g. MORPH[4]
     * = 1 gives m = 64.
     */
    public static final int[] MORPH = new int[]{0, 0, 1, 0, 1, 0};

    /**
     * Every direction but UP, applied to each solid box.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // each morphology uses its own 64 px band of the texture
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // Body is 5×4×10 from z -5 to 5; its plane lies at y = -2 + 4 = 2, and its u of 5 is
            // the box's u plus the box width.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-2.5F, -2.0F, -5.0F, 5.0F, 4.0F, 10.0F, NO_BOTTOM)
                    .texOffs(5, 0 + m).addBox(-2.5F, 2.0F, -5.0F, 5.0F, 0.0F, 10.0F, FLAT), PartPose.ZERO);
            // Head sits right on the body's front face at z -5; its narrow 1 px box reaches z -6.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(30, 28 + m).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F, NO_BOTTOM)
                    .texOffs(33, 28 + m).addBox(-1.5F, 1.5F, -3.0F, 3.0F, 0.0F, 3.0F, FLAT)
                    .texOffs(42, 28 + m).addBox(-0.5F, -1.1F, -6.0F, 1.0F, 2.0F, 3.0F, NO_BOTTOM)
                    .texOffs(43, 28 + m).addBox(-0.5F, 0.9F, -6.0F, 1.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -5.0F, 0.0F, 0.0F, 0.0F));
            // Tail runs 9 px back from z 4.5, past the body's rear at 5.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                    .texOffs(30, 0 + m).addBox(-2.5F, 0.0F, 0.0F, 5.0F, 1.0F, 9.0F, NO_BOTTOM)
                    .texOffs(35, 0 + m).addBox(-2.5F, 1.0F, 0.0F, 5.0F, 0.0F, 9.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.0F, 4.5F, 0.05F, 0.0F, 0.0F));
            // Wing roots at x ±2.2 lie inside the body's half-width of 2.5; each wing is 11 px
            // long.
            PartDefinition wingL = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(0, 14 + m).addBox(0.0F, 0.0F, 0.0F, 11.0F, 1.0F, 6.0F, NO_BOTTOM)
                    .texOffs(11, 14 + m).addBox(0.0F, 1.0F, 0.0F, 11.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(2.2F, -1.5F, -2.8F, 0.0F, 0.0F, 0.0F));
            // Tip joins at x 11, the wing's outer edge, yawed -0.12 rad; the right tip mirrors
            // this with -11 and +0.12.
            wingL.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                    .texOffs(34, 21 + m).addBox(0.0F, 0.0F, 0.0F, 10.0F, 1.0F, 5.0F, NO_BOTTOM)
                    .texOffs(44, 21 + m).addBox(0.0F, 1.0F, 0.0F, 10.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(11.0F, 0.0F, 0.2F, 0.0F, -0.12F, 0.0F));
            PartDefinition wingR = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(0, 21 + m).addBox(-11.0F, 0.0F, 0.0F, 11.0F, 1.0F, 6.0F, NO_BOTTOM)
                    .texOffs(11, 21 + m).addBox(-11.0F, 1.0F, 0.0F, 11.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(-2.2F, -1.5F, -2.8F, 0.0F, 0.0F, 0.0F));
            wingR.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                    .texOffs(0, 28 + m).addBox(-10.0F, 0.0F, 0.0F, 10.0F, 1.0F, 5.0F, NO_BOTTOM)
                    .texOffs(10, 28 + m).addBox(-10.0F, 1.0F, 0.0F, 10.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(-11.0F, 0.0F, 0.2F, 0.0F, 0.12F, 0.0F));
            // Legs start at y 1.5, above the body's max Y of 2, and are pitched 1.45 rad about X.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                    .texOffs(50, 28 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(51, 28 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                    .texOffs(54, 28 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(55, 28 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.5F, 1.2F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
