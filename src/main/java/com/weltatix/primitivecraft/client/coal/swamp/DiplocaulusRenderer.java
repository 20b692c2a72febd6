/*
 * Draws Diplocaulus. extractRenderState samples the entity's gait and animation values at the
 * partial tick into a State, and DiplocaulusModel.setupAnim reads that State to pose the body,
 * head, jaw and tail chain. The model is baked from LAYER, which CoalSwampClient registers, and it
 * is drawn at 80% size.
 */
package com.weltatix.primitivecraft.client.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.swamp.Diplocaulus;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class DiplocaulusRenderer
        extends MobRenderer<Diplocaulus, DiplocaulusRenderer.State, DiplocaulusModel> {

    /**
     * Must match the key CoalSwampClient registers with DiplocaulusModel::createBodyLayer, because
     * the constructor bakes from it.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("diplocaulus"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/diplocaulus/diplocaulus.png");

    /** Per-frame snapshot of the animation inputs. */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float swim;
        public float glide;
        public float tell;
        public float bite;
        public float root;
    }

    public DiplocaulusRenderer(EntityRendererProvider.Context context) {
        // The 0.5 is the shadow radius, larger than the ones the other two coal-swamp renderers
        // pass.
        super(context, new DiplocaulusModel(context.bakeLayer(LAYER)), 0.5F);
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
    protected void scale(State state, PoseStack poseStack) {
        poseStack.scale(0.8F, 0.8F, 0.8F);
    }

    @Override
    public void extractRenderState(Diplocaulus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.swim = entity.getSwimAnim(partialTicks);
        state.glide = entity.getGlide(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.bite = entity.getBiteAnim(partialTicks);
        // Root, like tell, fades out the model's head turn toward yRot. With tell 0 and root 0.5,
        // the head keeps half of its 0.3 share of the clamped yaw.
        state.root = entity.getRootAnim(partialTicks);
    }
}
