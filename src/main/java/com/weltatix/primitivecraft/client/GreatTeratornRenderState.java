package com.weltatix.primitivecraft.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Per-frame render data for the Great Teratorn.
 *
 * <p>The arrays are preallocated and refilled in place each frame.
 */
public class GreatTeratornRenderState extends LivingEntityRenderState {
    /**
     * Preallocated at 14; the writers must not exceed that fixed length.
     */
    public final float[] ch = new float[14];
    public float beat;
    public float walkPhase;
    public float bank;
    public float pitch;

    /* under-model shadow */
    public float shadowDrop;
    public float shadowAlpha;

    /* resolved body pieces */
    public final float[] pieces = new float[2352];
    public int pieceCount;

    public float shadowYaw;
    public float shadowSpan;
}
