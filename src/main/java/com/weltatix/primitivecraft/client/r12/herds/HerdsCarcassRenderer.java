/*
 * Draws a carcass entity with the mesh from HerdsCarcassMesh. Each frame, extractRenderState
 * copies the scale, tusk and meat flags and yaw from the entity into State. Model.setupAnim then
 * shows or hides the tusks, hide and flesh from those flags, and submit orients, scales and flips
 * the pose stack before handing the model to the collector.
 */
package com.weltatix.primitivecraft.client.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsCarcass;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** Renders a carcass as a rigid skeletal model; {@code fresh} adds hide+flesh, {@code tusks} adds the tusks. */
public class HerdsCarcassRenderer extends EntityRenderer<HerdsCarcass, HerdsCarcassRenderer.State> {
    /**
     * A LayerDefinition, such as Model.createLayer, must be registered for this location for the
     * constructor's bakeLayer to find it.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("herd_carcass"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/herd_carcass/herd_carcass.png");

    private final Model model;

    public static class State extends EntityRenderState {
        public float scale = 1.0F;
        public boolean tusks;
        public boolean fresh;
        public float yRot;
    }

    public static final class Model extends EntityModel<State> {
        private final ModelPart leftTusk;
        private final ModelPart rightTusk;
        private final ModelPart hide;
        private final ModelPart flesh;

        /**
         * Caches the parts that setupAnim toggles; the spine, skull and tusk names must match
         * HerdsCarcassMesh or getChild fails here.
         */
        public Model(ModelPart root) {
            super(root);
            ModelPart spine = root.getChild("spine");
            this.leftTusk = spine.getChild("skull").getChild("left_tusk");
            this.rightTusk = spine.getChild("skull").getChild("right_tusk");
            this.hide = spine.getChild("hide");
            this.flesh = spine.getChild("flesh");
        }

        public static LayerDefinition createLayer() {
            return LayerDefinition.create(HerdsCarcassMesh.create(), HerdsCarcassMesh.TEXTURE_WIDTH,
                    HerdsCarcassMesh.TEXTURE_HEIGHT);
        }

        @Override
        public void setupAnim(State state) {
            // The base call runs first, so the visibility set below is applied after it.
            super.setupAnim(state);
            this.leftTusk.visible = state.tusks;
            this.rightTusk.visible = state.tusks;
            this.hide.visible = state.fresh;
            this.flesh.visible = state.fresh;
        }
    }

    public HerdsCarcassRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new Model(context.bakeLayer(LAYER));
        this.shadowRadius = 0.9F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HerdsCarcass entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.scale = entity.scale();
        state.tusks = entity.tusks();
        state.fresh = entity.hasMeat();
        state.yRot = entity.getYRot();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Turning by 180 minus yaw faces the model along the entity's heading; at yRot 90 the
        // stack turns 90 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.yRot));
        poseStack.scale(state.scale, state.scale, state.scale);
        // The flip turns y-down model space upright. With the translate, model y maps to 1.501 -
        // y/16 blocks before the carcass scale, so the 24-pixel plane lands 0.001 above the origin
        // and the spine pivot at y 22 sits about 0.126 up.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        collector.submitModel(this.model, state, poseStack, TEXTURE, state.lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        // Popped before the base submit, so that call sees the pose stack without this rotation,
        // scale or flip.
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
