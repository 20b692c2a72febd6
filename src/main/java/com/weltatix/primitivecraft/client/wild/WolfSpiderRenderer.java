/*
 * Draws the adult wolf spider. extractRenderState copies gait and animation values from the entity
 * into State; setupRotations lowers the body by the den amount; EyeshineLayer, added in the
 * constructor, draws the eyes with a brightness taken from glint. The den value ties three steps
 * together: it shrinks the shadow during extraction and sinks the body during rotation setup, and
 * the culling box is extended downward so the sunken body is still drawn.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.WolfSpiderModel;
import com.weltatix.primitivecraft.entity.wild.WolfSpider;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.AABB;

/** Adult wolf spider: sinks into its den and shows glowing eyes while its glint is up. */
public class WolfSpiderRenderer extends MobRenderer<WolfSpider, WolfSpiderRenderer.State, WolfSpiderModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wolf_spider"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/wolf_spider/wolf_spider.png");
    /**
     * A separate eyes texture and render type, used only by EyeshineLayer, so the glow is drawn as
     * its own submission on top of the body.
     */
    private static final RenderType EYES = RenderTypes.eyes(
            PrimitiveCraft.id("textures/entity/wolf_spider/wolf_spider_eyes.png"));

    /**
     * Also used by WolfSpiderlingRenderer, which fills only phase, amount, run, hunt and brood;
     * for spiderlings every other field keeps its default of 0.
     */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float den;
        public float tell;
        public float strike;
        public float lunge;
        public float hunt;
        public float drag;
        public float glint;
        public int brood;
    }

    public WolfSpiderRenderer(final EntityRendererProvider.Context context) {
        super(context, new WolfSpiderModel(context.bakeLayer(LAYER)), 0.8F);
        // The layer receives this renderer as its parent, which is how it reaches the same
        // WolfSpiderModel through getParentModel.
        this.addLayer(new EyeshineLayer(this));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        return TEXTURE;
    }

    protected float getFlipDegrees() {
        return 180F;
    }

    // Widen the culling box sideways and extend it downward.
    @Override
    protected AABB getBoundingBoxForCulling(final WolfSpider entity) {
        // Each side grows by 0.7 on x and z, and the bottom drops by 0.7. For example, a box 1.4
        // wide becomes 2.8 wide. The extra depth covers the den sink in setupRotations, which
        // lowers the body by up to 0.5625.
        return super.getBoundingBoxForCulling(entity).inflate(0.7D, 0D, 0.7D).expandTowards(0D, -0.7D, 0D);
    }

    @Override
    public void extractRenderState(final WolfSpider entity, final State state, final float partialTicks) {
        // super must run first: it sets shadowRadius, which the den scaling below multiplies.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.den = entity.getDenAnim(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.strike = entity.getStrikeAnim(partialTicks);
        state.lunge = entity.getLungeAnim(partialTicks);
        state.hunt = entity.getHuntAnim(partialTicks);
        state.drag = entity.getDragAnim(partialTicks);
        state.glint = entity.getGlint(partialTicks);
        state.brood = entity.getBrood();
        // Shrink the shadow as the spider sinks into its den.
        state.shadowRadius *= 1F - 0.85F * state.den;
    }

    @Override
    protected void setupRotations(
            final State state, final PoseStack poseStack, final float bodyRot, final float entityScale) {
        // The inherited rotations apply first, so the den offset is applied after them in the same
        // pose.
        super.setupRotations(state, poseStack, bodyRot, entityScale);
        // Sink into the den while alive; the tell raises it partway back up.
        if (state.den > 0F && state.deathTime <= 0F) {
            // At den 1 and tell 0 the drop is 0.5625; at den 1 and tell 1 it is 0.5625 × 0.7 =
            // 0.39375.
            poseStack.translate(0F, -0.5625F * state.den * (1F - 0.3F * state.tell), 0F);
        }
    }

    /** Glowing eyes, brightness following the glint; hidden when invisible or the glint is near zero. */
    private static final class EyeshineLayer extends RenderLayer<State, WolfSpiderModel> {
        EyeshineLayer(final RenderLayerParent<State, WolfSpiderModel> parent) {
            super(parent);
        }

        @Override
        public void submit(
                final PoseStack poseStack,
                final SubmitNodeCollector collector,
                final int lightCoords,
                final State state,
                final float yRot,
                final float xRot) {
            // 0.02 is the cutoff below which no eye submission is made at all; invisible spiders
            // also skip it, and in both cases nothing is pushed onto the pose stack.
            if (state.glint <= 0.02F || state.isInvisible) {
                return;
            }

            // Clamped so that each colour channel stays at most 1. A glint of 0.5 tints the eyes
            // to half-grey; alpha is always 1.
            float g = Math.min(1F, state.glint);
            collector.order(1)
                    .submitModel(
                            this.getParentModel(),
                            state,
                            poseStack,
                            EYES,
                            lightCoords,
                            OverlayTexture.NO_OVERLAY,
                            ARGB.colorFromFloat(1F, g, g, g),
                            null,
                            state.outlineColor,
                            null);
        }
    }
}
