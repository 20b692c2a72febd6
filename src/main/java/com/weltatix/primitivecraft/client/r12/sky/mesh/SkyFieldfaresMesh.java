/*
 * Builds one Minecraft model mesh holding twenty fieldfare figures as sibling root parts named b0
 * to b19. Each figure is a body with child parts for the head, the tail, two two-segment wings and
 * a leg pair. Every figure has identical geometry; its MORPH entry only moves all UVs into the
 * upper or lower half of a 32 by 64 texture. Renderers address the parts by these names.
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
 * Cube mesh definition for the Sky Fieldfares (20 boids, fixed parts).
 *
 * <p>Texture layout: {@code 32 x 64}. Two independent morphs vertically;
 * one physical texture holds a separate band per morph. The band is
 * selected via the {@code m} offset (0 = first morph, 32 = second).</p>
 */
public final class SkyFieldfaresMesh {
    public static final int TEXTURE_WIDTH  = 32;
    public static final int TEXTURE_HEIGHT = 64;
    /**
     * TEXTURE_HEIGHT fits two bands of this height (2 × 32 = 64), so every MORPH value must be 0
     * or 1.
     */
    public static final int LAYOUT_HEIGHT  = 32;
    /**
     * create() reads MORPH once per figure, so COUNT must not exceed MORPH's twenty entries, or
     * the loop throws ArrayIndexOutOfBoundsException.
     */
    public static final int COUNT          = 20;
    public static final float SCALE        = 1.80F;
    public static final boolean TRANSLUCENT = false;

    public static final String[] MORPH_NAMES = {
            "adult", "juvenile"
    };
    /** Morph index per boid, into {@link #MORPH_NAMES}. */
    public static final int[] MORPH = new int[] {
            0,0,1,0,1,0,1,1,1,0,0,0,0,1,0,0,0,0,0,0,
    };

    // Face sets for addBox: NO_BOTTOM omits the UP face, FLAT keeps only
    // the DOWN face.
    private static final Set<Direction> NO_BOTTOM =
            EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT  = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE  = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // For example, boid 2 has morph 1, giving m = 32, so its texOffs V values read from
            // rows 32 to 63, and morph 0 figures read rows 0 to 31.
            final int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body is 5 deep, spanning z -2.5 to 2.5. The zero-height box at y 1.5 (the solid
            // box's far Y edge) supplies the face that NO_BOTTOM leaves out, using its own UV
            // offset.
            final PartDefinition body = root.addOrReplaceChild("b" + i,
                    CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-1.5F, -1.5F, -2.5F, 3, 3, 5, NO_BOTTOM)
                            .texOffs(3, 0 + m).addBox(-1.5F, 1.5F, -2.5F, 3, 0, 5, FLAT)
                    , PartPose.ZERO);
            // The pivot at z -2.5 sits on the body's front face. The beak box starts at y -0.4, a
            // little higher than in the crossbill mesh, and reaches from z -3 to -2 in head space.
            body.addOrReplaceChild("head",
                    CubeListBuilder.create()
                            .texOffs(0, 8 + m).addBox(-1F, -1F, -2F, 2, 2, 2, NO_BOTTOM)
                            .texOffs(2, 8 + m).addBox(-1F, 1F, -2F, 2, 0, 2, FLAT)
                            .texOffs(10, 15 + m).addBox(-0.5F, -0.4F, -3F, 1, 1, 1, NO_BOTTOM)
                            .texOffs(11, 15 + m).addBox(-0.5F, 0.6F, -3F, 1, 0, 1, FLAT)
                    , PartPose.offsetAndRotation(0F, -0.5F, -2.5F, 0F, 0F, 0F));
            // The tail pivot at z 2 lies half a unit inside the body's rear edge, so the 4-deep
            // tail overlaps the body slightly. The 0.05 radian pitch tilts it a little.
            body.addOrReplaceChild("tail",
                    CubeListBuilder.create()
                            .texOffs(16, 0 + m).addBox(-1.5F, 0F, 0F, 3, 0, 4, FLAT)
                    , PartPose.offsetAndRotation(0F, -0.5F, 2F, 0.05F, 0F, 0F));
            final PartDefinition wing_left = body.addOrReplaceChild("wing_left",
                    CubeListBuilder.create()
                            .texOffs(8, 8 + m).addBox(0F, 0F, 0F, 4, 0, 3, FLAT)
                    , PartPose.offsetAndRotation(1.2F, -1F, -1.4F, 0F, 0F, 0F));
            // The x offset of 4 matches the 4-wide wing, which hinges the tip at the wing's outer
            // edge. Being the wing's child, the tip follows any rotation applied to wing_left, and
            // its -0.25 radian yaw angles it.
            wing_left.addOrReplaceChild("wing_left_tip",
                    CubeListBuilder.create()
                            .texOffs(22, 12 + m).addBox(0F, 0F, 0F, 3, 0, 2, FLAT)
                    , PartPose.offsetAndRotation(4F, 0F, 0.2F, 0F, -0.25F, 0F));
            final PartDefinition wing_right = body.addOrReplaceChild("wing_right",
                    CubeListBuilder.create()
                            .texOffs(0, 12 + m).addBox(-4F, 0F, 0F, 4, 0, 3, FLAT)
                    , PartPose.offsetAndRotation(-1.2F, -1F, -1.4F, 0F, 0F, 0F));
            // Mirrors the left tip, with a negative x offset and opposite yaw, so both wings stay
            // symmetric.
            wing_right.addOrReplaceChild("wing_right_tip",
                    CubeListBuilder.create()
                            .texOffs(0, 15 + m).addBox(-3F, 0F, 0F, 3, 0, 2, FLAT)
                    , PartPose.offsetAndRotation(-4F, 0F, 0.2F, 0F, 0.25F, 0F));
            // The legs hang 2 units along Y from pivot y 1 and are pitched 1.45 radians. Their
            // pivot z of 0.6 places them a little behind the body's centre.
            body.addOrReplaceChild("legs",
                    CubeListBuilder.create()
                            .texOffs(14, 12 + m).addBox(-1.5F, 0F, -0.5F, 1, 2, 1, NO_BOTTOM)
                            .texOffs(15, 12 + m).addBox(-1.5F, 2F, -0.5F, 1, 0, 1, FLAT)
                            .texOffs(18, 12 + m).addBox(0.5F, 0F, -0.5F, 1, 2, 1, NO_BOTTOM)
                            .texOffs(19, 12 + m).addBox(0.5F, 2F, -0.5F, 1, 0, 1, FLAT)
                    , PartPose.offsetAndRotation(0F, 1F, 0.6F, 1.45F, 0F, 0F));
        }
        return mesh;
    }

    private SkyFieldfaresMesh() {}
}
