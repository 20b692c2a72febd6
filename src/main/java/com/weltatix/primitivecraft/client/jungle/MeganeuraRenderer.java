/*
 * Draws the Meganeura with MeganeuraModel. Each frame, extractRenderState copies the entity's
 * partial-tick tell and swoop values into a State, and the model's setupAnim reads them to drive
 * the wings, abdomen and legs. The model is built once, in the constructor, from the layer baked
 * at LAYER.
 */
package com.weltatix.primitivecraft.client.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.jungle.Meganeura;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/** Meganeura renderer. Extracts the flight/display animation state. */
public class MeganeuraRenderer extends MobRenderer<Meganeura, MeganeuraRenderer.State, MeganeuraModel> {

    /**
     * Must match the location registered with MeganeuraModel::createBodyLayer, because the
     * constructor bakes this layer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("meganeura"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/meganeura/meganeura.png");

    /** Render state: flight anims read from the entity accessors. */
    public static class State extends LivingEntityRenderState {
        public float tell;
        public float swoop;
    }

    public MeganeuraRenderer(EntityRendererProvider.Context context) {
        // The 0.9 is the shadow radius.
        super(context, new MeganeuraModel(context.bakeLayer(LAYER)), 0.9F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** A single texture for every Meganeura. */
    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /** Cover the wide spread wings. */
    @Override
    protected AABB getBoundingBoxForCulling(Meganeura entity) {
        // inflate adds 2.6 to both sides in x and z and 0.8 above and below, so the box grows 5.2
        // wider, 5.2 deeper and 1.6 taller.
        return super.getBoundingBoxForCulling(entity).inflate(2.6, 0.8, 2.6);
    }

    @Override
    public void extractRenderState(Meganeura entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.swoop = entity.getSwoopAnim(partialTicks);
    }
}
