package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Base render state for rooted plants: the plant's state, time in it, sub-state and whether it holds an entity. */
public class RootedPlantRenderState extends LivingEntityRenderState {
    /**
     * DORMANT is the default until the first extract fills it in.
     */
    public RootedPlant.State plantState = RootedPlant.State.DORMANT;
    public float stateTime;
    /**
     * Its meaning depends on the plant and on plantState.
     */
    public int subState;
    /**
     * Only presence is copied here; subclasses read the held entity itself if they need it.
     */
    public boolean holding;
}
