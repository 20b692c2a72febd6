package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Client-side stride state for the giant whip spider: body yaw, gait phase,
 * gait amount and run blend, each kept with its previous-tick value for
 * partial-tick interpolation.
 */
public final class GiantWhipSpiderStride {
    private static final float SPEED_SMOOTH = 0.30F;
    private static final float HYSTERESIS = 30.0F;
    // Maximum body turn per tick, in degrees.
    private static final float TURN = 22.0F;

    private final InsectGait spec;

    private float yaw;
    private float yawO;
    private boolean started;

    private float phase;
    private float phaseO;
    private float speed; // blocks/tick, smoothed
    private float amount; // gait amount
    private float amountO;
    private float run; // run blend
    private float runO;

    public GiantWhipSpiderStride(InsectGait spec) {
        this.spec = spec;
    }

    /**
     * Advance one tick from the entity's motion and head yaw. While moving,
     * the body turns side-on to the motion, picking whichever side is closer
     * to the head; {@link #HYSTERESIS} favours the side it already faces.
     * Standing still, the body follows the head.
     */
    public void tick(Entity e, float headYaw) {
        // Snapshot the previous-tick values before anything changes, so the interpolated getters
        // blend last tick into this one.
        yawO = yaw;
        phaseO = phase;
        amountO = amount;
        runO = run;
        // Start facing the head instead of turning in from zero.
        if (!started) {
            // Setting both yaw and yawO stops the first frame from rotating in from zero.
            yawO = headYaw;
            yaw = headYaw;
            started = true;
        }

        // Position delta since last tick; jumps over 2 blocks (teleports)
        // count as no movement.
        double dx = e.getX() - e.xo;
        double dz = e.getZ() - e.zo;
        double frameDistance = Math.sqrt(dx * dx + dz * dz);
        // Anything over 2 blocks in one tick is treated as a teleport. dx and dz are zeroed too,
        // so the phase does not jump either.
        if (frameDistance > 2.0D) {
            dx = dz = frameDistance = 0.0D;
        }
        float inst = (float) frameDistance;

        float bodyTarget = headYaw;
        // Below 0.004 blocks per tick the body counts as standing and keeps the head yaw as its
        // target.
        if (frameDistance > 0.004D) {
            // Converts atan2 on the x/z delta to a yaw in degrees, offset by 90 to match the
            // entity's yaw convention.
            float moveYaw = (float) (Mth.atan2(dz, dx) * (180.0F / Mth.PI)) - 90.0F;
            // The two side-on yaws for this movement direction.
            float leftTarget = moveYaw - 90.0F;
            float rightTarget = moveYaw + 90.0F;
            float leftCost = Math.abs(Mth.wrapDegrees(leftTarget - headYaw));
            float rightCost = Math.abs(Mth.wrapDegrees(rightTarget - headYaw));
            boolean keepLeft = Math.abs(Mth.wrapDegrees(leftTarget - yaw)) < Math.abs(Mth.wrapDegrees(rightTarget - yaw));
            // The current side wins ties up to 30 degrees. For example, with left 70 degrees from
            // the head and right 50, keeping left gives 70-30=40, which is at most 50, so the body
            // stays left.
            bodyTarget = leftCost + (keepLeft ? -HYSTERESIS : HYSTERESIS) <= rightCost
                    ? leftTarget
                    : rightTarget;
        }
        // Turns at most TURN degrees per tick along the shorter way round.
        yaw = Mth.approachDegrees(yaw, bodyTarget, TURN);

        // Movement along the body's facing axis drives the phase.
        float yr = yaw * (Mth.PI / 180.0F);
        // Signed movement along the body's facing axis. Moving side-on gives near zero here, and
        // backward movement gives a negative value, which runs the phase in reverse.
        float forwardRaw = (float) -(dx * Mth.cos(yr) + dz * Mth.sin(yr));
        // Exponential smoothing: each tick closes 30% of the gap to the instantaneous speed.
        speed += (inst - speed) * SPEED_SMOOTH;

        // runTo must differ from runFrom, or the division below produces NaN or infinity.
        float span = spec.runTo() - spec.runFrom();
        float a = Mth.clamp((speed - spec.runFrom()) / span, 0.0F, 1.0F);
        // Smoothstep of the clamped blend, so run rises from 0 to 1 with zero slope at both ends.
        run = a * a * (3.0F - 2.0F * a);
        float cycle = spec.cycle(run);
        // Phase advances by 16 / cycle per unit of forward movement. With cycle = 8 and 0.1 blocks
        // forward, it gains 0.2.
        phase += forwardRaw / (cycle / 16.0F);
        amount = Mth.clamp(speed / spec.fullSpeed(), 0.0F, 1.0F);

        // Keep the accumulator bounded, shifting both values alike.
        if (Math.abs(phase) > 4096.0F) {
            // Both values shift by the same amount, so the lerp between them is unchanged and no
            // visible jump appears.
            float wrap = Math.signum(phase) * 4096.0F;
            phase -= wrap;
            phaseO -= wrap;
        }
    }

    public float bodyYaw(float pt) {
        return Mth.rotLerp(pt, yawO, yaw);
    }

    public float phase(float pt) {
        return Mth.lerp(pt, phaseO, phase);
    }

    public float amount(float pt) {
        return Mth.lerp(pt, amountO, amount);
    }

    public float run(float pt) {
        return Mth.lerp(pt, runO, run);
    }

    /**
     * Computes the foot target for one leg relative to the pivot, rotates it
     * and the pole by {@code rot}, and solves the leg's two-segment IK into
     * {@code gait}. A non-null {@code lift} replaces the gait's foot offset.
     */
    public static void legPose(InsectGait spec, InsectGait.Leg leg, float phase, float amount,
                               float run, float[] rot, float pivotX, float pivotY, float pivotZ,
                               float @Nullable [] lift, float[] gait) {
        // A fresh scratch array is allocated on every call.
        float[] footMotion = new float[2];
        spec.footMotion(leg, phase, run, footMotion);
        float gx = footMotion[0] * amount;
        float gy = footMotion[1] * amount;
        // The lift overrides the amount-scaled gait offset completely rather than adding to it.
        if (lift != null) {
            gx = lift[0];
            gy = lift[1];
        }
        double x = leg.parentX() + leg.hipX() + leg.side() * leg.reach() + gx - pivotX;
        // Y is measured down from 24; a larger gy raises the foot.
        double y = 24.0F - leg.drop() - gy - pivotY;
        double z = leg.parentZ() + leg.hipZ() + leg.standZ() - pivotZ;

        // rot is a 3x3 matrix in column-major order (rot[0..2] is the first column), applied to
        // the pivot-relative foot position.
        double[] foot = {
                rot[0] * x + rot[3] * y + rot[6] * z,
                rot[1] * x + rot[4] * y + rot[7] * z,
                rot[2] * x + rot[5] * y + rot[8] * z,
        };
        // The pole is rotated but not pivot-offset, so it stays a direction relative to the hip.
        double[] pole = {
                rot[0] * leg.poleX() + rot[3] * leg.poleY() + rot[6] * leg.poleZ(),
                rot[1] * leg.poleX() + rot[4] * leg.poleY() + rot[7] * leg.poleZ(),
                rot[2] * leg.poleX() + rot[5] * leg.poleY() + rot[8] * leg.poleZ(),
        };
        InsectGait.solve(leg.upperLength(), leg.lowerLength(),
                new double[] {leg.hipX(), leg.hipY(), leg.hipZ()}, foot, pole, gait);
    }
}
