package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.CamerocerasModel;
import com.weltatix.primitivecraft.client.model.CamerocerasReachMesh;
import com.weltatix.primitivecraft.entity.ocean.Cameroceras;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the {@link Cameroceras}. The body is pitched (clamped) with the
 * entity; while reaching, a segmented arm is drawn from the crown towards the
 * reach target, ending in a club.
 */
public class CamerocerasRenderer
        extends MobRenderer<Cameroceras, CamerocerasRenderer.State, CamerocerasModel> {

    /**
     * The main body layer. The reach arm parts come from a separate layer baked in the
     * constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("cameroceras"), "main");
    /** The reach arm parts: a segment and the club. */
    public static final ModelLayerLocation REACH_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("cameroceras"), "reach");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/cameroceras/cameroceras.png");
    /**
     * A cutout render type over the body texture, so the arm parts sample the same texture sheet.
     */
    private static final RenderType REACH_TYPE = RenderTypes.entityCutout(TEXTURE);

    /** Scale applied to each arm part. */
    private static final float SEG_SCALE = 1.35f;
    /** Target distance between arm segments, in blocks. */
    private static final float SEG_LENGTH = 0.675f;

    /** Render state — the animation channels, the ink darkening and the reach arm. */
    public static class State extends LivingEntityRenderState {
        public float swim;
        public float reach;
        public float hold;
        public float ram;
        public float ink;
        /** Whether to draw the arm this frame. */
        public boolean reaching;
        /** Arm root (crown), relative to the entity position. */
        public @Nullable Vec3 reachFrom;
        /** Middle of the reach target, relative to the entity position. */
        public @Nullable Vec3 reachTo;
    }

    /**
     * Children "seg" and "club" must exist in REACH_LAYER, or getChild fails at construction.
     */
    private final ModelPart reachSeg;
    private final ModelPart reachClub;

    public CamerocerasRenderer(EntityRendererProvider.Context context) {
        super(context, new CamerocerasModel(context.bakeLayer(LAYER)), 1.2f);
        ModelPart reach = context.bakeLayer(REACH_LAYER);
        this.reachSeg = reach.getChild("seg");
        this.reachClub = reach.getChild("club");
    }

    /** The reach arm layer definition. */
    public static LayerDefinition createReachLayer() {
        // The texture size 512x256 must match the arm's UVs on the shared texture.
        return LayerDefinition.create(CamerocerasReachMesh.create(), 512, 256);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State renderState) {
        return TEXTURE;
    }

    @Override
    public boolean shouldRender(Cameroceras entity, Frustum frustum, double camX, double camY, double camZ) {

        // Keep rendering while the span between body and reach target is visible,
        // so the arm is drawn even when the body itself is off-screen.
        if (super.shouldRender(entity, frustum, camX, camY, camZ)) return true;

        LivingEntity target = entity.getReachTarget();
        // The union box spans from the body to the target, so the arm stays drawn when only its
        // middle is on screen.
        return target != null && frustum.isVisible(
                entity.getBoundingBox().minmax(target.getBoundingBox()));
    }

    @Override
    public void extractRenderState(Cameroceras entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.swim = entity.getSwim(partialTicks);
        state.hold = entity.getHold(partialTicks);
        state.ram = entity.getRam(partialTicks);
        state.ink = entity.getInk(partialTicks);
        state.reach = entity.getReach(partialTicks);

        LivingEntity target = entity.getReachTarget();
        // reachFrom and reachTo are non-null exactly when reaching is true; submit checks all
        // three.
        state.reaching = target != null && state.reach > 0.0f;
        if (state.reaching) {
            Vec3 origin = new Vec3(state.x, state.y, state.z);
            double tx = Mth.lerp(partialTicks, target.xo, target.getX());
            double ty = Mth.lerp(partialTicks, target.yo, target.getY())
                    + target.getBbHeight() * 0.5;
            double tz = Mth.lerp(partialTicks, target.zo, target.getZ());
            // Both ends are relative to the interpolated entity position, since the pose stack at
            // submit is already at the entity origin.
            state.reachFrom = entity.crown(partialTicks).subtract(origin);
            state.reachTo = new Vec3(tx, ty, tz).subtract(origin);
        } else {
            state.reachFrom = null;
            state.reachTo = null;
        }
    }

    @Override
    protected void setupRotations(State state, PoseStack poseStack, float bodyYaw, float entityScale) {
        super.setupRotations(state, poseStack, bodyYaw, entityScale);

        // Pitch the body, clamped, about a pivot one block up; not while dying.
        if (state.deathTime <= 0.0f) {
            poseStack.translate(0.0f, 1.0f, 0.0f);
            // Not negated here, unlike the in-water tilt in other renderers; the ±15° clamp keeps
            // the long shell from swinging far.
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.clamp(state.xRot, -15.0f, 15.0f)));
            poseStack.translate(0.0f, -1.0f, 0.0f);
        }
    }

    @Override
    protected int getModelTint(State state) {

        // Darken the body with the ink channel.
        float k = 1.0f - 0.62f * state.ink;
        // Full ink gives k = 0.38, which darkens the body to 38% brightness; alpha stays opaque.
        return ARGB.colorFromFloat(1.0f, k, k, k);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       CameraRenderState cameraState) {
        // The arm is drawn after the body, in the entity-origin frame before body rotations, so it
        // follows world directions, not the body pitch.
        super.submit(state, poseStack, submitNodeCollector, cameraState);
        if (state.reaching && state.reachFrom != null && state.reachTo != null) {
            submitReach(state, poseStack, submitNodeCollector);
        }
    }

    /**
     * Draws the arm as a chain of segments from the crown along the direction
     * to the target, extended by the reach progress, with a sideways sway and
     * the club as the last part.
     */
    private void submitReach(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        Vec3 from = state.reachFrom;
        Vec3 full = state.reachTo.subtract(from);
        double length = full.length() * state.reach;
        // Below 0.05 blocks the arm isn't drawn at all, which also avoids normalizing a near-zero
        // span.
        if (length < 0.05) return;

        Vec3 dir = full.normalize();
        Vec3 side = dir.cross(new Vec3(0.0, 1.0, 0.0));
        // The cross product with up vanishes for a vertical arm; X is used as a fallback sway axis
        // then.
        side = side.lengthSqr() < 1.0e-4 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();

        // Yaw and pitch that align the parts with the arm direction.
        float yaw = (float) Mth.atan2(-dir.x, -dir.z);
        float pitch = (float) Math.asin(Mth.clamp(dir.y, -1.0, 1.0));

        // Sway is zero at both ends and largest in the middle of the arm.
        int segments = Math.max(1, Mth.ceil(length / SEG_LENGTH));
        double step = length / segments;
        for (int i = 0; i <= segments; i++) {
            double along = Math.min(length, i * step);
            double f = along / Math.max(1.0e-4, length);
            double sway = 0.88 * f * (1.0 - f)
                    * Mth.sin(state.ageInTicks * 0.35f + i * 0.9f);
            Vec3 p = from.add(dir.scale(along)).add(side.scale(sway));

            boolean club = i == segments;
            poseStack.pushPose();
            poseStack.translate(p.x, p.y, p.z);
            poseStack.mulPose(Axis.YP.rotation(yaw));
            poseStack.mulPose(Axis.XP.rotation(pitch));

            // Flip the part over, then taper the segments towards the tip.
            poseStack.mulPose(Axis.ZP.rotation(Mth.PI));

            // Segments shrink from 1.15 at the root to 0.75 near the tip; Z is not tapered, so
            // length stays fixed.
            float taper = club ? 1.0f : (float) (1.15 - 0.4 * f);
            poseStack.scale(SEG_SCALE * taper, SEG_SCALE * taper, SEG_SCALE);

            // Shift the club forward along the arm.
            if (club) poseStack.translate(0.0f, 0.0f, 0.4375f);
            submitNodeCollector.submitModelPart(club ? this.reachClub : this.reachSeg,
                    poseStack, REACH_TYPE, state.lightCoords, OverlayTexture.NO_OVERLAY, null);
            poseStack.popPose();
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(Cameroceras entity) {

        // Large model that extends well beyond the hitbox.
        return super.getBoundingBoxForCulling(entity).inflate(8.0, 1.5, 8.0);
    }
}
