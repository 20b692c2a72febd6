package com.weltatix.primitivecraft.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * Third-person arm poses for the thrown weapons. Each is an
 * {@link IArmPoseTransformer} driven by the render state's item-use ticks,
 * matching the first-person animation in {@link ArsenalClient}.
 */
public final class ArsenalArmPoses {
    /** Ticks until the harpoon reaches full draw. */
    static final float HARPOON_DRAW_TICKS = 10f;

    /**
     * The two false flags mark the whirl as a one-handed pose; the registered transformer sets the
     * arm rotations itself.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> SLING_WHIRL =
            new EnumProxy<>(HumanoidModel.ArmPose.class,
                    false, false, (IArmPoseTransformer) ArsenalArmPoses::slingWhirl);

    public static final EnumProxy<HumanoidModel.ArmPose> BOLA_WHIRL =
            new EnumProxy<>(HumanoidModel.ArmPose.class,
                    false, false, (IArmPoseTransformer) ArsenalArmPoses::bolaWhirl);

    /**
     * The true flag makes this a two-handed pose, so the off arm is posed as well, which
     * overhandThrow relies on for the rear arm.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> ATLATL_THROW =
            new EnumProxy<>(HumanoidModel.ArmPose.class,
                    false, true, (IArmPoseTransformer) ArsenalArmPoses::atlatlThrow);

    public static final EnumProxy<HumanoidModel.ArmPose> ATLATL_HOLD =
            new EnumProxy<>(HumanoidModel.ArmPose.class,
                    false, true, (IArmPoseTransformer) ArsenalArmPoses::atlatlHold);

    public static final EnumProxy<HumanoidModel.ArmPose> HARPOON_THROW =
            new EnumProxy<>(HumanoidModel.ArmPose.class,
                    false, true, (IArmPoseTransformer) ArsenalArmPoses::harpoonThrow);

    // --- timing ---

    static final float ATLATL_DRAW_TICKS = 25f; // ticks until the atlatl reaches full draw

    /** Whirl angle after the given ticks: speeds up from 40% to full speed over the first 12 ticks. */
    static float whirlAngle(float ticks, float aimSpeed) {
        // The speed ramps linearly from 40% of aimSpeed to aimSpeed over 12 ticks, so the angle is
        // the integral of that ramp.
        float minSpeed = aimSpeed * 0.4f;
        float aimTicks = 12f;
        if (ticks < aimTicks) {
            // For aimSpeed 1.1 at tick 6: 0.44*6 + 0.66*36/24 = 2.64 + 0.99 = 3.63 radians.
            return minSpeed * ticks + (aimSpeed - minSpeed) * ticks * ticks / (2f * aimTicks);
        }
        // This equals the ramp's area, (0.44 + 1.1) * 12 / 2 = 9.24 for the sling, plus constant
        // speed afterwards, so the angle has no jump at tick 12.
        return (minSpeed + aimSpeed) * aimTicks / 2f + aimSpeed * (ticks - aimTicks);
    }

    /** Draw-back progress 0…1, easing out towards full draw. */
    static float drawn(float ticks, float drawTicks) {
        // Clamping keeps progress at 1 after full draw; a zero drawTicks would divide by zero.
        float progress = Math.min(1f, ticks / drawTicks);
        // Ease-out curve: progress 0.5 gives 0.75, and progress 1 gives exactly 1, which the draw
        // >= 1 checks depend on.
        return progress * (2f - progress);
    }

    /** Shared sling/bola overhead whirl: the orbit angle swings the arm around. */
    private static void whirl(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm,
            float armAngle, float radius, float aimSpeed) {
        // Only the arm holding the item is posed; the other arm keeps whatever pose the model
        // already gave it.
        ModelPart whirlingArm = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        float sign = arm == HumanoidArm.RIGHT ? 1f : -1f;
        float angle = whirlAngle(state.ticksUsingItem, aimSpeed);

        // Sine on pitch and cosine on roll trace a circle of the given radius around the raised
        // base angle.
        whirlingArm.xRot = armAngle + radius * Mth.sin(angle);
        whirlingArm.yRot = 0f;
        // The roll is mirrored for the left arm, and 0.12 keeps it tilted outward from the head.
        whirlingArm.zRot = sign * (0.12f + radius * Mth.cos(angle));
    }

    private static void slingWhirl(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        // The angular speed 1.1 must match the first-person value in ArsenalClient so both views
        // whirl in step.
        whirl(model, state, arm, -2.75f, 0.32f, 1.1f);
    }

    private static void bolaWhirl(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        // The bola's 1.3 speed and 0.4 radius are also used in ArsenalClient's first-person whirl.
        whirl(model, state, arm, -2.95f, 0.4f, 1.3f);
    }

    private static void atlatlThrow(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        overhandThrow(model, state, arm, drawn(state.ticksUsingItem, ATLATL_DRAW_TICKS));
    }

    /** Loaded but not drawing: hold the fully drawn pose. */
    private static void atlatlHold(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        // A fixed draw of 1 holds full draw and turns on the bob.
        overhandThrow(model, state, arm, 1f);
    }

    private static void harpoonThrow(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        overhandThrow(model, state, arm, drawn(state.ticksUsingItem, HARPOON_DRAW_TICKS));
    }

    /** One draw-fraction-driven overhand throw — the atlatl and harpoon share it. */
    private static void overhandThrow(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm,
            float draw) {
        boolean rightSide = arm == HumanoidArm.RIGHT;
        ModelPart throwingArm = rightSide ? model.rightArm : model.leftArm;
        ModelPart rearArm = rightSide ? model.leftArm : model.rightArm;
        float sign = rightSide ? 1f : -1f; // angles are mirrored for the left arm

        // Throwing arm raised overhead, pulled further back as the draw fills.
        throwingArm.xRot = -2.5f - 1f * draw;
        throwingArm.yRot = 0f;
        throwingArm.zRot = sign * (0.1f + 0.1f * draw);
        // The bob uses ageInTicks rather than use ticks, so it also moves in the hold pose, where
        // no item is in use.
        if (draw >= 1f) {
            // Slight bob while held at full draw.
            throwingArm.xRot += 0.03f * Mth.sin(state.ageInTicks * 1.3f);
        }

        // Other arm reaches forward, following the head's pitch and turn.
        rearArm.xRot = -1.45f + model.head.xRot * 0.8f;
        // The rear arm follows the head's yaw directly, so it points where the player looks.
        rearArm.yRot = model.head.yRot + sign * 0.3f;
        rearArm.zRot = 0f;
    }

    private ArsenalArmPoses() {
    }
}
