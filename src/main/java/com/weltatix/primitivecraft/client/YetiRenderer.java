package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.YetiModel;
import com.weltatix.primitivecraft.entity.boss.Yeti;
import com.weltatix.primitivecraft.entity.boss.YetiPose;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * The Yeti boss's renderer: stance and climb transforms, then the death collapse.
 */
public class YetiRenderer extends MobRenderer<Yeti, YetiRenderState, YetiModel> {

    /**
     * The model is baked from this layer in the constructor.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("yeti"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/yeti/yeti.png");

    /** Gap kept from the wall during climbs. */
    private static final float WALL = 0.7f;
    // Local-space transforms for the climb and hang poses.
    /** Climb-up lift translate at climb 1, local units. */
    private static final float CLIMB_LIFT = 1.1f;
    /** Hang drop translate at hang 1, local units. */
    private static final float HANG_DROP = 1.0799999f;
    /** Hang forward translate at hang 1. */
    private static final float HANG_FORWARD = 0.6f;
    /** Collapse roll pivot, local units. */
    private static final float ROLL_EDGE = 0.75f;

    /**
     * 1.1 is the shadow radius.
     */
    public YetiRenderer(EntityRendererProvider.Context context) {
        super(context, new YetiModel(context.bakeLayer(LAYER)), 1.1f);
    }

    /** Creates the Yeti render state. */
    @Override
    public YetiRenderState createRenderState() {
        return new YetiRenderState();
    }

    /** Uses the single Yeti texture. */
    @Override
    public Identifier getTextureLocation(YetiRenderState state) {
        return TEXTURE;
    }

    /** Copies gait and phase state into the frame snapshot. */
    @Override
    public void extractRenderState(Yeti entity, YetiRenderState state, float delta) {
        super.extractRenderState(entity, state, delta);
        state.phase = entity.gait().phase(delta);
        state.amount = entity.gait().amount(delta);
        state.run = entity.gait().run(delta);
        state.climbPhase = entity.climbPhase(delta);
        state.yetiPhase = entity.getPhase();
        // Resolve the stance fields now, on the partial tick.
        state.pose.compute(entity.getPhase(), entity.getPhaseTicks() + delta,
                entity.getPhaseArg());
        // Once dead, dying drives the collapse pose.
        state.dying = entity.deathTime > 0 ? entity.deathTime + delta : 0;
        // Runs after compute, so the death values it sets are in place before rendering.
        state.pose.computeDeath(state.dying);
        // The hurt tint is suppressed once dying, so the collapse is drawn without the red flash.
        state.hasRedOverlay = entity.hurtTime > 0 && state.dying <= 0;
        // This renderer handles its own collapse: zero the base
        // class's death roll.
        state.deathTime = 0;
    }

    /** Lifts and rolls the body for climb, hang, and death. */
    @Override
    protected void setupRotations(YetiRenderState state, PoseStack pose, float bodyRot, float scale) {
        // Yaw is applied first, so every translate after it is in the body's local space.
        pose.mulPose(Axis.YP.rotationDegrees(180f - bodyRot));
        YetiPose p = state.pose;
        // Wall climb: lift the body, press it toward the wall and tip it upright against it.
        if (p.climb > 0) {
            // At climb 1 the body rises 1.1, moves 0.7 toward the wall and tips 90 degrees. At
            // climb 0.5 each of these is halved.
            pose.translate(0.0F, CLIMB_LIFT * p.climb, -WALL * p.climb);
            pose.mulPose(Axis.XP.rotationDegrees(90.0F * p.climb));
        }
        if (p.hang > 0) {
            // Applied after the climb tilt, so when both are active these offsets are in the
            // tilted frame.
            pose.translate(0.0F, -HANG_DROP * p.hang, -HANG_FORWARD * p.hang);
        }
        if (p.offset != 0) {
            pose.translate(0.0F, p.offset, 0.0F);
        }
        // Applies only while dying, because the base death roll is zeroed in extractRenderState.
        // At roll 0.5 the tilt is 40 degrees.
        if (state.dying > 0 && p.roll > 0) {
            // Collapse: tilt up to 80deg about the roll pivot
            // (translate to the pivot, rotate, translate back).
            pose.translate(-ROLL_EDGE, 0.0F, 0.0F);
            // The rotation sits between the two translates, so the pivot is an edge 0.75 to the
            // side and not the centre.
            pose.mulPose(Axis.ZP.rotationDegrees(80.0F * p.roll));
            pose.translate(ROLL_EDGE, 0.0F, 0.0F);
        }
    }

    /** Expands the culling box beyond the hitbox. */
    @Override
    protected AABB getBoundingBoxForCulling(Yeti entity) {
        // The rendered model and its climb translate reach past the
        // hitbox; cull by the rendered footprint instead.
        return entity.getBoundingBox().inflate(2.0D, 2.5D, 2.0D);
    }
}
