/*
 * Draws the Neoglyphea mob with one fixed texture and a NeoglypheaModel baked straight from its
 * own body layer. Each frame, extractRenderState samples the entity's gait and its threat, lash
 * and flip progress at the partial tick and stores them in a State for the model to read.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.shell.Neoglyphea;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Neoglyphea renderer. One skin; the gait and the threat, lash and flip animations are copied into
 * the render state each frame.
 */
public class NeoglypheaRenderer
        extends MobRenderer<Neoglyphea, NeoglypheaRenderer.State, NeoglypheaModel> {

    /**
     * Holds the gait values (phase, amount, run) and the three animation progresses; only
     * extractRenderState writes them.
     */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float threat;
        public float lash;
        public float flip;
    }

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/neoglyphea/neoglyphea.png");

    public NeoglypheaRenderer(EntityRendererProvider.Context context) {
        // Baking createBodyLayer() here means no registered layer is needed; 0.8f is the shadow
        // radius passed to MobRenderer.
        super(context, new NeoglypheaModel(NeoglypheaModel.createBodyLayer().bakeRoot()), 0.8f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    protected float getFlipDegrees() {
        return 180f;
    }

    @Override
    protected AABB getBoundingBoxForCulling(Neoglyphea entity) {
        // Widens the culling box by 1.4 blocks on each horizontal side and 0.4 vertically, so a
        // 1-block box becomes 3.8 wide.
        return super.getBoundingBoxForCulling(entity).inflate(1.4, 0.4, 1.4);
    }

    @Override
    public void extractRenderState(Neoglyphea entity, State state, float partialTicks) {
        // The base call fills the shared living-entity fields before the mob-specific values are
        // added.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.threat = entity.getThreatAnim(partialTicks);
        state.lash = entity.getLashAnim(partialTicks);
        state.flip = entity.getFlipAnim(partialTicks);
    }
}
