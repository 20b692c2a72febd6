package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.HerdRenderState;
import com.weltatix.primitivecraft.entity.cave.GiantCaveOwl;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/** Client renderer for the Giant Cave Owl; exposes its roost / tell / glide / flap / strike / carry state. */
public class GiantCaveOwlRenderer extends MobRenderer<GiantCaveOwl, GiantCaveOwlRenderer.State, GiantCaveOwlModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_cave_owl"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/giant_cave_owl/giant_cave_owl.png");

    /** Render state carrying the shared gait plus the owl's server-driven flight/roost animations. */
    public static class State extends HerdRenderState {
        public float roost;
        public float tell;
        public float glide;
        public float flap;
        public float strike;
        public float carry;
        /** Idle head-scan angle (rad), faded out during the tell. */
        public float swivel;
    }

    public GiantCaveOwlRenderer(EntityRendererProvider.Context context) {
        super(context, new GiantCaveOwlModel(context.bakeLayer(LAYER)), 0.35F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(GiantCaveOwl entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.readGait(entity, partialTicks);
        state.roost = entity.getRoostAnim(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.glide = entity.getGlideAnim(partialTicks);
        state.flap = entity.getFlapAnim(partialTicks);
        state.strike = entity.getStrikeAnim(partialTicks);
        state.carry = entity.getCarryAnim(partialTicks);

        // Per-owl scan: each time step starts with a quick head turn followed by a hold, derived only
        // from tickCount (+ partialTicks) and offset by the entity id.
        float t = (entity.tickCount + partialTicks + entity.getId() * 37) * 0.012F;
        // The fraction rises six times faster and is capped at 1, so the head turns in the first
        // sixth of each step and holds for the rest, e.g. t=3.1 gives scan 3.6 and t=3.5 gives
        // 4.0.
        float scan = (float) Math.floor(t) + Math.min(1.0F, (t - (float) Math.floor(t)) * 6.0F);
        // Multiplied by (1 − tell) so the scan fades out while telegraphing; the owl model adds it
        // to the head yaw scaled by roost.
        state.swivel = 2.2F * (float) Math.sin(scan * 2.3F) * (1.0F - state.tell);
    }
}
