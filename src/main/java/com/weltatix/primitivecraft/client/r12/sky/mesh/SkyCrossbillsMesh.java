/*
 * Builds one Minecraft model mesh holding twenty crossbill figures as sibling root parts named b0
 * to b19. Each figure is a body with child parts for the head, the tail, two two-segment wings and
 * a leg pair, and every figure shares the same geometry. Only the vertical texture offset differs
 * between figures: it is the figure's MORPH entry times the band height, so one 32 by 96 texture
 * can dress the figures in three styles. Renderers look parts up by these names.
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
 * Cube mesh definition for the Sky Crossbills (20 boids, fixed parts).
 *
 * <p>Texture layout: {@code 32 x 96}. Three independent morphs vertically;
 * one physical texture holds a separate band per morph. The band is
 * selected via the {@code m} offset (0 = first morph, 32 = second,
 * 64 = third).</p>
 */
public final class SkyCrossbillsMesh {
    public static final int TEXTURE_WIDTH  = 32;
    public static final int TEXTURE_HEIGHT = 96;
    /**
     * Height of one morph band. TEXTURE_HEIGHT holds three bands (3 × 32 = 96), so every MORPH
     * value must stay below 3 or its UVs run off the texture.
     */
    public static final int LAYOUT_HEIGHT  = 32;
    public static final int COUNT          = 20;
    public static final float SCALE        = 1.80F;
    public static final boolean TRANSLUCENT = false;

    public static final String[] MORPH_NAMES = {
            "male", "female", "juvenile"
    };
    /** Morph index per boid, into {@link #MORPH_NAMES}. */
    public static final int[] MORPH = new int[] {
            0,0,2,0,2,0,2,2,2,1,0,1,0,2,0,0,1,1,0,0,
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
            // Vertical UV shift for this figure. For example, boid 2 has morph 2, so m = 2 × 32 =
            // 64 and every texOffs V below reads from rows 64 to 95.
            final int m = MORPH[i] * LAYOUT_HEIGHT;
            // The index in the name keeps each figure separate, because addOrReplaceChild replaces
            // any existing child with the same name. The solid box leaves out one Y face, and the
            // zero-height box at y 1.5 (the solid box's far Y edge) supplies that face from its
            // own UV offset.
            final PartDefinition body = root.addOrReplaceChild("b" + i,
                    CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-1.5F, -1.5F, -2F, 3, 3, 4, NO_BOTTOM)
                            .texOffs(3, 0 + m).addBox(-1.5F, 1.5F, -2F, 3, 0, 4, FLAT)
                    , PartPose.ZERO);
            // The pivot at z -2 sits on the body's front face, so the head box spans z -4 to -2 in
            // body space and the beak at z -3 sticks out one unit ahead of it.
            body.addOrReplaceChild("head",
                    CubeListBuilder.create()
                            .texOffs(14, 0 + m).addBox(-1F, -1F, -2F, 2, 2, 2, NO_BOTTOM)
                            .texOffs(16, 0 + m).addBox(-1F, 1F, -2F, 2, 0, 2, FLAT)
                            .texOffs(10, 13 + m).addBox(-0.5F, -0.1F, -3F, 1, 1, 1, NO_BOTTOM)
                            .texOffs(11, 13 + m).addBox(-0.5F, 0.9F, -3F, 1, 0, 1, FLAT)
                    , PartPose.offsetAndRotation(0F, -0.5F, -2F, 0F, 0F, 0F));
            body.addOrReplaceChild("tail",
                    CubeListBuilder.create()
                            .texOffs(0, 10 + m).addBox(-1F, 0F, 0F, 2, 0, 3, FLAT)
                    , PartPose.offsetAndRotation(0F, -0.5F, 1.5F, 0.05F, 0F, 0F));
            final PartDefinition wing_left = body.addOrReplaceChild("wing_left",
                    CubeListBuilder.create()
                            .texOffs(0, 7 + m).addBox(0F, 0F, 0F, 3, 0, 3, FLAT)
                    , PartPose.offsetAndRotation(1.2F, -1F, -1.12F, 0F, 0F, 0F));
            // The tip is a child of the wing, so any rotation set on wing_left carries the tip
            // along. Its x offset of 3 equals the wing's width, which hinges the tip at the outer
            // edge, and the -0.3 radian yaw angles it.
            wing_left.addOrReplaceChild("wing_left_tip",
                    CubeListBuilder.create()
                            .texOffs(18, 10 + m).addBox(0F, 0F, 0F, 3, 0, 2, FLAT)
                    , PartPose.offsetAndRotation(3F, 0F, 0.2F, 0F, -0.3F, 0F));
            final PartDefinition wing_right = body.addOrReplaceChild("wing_right",
                    CubeListBuilder.create()
                            .texOffs(12, 7 + m).addBox(-3F, 0F, 0F, 3, 0, 3, FLAT)
                    , PartPose.offsetAndRotation(-1.2F, -1F, -1.12F, 0F, 0F, 0F));
            wing_right.addOrReplaceChild("wing_right_tip",
                    CubeListBuilder.create()
                            .texOffs(0, 13 + m).addBox(-3F, 0F, 0F, 3, 0, 2, FLAT)
                    , PartPose.offsetAndRotation(-3F, 0F, 0.2F, 0F, 0.3F, 0F));
            // The legs extend 2 units along Y from pivot y 1, then the 1.45 radian pitch (about 83
            // degrees) swings them nearly level with the body.
            body.addOrReplaceChild("legs",
                    CubeListBuilder.create()
                            .texOffs(10, 10 + m).addBox(-1.5F, 0F, -0.5F, 1, 2, 1, NO_BOTTOM)
                            .texOffs(11, 10 + m).addBox(-1.5F, 2F, -0.5F, 1, 0, 1, FLAT)
                            .texOffs(14, 10 + m).addBox(0.5F, 0F, -0.5F, 1, 2, 1, NO_BOTTOM)
                            .texOffs(15, 10 + m).addBox(0.5F, 2F, -0.5F, 1, 0, 1, FLAT)
                    , PartPose.offsetAndRotation(0F, 1F, 0.48F, 1.45F, 0F, 0F));
        }
        return mesh;
    }

    private SkyCrossbillsMesh() {}
}
