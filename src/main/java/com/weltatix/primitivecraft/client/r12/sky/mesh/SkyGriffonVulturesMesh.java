/*
 * Builds one model definition holding twelve griffon vulture figures, the root children b0 to b11,
 * each with a body, neck, head, tail, two jointed wings and legs. The create method loops over the
 * individuals. For each one, MORPH picks the texture band its boxes sample, so adults and
 * juveniles share geometry but not texture. Each solid box is paired with a zero-height plane on
 * the box's max-Y edge. The plane shows only its DOWN face, and the box leaves out its UP face.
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
 * Griffon Vultures · texture 64×128 · 64 px per morphology (adult, juvenile)
 * 12 individuals · scale 1.1x
 * axis: the creature faces local -Z; wings along local ±X
 */
public final class SkyGriffonVulturesMesh {
    private SkyGriffonVulturesMesh() {}

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 128;
    /**
     * Height of one morphology band; TEXTURE_HEIGHT holds two bands (2 × 64 = 128), one per entry
     * of MORPH_NAMES.
     */
    public static final int LAYOUT_HEIGHT = 64;

    public static final int COUNT = 12;
    public static final float SCALE = 1.1F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = new String[]{"adult", "juvenile"};
    /**
     * Morphology per individual, read as MORPH[i] for every i below COUNT, so it needs at least
     * COUNT entries or create throws ArrayIndexOutOfBoundsException; each value indexes
     * MORPH_NAMES, e.g. MORPH[2] = 1 gives m = 64 and the juvenile band.
     */
    public static final int[] MORPH = new int[]{0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 1};

    /**
     * Every direction except UP, so each solid box is built without that face.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * Only DOWN, so each zero-height plane renders as a single face.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // each morphology uses its own 64 px band of the texture
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body box spans z -5 to 5 and is posed at PartPose.ZERO, so all twelve copies
            // share the origin. Its plane sits at y = -2.5 + 5 = 2.5, the box's max Y. The plane's
            // u of 6 is the box's u plus its width, and every pair below follows the same pattern.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-3.0F, -2.5F, -5.0F, 6.0F, 5.0F, 10.0F, NO_BOTTOM)
                    .texOffs(6, 0 + m).addBox(-3.0F, 2.5F, -5.0F, 6.0F, 0.0F, 10.0F, FLAT), PartPose.ZERO);
            // Neck joins just inside the body's front face (z -4.5 against -5), pitched -0.3 rad;
            // the head below attaches at z -3, the neck box's front edge.
            PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                    .texOffs(0, 49 + m).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F, NO_BOTTOM)
                    .texOffs(3, 49 + m).addBox(-1.5F, 1.5F, -3.0F, 3.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -4.5F, -0.3F, 0.0F, 0.0F));
            neck.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(12, 49 + m).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F, NO_BOTTOM)
                    .texOffs(15, 49 + m).addBox(-1.5F, 1.5F, -3.0F, 3.0F, 0.0F, 3.0F, FLAT)
                    .texOffs(24, 49 + m).addBox(-0.5F, -1.1F, -6.0F, 1.0F, 2.0F, 3.0F, NO_BOTTOM)
                    .texOffs(25, 49 + m).addBox(-0.5F, 0.9F, -6.0F, 1.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                    .texOffs(34, 41 + m).addBox(-3.0F, 0.0F, 0.0F, 6.0F, 1.0F, 5.0F, NO_BOTTOM)
                    .texOffs(40, 41 + m).addBox(-3.0F, 1.0F, 0.0F, 6.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.5F, 4.5F, 0.05F, 0.0F, 0.0F));
            // Wing roots sit at x ±2.7, inside the body's half-width of 3; the left wing extends
            // along +X, the right along -X.
            PartDefinition wingL = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(0, 15 + m).addBox(0.0F, 0.0F, 0.0F, 10.0F, 1.0F, 8.0F, NO_BOTTOM)
                    .texOffs(10, 15 + m).addBox(0.0F, 1.0F, 0.0F, 10.0F, 0.0F, 8.0F, FLAT),
                    PartPose.offsetAndRotation(2.7F, -2.0F, -2.8F, 0.0F, 0.0F, 0.0F));
            // Tip is offset by the wing's 10 px length so it joins at the outer edge, yawed -0.06
            // rad; the right tip mirrors both signs.
            wingL.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                    .texOffs(0, 33 + m).addBox(0.0F, 0.0F, 0.0F, 10.0F, 1.0F, 7.0F, NO_BOTTOM)
                    .texOffs(10, 33 + m).addBox(0.0F, 1.0F, 0.0F, 10.0F, 0.0F, 7.0F, FLAT),
                    PartPose.offsetAndRotation(10.0F, 0.0F, 0.2F, 0.0F, -0.06F, 0.0F));
            PartDefinition wingR = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(0, 24 + m).addBox(-10.0F, 0.0F, 0.0F, 10.0F, 1.0F, 8.0F, NO_BOTTOM)
                    .texOffs(10, 24 + m).addBox(-10.0F, 1.0F, 0.0F, 10.0F, 0.0F, 8.0F, FLAT),
                    PartPose.offsetAndRotation(-2.7F, -2.0F, -2.8F, 0.0F, 0.0F, 0.0F));
            wingR.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                    .texOffs(0, 41 + m).addBox(-10.0F, 0.0F, 0.0F, 10.0F, 1.0F, 7.0F, NO_BOTTOM)
                    .texOffs(10, 41 + m).addBox(-10.0F, 1.0F, 0.0F, 10.0F, 0.0F, 7.0F, FLAT),
                    PartPose.offsetAndRotation(-10.0F, 0.0F, 0.2F, 0.0F, 0.06F, 0.0F));
            // Two 1×2×1 legs at x -1.5 and 0.5, hung from the body's underside at y 2 and pitched
            // 1.45 rad about X.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                    .texOffs(32, 49 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(33, 49 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                    .texOffs(36, 49 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(37, 49 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 2.0F, 1.2F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
