package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.TumbleThistleRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * A tumbleweed: a ball of branches with an optional stem. The whole plant
 * leans along the wind direction by the amount {@link #pose} gives; the ball
 * takes its rotation from {@link TumbleThistleRenderer.State#spin}.
 */
public class TumbleThistleModel extends EntityModel<TumbleThistleRenderer.State> {

    private final ModelPart plant, stem, ball;
    /** Reused scratch for the spin's Euler angles — no per-frame
     *  allocation on the render path. */
    private final Vector3f euler = new Vector3f();

    public TumbleThistleModel(ModelPart root) {
        super(root);
        plant = root.getChild("plant");
        stem = plant.getChild("stem");
        ball = plant.getChild("ball");
    }

    /** Builds the 64×64 body layer (see {@link TumbleThistleMesh}). */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(TumbleThistleMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(TumbleThistleRenderer.State s) {
        super.setupAnim(s);
        // Poses are keyed on the enum constant name, so renaming STRIKE or TELL silently drops
        // those poses.
        float[] p = pose(s.plantState.name(), s.stateTime, s.rolling, s.windStrength, s.ageInTicks);

        // Rotate the lean (p[0] along the wind, p[1] across it) by the wind
        // yaw and apply it as pitch/roll of the whole plant.
        float yaw = s.windYaw * Mth.DEG_TO_RAD;
        float mx = -Mth.sin(yaw), mz = -Mth.cos(yaw);
        // The lean vector (along, across) is rotated into world X/Z; at yaw 0 the along-wind lean
        // maps entirely to -Z, giving plant.xRot = p[0].
        float dx = mx * p[0] - mz * p[1];
        float dz = mz * p[0] + mx * p[1];
        // xRot takes -dz and zRot takes dx so that a positive lean tilts the plant toward the wind
        // direction.
        plant.xRot = -dz;
        plant.zRot = dx;

        // The stem shows only when the pose asks for it; the ball then sits
        // 2 units higher on top of it.
        stem.visible = p[2] > 0.5F;
        if (stem.visible) {
            // The offset is applied each frame on top of the reset pose, so it never accumulates.
            ball.y -= 2.0F;
        }

        // Ball rotation from the spin quaternion.
        s.spin.getEulerAnglesZYX(euler);
        ball.setRotation(euler.x, euler.y, euler.z);
    }

    /**
     * Pose triple {@code {lean along the wind, lean across it, stem visible}}.
     * While rolling there is no stem; a STRIKE starts with a lean that fades
     * out over 6 ticks. TELL builds up a trembling lean over 30 ticks.
     * Otherwise the plant leans with the wind and sways slowly.
     */
    public static float[] pose(String state, float t, boolean rolling, float wind, float age) {
        if (rolling) {
            if (state.equals("STRIKE")) {
                // At t=3 the strike lean is 0.42*0.5 = 0.21 rad, and from t=6 on it is zero.
                float k = Math.min(1.0F, t / 6.0F);
                return new float[]{0.42F * (1.0F - k), 0.0F, 0.0F};
            }
            return new float[]{0, 0, 0};
        }
        // Wind above 1.6 is capped, so the resting lean never exceeds 0.03+0.16 = 0.19 rad.
        float w = Math.min(wind, 1.6F);
        float base = 0.03F + 0.1F * w;           // at most 0.19 rad
        if (state.equals("TELL")) {
            float k = Math.min(1.0F, t / 30.0F);
            // The squared ramp makes the lean build slowly and then quickly; at t=30 it reaches
            // base+0.42 with a 0.09 tremble.
            float lean = base + 0.42F * k * k + 0.09F * k * Mth.sin(t * 2.7F);
            float across = 0.063F * k * Mth.cos(t * 3.3F);
            return new float[]{lean, across, 1.0F};
        }
        // Slow sway in the wind.
        float sway = 0.05F * w * Mth.sin(age * 0.13F);
        return new float[]{base + sway, 0.0F, 1.0F};
    }
}
