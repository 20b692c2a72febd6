/*
 * Renders the giant elk with separate adult and calf models. Each frame, extractRenderState copies
 * the gait, the sex, whether a saddle is worn, and the graze, rear and air animation values.
 * getTextureLocation uses age and sex from that state to pick one of three textures.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GiantElkModel;
import com.weltatix.primitivecraft.entity.herd.GiantElk;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

public class GiantElkRenderer extends AgeableMobRenderer<GiantElk, GiantElkRenderer.State, GiantElkModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_elk"), "main");
    public static final ModelLayerLocation CALF_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_elk_calf"), "main");

    private static final Identifier STAG =
            PrimitiveCraft.id("textures/entity/giant_elk/giant_elk_stag.png");
    private static final Identifier HIND =
            PrimitiveCraft.id("textures/entity/giant_elk/giant_elk_hind.png");
    private static final Identifier CALF =
            PrimitiveCraft.id("textures/entity/giant_elk/giant_elk_calf.png");

    /**
     * stag chooses the adult texture, and saddled is true whenever the saddle slot holds any item.
     */
    public static class State extends HerdRenderState {
        public boolean stag;
        public boolean saddled;
        public float graze;
        public float rear;
        public float air;
    }

    public GiantElkRenderer(EntityRendererProvider.Context context) {
        // The adult model is baked from LAYER and the calf model from CALF_LAYER, and 0.9F is the
        // shadow radius.
        super(context, new GiantElkModel(context.bakeLayer(LAYER)),
                new GiantElkModel(context.bakeLayer(CALF_LAYER)), 0.9F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Age is checked first, so a calf always uses the CALF texture whatever the stag flag
        // says. Only adults are split into STAG and HIND.
        return state.isBaby ? CALF : (state.stag ? STAG : HIND);
    }

    @Override
    public void extractRenderState(GiantElk entity, State state, float partialTicks) {
        // The base state, including isBaby, must be filled in before the gait and elk-specific
        // fields are added on top.
        super.extractRenderState(entity, state, partialTicks);
        state.readGait(entity, partialTicks);
        state.stag = entity.isStag();
        // Any non-empty stack in the SADDLE slot counts as saddled, and an empty slot counts as
        // unsaddled.
        state.saddled = !entity.getItemBySlot(EquipmentSlot.SADDLE).isEmpty();
        state.graze = entity.getEatAnim(partialTicks);
        state.rear = entity.getStandAnim(partialTicks);
        state.air = entity.getAirAnim(partialTicks);
    }
}
