/*
 * Turns each Basilosaurus frame into a chain of 13 body segments in model pixels, for the model to
 * place one after another. extractRenderState interpolates the entity position and gets the neck
 * point from Basilosaurus.neck. The entity's spine then fills 14 world-space joints from that
 * neck. Each joint is projected into the yaw-aligned body frame and scaled to pixels, and a
 * travelling vertical wave is added. Consecutive joints are then reduced to a start point plus
 * chord pitch and yaw. The two arrays on the renderer are scratch buffers that every extraction
 * overwrites.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.BasilosaurusModel;
import com.weltatix.primitivecraft.entity.ocean.Basilosaurus;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BasilosaurusRenderer
        extends MobRenderer<Basilosaurus, BasilosaurusRenderer.State, BasilosaurusModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("basilosaurus"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/basilosaurus/basilosaurus.png");

    /**
     * Used in blocks as the horizontal culling margin, so a body swung fully sideways stays inside
     * the culling box.
     */
    private static final float LENGTH = 16.625f;

    /** Render state: the rear and gape poses plus the body track in model space. */
    public static class State extends LivingEntityRenderState {
        /**
         * The neck point in model pixels; it is the same as the first segment's start, path[0..2].
         */
        public float neckX;
        public float neckY;
        public float neckZ;
        /** Per segment: x, y, z, pitch, yaw. */
        public final float[] segments = new float[13 * 5];
        public float rear;
        public float gape;
    }

    /**
     * World-space x, y, z for 14 joints, written by spine().joints on each extraction.
     */
    private final double[] joints = new double[14 * 3];
    /**
     * The same 14 joints in model pixels with the wave added; 14 joints bound the 13 segment
     * chords.
     */
    private final float[] path = new float[14 * 3];

    public BasilosaurusRenderer(EntityRendererProvider.Context context) {
        super(context, new BasilosaurusModel(context.bakeLayer(LAYER)), 1.0f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State renderState) {
        return TEXTURE;
    }

    @Override
    protected AABB getBoundingBoxForCulling(Basilosaurus entity) {

        // The long body can swing well outside the hitbox.
        return super.getBoundingBoxForCulling(entity).inflate(LENGTH, 4.0, LENGTH);
    }

    @Override
    public void extractRenderState(Basilosaurus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.rear = entity.getRearAnim(partialTicks);
        state.gape = entity.getGapeAnim(partialTicks);

        // World-space spine joints, starting from the interpolated neck position.
        double x = Mth.lerp(partialTicks, entity.xo, entity.getX());
        double y = Mth.lerp(partialTicks, entity.yo, entity.getY());
        double z = Mth.lerp(partialTicks, entity.zo, entity.getZ());
        // The body yaw is used for the neck, the spine and the projection axes, so all three share
        // one frame.
        float yaw = state.bodyRot;
        Vec3 neck = Basilosaurus.neck(x, y, z, yaw, state.xRot, entity.getBbHeight());
        entity.spine().joints(neck.x, neck.y, neck.z, yaw, this.joints);

        // Forward and side axes of the body frame, used to project the joints
        // into model space.
        float yawRad = yaw * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yawRad), fz = Mth.cos(yawRad);
        double rx = Mth.cos(yawRad), rz = Mth.sin(yawRad);
        float amplitude = entity.getWaveAmount();
        float phase = entity.getWavePhase(partialTicks);

        // Convert to model px; a vertical wave is added, ramped in over the
        // first joints so the head stays steady.
        for (int j = 0; j < 14; j++) {
            double dx = this.joints[3 * j] - x;
            double dy = this.joints[3 * j + 1] - y;
            double dz = this.joints[3 * j + 2] - z;
            // smoothstep(j / 3) gives about 0, 0.26, 0.74 for joints 0 to 2 and 1 from joint 3 on,
            // so the neck joint gets no wave.
            float ramp = smoothstep(j / 3.0f);
            // Lateral offset in pixels, 16 per block; for example, a joint 0.5 blocks along the
            // side axis gets x = 8.
            this.path[3 * j] = (float) (16.0 * (dx * rx + dz * rz));
            // Model y grows downward from 24 px, so a joint 1 block above the origin lands at 8
            // px; the wave lags 0.85 rad per joint and peaks at 5.6 px times the wave amount.
            this.path[3 * j + 1] = (float) (24.0 - 16.0 * dy)
                    - 5.6f * amplitude * ramp * Mth.sin(Mth.TWO_PI * phase - 0.85f * j);
            // Depth is negated, so joints ahead of the origin along the facing direction get
            // negative z.
            this.path[3 * j + 2] = (float) (-16.0 * (dx * fx + dz * fz));
        }
        state.neckX = this.path[0];
        state.neckY = this.path[1];
        state.neckZ = this.path[2];

        for (int i = 0; i < 13; i++) {
            float ax = this.path[3 * i];
            float ay = this.path[3 * i + 1];
            float az = this.path[3 * i + 2];
            float dx = this.path[3 * i + 3] - ax;
            float dy = this.path[3 * i + 4] - ay;
            float dz = this.path[3 * i + 5] - az;
            // Chord length in pixels from joint i to joint i + 1, which sets the start and
            // direction of segment i.
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            int o = i * 5;
            state.segments[o] = ax;
            state.segments[o + 1] = ay;
            state.segments[o + 2] = az;

            // Pitch and yaw of the chord to the next joint; zero for a
            // degenerate chord.
            state.segments[o + 3] = len > 1.0e-4f
                    ? (float) Math.asin(Mth.clamp(-dy / len, -1.0f, 1.0f)) : 0.0f;
            // For example, a chord of dx 0, dy -3, dz 4 has length 5, pitch asin(0.6) ≈ 0.64 rad
            // and yaw atan2(0, 4) = 0.
            state.segments[o + 4] = len > 1.0e-4f ? (float) Mth.atan2(dx, dz) : 0.0f;
        }
    }

    /**
     * Clamps to [0, 1] and applies the cubic 3v² - 2v³, which eases from 0 to 1 with zero slope at
     * both ends.
     */
    private static float smoothstep(float value) {
        float v = Mth.clamp(value, 0.0f, 1.0f);
        return v * v * (3.0f - 2.0f * v);
    }
}
