package com.weltatix.primitivecraft.client.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.jungle.Eryops;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/** Eryops renderer. Extracts the locomotion/display animation state. */
public class EryopsRenderer extends MobRenderer<Eryops, EryopsRenderer.State, EryopsModel> {

    /**
     * Must match the layer registered in JungleFaunaClient.registerLayers, or bakeLayer has no
     * definition to bake.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("eryops"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/eryops/eryops.png");

    /** Render state: gait values plus the display (tell/bite) and swim anims. */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float tell;
        public float bite;
        public float swim;
    }

    public EryopsRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new EryopsModel(context.bakeLayer(LAYER)), 1.7F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** A single texture for every Eryops. */
    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /** Cover the jaw-open / tail-out pose plus the head and tail sway. */
    @Override
    protected AABB getBoundingBoxForCulling(Eryops entity) {
        // Grows the vanilla box by 3.5 on each horizontal side and by 0.8 vertically, so the sway
        // and the open jaw are not culled while the hitbox is off screen.
        return super.getBoundingBoxForCulling(entity).inflate(3.5, 0.8, 3.5);
    }

    @Override
    public void extractRenderState(Eryops entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Gait values are taken at partialTicks so the model animates smoothly between ticks.
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.bite = entity.getBiteAnim(partialTicks);
        // In water the model swaps the walk gait for the swim pose.
        state.swim = entity.isInWater() ? 1.0F : 0.0F;
    }
}
