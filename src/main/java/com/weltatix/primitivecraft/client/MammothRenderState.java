/*
 * Carries the mammoth values MammothRenderer copies each frame: saddle and pack flags,
 * interpolated trumpet, attack and graze amounts, and three gait channels.
 */
package com.weltatix.primitivecraft.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Per-frame state for {@link MammothRenderer}. */
public class MammothRenderState extends LivingEntityRenderState {
    public boolean saddled;
    public boolean hasPack;
    public float trumpet;
    public float attack;
    public float graze;
    /** Gait channels, per-frame. */
    public float phase;
    public float amount;
    public float run;
}
