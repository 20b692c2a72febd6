/*
 * Builds one Minecraft model mesh holding fifteen gull figures as sibling root parts named b0 to
 * b14. Each figure is a body with child parts for the head, the tail, two two-segment wings and a
 * leg pair. All figures share one geometry. The MORPH entry times the 64-row band height picks
 * which third of a 64 by 192 texture supplies a figure's UVs. Unlike the smaller birds in this
 * package, the wings and tail here are solid one-unit slabs rather than zero-thickness sheets.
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
 * Cube mesh definition for the Sky Glaucous Gulls (15 boids, fixed parts).
 *
 * <p>Texture layout: {@code 64 x 192}. Three independent morphs vertically;
 * one physical texture holds a separate band per morph. The band is
 * selected via the {@code m} offset (0 = first morph, 64 = second,
 * 128 = third).</p>
 */
public final class SkyGlaucousGullsMesh {
    public static final int TEXTURE_WIDTH  = 64;
    public static final int TEXTURE_HEIGHT = 192;
    /**
     * TEXTURE_HEIGHT holds three bands of this height (3 × 64 = 192), so every MORPH value must
     * stay below 3.
     */
    public static final int LAYOUT_HEIGHT  = 64;
    /**
     * COUNT must not exceed MORPH's fifteen entries, since create() reads MORPH[i] for every
     * figure.
     */
    public static final int COUNT          = 15;
    public static final float SCALE        = 1.20F;
    public static final boolean TRANSLUCENT = false;

    public static final String[] MORPH_NAMES = {
            "adult", "first_winter", "second_winter"
    };
    /** Morph index per boid, into {@link #MORPH_NAMES}. */
    public static final int[] MORPH = new int[] {
            0,0,2,0,2,0,2,2,2,1,0,1,0,2,0,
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
            // For example, boid 13 has morph 2, giving m = 128, so its texOffs V values read rows
            // 128 to 191, and morph 1 figures read rows 64 to 127.
            final int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body spans y -2 to 2 and z -4.5 to 4.5. The zero-height box at y 2 (the solid
            // box's far Y edge) supplies the face NO_BOTTOM omits, from its own UV offset.
            final PartDefinition body = root.addOrReplaceChild("b" + i,
                    CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-2.5F, -2F, -4.5F, 5, 4, 9, NO_BOTTOM)
                            .texOffs(5, 0 + m).addBox(-2.5F, 2F, -4.5F, 5, 0, 9, FLAT)
                    , PartPose.ZERO);
            // The pivot at z -4.5 sits on the body's front face. The 3-deep beak box runs from z
            // -6 to -3, directly ahead of the head box at z -3 to 0.
            body.addOrReplaceChild("head",
                    CubeListBuilder.create()
                            .texOffs(26, 13 + m).addBox(-1.5F, -1.5F, -3F, 3, 3, 3, NO_BOTTOM)
                            .texOffs(29, 13 + m).addBox(-1.5F, 1.5F, -3F, 3, 0, 3, FLAT)
                            .texOffs(24, 19 + m).addBox(-0.5F, -0.7F, -6F, 1, 2, 3, NO_BOTTOM)
                            .texOffs(25, 19 + m).addBox(-0.5F, 1.3F, -6F, 1, 0, 3, FLAT)
                    , PartPose.offsetAndRotation(0F, -0.5F, -4.5F, 0F, 0F, 0F));
            // The tail pivot at z 4 lies half a unit inside the body's rear edge at 4.5. The tail
            // gets the same solid-box-plus-flat-face pair as the body, and the 0.05 radian pitch
            // tilts it slightly.
            body.addOrReplaceChild("tail",
                    CubeListBuilder.create()
                            .texOffs(32, 19 + m).addBox(-2F, 0F, 0F, 4, 1, 3, NO_BOTTOM)
                            .texOffs(36, 19 + m).addBox(-2F, 1F, 0F, 4, 0, 3, FLAT)
                    , PartPose.offsetAndRotation(0F, -1F, 4F, 0.05F, 0F, 0F));
            // The pivot at x 2.2 lies just inside the body's 2.5 half-width, so the 8-wide wing
            // slab overlaps the flank instead of leaving a gap.
            final PartDefinition wing_left = body.addOrReplaceChild("wing_left",
                    CubeListBuilder.create()
                            .texOffs(28, 0 + m).addBox(0F, 0F, 0F, 8, 1, 5, NO_BOTTOM)
                            .texOffs(36, 0 + m).addBox(0F, 1F, 0F, 8, 0, 5, FLAT)
                    , PartPose.offsetAndRotation(2.2F, -1.5F, -2.52F, 0F, 0F, 0F));
            // The x offset of 8 equals the wing's width, which hinges the tip at the wing's outer
            // edge. Being a child of wing_left, the tip follows any rotation set on the wing, and
            // its -0.22 radian yaw angles it.
            wing_left.addOrReplaceChild("wing_left_tip",
                    CubeListBuilder.create()
                            .texOffs(38, 13 + m).addBox(0F, 0F, 0F, 8, 1, 4, NO_BOTTOM)
                            .texOffs(46, 13 + m).addBox(0F, 1F, 0F, 8, 0, 4, FLAT)
                    , PartPose.offsetAndRotation(8F, 0F, 0.2F, 0F, -0.22F, 0F));
            final PartDefinition wing_right = body.addOrReplaceChild("wing_right",
                    CubeListBuilder.create()
                            .texOffs(0, 13 + m).addBox(-8F, 0F, 0F, 8, 1, 5, NO_BOTTOM)
                            .texOffs(8, 13 + m).addBox(-8F, 1F, 0F, 8, 0, 5, FLAT)
                    , PartPose.offsetAndRotation(-2.2F, -1.5F, -2.52F, 0F, 0F, 0F));
            // Mirrors the left tip, with a negative x offset and +0.22 yaw, keeping the wings
            // symmetric.
            wing_right.addOrReplaceChild("wing_right_tip",
                    CubeListBuilder.create()
                            .texOffs(0, 19 + m).addBox(-8F, 0F, 0F, 8, 1, 4, NO_BOTTOM)
                            .texOffs(8, 19 + m).addBox(-8F, 1F, 0F, 8, 0, 4, FLAT)
                    , PartPose.offsetAndRotation(-8F, 0F, 0.2F, 0F, 0.22F, 0F));
            // The pivot at y 1.5 sits half a unit above the body's far Y edge at 2, and the 1.45
            // radian pitch swings the 2-unit legs nearly level with the body.
            body.addOrReplaceChild("legs",
                    CubeListBuilder.create()
                            .texOffs(46, 19 + m).addBox(-1.5F, 0F, -0.5F, 1, 2, 1, NO_BOTTOM)
                            .texOffs(47, 19 + m).addBox(-1.5F, 2F, -0.5F, 1, 0, 1, FLAT)
                            .texOffs(50, 19 + m).addBox(0.5F, 0F, -0.5F, 1, 2, 1, NO_BOTTOM)
                            .texOffs(51, 19 + m).addBox(0.5F, 2F, -0.5F, 1, 0, 1, FLAT)
                    , PartPose.offsetAndRotation(0F, 1.5F, 1.08F, 1.45F, 0F, 0F));
        }
        return mesh;
    }

    private SkyGlaucousGullsMesh() {}
}
