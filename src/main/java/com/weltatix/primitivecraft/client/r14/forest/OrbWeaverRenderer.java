/*
 * Copies an orb weaver's web and line status, its mode and the distance to the top of its line
 * into a render state that the model reads each frame. Mode 2 sets the tell flag and mode 1 sets
 * the rushing flag; any other mode leaves both false. While the spider is in a web or on a line,
 * its pose is fixed to the web axis instead of following the entity's turning.
 */
package com.weltatix.primitivecraft.client.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r14.forest.OrbWeaver;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/**
 * Orb weaver spider; passes its web/line state and the length of the line above it to the model.
 */
public class OrbWeaverRenderer extends MobRenderer<OrbWeaver, OrbWeaverRenderer.State, OrbWeaverModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("orb_weaver"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/orb_weaver/orb_weaver.png");

    /**
     * Filled anew by extractRenderState on every frame; lineLength stays zero unless onLine is
     * true.
     */
    public static class State extends LivingEntityRenderState {
        public boolean inWeb;
        public boolean onLine;
        public boolean tell;
        public boolean rushing;
        public float lineLength;
    }

    public OrbWeaverRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OrbWeaverModel(ctx.bakeLayer(LAYER)), 0.4F);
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
    public void extractRenderState(OrbWeaver entity, State state, float a) {
        super.extractRenderState(entity, state, a);
        byte mode = entity.getMode();
        state.inWeb = entity.inWeb();
        state.onLine = entity.onLine();
        state.tell = mode == 2;
        state.rushing = mode == 1;
        double y = entity.getPosition(a).y;
        // Measured from 0.85 above the interpolated position up to lineTop, clamped at zero; for
        // example, lineTop 70 and y 65 give 70 − 65.85 = 4.15.
        state.lineLength = state.onLine ? (float) Math.max(0, entity.lineTop() - (y + 0.85)) : 0;

        if (state.inWeb || state.onLine) {
            // An X-axis web gives a body yaw of 0 degrees and any other axis gives 90, so the two
            // cases differ by a quarter turn.
            float base = entity.webAxis() == Direction.Axis.X ? 0 : 90;
            // Fixed pose facing along the web axis.
            state.bodyRot = base;
            state.yRot = 0;
            state.xRot = 0;
        }
    }
}
