package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.CaveLionModel;
import com.weltatix.primitivecraft.entity.CaveLion;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Renders the cave lion, with separate adult and cub models and textures. */
public class CaveLionRenderer extends AgeableMobRenderer<CaveLion, CaveLionRenderer.State, CaveLionModel> {
    /**
     * The adult and cub layers must each be registered under these locations so bakeLayer can find
     * them.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("cave_lion"), "main");
    public static final ModelLayerLocation CUB_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("cave_lion_cub"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/cave_lion/cave_lion.png");
    private static final Identifier CUB_TEXTURE =
            PrimitiveCraft.id("textures/entity/cave_lion/cave_lion_cub.png");

    /** The lion's render state — sex, crouch, rest, roar, attack and gait values. */
    public static class State extends LivingEntityRenderState {
        /** Whether the lion is male. */
        public boolean male;

        /** 0 = standing, 1 = fully crouched. */
        public float crouch;

        /** 0 = up, 1 = resting. */
        public float rest;

        /** 0 = silent, 1 = mid-roar. */
        public float roar;

        /** 0–1 through an attack. */
        public float attack;

        /** The gait phase the legs cycle from. */
        public float phase;

        /** Smoothed gait drive: how strongly the legs swing. */
        public float amount;

        /** The gait's run blend. */
        public float run;
    }

    public CaveLionRenderer(EntityRendererProvider.Context context) {
        // Adult and cub models are baked from separate layers; the shadow radius is 0.75 blocks.
        super(
                context,
                new CaveLionModel(context.bakeLayer(LAYER)),
                new CaveLionModel(context.bakeLayer(CUB_LAYER)),
                0.75f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return state.isBaby ? CUB_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(CaveLion entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The sex is copied as a flag, so the model can vary the pose or parts by it.
        state.male = entity.isMale();
        state.crouch = entity.getCrouchAnim(partialTick);
        state.rest = entity.getRestAnim(partialTick);
        state.roar = entity.getRoarAnim(partialTick);
        state.attack = entity.getAttackAnim(partialTick);
        // The gait values are sampled at the same partial tick as the poses, so the legs match the
        // body.
        state.phase = entity.gait().phase(partialTick);
        state.amount = entity.gait().amount(partialTick);
        state.run = entity.gait().run(partialTick);
    }
}
