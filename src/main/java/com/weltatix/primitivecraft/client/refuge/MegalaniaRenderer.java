/*
 * Draws Megalania with MegalaniaModel, copying the entity's gait and animation values into a State
 * each frame. extractRenderState samples each value at partialTicks, so the model gets positions
 * between ticks instead of tick-stepped ones. Only swim is a plain 0 or 1 flag. Culling uses an
 * enlarged box so parts drawn beyond the hitbox stay visible.
 */
package com.weltatix.primitivecraft.client.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.MegalaniaModel;
import com.weltatix.primitivecraft.entity.refuge.Megalania;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public class MegalaniaRenderer extends MobRenderer<Megalania, MegalaniaRenderer.State, MegalaniaModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("megalania"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/megalania/megalania.png");

    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float tell;
        public float bite;
        public float tongue;
        public float swim;
    }

    public MegalaniaRenderer(EntityRendererProvider.Context ctx) {
        // 0.8F is the shadow radius.
        super(ctx, new MegalaniaModel(ctx.bakeLayer(LAYER)), 0.8F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State s) {
        return TEXTURE;
    }

    @Override
    protected AABB getBoundingBoxForCulling(Megalania entity) {
        // Grows the box by 3 blocks on each horizontal side and 0.5 up and down. A hitbox 2 wide
        // and 1 high is tested as 8 wide and 2 high.
        return super.getBoundingBoxForCulling(entity).inflate(3.0D, 0.5D, 3.0D);
    }

    @Override
    public void extractRenderState(Megalania entity, State s, float partialTicks) {
        super.extractRenderState(entity, s, partialTicks);
        s.phase = entity.gait().phase(partialTicks);
        s.amount = entity.gait().amount(partialTicks);
        s.run = entity.gait().run(partialTicks);
        s.tell = entity.getTellAnim(partialTicks);
        s.bite = entity.getBiteAnim(partialTicks);
        s.tongue = entity.getTongue(partialTicks);
        // There is no blend between the two values, so the model's use of swim switches at once on
        // entering or leaving water.
        s.swim = entity.isInWater() ? 1.0F : 0.0F;
    }
}
