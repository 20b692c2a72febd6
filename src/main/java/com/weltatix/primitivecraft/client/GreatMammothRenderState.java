package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.entity.boss.GreatMammothPose;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Per-frame render data for the Great Mammoth. Besides the walk gait it carries the boss pose and
 * the eased {@code dying} time used by {@link GreatMammothRenderer} for the death collapse.
 */
public class GreatMammothRenderState extends LivingEntityRenderState {
    public float phase;
    public float amount;
    public float run;
    /** Boss pose, recomputed from the AI phase each frame (set in the renderer). */
    public final GreatMammothPose pose = new GreatMammothPose();
    /** Ticks into the death collapse ({@code 0} until the death starts). */
    public float dying;
}
