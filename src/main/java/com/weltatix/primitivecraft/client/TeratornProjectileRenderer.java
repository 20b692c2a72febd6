/*
 * Draws one of two model parts for a thrown boss projectile, each with its own motion.
 * extractRenderState snapshots the entity each frame: which part to draw, a spin angle that grows
 * with age and the interpolated yaw and pitch. submit reads that snapshot. The bone part tumbles
 * end over end by the spin angle. The acid part follows the entity's pitch and pulses its
 * proportions from the same angle. Both parts share one texture and one cutout render type, and
 * the transforms are confined to a pushed pose.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.TeratornProjectileMesh;
import com.weltatix.primitivecraft.entity.boss.TeratornProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws the Teratorn's tumbling acid or bone projectile.
 */
public class TeratornProjectileRenderer
        extends EntityRenderer<TeratornProjectile, TeratornProjectileRenderer.State> {

    /**
     * The constructor bakes this layer and looks up the children "acid" and "bone", so whatever
     * mesh is registered for it must define both names.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("teratorn_projectiles"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/great_teratorn/teratorn_projectiles.png");
    /**
     * Built once and used for both parts, so both must be laid out on the same texture.
     */
    private static final RenderType TYPE = RenderTypes.entityCutout(TEXTURE);

    private final ModelPart acid;
    private final ModelPart bone;

    /**
     * Filled by extractRenderState and read by submit.
     */
    public static class State extends EntityRenderState {
        public boolean bone;
        /**
         * In degrees, and it grows without bound as the entity ages.
         */
        public float spin;
        public float yRot;
        public float xRot;
    }

    public TeratornProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        ModelPart root = context.bakeLayer(LAYER);
        this.acid = root.getChild("acid");
        this.bone = root.getChild("bone");
    }

    /** Creates acid and bone parts on a 64x32 texture. */
    public static LayerDefinition createLayer() {
        // The 64x32 size must match the texture's UV layout, or the parts sample the wrong pixels.
        return LayerDefinition.create(TeratornProjectileMesh.create(), 64, 32);
    }

    /** Creates the tumble state. */
    @Override
    public State createRenderState() {
        return new State();
    }

    /** Copies tumbling inputs into render state. */
    @Override
    public void extractRenderState(
            TeratornProjectile entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // This flag picks the part, the spin rate and the transform branch in submit.
        state.bone = entity.isDangerous();
        // At tickCount 10 and partialTicks 0.5, the bone gets 10.5 × 18 = 189 degrees and the acid
        // gets 10.5 × 9 = 94.5. Adding partialTicks keeps the motion smooth between ticks.
        state.spin = (entity.tickCount + partialTicks) * (state.bone ? 18f : 9f);
        state.yRot = entity.getYRot(partialTicks);
        state.xRot = entity.getXRot(partialTicks);
    }

    /** Draws the selected part, lifted slightly off the entity origin. */
    @Override
    public void submit(
            State state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        pose.pushPose();
        pose.translate(0.0F, 0.2F, 0.0F);
        // Turns the model to face along the entity's yaw before any tumble or pitch.
        pose.mulPose(Axis.YP.rotationDegrees(-state.yRot));
        if (state.bone) {
            // The bone ignores xRot, and spin alone sets its rotation about X.
            pose.mulPose(Axis.XP.rotationDegrees(state.spin));
            // Bone: spins end over end.
            pose.scale(2.6F, 2.6F, 2.6F);
        } else {
            pose.mulPose(Axis.XP.rotationDegrees(state.xRot));
            // Acid: wobbles, squashing height as width grows.
            float wob = 1.0F + 0.12F * (float) Math.sin(state.spin * 0.12F);
            // Using 2 − wob for height keeps width factor plus height factor at 2. At wob 1.12,
            // width is 2.688 and height is 2.112.
            pose.scale(2.4F * wob, 2.4F * (2.0F - wob), 2.4F * wob);
        }
        collector.submitModelPart(state.bone ? this.bone : this.acid, pose,
                TYPE, state.lightCoords, OverlayTexture.NO_OVERLAY, null);
        // Popped before the base call, so anything the base class submits is not lifted, rotated
        // or scaled by the projectile transforms.
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}
