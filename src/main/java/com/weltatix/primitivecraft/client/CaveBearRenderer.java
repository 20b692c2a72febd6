package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.CaveBearModel;
import com.weltatix.primitivecraft.entity.CaveBear;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Renders the cave bear, with separate adult and cub models and textures. */
public class CaveBearRenderer extends AgeableMobRenderer<CaveBear, CaveBearRenderer.State, CaveBearModel> {
    /**
     * The adult model is baked from this layer; its definition has to be registered under the same
     * location before renderers are created.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("cave_bear"), "main");
    /**
     * The cub model gets its own baked layer, so cub proportions are a separate mesh rather than a
     * scaled adult.
     */
    public static final ModelLayerLocation CUB_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("cave_bear_cub"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/cave_bear/cave_bear.png");
    /**
     * Chosen over TEXTURE whenever the render state reports a baby.
     */
    private static final Identifier CUB_TEXTURE =
            PrimitiveCraft.id("textures/entity/cave_bear/cave_bear_cub.png");

    /** The bear's render state — the rear-up, sleep, swipe and gait values the model animates to. */
    public static class State extends LivingEntityRenderState {
        /** 0 = settled, 1 = fully reared. */
        public float stand;

        /** 0 = awake, 1 = asleep. */
        public float sleep;

        /** 0–1 through a swipe strike. */
        public float swipe;

        /** The gait phase the walk cycle reads from. */
        public float phase;

        /** Smoothed gait drive: how strongly the legs swing. */
        public float amount;

        /** The gait's run blend. */
        public float run;
    }

    /**
     * The last argument is the shadow radius in blocks, shared by the adult and cub models.
     */
    public CaveBearRenderer(EntityRendererProvider.Context context) {
        super(
                context,
                new CaveBearModel(context.bakeLayer(LAYER)),
                new CaveBearModel(context.bakeLayer(CUB_LAYER)),
                0.9f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Both textures must share one UV layout with their models, since the choice follows only
        // the baby flag.
        return state.isBaby ? CUB_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(CaveBear entity, State state, float partialTick) {
        // The base extraction has to run first so age, rotations and the baby flag are filled
        // before the animation values are added.
        super.extractRenderState(entity, state, partialTick);
        state.stand = entity.getStandAnim(partialTick);
        state.sleep = entity.getSleepAnim(partialTick);
        state.swipe = entity.getSwipeAnim(partialTick);
        // All three gait values are sampled at the same partial tick, so the walk cycle stays in
        // step between ticks.
        state.phase = entity.gait().phase(partialTick);
        state.amount = entity.gait().amount(partialTick);
        state.run = entity.gait().run(partialTick);
    }
}
