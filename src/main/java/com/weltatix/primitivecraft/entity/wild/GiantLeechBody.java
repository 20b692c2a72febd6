package com.weltatix.primitivecraft.entity.wild;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Pose math for the giant leech model: an inchworm gait on land, where the two ends alternately lift
 * and the body arches between them, blended with a travelling wave while swimming. The spine has
 * eight joints, 1.3 model pixels apart.
 */
public final class GiantLeechBody {
    /** Output stride for {@code frames(...)}: joint y, joint z, joint pitch. */
    public static final int STRIDE_OUT = 3;

    /** Spine length in model pixels. */
    private static final double LC = 9.1;

    private GiantLeechBody() {}

    private static double frac(double x) {
        return x - Math.floor(x);
    }

    private static double smoothstep(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /**
     * Foot offset along the body over one step cycle: it drifts from -1.02 to +1.02 while the foot is
     * planted (the first 60%), then swings back during the lift.
     */
    static double offset(double p) {
        if (p < 0.60) {
            // At p = 0.6 both branches give 1.02. At p = 1 the swing gives 1.02 - 3.4 + 1.36 =
            // -1.02, closing the cycle continuously.
            return 2.04 * (p / 0.60 - 0.5);
        }
        double q = (p - 0.60) / 0.40;
        double e = 0.5 - 0.5 * Math.cos(Math.PI * q);
        return 1.02 - 3.4 * e + 1.36 * q;
    }

    /** Foot lift over one step cycle: zero while planted, a sine arc of [height] during the swing. */
    static double lift(double p, double height) {
        // The lift is 0 at both ends of the swing (p = 0.6 and p = 1), so the foot touches down
        // without a jump.
        return p < 0.60 ? 0 : height * Math.sin(Math.PI * (p - 0.60) / 0.40);
    }

    private static double bump(int i) {
        // The bump is zero at i = 0 and i = 32, so the arch always starts and ends exactly on the
        // two feet.
        double b = Math.sin(Math.PI * i / 32.0);
        return b * b;
    }

    /** Samples 33 points along the chord, pushed out along its normal by a sin² bump of height {@code h}. */
    private static void poly(double fy, double fz, double dy, double dz, double ny, double nz, double h, double[] ys, double[] zs) {
        for (int i = 0; i <= 32; i++) {
            ys[i] = fy + dy * i / 32.0 + ny * h * bump(i);
            zs[i] = fz + dz * i / 32.0 + nz * h * bump(i);
        }
    }

    private static double polyLength(double[] ys, double[] zs) {
        double n = 0;
        for (int i = 0; i < 32; i++) {
            n += Math.sqrt((ys[i + 1] - ys[i]) * (ys[i + 1] - ys[i]) + (zs[i + 1] - zs[i]) * (zs[i + 1] - zs[i]));
        }
        return n;
    }

    /**
     * Lays the eight joints between the front and rear feet. When the feet are a spine length or more
     * apart the joints lie on a straight line from the anchored end; otherwise the bump height is found
     * by bisection so the arch is as long as the spine.
     */
    private static void arch(double fy, double fz, double ry, double rz, boolean anchorRear, double[] outY, double[] outZ) {
        double dy = ry - fy;
        double dz = rz - fz;
        double c = Math.sqrt(dy * dy + dz * dz);
        double uy = c > 1.0E-9 ? dy / c : 0.0;
        // When the feet coincide, the chord direction defaults to +z so the normal stays defined.
        double uz = c > 1.0E-9 ? dz / c : 1.0;
        double ny = -uz;
        double nz = uy;
        // With no slack to arch, the joints keep their 1.3 spacing from the anchored foot. The
        // other end overshoots or falls short of its foot.
        if (c >= LC) {
            for (int k = 0; k < 8; k++) {
                if (anchorRear) {
                    outY[k] = ry - uy * (7 - k) * 1.3;
                    outZ[k] = rz - uz * (7 - k) * 1.3;
                } else {
                    outY[k] = fy + uy * k * 1.3;
                    outZ[k] = fz + uz * k * 1.3;
                }
            }
            return;
        }
        double[] ys = new double[33];
        double[] zs = new double[33];
        double lo = 0;
        double hi = LC;
        // The arc length grows with bump height. Forty halvings of [0, LC] narrow the height to
        // well below any visible error.
        for (int it = 0; it < 40; it++) {
            double mid = 0.5 * (lo + hi);
            poly(fy, fz, dy, dz, ny, nz, mid, ys, zs);
            if (polyLength(ys, zs) < LC) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        poly(fy, fz, dy, dz, ny, nz, 0.5 * (lo + hi), ys, zs);
        double[] cum = new double[33];
        for (int i = 0; i < 32; i++) {
            cum[i + 1] = cum[i] + Math.sqrt((ys[i + 1] - ys[i]) * (ys[i + 1] - ys[i]) + (zs[i + 1] - zs[i]) * (zs[i + 1] - zs[i]));
        }
        // Rescales the spacing so joint 7 lands at cum[32], exactly on the rear foot (7 × 1.3 =
        // LC), despite any small bisection error.
        double scale = cum[32] / LC;
        for (int k = 0; k < 8; k++) {
            double s = k * 1.3 * scale;
            int i;
            for (i = 1; i < 32 && cum[i] < s; i++) {
            }
            double t = (s - cum[i - 1]) / Math.max(1.0E-9, cum[i] - cum[i - 1]);
            t = Math.max(0, Math.min(1, t));
            outY[k] = ys[i - 1] + (ys[i] - ys[i - 1]) * t;
            outZ[k] = zs[i - 1] + (zs[i] - zs[i - 1]) * t;
        }
    }

    /** Pitch of the {@code y,z} polyline at joint {@code k}. */
    private static double slope(double[] ys, double[] zs, int k) {
        int a = Math.max(0, k - 1);
        int b = Math.min(7, k + 1);
        return Math.atan2(-(ys[b] - ys[a]), zs[b] - zs[a]);
    }

    /**
     * Poses the eight spine joints, writing y, z and pitch per joint.
     *
     * @param phase     walk phase, in step cycles
     * @param amount    how much of the walking gait shows (0 at rest, 1 walking)
     * @param swim      blend between the ground pose and the swimming wave
     * @param swimPhase phase of the swimming wave
     * @param rear      how far the front of the body rears up
     * @param idle      breathing loop phase
     */
    public static void frames(double phase, double amount, double swim, double swimPhase, double rear, double idle, float[] out) {
        double pf = frac(phase);
        // The rear foot runs half a cycle behind, so the two ends alternate.
        double pr = frac(phase + 0.5);

        double lf = lift(pf, 1.6) * amount; // front foot lift, model px
        double lr = lift(pr, 0.7) * amount; // rear foot lift, model px

        // The feet sit 9.1 pixels apart at rest and 7.4 at full gait, leaving slack for the arch.
        double span = LC - amount * 1.7000000000000004; // the feet draw closer while walking
        double fy = 24.0 - lf;
        double fz = -span / 2 + amount * offset(pf);
        double ry = 24.0 - lr;
        double rz = span / 2 + amount * offset(pr);

        double[] gy = new double[8];
        double[] gz = new double[8];
        // The end that lifts higher is left free, and the joints hang from the other end if the
        // feet are far apart.
        arch(fy, fz, ry, rz, lf > lr, gy, gz);

        double heave = (1 - amount) * 0.5 * (0.5 - 0.5 * Math.cos(2 * Math.PI * idle)); // breathing, only at rest
        double[] sy = new double[8];
        double[] sz = new double[8];
        for (int k = 0; k < 8; k++) {
            gy[k] -= heave * Math.sin(Math.PI * k / 7.0);

            double s = k * 1.3;
            // The swim pose is a straight line at y 22.4, centred on z 0 (-4.55 to 4.55). The wave
            // amplitude grows from 0.3 at the head to 0.8 at the tail.
            sy[k] = 22.4 + (0.3 + 0.5 * k / 7.0) * Math.sin(2 * Math.PI * (s / 10.0 - swimPhase));
            sz[k] = -4.55 + s;
        }

        // End joints follow the foot chord, flattening as each foot grips the ground; interior joints
        // follow the arch.
        double chord = Math.atan2(-(ry - fy), rz - fz);
        // A foot lifted 0.6 pixels or more no longer grips. Its end joint then takes the full
        // chord angle.
        double gripF = 1 - smoothstep(lf / 0.6);
        double gripR = 1 - smoothstep(lr / 0.6);

        double[] py = new double[8];
        double[] pz = new double[8];
        double[] rot = new double[8];
        for (int k = 0; k < 8; k++) {
            py[k] = gy[k] + (sy[k] - gy[k]) * swim;
            pz[k] = gz[k] + (sz[k] - gz[k]) * swim;
            double g;
            if (k == 0) {
                g = chord * (1 - gripF);
            } else if (k == 7) {
                g = chord * (1 - gripR);
            } else {
                g = slope(gy, gz, k);
            }
            rot[k] = g + (slope(sy, sz, k) - g) * swim;
        }

        if (rear > 0.0) {
            // Rearing: the front joints turn about the joint behind them, the bend adding up toward the head.
            double[] oy = py.clone();
            double[] oz = pz.clone();
            double bend = 0.0;
            // Works from joint 2 toward the head, turning each joint's original offset about its
            // new neighbour. Joint 3 stays fixed, so the bends accumulate.
            for (int k = 2; k >= 0; k--) {
                bend += rear * GiantLeechShape.REAR_BENDS[k];
                double vy = oy[k] - oy[k + 1];
                double vz = oz[k] - oz[k + 1];
                double c = Math.cos(bend);
                double s = Math.sin(bend);
                py[k] = py[k + 1] + vy * c + vz * s;
                pz[k] = pz[k + 1] - vy * s + vz * c;
                rot[k] -= bend;
            }
        }

        for (int k = 0; k < 8; k++) {
            out[STRIDE_OUT * k] = (float) py[k];
            out[STRIDE_OUT * k + 1] = (float) pz[k];
            out[STRIDE_OUT * k + 2] = (float) rot[k];
        }
    }

    /** Per-entity pose state, advanced once per tick and interpolated per frame. */
    public static final class Tracker {
        private static final float SPEED_SMOOTH = 0.3F;
        private float phase;
        private float phaseO;
        private float speed;
        private float amount;
        private float amountO;
        private float swim;
        private float swimO;
        private float swimPhase;
        private float swimPhaseO;

        public void tick(LivingEntity leech, boolean settled) {
            phaseO = phase;
            amountO = amount;
            swimO = swim;
            swimPhaseO = swimPhase;

            double dx = leech.getX() - leech.xo;
            double dy = leech.getY() - leech.yo;
            double dz = leech.getZ() - leech.zo;
            float flat = (float) Math.sqrt(dx * dx + dz * dz); // horizontal travel drives the gait
            float full = (float) Math.sqrt(dx * dx + dy * dy + dz * dz); // the swim wave also follows vertical travel
            // an attached leech or a teleport-sized jump does not advance the gait
            if (settled || full > 2.0F) {
                flat = 0;
                full = 0;
            }
            boolean swimming = !settled && leech.isInWater() && !leech.onGround(); // on the bottom it stays grounded
            // Limits the blend to 0.12 per tick, so a switch between ground and swim takes about 9
            // ticks.
            swim += Mth.clamp((swimming ? 1.0F : 0.0F) - swim, -0.12F, 0.12F);
            speed += (flat - speed) * SPEED_SMOOTH;

            // The gait is fully shown at a smoothed speed of 0.01 blocks per tick or more.
            amount = settled ? 0 : Mth.clamp(speed / 0.01F, 0.0F, 1.0F);

            // One step cycle per 0.2125 blocks of horizontal travel.
            phase += flat / 0.2125F;
            // In water the wave drifts 0.025 per tick even when still. Movement adds twice its
            // full distance.
            swimPhase += full * 2 + (leech.isInWater() && !settled ? 0.025F : 0);
            if (phase > 4096) { // keep the float precise across a long life
                // The old value shifts too, so interpolation never spans the wrap. Whole-number
                // shifts leave frac(phase) unchanged.
                phase -= 4096;
                phaseO -= 4096;
            }
            if (swimPhase > 4096) {
                swimPhase -= 4096;
                swimPhaseO -= 4096;
            }
        }

        public float phase(float pt) {
            return Mth.lerp(pt, phaseO, phase);
        }

        public float amount(float pt) {
            return Mth.lerp(pt, amountO, amount);
        }

        public float swim(float pt) {
            return Mth.lerp(pt, swimO, swim);
        }

        public float swimPhase(float pt) {
            return Mth.lerp(pt, swimPhaseO, swimPhase);
        }
    }
}
