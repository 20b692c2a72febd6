package com.weltatix.primitivecraft.entity.fauna;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Which feet move, when, and how far they step, for a creature walking on legs that
 * blend from a walk into a run as it speeds up.
 *
 * <P>A leg runs its cycle from 0 to 1: the foot is on the ground while the count is
 * below the duty cycle and swinging through the air while it is above it. Each leg's
 * phase offset decides where in that cycle it steps, with separate offsets for the
 * walk and the run.
 *
 * <P>Stride, duty and swing height are all blended between the walk and the run
 * values, so the change of gait is smooth.
 *
 * <P>{@link Tracker} turns the measured speed into a phase advanced per unit of
 * ground covered, together with a step size and a run blend.
 */
public record InsectGait(
    float walkCycle,
    float runCycle,
    float walkDuty,
    float runDuty,
    float walkLift,
    float runLift,
    /** Where on the rise of speed the gait starts switching. */
    float runFrom,
    /** Where on the rise of speed the run is all through. */
    float runTo,
    /** The speed at which the step reaches its full size. */
    float fullSpeed,
    float youngScale,
    Leg[] legs
) {
    /**
     * Ground level in model units; feet of legs not placed in their parent's frame are
     * set against it.
     */
    public static final float GROUND = 24.0F;

    /**
     * One leg: its hip, segment lengths, resting foot placement, phase offsets for the
     * walk and the run, knee pole, drop and lift.
     */
    public record Leg(
        String name,
        String parent,
        float hipX, float hipY, float hipZ,
        float upperLength, float lowerLength,
        float side, float reach, float standZ,
        float walk, float run,
        float poleX, float poleY, float poleZ,
        float drop, float lift,
        boolean onParent,
        /** Ground level in the frame of the part this leg hangs from, used when onParent is set. */
        float height,
        /** The resting offset between this leg's part and the creature's. */
        float parentX, float parentY, float parentZ
    ) {
    }

    /** Stride length, blended from the walk to the run. */
    public float cycle(final float run) {
        return Mth.lerp(run, this.walkCycle, this.runCycle);
    }

    /**
     * One foot's offset over the cycle, along the direction of travel ({@code out[0]})
     * and upwards ({@code out[1]}).
     */
    public void footMotion(final Leg leg, final float phase, final float run, final float[] out) {
        final float span = this.cycle(run);
        final float duty = Mth.lerp(run, this.walkDuty, this.runDuty);
        final float rise = Mth.lerp(run, this.walkLift, this.runLift);
        // Distance the foot travels while planted.
        final float reach = duty * span;
        // Position within this leg's own cycle.
        final float q = Mth.frac(phase + Mth.lerp(run, leg.walk(), leg.run()));
        if (q < duty) {
            // While planted, the foot slides linearly from -reach/2 to +reach/2. With duty 0.6 and
            // span 10, reach is 6, and q = 0.3 puts the foot at 0.
            out[0] = -reach / 2.0F + reach * (q / duty);
            out[1] = 0.0F;
            return;
        }
        // u runs from 0 to 1 across the swing; a duty of 1 would divide by zero here.
        final float u = (q - duty) / (1.0F - duty);
        // Swing: ease the foot forward and lift it on a sine arc.
        final float ramp = (1.0F - (float) Math.cos(Math.PI * u)) / 2.0F;
        // The swing returns the foot from +reach/2 to -reach/2, so the cycle closes without a
        // jump.
        out[0] = reach / 2.0F - reach * ramp;
        out[1] = rise * (float) Math.sin(Math.PI * u) * leg.lift();
    }

    /**
     * Solves one leg for the current step.
     *
     * @param carried how much of the step this leg makes
     * @param stance rotation of the leg's part, row-major, as built by {@link #rotation}
     * @param move an optional foot offset (forward, lift) used instead of the gait's
     * @param out the hip's rotation about x, y and z, then the knee angle
     */
    public void legPose(final Leg leg, final float phase, final float carried, final float run, final float[] stance,
                        final float moveX, final float moveY, final float moveZ,
                        final float @Nullable [] move, final float[] out) {
        final float[] d = new float[2];
        this.footMotion(leg, phase, run, d);

        // A given foot offset overrides the gait's.
        float forward = d[0] * carried;
        float lift = d[1] * carried;
        // A given move replaces the gait offset whole and is not scaled by carried.
        if (move != null) {
            forward = move[0];
            lift = move[1];
        }

        final double[] place = new double[3];
        final double[] pole = new double[3];
        if (leg.onParent()) {
            // Placed directly in the parent part's frame.
            place[0] = leg.hipX() + leg.side() * leg.reach();
            place[1] = leg.height() - leg.drop() - lift;
            place[2] = leg.hipZ() + leg.standZ() + forward;
            pole[0] = leg.poleX();
            pole[1] = leg.poleY();
            pole[2] = leg.poleZ();
        } else {
            // Held against the ground in creature space, relative to the part's pivot.
            final double wx = leg.parentX() + leg.hipX() + leg.side() * leg.reach() - moveX;
            final double wy = GROUND - leg.drop() - lift - moveY;
            final double wz = leg.parentZ() + leg.hipZ() + leg.standZ() + forward - moveZ;
            // Rotate into the part's own frame.
            place[0] = stance[0] * wx + stance[3] * wy + stance[6] * wz;
            place[1] = stance[1] * wx + stance[4] * wy + stance[7] * wz;
            place[2] = stance[2] * wx + stance[5] * wy + stance[8] * wz;
            pole[0] = stance[0] * leg.poleX() + stance[3] * leg.poleY() + stance[6] * leg.poleZ();
            pole[1] = stance[1] * leg.poleX() + stance[4] * leg.poleY() + stance[7] * leg.poleZ();
            pole[2] = stance[2] * leg.poleX() + stance[5] * leg.poleY() + stance[8] * leg.poleZ();
        }

        solve(
            leg.upperLength(), leg.lowerLength(),
            new double[] {leg.hipX(), leg.hipY(), leg.hipZ()}, place, pole, out
        );
    }

    /**
     * Two segments carried from the hip to a place, bent towards the pole. An
     * out-of-reach place is clamped short of a straight line, and a place right on the
     * hip points the leg along +Y.
     *
     * @param out the hip's rotation about x, y and z, then the knee angle
     */
    public static void solve(
        final double upper, final double lower,
        final double[] hip, final double[] place, final double[] pole, final float[] out
    ) {
        double dx = place[0] - hip[0];
        double dy = place[1] - hip[1];
        double dz = place[2] - hip[2];
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double rx;
        double ry;
        double rz;
        if (distance > 1.0E-6) {
            rx = dx / distance;
            ry = dy / distance;
            rz = dz / distance;
        } else {
            rx = 0.0;
            ry = 1.0;
            rz = 0.0;
        }
        // Keeps the target reachable without a straight or folded leg, so the triangle is valid
        // and acos stays off its ends. With upper 6 and lower 5, the distance stays between 1.01
        // and 10.9945.
        distance = Math.max(Math.abs(upper - lower) + 0.01, Math.min(distance, (upper + lower) * 0.9995));

        // Bend direction: the pole with its component along the reach removed.
        double perpX;
        double perpY;
        double perpZ;
        final double along = pole[0] * rx + pole[1] * ry + pole[2] * rz;
        perpX = pole[0] - along * rx;
        perpY = pole[1] - along * ry;
        perpZ = pole[2] - along * rz;
        // When the pole lies along the reach, this bends the leg towards -Y with the reach
        // component removed.
        if (perpX * perpX + perpY * perpY + perpZ * perpZ < 1.0E-8) {
            perpX = ry * rx;
            perpY = -1.0 + ry * ry;
            perpZ = ry * rz;
        }
        final double length = Math.sqrt(perpX * perpX + perpY * perpY + perpZ * perpZ);
        perpX /= length;
        perpY /= length;
        perpZ /= length;

        // Law of cosines: the angle at the hip between the reach and the upper segment.
        final double kneeCos = (upper * upper + distance * distance - lower * lower) / (2.0 * upper * distance);
        final double kneeAngle = Math.acos(Math.max(-1.0, Math.min(1.0, kneeCos)));
        final double cos = Math.cos(kneeAngle);
        final double sin = Math.sin(kneeAngle);

        // The upper segment's direction, turned from the reach towards the bend by the hip angle.
        final double kx = rx * cos + perpX * sin;
        final double ky = ry * cos + perpY * sin;
        final double kz = rz * cos + perpZ * sin;
        // The lower segment runs from the knee to the clamped place.
        double footx = rx * distance - kx * upper;
        double footy = ry * distance - ky * upper;
        double footz = rz * distance - kz * upper;
        final double footLength = Math.sqrt(footx * footx + footy * footy + footz * footz);
        footx /= footLength;
        footy /= footLength;
        footz /= footLength;

        // Hip angles from the upper segment's frame: x is the bend direction squared to the upper
        // segment, y the upper segment, z their cross product.
        final double bendAlong = perpX * kx + perpY * ky + perpZ * kz;
        double bendx = perpX - bendAlong * kx;
        double bendy = perpY - bendAlong * ky;
        double bendz = perpZ - bendAlong * kz;
        final double bendLength = Math.sqrt(bendx * bendx + bendy * bendy + bendz * bendz);
        bendx /= bendLength;
        bendy /= bendLength;
        bendz /= bendLength;
        final double sidez = bendx * ky - bendy * kx;
        out[1] = (float) Math.asin(Math.max(-1.0, Math.min(1.0, -bendz)));
        out[0] = (float) Math.atan2(kz, sidez);
        out[2] = (float) Math.atan2(bendy, bendx);
        // The knee angle is measured in the upper segment's frame, using the foot direction's
        // components along the bend and the upper segment.
        out[3] = (float) Math.atan2(
            -(footx * bendx + footy * bendy + footz * bendz),
            footx * kx + footy * ky + footz * kz
        );
    }

    /**
     * The rotation Rz * Ry * Rx for the given angles.
     *
     * @param out nine row-major entries
     */
    public static void rotation(final float x, final float y, final float z, final float[] out) {
        final float cx = (float) Math.cos(x);
        final float sx = (float) Math.sin(x);
        final float cy = (float) Math.cos(y);
        final float sy = (float) Math.sin(y);
        final float cz = (float) Math.cos(z);
        final float sz = (float) Math.sin(z);
        out[0] = cz * cy;
        out[1] = cz * sy * sx - sz * cx;
        out[2] = cz * sy * cx + sz * sx;
        out[3] = sz * cy;
        out[4] = sz * sy * sx + cz * cx;
        out[5] = sz * sy * cx - cz * sx;
        // Row-major, so entries 6 to 8 form the bottom row.
        out[6] = -sy;
        out[7] = cy * sx;
        out[8] = cy * cx;
    }

    /** Tracks the gait phase, step size and run blend from the distance moved. */
    public static final class Tracker {
        /** Smoothing factor for the measured speed. */
        private static final float SPEED_SMOOTH = 0.3F;

        private final InsectGait spec;
        private float phase;
        private float phaseO;
        private float speed;
        private float amount;
        private float amountO;
        private float run;
        private float runO;

        public Tracker(final InsectGait spec) {
            this.spec = spec;
        }

        /** Advance by the distance covered this tick. */
        public void tick(float dist, final float scale) {
            this.phaseO = this.phase;
            this.amountO = this.amount;
            this.runO = this.run;
            // More than two blocks in one tick counts as a jump; it neither steps the legs nor
            // raises the speed.
            if (dist > 2.0F) {
                // Ignore large jumps such as teleports.
                dist = 0.0F;
            }
            // Exponential smoothing: each tick closes 30% of the gap to the measured distance.
            this.speed += (dist - this.speed) * SPEED_SMOOTH;
            // runTo must differ from runFrom, or this divides by zero.
            final float t = Mth.clamp((this.speed - this.spec.runFrom()) / (this.spec.runTo() - this.spec.runFrom()), 0.0F, 1.0F);
            // Smoothstep, so the run blend starts and ends with zero slope.
            this.run = t * t * (3.0F - 2.0F * t);
            // One cycle covers the stride length, converted from model units to blocks.
            this.phase += dist / (this.spec.cycle(this.run) * scale / 16.0F);
            this.amount = Mth.clamp(this.speed / this.spec.fullSpeed(), 0.0F, 1.0F);
            // Subtracting a whole number keeps every leg's fractional position, and shifting
            // phaseO too keeps interpolation continuous.
            if (this.phase > 4096.0F) {
                // Keep the sine argument small so its precision survives a long game.
                this.phase -= 4096.0F;
                this.phaseO -= 4096.0F;
            }
        }

        public float phase(final float partialTicks) {
            return Mth.lerp(partialTicks, this.phaseO, this.phase);
        }

        public float amount(final float partialTicks) {
            return Mth.lerp(partialTicks, this.amountO, this.amount);
        }

        public float run(final float partialTicks) {
            return Mth.lerp(partialTicks, this.runO, this.run);
        }

        public float speed() {
            return this.speed;
        }
    }
}
