/*
 * Draws the lynx with separate adult and kitten geometries, each baked from its own model layer,
 * and picks the texture from the render state's baby flag. For each frame the renderer base reuses
 * a State from createRenderState and fills it in extractRenderState: first the shared
 * living-entity fields, then the herd gait, then ten lynx animation values. Each of these is
 * sampled from the entity at the partial tick. LynxModel then poses from these floats.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.HerdRenderState;
import com.weltatix.primitivecraft.client.model.LynxModel;
import com.weltatix.primitivecraft.entity.wild.Lynx;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class LynxRenderer extends AgeableMobRenderer<Lynx, LynxRenderer.State, LynxModel> {
    /**
     * The constructor bakes both of these layers, so each needs a layer definition registered
     * before renderers are built.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("lynx"), "main");
    public static final ModelLayerLocation KITTEN_LAYER = new ModelLayerLocation(PrimitiveCraft.id("lynx_kitten"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/lynx/lynx.png");
    private static final Identifier KITTEN_TEXTURE = PrimitiveCraft.id("textures/entity/lynx/lynx_kitten.png");

    public static class State extends HerdRenderState {
        public float climb;
        public float climbPhase;
        public float perch;
        public float tell;
        public float leap;
        public float pin;
        public float feed;
        public float hiss;
        public float stalk;
        public float bite;
    }

    public LynxRenderer(EntityRendererProvider.Context context) {
        // AgeableMobRenderer draws the second (kitten) model when the state says baby; 0.4F is the
        // shadow radius for both.
        super(context, new LynxModel(context.bakeLayer(LAYER)), new LynxModel(context.bakeLayer(KITTEN_LAYER)), 0.4F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // isBaby is filled by the super call in extractRenderState, so the kitten texture always
        // matches the kitten model.
        return state.isBaby ? KITTEN_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(Lynx lynx, State state, float partial) {
        // The base fields, including isBaby, must be filled first; the calls after it only add
        // lynx-specific values and never overwrite them.
        super.extractRenderState(lynx, state, partial);
        state.readGait(lynx, partial);
        state.climb = lynx.getClimbAnim(partial);
        state.climbPhase = lynx.getClimbPhase(partial);
        state.perch = lynx.getPerchAnim(partial);
        state.tell = lynx.getTellAnim(partial);
        state.leap = lynx.getLeapAnim(partial);
        state.pin = lynx.getPinAnim(partial);
        state.feed = lynx.getFeedAnim(partial);
        state.hiss = lynx.getHissAnim(partial);
        state.stalk = lynx.getStalkAnim(partial);
        state.bite = lynx.getBiteAnim(partial);
    }
}
