package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GreatMammothModel;
import com.weltatix.primitivecraft.entity.boss.GreatMammoth;
import com.weltatix.primitivecraft.entity.boss.GreatMammothPhase;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renders the {@link GreatMammothModel}, drawn at a uniform {@link #MESH_SCALE} and rolled
 * sideways during the death collapse.
 */
public class GreatMammothRenderer extends MobRenderer<GreatMammoth, GreatMammothRenderState, GreatMammothModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("great_mammoth"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/great_mammoth/great_mammoth.png");

    /** Constant visual scale applied to the mesh. */
    public static final float MESH_SCALE = 2.0F;

    /** X offset of the axis the body rolls around when it dies, in mesh units. */
    private static final float ROLL_EDGE = 2.7F;

    public GreatMammothRenderer(EntityRendererProvider.Context context) {
        // A 4.5 shadow radius suits the doubled mesh scale.
        super(context, new GreatMammothModel(context.bakeLayer(LAYER)), 4.5F);
    }

    @Override
    public GreatMammothRenderState createRenderState() {
        return new GreatMammothRenderState();
    }

    @Override
    public Identifier getTextureLocation(GreatMammothRenderState state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(GreatMammoth entity, GreatMammothRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        GreatMammothPhase phase = entity.getPhase();
        int arg = entity.getPhaseArg();
        // LICK with arg 0 is posed as ROAM.
        if (phase == GreatMammothPhase.LICK && arg == 0) {
            phase = GreatMammothPhase.ROAM;
        }
        state.pose.compute(phase, entity.getPhaseTicks() + partialTicks, arg, entity.tellScale());
        // Ease the death countdown so the collapse interpolates smoothly between ticks.
        state.dying = entity.getDyingTicks() > 0 ? entity.getDyingTicks() + partialTicks : 0.0F;
        // Runs after compute, so the death overrides layer on top of the phase pose.
        state.pose.computeDeath(state.dying);
        // Red hurt flash only while not dying.
        state.hasRedOverlay = entity.hurtTime > 0 && state.dying <= 0.0F;
        // Suppress the vanilla death fall; the model's own roll carries the collapse.
        state.deathTime = 0.0F;
    }

    @Override
    protected void setupRotations(
            GreatMammothRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
        // The y rotation is applied before the roll, so the roll axis follows the body's facing.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        // Death collapse: tip the body sideways about the roll edge.
        if (state.dying > 0.0F && state.pose.roll > 0.0F) {
            poseStack.translate(-ROLL_EDGE, 0.0F, 0.0F);
            // pose.roll scales a 78 degree maximum tip; at roll 0.5 the body leans 39 degrees.
            poseStack.mulPose(Axis.ZP.rotationDegrees(78.0F * state.pose.roll));
            poseStack.translate(ROLL_EDGE, 0.0F, 0.0F);
        }
    }

    @Override
    protected void scale(GreatMammothRenderState state, PoseStack poseStack) {
        // The scale is applied after setupRotations, so ROLL_EDGE is in scaled mesh units, where
        // 2.7 units equal 5.4 blocks.
        poseStack.scale(MESH_SCALE, MESH_SCALE, MESH_SCALE);
    }

    @Override
    protected AABB getBoundingBoxForCulling(GreatMammoth entity) {
        // Generous cull box so the large model does not pop out at the screen edge.
        return entity.getBoundingBox().inflate(10.0, 5.0, 10.0);
    }
}
