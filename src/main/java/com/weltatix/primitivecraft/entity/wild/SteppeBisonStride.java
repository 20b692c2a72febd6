package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Speed-driven walk/trot/gallop stepper and two-segment leg IK for the steppe bison, using the
 * parameters in {@link SteppeBisonGait} and the solver in {@link GaitSpec}.
 */
public final class SteppeBisonStride {

    /** One asymptote of the speed-driven gait: cycle length, stance fraction and foot arc. */
    public record Gait(float cycle, float duty, float lift) {
    }

    /**
     * Hip position, segment lengths, foot drop, stance offset, knee direction, per-gait phase
     * offsets, foot flick and hip slide.
     */
    public record Leg(String name, float hipX, float hipY, float hipZ,
                      float upperLength, float lowerLength, float drop,
                      float standZ, float knee, float walk, float trot, float gallop, float flick,
                      float slide) {
    }

    /**
     * Fraction of the gap to the measured speed closed each tick; a sudden stop from 0.2 leaves
     * 0.14 after one tick.
     */
    private static final float SPEED_SMOOTH = 0.30F;

    private SteppeBisonStride() {
    }

    /** Blend in [0,2] for a speed: 0 walk, 1 trot, 2 gallop. */
    public static float blendFor(float speed) {
        // Each term runs from 0 to 1 over its own speed range, so the sum reaches 2 only when
        // speed is at least GALLOP_TO. The sum stays monotone because the ranges don't overlap.
        return smooth((speed - SteppeBisonGait.TROT_FROM) / (SteppeBisonGait.TROT_TO - SteppeBisonGait.TROT_FROM))
                + smooth((speed - SteppeBisonGait.GALLOP_FROM) / (SteppeBisonGait.GALLOP_TO - SteppeBisonGait.GALLOP_FROM));
    }

    private static float smooth(float t) {
        // Smoothstep of the clamped value, giving a flat start and end: 0.5 maps to 0.5, 0.25 to
        // about 0.156.
        float c = Mth.clamp(t, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c);
    }

    /** Piecewise walk→trot→gallop over {@code s∈[0,2]}. */
    public static float tri(float walk, float trot, float gallop, float s) {
        float c = Mth.clamp(s, 0.0F, 2.0F);
        // s = 1.5 gives the midpoint between the trot and gallop values.
        return c <= 1.0F ? Mth.lerp(c, walk, trot) : Mth.lerp(c - 1.0F, trot, gallop);
    }

    /** The shared cycle's length from the three per-gait cycle lengths. */
    public static float cycle(float s) {
        Gait[] g = SteppeBisonGait.GAITS;
        return tri(g[0].cycle(), g[1].cycle(), g[2].cycle(), s);
    }

    /** Weights of walk/trot/gallop at {@code s∈[0,2]} (sum 1). */
    public static void weights(float s, float[] out) {
        float c = Mth.clamp(s, 0.0F, 2.0F);
        // The weights are linear hat functions matching tri; at s = 1.5 the result is {0, 0.5,
        // 0.5}.
        out[0] = c <= 1.0F ? 1.0F - c : 0.0F;
        out[1] = c <= 1.0F ? c : 2.0F - c;
        out[2] = c <= 1.0F ? 0.0F : c - 1.0F;
    }

    /**
     * {@code out[0,1,2]} = {dz, lift, flick}: during stance the foot sweeps linearly from
     * -stride/2 to +stride/2 on the ground; during swing it eases back while arcing up by
     * {@code lift·sin(πu)}, and flick follows {@code sin(πu)}.
     */
    public static void footMotion(Leg leg, float phase, float sw, float[] out) {
        Gait[] g = SteppeBisonGait.GAITS;
        float cycle = tri(g[0].cycle(), g[1].cycle(), g[2].cycle(), sw);
        float duty = tri(g[0].duty(), g[1].duty(), g[2].duty(), sw);
        float lift = tri(g[0].lift(), g[1].lift(), g[2].lift(), sw);
        // Stride is in the same units as cycle. Walk gives 0.64 × 22 = 14.08, so the foot sweeps
        // from -7.04 to +7.04.
        float stride = duty * cycle;
        // Mth.frac wraps phase plus offset into [0,1), so negative or large phases still work.
        float q = Mth.frac(phase + tri(leg.walk(), leg.trot(), leg.gallop(), sw));
        if (q < duty) {
            out[0] = -stride / 2.0F + stride * (q / duty);
            out[1] = 0.0F;
            out[2] = 0.0F;
        } else {
            // u runs over [0,1) across the swing, so lift and flick begin and end near 0 and meet
            // stance without a jump.
            float u = (q - duty) / (1.0F - duty);
            float ease = (1.0F - Mth.cos((float) Math.PI * u)) / 2.0F;
            out[0] = stride / 2.0F - stride * ease;
            out[1] = lift * Mth.sin((float) Math.PI * u);
            out[2] = Mth.sin((float) Math.PI * u);
        }
    }

