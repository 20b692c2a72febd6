/*
 * Draws Euproops. extractRenderState samples the gait and the climb and fall values at the partial
 * tick into a State, which EuproopsModel.setupAnim uses to pose the shield, abdomen, telson and
 * legs. With no scale override, it draws at the mesh's own size.
 */
package com.weltatix.primitivecraft.client.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.swamp.Euproops;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class EuproopsRenderer
        extends MobRenderer<Euproops, EuproopsRenderer.State, EuproopsModel> {

    /**
     * The constructor bakes the layer that CoalSwampClient registers under this key.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("euproops"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/euproops/euproops.png");

    /** Per-frame snapshot of the animation inputs. */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float climb;
        public float fall;
    }

    public EuproopsRenderer(EntityRendererProvider.Context context) {
        // The 0.3 is the shadow radius.
        super(context, new EuproopsModel(context.bakeLayer(LAYER)), 0.3F);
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
    public void extractRenderState(Euproops entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        // Climb scales down the model's walk as amount * (1 - climb), so amount 0.8 with climb 0.5
        // walks at 0.4 while the legs tuck.
        state.climb = entity.getClimbAnim(partialTicks);
        state.fall = entity.getFallAnim(partialTicks);
    }
}
