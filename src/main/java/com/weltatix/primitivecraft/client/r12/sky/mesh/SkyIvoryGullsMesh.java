/*
 * Builds one model definition holding twelve ivory gull figures, the root children b0 to b11, each
 * with a body, head, tail, two jointed wings and legs. The head attaches straight to the body,
 * with no neck part. The create method loops over the individuals and offsets every texture v by
 * the band MORPH picks for that index. Each solid box, built without its UP face, is paired with a
 * zero-height plane at its max Y that shows only the DOWN face.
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
 * Ivory Gulls · texture 64×128 · 64 px per morphology (adult, juvenile)
 * 12 individuals · scale 1.25x
 * axis: the creature faces local -Z; wings along local ±X
 */
public final class SkyIvoryGullsMesh {
    private SkyIvoryGullsMesh() {}

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 128;
    /**
     * One band per morphology; the two bands fill TEXTURE_HEIGHT exactly (2 × 64 = 128).
     */
    public static final int LAYOUT_HEIGHT = 64;

    public static final int COUNT = 12;
    public static final float SCALE = 1.25F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = new String[]{"adult", "juvenile"};
    /**
     * Needs at least COUNT entries, since create reads MORPH[i] for i from 0 to 11; e.g. MORPH[11]
     * = 0 keeps the last gull in the adult band with m = 0.
     */
    public static final int[] MORPH = new int[]{0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0};

    /**
     * Leaves out only the UP face of each solid box.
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
            // Body is 4×4×8 from z -4 to 4; its plane lies at y = -2 + 4 = 2, and its u of 4 is
            // the box's u plus the box width.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                    .texOffs(0, 0 + m).addBox(-2.0F, -2.0F, -4.0F, 4.0F, 4.0F, 8.0F, NO_BOTTOM)
                    .texOffs(4, 0 + m).addBox(-2.0F, 2.0F, -4.0F, 4.0F, 0.0F, 8.0F, FLAT), PartPose.ZERO);
            // Head attaches at the body's front face z -4; a 1 px wide box in front of it reaches
            // z -5.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(24, 12 + m).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F, NO_BOTTOM)
                    .texOffs(27, 12 + m).addBox(-1.5F, 1.5F, -3.0F, 3.0F, 0.0F, 3.0F, FLAT)
                    .texOffs(36, 18 + m).addBox(-0.5F, -0.7F, -5.0F, 1.0F, 2.0F, 2.0F, NO_BOTTOM)
                    .texOffs(37, 18 + m).addBox(-0.5F, 1.3F, -5.0F, 1.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -4.0F, 0.0F, 0.0F, 0.0F));
            // Tail starts at z 3.5, inside the body's rear face at 4.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                    .texOffs(22, 18 + m).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 1.0F, 3.0F, NO_BOTTOM)
                    .texOffs(26, 18 + m).addBox(-2.0F, 1.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.0F, 3.5F, 0.05F, 0.0F, 0.0F));
            // Wing roots at x ±1.7 sit inside the body's half-width of 2; each wing is 7 px long
            // and 5 deep.
            PartDefinition wingL = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(24, 0 + m).addBox(0.0F, 0.0F, 0.0F, 7.0F, 1.0F, 5.0F, NO_BOTTOM)
                    .texOffs(31, 0 + m).addBox(0.0F, 1.0F, 0.0F, 7.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(1.7F, -1.5F, -2.24F, 0.0F, 0.0F, 0.0F));
            // Tip is placed at x 7, the wing's length, and yawed -0.22 rad; the right tip uses -7
            // and +0.22.
            wingL.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                    .texOffs(36, 12 + m).addBox(0.0F, 0.0F, 0.0F, 7.0F, 1.0F, 4.0F, NO_BOTTOM)
                    .texOffs(43, 12 + m).addBox(0.0F, 1.0F, 0.0F, 7.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(7.0F, 0.0F, 0.2F, 0.0F, -0.22F, 0.0F));
            PartDefinition wingR = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(0, 12 + m).addBox(-7.0F, 0.0F, 0.0F, 7.0F, 1.0F, 5.0F, NO_BOTTOM)
                    .texOffs(7, 12 + m).addBox(-7.0F, 1.0F, 0.0F, 7.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(-1.7F, -1.5F, -2.24F, 0.0F, 0.0F, 0.0F));
            wingR.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                    .texOffs(0, 18 + m).addBox(-7.0F, 0.0F, 0.0F, 7.0F, 1.0F, 4.0F, NO_BOTTOM)
                    .texOffs(7, 18 + m).addBox(-7.0F, 1.0F, 0.0F, 7.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(-7.0F, 0.0F, 0.2F, 0.0F, 0.22F, 0.0F));
            // Legs hang from y 1.5, just above the body's max Y of 2, at z 0.96, pitched 1.45 rad
            // about X.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                    .texOffs(42, 18 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(43, 18 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                    .texOffs(46, 18 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                    .texOffs(47, 18 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.5F, 0.96F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
