package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;

/**
 * Shared base for the rooted plants. Copies the plant's state machine into
 * {@link RootedPlantRenderState} for the model to animate from.
 */
public abstract class RootedPlantRenderer<T extends RootedPlant, S extends RootedPlantRenderState, M extends EntityModel<? super S>>
    extends MobRenderer<T, S, M> {
    protected RootedPlantRenderer(EntityRendererProvider.Context context, M model, float shadow) {
        super(context, model, shadow);
    }

    @Override
    public void extractRenderState(T plant, S state, float partials) {
        // The base living fields must be filled first; subclasses call super and then add their
        // own.
        super.extractRenderState(plant, state, partials);
        state.plantState = plant.getPlantState();
        // Uses partial ticks so state-driven animation runs smoothly between ticks.
        state.stateTime = plant.getStateTime(partials);
        state.subState = plant.getSubState();
        state.holding = plant.getHeldEntity() != null;
    }

    /** Rooted plants don't tip over when they die. */
    protected float getFlipDegrees() {
        return 0.0F;
    }
}
