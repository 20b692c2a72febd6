/*
 * Provides the renderers that draw vanilla Ravager, Iron Golem, Trader Llama, Vex and Evoker Fangs
 * entities as tribe beasts. The first three reuse the mammoth and woolly-rhino models and
 * render-state types, each with its own texture and scale. In each, extractRenderState turns the
 * vanilla entity's tick counters or flags into the 0–1 pose values those models read. The raven
 * and bone spikes use their own layers, which must be registered under RAVEN_LAYER and
 * BONE_SPIKES_LAYER before the renderers are built.
 */
package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.MammothRenderState;
import com.weltatix.primitivecraft.client.MammothRenderer;
import com.weltatix.primitivecraft.client.WoollyRhinoRenderer;
import com.weltatix.primitivecraft.client.model.MammothModel;
import com.weltatix.primitivecraft.client.model.WoollyRhinoModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.EvokerFangsRenderState;
import net.minecraft.client.renderer.entity.state.VexRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.EvokerFangs;

/**
 * Renderers for the beasts: the guardian and pack {@link MammothModel mammoths}, the
 * {@link WoollyRhinoModel war-rhino}, the Vex-as-{@link RavenModel raven}, and the bone spikes.
 */
public final class TribeBeastRenderers {

    /**
     * Looked up by bakeLayer in the Raven constructor, so the raven's layer definition must be
     * registered under this location first.
     */
    public static final ModelLayerLocation RAVEN_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("raven"), "main");

    /** The war-rhino reuses {@link WoollyRhinoModel} but with its own skin. */
    public static class WarRhino extends MobRenderer<
            Ravager, WoollyRhinoRenderer.State, WoollyRhinoModel> {

        private static final Identifier TEXTURE = tex("war_rhino");
        private static final float SCALE = 1.1f;

        public WarRhino(EntityRendererProvider.Context context) {
            // Bakes the woolly rhino's registered layer rather than a layer of its own; 1.2f is
            // the shadow radius.
            super(context, new WoollyRhinoModel(context.bakeLayer(WoollyRhinoRenderer.LAYER)), 1.2f);
        }

        /**
         * Using the woolly rhino's State type lets WoollyRhinoModel read the toss, winded, warn
         * and charge values filled below.
         */
        @Override public WoollyRhinoRenderer.State createRenderState() { return new WoollyRhinoRenderer.State(); }
        @Override public Identifier getTextureLocation(WoollyRhinoRenderer.State s) { return TEXTURE; }

        @Override
        protected void scale(WoollyRhinoRenderer.State s, PoseStack pose) {
            pose.scale(SCALE, SCALE, SCALE);
        }

        @Override
        public void extractRenderState(Ravager entity, WoollyRhinoRenderer.State state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            // Remaining attack ticks, interpolated: with getAttackTick 10 and partialTicks 0.5
            // this gives 9.5, so toss is 0.95 and falls toward 0 as the counter runs down.
            float attack = entity.getAttackTick() > 0 ? entity.getAttackTick() - partialTicks : 0f;
            float stunned = entity.getStunnedTick() > 0 ? entity.getStunnedTick() - partialTicks : 0f;
            // Turns the roar counter into progress: a roar tick of 10 with partialTicks 0 gives
            // 0.5, and warn becomes sin(0.5π) = 1. Near either end of the 20-tick span, warn is
            // close to 0, giving one rise and fall.
            float roar = entity.getRoarTick() > 0 ? (20 - entity.getRoarTick() + partialTicks) / 20f : 0f;
            state.toss = Mth.clamp(attack / 10f, 0f, 1f);
            // With 4 stunned ticks left, 4 / 8 gives 0.5; from 8 ticks upward it clamps to 1.
            state.winded = stunned > 0 ? Mth.clamp(stunned / 8f, 0f, 1f) : 0f;
            state.warn = roar > 0 ? Mth.sin(roar * Mth.PI) : 0f;
            // Charge follows walk speed only while aggressive: a speed of 0.4 gives 0.6, and any
            // speed from about 0.67 upward gives 1.
            state.charge = entity.isAggressive() ? Mth.clamp(state.walkAnimationSpeed * 1.5f, 0f, 1f) : 0f;
        }
    }

    /** The Iron Golem reskinned as a guardian mammoth. */
    public static class GuardianMammoth extends MobRenderer<
            IronGolem, MammothRenderState, MammothModel> {

        private static final Identifier TEXTURE = tex("guardian_mammoth");
        /**
         * A uniform scale of 0.80 is applied in scale() before the model is drawn.
         */
        private static final float SCALE = 0.80f;

        public GuardianMammoth(EntityRendererProvider.Context context) {
            super(context, new MammothModel(context.bakeLayer(MammothRenderer.LAYER)), 1.1f);
        }

        @Override public MammothRenderState createRenderState() { return new MammothRenderState(); }
        @Override public Identifier getTextureLocation(MammothRenderState s) { return TEXTURE; }

        @Override
        protected void scale(MammothRenderState s, PoseStack pose) {
            pose.scale(SCALE, SCALE, SCALE);
        }

        @Override
        public void extractRenderState(IronGolem entity, MammothRenderState state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            float attack = entity.getAttackAnimationTick() > 0 ? entity.getAttackAnimationTick() - partialTicks : 0f;
            // The attack counter maps to 0–1 over its last 10 ticks; for example, 5.5 remaining
            // gives 0.55.
            state.attack = Mth.clamp(attack / 10f, 0f, 1f);
            // Trumpet is a fixed 0.55 for as long as the flower-offer counter is positive, not a
            // value that grows.
            state.trumpet = entity.getOfferFlowerTick() > 0 ? 0.55f : 0f;
            // The guardian is always drawn saddled and never with baggage.
            state.saddled = true;
            state.hasPack = false;
        }
    }

    /** The Trader Llama reskinned as a pack-mammoth: smaller, with baggage. */
    public static class PackMammoth extends MobRenderer<
            net.minecraft.world.entity.animal.equine.TraderLlama, MammothRenderState, MammothModel> {

        private static final Identifier TEXTURE = tex("pack_mammoth");
        private static final float SCALE = 0.55f;

        public PackMammoth(EntityRendererProvider.Context context) {
            super(context, new MammothModel(context.bakeLayer(MammothRenderer.LAYER)), 0.7f);
        }

        @Override public MammothRenderState createRenderState() { return new MammothRenderState(); }
        @Override public Identifier getTextureLocation(MammothRenderState s) { return TEXTURE; }

        @Override
        protected void scale(MammothRenderState s, PoseStack pose) {
            // With an ageScale of 1 the size is 0.55; a smaller ageScale from the base state
            // shrinks it further.
            float size = SCALE * s.ageScale; // age shrinks the baby
            pose.scale(size, size, size);
        }

        @Override
        public void extractRenderState(net.minecraft.world.entity.animal.equine.TraderLlama entity, MammothRenderState state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            // The model always takes the adult pose, though the overall size still follows
            // ageScale above.
            state.isBaby = false; // always render the adult pose
            state.hasPack = true;
            state.saddled = false;
        }
    }

    /** The Vex, reforged as a raven. */
    public static class Raven extends MobRenderer<Vex, VexRenderState, RavenModel> {

        private static final Identifier TEXTURE = tex("raven");

        public Raven(EntityRendererProvider.Context context) {
            // The layer is baked from RAVEN_LAYER; 0.3f is the shadow radius.
            super(context, new RavenModel(context.bakeLayer(RAVEN_LAYER)), 0.3f);
        }

        @Override public VexRenderState createRenderState() { return new VexRenderState(); }
        @Override public Identifier getTextureLocation(VexRenderState s) { return TEXTURE; }

        @Override
        public void extractRenderState(Vex entity, VexRenderState state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            // RavenModel switches between the diving glide and the cruising flap on this flag.
            state.isCharging = entity.isCharging();
        }
    }

    public static final ModelLayerLocation BONE_SPIKES_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("bone_spikes"), "main");

    /**
     * The Evoker's fang, reforged as bone spikes. The spikes erupt from the ground
     * ({@link BoneSpikesModel} raises them as they form) and retract at the end, instead of the
     * Evoker's fangs popping in and snapping back out.
     */
    public static class BoneSpikes extends EntityRenderer<EvokerFangs, EvokerFangsRenderState> {

        private static final Identifier TEXTURE = tex("bone_spikes");
        /**
         * EntityRenderer holds no model of its own, so this renderer keeps one and submits it
         * itself in submit().
         */
        private final BoneSpikesModel model;

        public BoneSpikes(EntityRendererProvider.Context context) {
            super(context);
            this.model = new BoneSpikesModel(context.bakeLayer(BONE_SPIKES_LAYER));
        }

        @Override
        public EvokerFangsRenderState createRenderState() {
            return new EvokerFangsRenderState();
        }

        @Override
        public void extractRenderState(EvokerFangs entity, EvokerFangsRenderState state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            // The yaw is read as-is from getYRot, without interpolation, and used for the facing
            // rotation in submit().
            state.yRot = entity.getYRot();
            // BoneSpikesModel.setupAnim reads this value to raise and sink the spike.
            state.biteProgress = entity.getAnimationProgress(partialTicks); // 0 → 1 over the fang's life
        }

        @Override
        public void submit(EvokerFangsRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
            // Returning here also skips super.submit, so nothing at all is drawn for a fang that
            // has not started.
            if (state.biteProgress == 0.0f) return; // not erupted yet

            // The push and pop around the model keep the rotation, flip and offset off the pose
            // that super.submit receives.
            pose.pushPose();
            // A yaw of 0 gives a 90° turn about Y, and a yaw of 90 gives none.
            pose.mulPose(Axis.YP.rotationDegrees(90.0f - state.yRot)); // face the spell's direction
            pose.scale(-1.0f, -1.0f, 1.0f); // flip model space upright (model is authored Y-down)
            pose.translate(0.0f, -1.501f, 0.0f); // bury the base in the ground
            collector.submitModel(this.model, state, pose, TEXTURE, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, state.outlineColor, null);
            pose.popPose();
            super.submit(state, pose, collector, camera);
        }
    }

    /**
     * Every tribe texture sits under textures/entity/tribe/ in the mod's namespace, named after
     * the beast.
     */
    private static Identifier tex(String name) {
        return PrimitiveCraft.id("textures/entity/tribe/" + name + ".png");
    }

    private TribeBeastRenderers() {}
}