    /**
     * {@code out} = {hip z, upper angle, lower angle, foot angle}. A non-null {@code manual}
     * replaces the computed dz and lift and disables the flick.
     */
    public static void legPose(Leg leg, float phase, float amount, float sw,
                               float bodyY, float bodyZ, float pitch, float @Nullable [] manual, float[] out) {
        // Scratch arrays are allocated on each call; out must hold at least 4 entries.
        float[] motion = new float[3];
        footMotion(leg, phase, sw, motion);
        float dz = motion[0] * amount;
        float lift = motion[1] * amount;
        float flick = motion[2] * amount;
        if (manual != null) {
            dz = manual[0];
            lift = manual[1];
            flick = 0.0F;
        }
        float c = Mth.cos(pitch), sn = Mth.sin(pitch);
        float hipZ = leg.hipZ() + leg.slide() * dz;
        // 24 is the ground level in model pixels; the foot target sits drop above it and rises by
        // lift during swing.
        float ty = 24.0F - leg.drop() - lift;
        // The slide term moves only the hip, not the foot target; the foot lands at hipZ + standZ
        // + dz.
        float tz = 0.0F + leg.hipZ() + leg.standZ() + dz;
        // Foot target relative to the hip, in the pitched body frame.
        float ry = ty - bodyY, rz = tz - bodyZ;
        float ly = c * ry + sn * rz - leg.hipY();
        float lz = -sn * ry + c * rz - hipZ;
        float[] angles = new float[2];
        GaitSpec.solve(leg.upperLength(), leg.lowerLength(), ly, lz, leg.knee(), angles);
        // The foot angle cancels the summed joint and body pitch to keep the sole level, then adds
        // flick; knee sets the flick's direction.
        float footOut = -(angles[0] + angles[1] + pitch) + flick * leg.flick() * leg.knee();
        out[0] = hipZ;
        out[1] = angles[0];
        out[2] = angles[1];
        out[3] = footOut;
    }

    /** Gait state advanced once per tick and interpolated per frame. */
    public static final class Tracker {

        private float phase;
        private float phaseO;
        /** Smoothed horizontal speed in blocks per tick. */
        private float speed;
        private float amount;
        private float amountO;
        /** Blend in [0,2]: 0 walk, 1 trot, 2 gallop. */
        private float blend;
        private float blendO;

        public void tick(Entity entity, float scale) {
            // Previous values are saved before the update so the per-frame lerp runs between the
            // last two ticks.
            phaseO = phase;
            amountO = amount;
            blendO = blend;
            double dx = entity.getX() - entity.xo;
            double dz = entity.getZ() - entity.zo;
            float dist = (float) Math.sqrt(dx * dx + dz * dz);
            // A jump over 2 blocks in one tick, such as a teleport, or riding as a passenger
            // counts as standing still, so legs don't spin.
            if (dist > 2.0F || entity.isPassenger()) {
                dist = 0.0F;
            }
            speed += (dist - speed) * SPEED_SMOOTH;
            blend = blendFor(speed);
            // Phase advances in whole cycles. With scale 1 at walk the cycle is 22/16 = 1.375
            // blocks, so moving 0.1 blocks adds about 0.073.
            phase += dist / (cycle(blend) * scale / 16.0F);
            amount = Mth.clamp(speed / SteppeBisonGait.FULL_SPEED, 0.0F, 1.0F);
            // Wrapping keeps float precision for long walks; phaseO is shifted by the same 4096 so
            // the interpolation doesn't jump. Only the fractional part of phase is ever used.
            if (phase > 4096.0F) {
                phase -= 4096.0F;
                phaseO -= 4096.0F;
            }
        }

        public float phase(float partialTicks) {
            return Mth.lerp(partialTicks, phaseO, phase);
        }

        public float amount(float partialTicks) {
            return Mth.lerp(partialTicks, amountO, amount);
        }

        public float blend(float partialTicks) {
            return Mth.lerp(partialTicks, blendO, blend);
        }

        public float speed() {
            return speed;
        }
    }
}
