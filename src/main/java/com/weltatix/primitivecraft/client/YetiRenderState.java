package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.entity.boss.YetiPhase;
import com.weltatix.primitivecraft.entity.boss.YetiPose;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * One frame of a Yeti boss's render data: the gait plus the
 * ability stance, all captured at partial tick.
 */
public class YetiRenderState extends LivingEntityRenderState {

    /** Gait phase. */
    public float phase;
    /** Gait amount. */
    public float amount;
    /** Gait run blend. */
    public float run;
    /** Wall-climb blend, taken from the entity. */
    public float climbPhase;
    /** Current boss stage. */
    public YetiPhase yetiPhase = YetiPhase.IDLE;
    /** Stance resolved for this frame. */
    public final YetiPose pose = new YetiPose();
    /** Ticks since death; 0 when alive. */
    public float dying;
}
