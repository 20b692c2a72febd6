package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.YetiBoulderModel;
import com.weltatix.primitivecraft.entity.boss.YetiBoulder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws the Yeti's thrown boulder, tumbling end over end along its flight.
 */
public class YetiBoulderRenderer extends EntityRenderer<YetiBoulder, YetiBoulderRenderer.State> {

    /**
     * The boulder's model layer. A definition must be registered under this location for bakeLayer
     * to find it.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("yeti_boulder"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/yeti/yeti_boulder.png");

    private final YetiBoulderModel model;

    public static class State extends EntityRenderState {
        /**
         * Degrees, never wrapped; the angle grows with the entity's age, one full turn every 30
         * ticks.
         */
        public float spin;
        public float yRot;
    }

    public YetiBoulderRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new YetiBoulderModel(context.bakeLayer(LAYER));
    }

    /** Creates the tumble state. */
    @Override
    public State createRenderState() {
        return new State();
    }

    /** Copies the heading and the tumble angle into the render state. */
    @Override
    public void extractRenderState(YetiBoulder entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Spin in degrees is ticks times rate: the boulder rolls 12 degrees a tick.
        state.spin = (entity.tickCount + partialTicks) * 12f;
        // Interpolated between ticks, so the heading turns smoothly.
        state.yRot = entity.getYRot(partialTicks);
    }

    /** Draws the rock centred on the hitbox, turned to its heading and rolling forward. */
    @Override
    public void submit(
            State state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        pose.pushPose();
        // The mesh is centred on its pivot, so lifting by half the hitbox centres it on the box.
        pose.translate(0.0F, state.boundingBoxHeight * 0.5F, 0.0F);
        // Yaw is applied before the roll, so the roll turns about the yawed X axis and the boulder
        // rolls along its heading.
        pose.mulPose(Axis.YP.rotationDegrees(-state.yRot));
        pose.mulPose(Axis.XP.rotationDegrees(state.spin));
        // Flips x and y to match the model's y-down, mirrored layout.
        pose.scale(-1.0F, -1.0F, 1.0F);
        // The render state itself is passed as the model's argument.
        collector.submitModel(this.model, state, pose, TEXTURE, state.lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        // Popped before super.submit so the base drawing does not inherit the spin.
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}
