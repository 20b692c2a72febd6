// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Takes what renderers submit and draws it at once into one vertex sink (the counting
 * VertexConsumer of the stand-in): models are posed with their state first, as the game does.
 */
public class SubmitNodeCollector {
    /** Draws free geometry with the current pose. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    private final VertexConsumer sink;
    private int submitted;

    public SubmitNodeCollector(VertexConsumer sink) {
        this.sink = sink;
    }

    /** Number of models, parts, items and geometry callbacks submitted so far. */
    public int submitted() {
        return submitted;
    }

    /** Draw order among passes; everything is drawn at once here, so the order changes nothing. */
    public SubmitNodeCollector order(int order) {
        return this;
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, Identifier texture,
                                int light, int overlay, int outlineColor, @Nullable Object crumblingOverlay) {
        submitModel(model, state, poseStack, model.renderType(texture), light, overlay, -1, null,
                outlineColor, crumblingOverlay);
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int light, int overlay, int tintColor, @Nullable TextureAtlasSprite sprite,
                                int outlineColor, @Nullable Object crumblingOverlay) {
        submitted++;
        model.setupAnim(state);
        // The sprite, outline colour and crumbling overlay are ignored, and the render type only
        // feeds the caller. The game uses them to choose buffers and to draw outlines.
        model.renderToBuffer(poseStack, sink, light, overlay, tintColor);
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light,
                                int overlay, @Nullable TextureAtlasSprite sprite) {
        submitted++;
        part.render(poseStack, sink, light, overlay, -1);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        submitted++;
        renderer.render(poseStack.last(), sink);
    }

    /** Item models are not rebuilt: a submitted item is only counted. */
    public void submitItem(ItemStackRenderState item, PoseStack poseStack, int light, int overlay, int outlineColor) {
        submitted++;
    }
}
