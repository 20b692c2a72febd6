package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.entity.ocean.OceanGiantPhase;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Extracted per-frame state shared by the ocean-giant renderers: the animation phase and how far
 * into it we are, the swim parameters, plus 0–1 amplitudes each subclass fills in {@code pose}.
 */
public class OceanGiantRenderState extends LivingEntityRenderState {

    /**
     * This stays CRUISE until the first extract overwrites it.
     */
    public OceanGiantPhase phase = OceanGiantPhase.CRUISE;
    /**
     * This holds phase ticks plus partialTicks, so it is fractional and grows within each phase.
     */
    public float phaseTime;
    public float swimPhase;
    /**
     * The species pose may scale this after the lerp.
     */
    public float swimAmp;
    /** Body S-bend. */
    public float bend;
    /** 0–1 jaw-gape amplitude. */
    public float open;
    /** 0–1 "display" amplitude (stalk / bite). */
    public float display;
    /** 0–1 stunned disorientation. */
    public float stunned;
    /** 0–1 dive tail-fluke amplitude. */
    public float fluke;
    /** 0–1 blowhole spout puff (livyatan). */
    public float blow;
    /** Body pitch (nose up/down), degrees — from the view rotation. */
    public float pitch;
    /** Body roll, degrees. */
    public float roll;
}
