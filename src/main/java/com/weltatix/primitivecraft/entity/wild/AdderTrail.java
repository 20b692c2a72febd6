package com.weltatix.primitivecraft.entity.wild;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Ground path for the adder's locomotion: the head's weaving ground track, recorded as a polyline
 * while the body moves. Every rendered frame is posed by sampling this polyline, blended with a coil
 * pose while the adder rests.
 */
public final class AdderTrail {
    /**
     * The array is fixed at 320 rows, but trim() usually cuts size to the first point past the
     * body length. So the cap only matters on very fine sampling.
     */
    private static final int MAX_POINTS = 320;
    private static final double STEP = 0.05;   // raster resolution of the recorded path
    private static final double UNWIND = 0.75; // wavelength of the weave
    private static final double GROUND = 24.0; // model-pixel height of the ground

    // The ground polyline, newest first, each point stamped with the tick time at which it was laid:
    // [x, y, z, stamp].
    private final double[][] points = new double[MAX_POINTS][4];
    private int size;
    private int ticks;

    private boolean started;
    private double lastX;
    private double lastY;
    private double lastZ;
    private double travelled;
    private double travelledO;

    // The trail is recorded at the visual head position: a point a short distance ahead of the entity
    // origin.
    private double headX;
    private double headZ;
    private double headXO;
    private double headZO;
    // Weave offset carried onto the recorded points: it relaxes back towards zero as the body
    // advances a wavelength.
    private double offX;
    private double offZ;
    // The coil level: 1 coiled, 0 fully stretched.
    private float coil;
    private float coilO;
    // Consecutive stationary ticks; the coil only builds after a short settling pause.
    private int stillTicks;

    public void tick(LivingEntity adder, boolean coiled) {
        ticks++;
        double x = adder.getX();
        double y = adder.getY();
        double z = adder.getZ();
        float yaw = adder.yBodyRot * Mth.DEG_TO_RAD;
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double sideX = forwardZ;
        double sideZ = -forwardX;
        travelledO = travelled;
        coilO = coil;
        headXO = headX;
        headZO = headZ;

        // A move of more than 3 blocks on any single axis in one tick counts as a teleport. The
        // trail is rebuilt straight rather than filled with a long streak of points.
        if (!started || Math.abs(x - lastX) > 3.0 || Math.abs(z - lastZ) > 3.0 || Math.abs(y - lastY) > 3.0) {
            reset(x, y, z, yaw); // first track ever, or a jump too large to walk
            coil = coilO = coiled ? 1.0F : 0.0F;
            return;
        }

        double dx = x - lastX;
        double dy = y - lastY;
        double dz = z - lastZ;
        double moved = Math.sqrt(dx * dx + dz * dz);
        // The stillness threshold (0.01) is higher than the bake threshold below (0.004). A slow
        // creep therefore still counts as movement for the coil timer.
        stillTicks = moved > 0.01 ? 0 : stillTicks + 1;

        // The coil must be baked before any new point is pushed. Otherwise the body would snap
        // from the spiral to the old ground track instead of unwinding along it.
        if (moved > 0.004 && coil > 0.0F) {
            // A burst after a stillness: the coiled points become ground the body drives over.
            bake(yaw);
            coilO = 0.0F;
            coil = 0.0F;
            // Re-origin the head smoother at the baked head so it eases in from the coil.
            headXO = lastX + forwardX * 0.3F + offX;
            headZO = lastZ + forwardZ * 0.3F + offZ;
        }
        headX = x + forwardX * 0.3F + offX;
        headZ = z + forwardZ * 0.3F + offZ;
        double avgX = headX - headXO;
        double avgZ = headZ - headZO;
        double advance = Math.sqrt(avgX * avgX + avgZ * avgZ);
        if (moved > 1.0E-4 || advance > 1.0E-4) {
            // There is one point per STEP of whichever is longer, body or head travel, and at
            // least one. For example, moved 0.12 gives ceil(2.4) = 3 points.
            int steps = Math.max(1, (int) Math.ceil(Math.max(moved, advance) / STEP));
            for (int i = 1; i <= steps; i++) {
                double t = (double) i / steps;
                double sample = travelled + moved * t;
                // The sideways weave has an amplitude of 0.1125 blocks and repeats every UNWIND
                // (0.75) blocks of body travel. The 0.3 phase offset matches the one used in
                // bake() and modelProfile().
                double wave = 0.1125F * Math.sin(2.0 * Math.PI * (sample + 0.3F) / UNWIND);
                // The stamp is fractional, ticks - 1 + t, so frames() can hide points laid later
                // than the interpolated render time.
                push(headXO + avgX * t + sideX * wave, lastY + dy * t,
                        headZO + avgZ * t + sideZ * wave, ticks - 1 + t);
            }
            travelled += moved;
            // Relax the weave offset over one wavelength of travel.
            double relax = Math.max(0.0, 1.0 - moved / UNWIND);
            offX *= relax;
            offZ *= relax;
            trim();
        }
        // The coil only builds after 4 consecutive still ticks, and only while the caller asks for
        // it.
        float target = coiled && stillTicks >= 4 ? 1.0F : 0.0F;
        // The coil is rate-limited asymmetrically: it rises at most 0.06 per tick (about 17 ticks
        // to fully coiled) and falls 0.15 per tick (about 7 ticks).
        coil += Mth.clamp(target - coil, -0.15F, 0.06F);
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    private void push(double x, double y, double z, double stamp) {
        // The oldest row falls off the end. Row 0 then gets a fresh array because, after the
        // shift, it shares its array with row 1.
        System.arraycopy(points, 0, points, 1, MAX_POINTS - 1);
        points[0] = new double[] { x, y, z, stamp };
        size = Math.min(size + 1, MAX_POINTS);
    }

    private void reset(double x, double y, double z, float yaw) {
        started = true;
        lastX = x;
        lastY = y;
        lastZ = z;
        offX = 0;
        offZ = 0;
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        headX = x + forwardX * 0.3F;
        headZ = z + forwardZ * 0.3F;
        headXO = headX;
        headZO = headZ;
        // A short straight tail behind the head, long enough for the whole body.
        int points = (int) Math.ceil(length() / 0.25) + 2;
        for (int i = 0; i < points && i < MAX_POINTS; i++) {
            // Stamped ticks - 2, which is always earlier than the render limit ticks - 1 +
            // partialTicks, so the seeded tail is never filtered out.
            this.points[i] = new double[] { headX - forwardX * 0.25 * i, y, headZ - forwardZ * 0.25 * i, ticks - 2 };
        }
        size = Math.min(points, MAX_POINTS);
    }

    private double length() {
        return 2.1875;
    }

    private void trim() {
        double total = 0;
        for (int i = 1; i < size; i++) {
            total += dist(points[i - 1], points[i]);
            // Keeps the first point that crosses the body length, so the polyline always reaches
            // past the tail. A trail shorter than the body is left as is.
            if (total > length()) {
                size = i + 1;
                return;
            }
        }
    }

    /** Bakes the current coil pose into ground points so the body uncoils along it. */
    private void bake(float yaw) {
        // Holds 7 head seed points plus every ground point, plus one spare row for the fallback
        // point frames() may append.
        double[][] profile = new double[size + 6 + 2][]; // model-plane centerline, pixels
        int n = modelProfile(lastX, lastY, lastZ, yaw, headX, headZ, travelled, Double.MAX_VALUE, profile);
        if (n < 2) {
            return;
        }

        double[][] shape = new double[57][3];
        posePath(profile, n, 1.0, coil, 0, 0, shape);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double sideX = forwardZ;
        double sideZ = -forwardX;
        // Ring i sits at arc length i * 0.5 - 1, so ring 2 is the head (s = 0). The two rings in
        // front of the head are not baked.
        int head = Math.round(2.0F);
        int k = 0;
        for (int i = head; i < 57 && k < MAX_POINTS; i++) {
            // Converts model pixels to blocks (16 per block). Model +z points backwards, hence the
            // negated forward component.
            double lateral = shape[i][0] / 16.0;
            double forward = -shape[i][2] / 16.0;
            points[k++] = new double[] {
                    lastX + sideX * lateral + forwardX * forward,
                    lastY,
                    lastZ + sideZ * lateral + forwardZ * forward, ticks - 2
            };
        }
        size = k;
        // The head offset the baked points are measured against, so the next recorded points join
        // without a seam.
        double offWave = 0.1125F * Math.sin(2.0 * Math.PI * (travelled + 0.3F) / UNWIND);
        offX = points[0][0] - sideX * offWave - (lastX + forwardX * 0.3F);
        offZ = points[0][2] - sideZ * offWave - (lastZ + forwardZ * 0.3F);
    }

    /**
     * The spine centerline in model-pixel space (+x side, +y down from the feet, +z back): seven seed
     * points along the weaving head track, followed by the recorded ground points laid no later than
     * [limit]. Returns the point count.
     */
    private int modelProfile(double originX, double originY, double originZ, float yaw,
                             double headX, double headZ, double travelledAt, double limit,
                             double[][] out) {
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double sideX = forwardZ;
        double sideZ = -forwardX;
        int n = 0;
        // One model pixel (1/16 block). The seeds step from one pixel ahead of the head back to
        // the head itself.
        double reach = 0.0625;
        double px = 0, pz = 0;
        // Seven seeds (j = 0..6) replace the newest ground points near the head. This keeps the
        // head smooth between ticks.
        for (int j = 0; j <= 6; j++) {
            double dGone = reach * (1.0 - j / 6.0);
            double wave = 0.1125F * Math.sin(2.0 * Math.PI * (travelledAt + 0.3F + dGone) / UNWIND);
            px = headX + forwardX * dGone + sideX * wave;
            pz = headZ + forwardZ * dGone + sideZ * wave;
            out[n++] = toModel(px - originX, 0, pz - originZ, forwardX, forwardZ, sideX, sideZ);
        }
        for (int i = 0; i < size && n < out.length; i++) {
            double[] p = points[i];
            if (p[3] > limit + 1.0E-6) { // laid after the requested time
                continue;
            }
            double ddx = p[0] - px;
            double ddz = p[2] - pz;
            // A near-duplicate point would give a zero-length segment. That would turn into a zero
            // direction in arcSample().
            if (ddx * ddx + ddz * ddz < 1.0E-6) {
                continue; // zero-length hop
            }
            px = p[0];
            pz = p[2];
            out[n++] = toModel(p[0] - originX, p[1] - originY, p[2] - originZ, forwardX, forwardZ, sideX, sideZ);
        }
        return n;
    }

    private static double[] toModel(double dx, double dy, double dz, double forwardX, double forwardZ,
                                    double sideX, double sideZ) {
        // Converts to model pixels: 16 per block, sideways onto +x, height measured down from
        // GROUND, and forward negated onto +z.
        return new double[] { 16.0 * (dx * sideX + dz * sideZ), GROUND - 16.0 * dy, -16.0 * (dx * forwardX + dz * forwardZ) };
    }

    /**
     * Writes the pose of the 16 body segments for a rendered frame, six floats each: position, then
     * rotation. [rear] raises the front of the body and [strike] throws it forward.
     */
    public void frames(double x, double y, double z, float yaw, float partialTicks,
            float rear, float strike, float[] out) {
        if (!started) {
            reset(x, y, z, yaw * Mth.DEG_TO_RAD); // first frame before any tick
        }
        double travelledAt = Mth.lerp(partialTicks, travelledO, travelled);
        double aheadX = Mth.lerp(partialTicks, headXO, headX);
        double aheadZ = Mth.lerp(partialTicks, headZO, headZ);
        double[][] profile = new double[size + 6 + 2][];
        int n = modelProfile(x, y, z, yaw * Mth.DEG_TO_RAD, aheadX, aheadZ, travelledAt, ticks - 1 + partialTicks, profile);
        if (n < 2) {
            // With fewer than two points there is no direction to sample. A single point 40 pixels
            // straight behind supplies one.
            profile[n++] = new double[] { 0, GROUND, 40.0 };
        }
        double[][] shape = new double[57][3];
        posePath(profile, n, 1.0, Mth.lerp(partialTicks, coilO, coil), rear, strike, shape);
        // Draws 16 segments 1.5 pixels apart, starting 1 pixel behind the head (arc 1.0 to 23.5).
        // The 57 rings span arc -1 to 27, so the whole chain lies on the sampled shape.
        chain(shape, 57, 1.5F, 16, 1.0F, 1.0, out);
    }

    private static double smoothstep(double edge0, double edge1, double x) {
        double t = Mth.clamp((x - edge0) / (edge1 - edge0), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /** The coil's curve in arc-length space, model pixels. */
    private static void coilPoint(double t, double[] out) {
        // Archimedean spiral r = gap - a·θ, parametrised by approximate arc length.
        float gap = 4.4F;
        float a = 0.33F;
        // Inverts the arc length of the spiral, t ≈ gap·θ - a·θ²/2. Past t = gap²/2a (about 29.3)
        // the root would be imaginary, so the clamp holds θ at the centre. The rings only reach s
        // = 27.
        double disc = gap * gap - 2 * a * t;
        double theta = (gap - Math.sqrt(Math.max(1e-6, disc))) / a;
        double r = gap - a * theta;
        out[0] = r * Math.cos(theta);
        out[1] = GROUND;
        out[2] = r * Math.sin(theta);
    }

    /**
     * Poses the 57 spine rings (model pixels): samples the ground path by arc length, blends toward
     * the coil spiral by [coil], and raises and pushes the front for rearing and striking.
     */
    public static void posePath(double[][] base, int n, double baseHead, float coil, float rear, float strike,
            double[][] out) {
        double[] cum = new double[n];
        for (int i = 1; i < n; i++) {
            cum[i] = cum[i - 1] + dist(base[i], base[i - 1]);
        }
        double[] onPath = new double[3];
        double[] onCoil = new double[3];
        for (int i = 0; i < 57; i++) {
            // Ring arc positions run from -1 to 27 pixels in steps of 0.5.
            double s = i * 0.5F - 1.0F;
            arcSample(base, cum, n, s + baseHead, onPath);
            coilPoint(s, onCoil);
            double[] p = out[i];
            for (int a = 0; a < 3; a++) {
                p[a] = onPath[a] + (onCoil[a] - onPath[a]) * coil;
            }
            // rearing and striking only move the front of the body
            double front = 1.0 - smoothstep(0.0, 7.5, s);
            p[1] -= 5.0F * rear * (1.0 - 0.6 * strike) * front;
            p[2] += (2.5F * rear - 7.0F * strike) * front;
            p[0] -= 2.0F * rear * coil * front;
        }
    }

    /** Samples the polyline at arc length [s], extending it straight past either end. */
    private static void arcSample(double[][] path, double[] cum, int n, double s, double[] out) {
        // Needs n >= 2. Negative arc length extends straight out beyond the first point.
        if (s <= 0.0) {
            double[] dir = normalize(path[0][0] - path[1][0], path[0][1] - path[1][1], path[0][2] - path[1][2]);
            for (int a = 0; a < 3; a++) {
                out[a] = path[0][a] - dir[a] * s;
            }
            return;
        }
        for (int i = 1; i < n; i++) {
            if (cum[i] >= s) {
                // The lower bound on the denominator guards against division by zero when two
                // consecutive points coincide.
                double t = (s - cum[i - 1]) / Math.max(1e-9, cum[i] - cum[i - 1]);
                for (int a = 0; a < 3; a++) {
                    out[a] = path[i - 1][a] + (path[i][a] - path[i - 1][a]) * t;
                }
                return;
            }
        }
        double[] dir = normalize(path[n - 1][0] - path[n - 2][0], path[n - 1][1] - path[n - 2][1],
                path[n - 1][2] - path[n - 2][2]);
        for (int a = 0; a < 3; a++) {
            out[a] = path[n - 1][a] + dir[a] * (s - cum[n - 1]);
        }
    }

    /**
     * Places [count] segments [segLen] apart along the path, starting at arc length [s0], raised by
     * [height] along their up axis; writes position and rotation, six floats per segment.
     */
    public static void chain(double[][] path, int n, float segLen, int count, float height, double s0, float[] out) {
        double[] cum = new double[n];
        for (int i = 1; i < n; i++) {
            cum[i] = cum[i - 1] + dist(path[i], path[i - 1]);
        }
        double[] p = new double[3];
        double[] ahead = new double[3];
        double[] behind = new double[3];
        for (int k = 0; k < count; k++) {
            double s = s0 + k * segLen;
            arcSample(path, cum, n, s, p);
            arcSample(path, cum, n, s - segLen * 0.5, ahead);
            arcSample(path, cum, n, s + segLen * 0.5, behind);
            double[] forward = normalize(ahead[0] - behind[0], ahead[1] - behind[1], ahead[2] - behind[2]);
            // model up (-y) with its component along the segment removed
            double along = -forward[1];
            // If the segment points straight up or down, nothing is left to normalize. The up
            // vector becomes zero and the segment gets no lift.
            double[] up = normalize(-forward[0] * along, -1.0 - forward[1] * along, -forward[2] * along);
            double zx = -forward[0];
            double zy = -forward[1];
            double zz = -forward[2];
            double yx = -up[0];
            double yy = -up[1];
            double yz = -up[2];
            double xx = yy * zz - yz * zy;
            double xy = yz * zx - yx * zz;
            double xz = yx * zy - yy * zx;
            int o = 6 * k;
            out[o] = (float) (p[0] + up[0] * height);
            out[o + 1] = (float) (p[1] + up[1] * height);
            out[o + 2] = (float) (p[2] + up[2] * height);
            // The three angles are read off the segment's rotation basis: right-hand column x, up
            // y, along z.
            out[o + 3] = (float) Math.atan2(yz, zz);
            out[o + 4] = (float) Math.asin(Math.max(-1.0, Math.min(1.0, -xz)));
            out[o + 5] = (float) Math.atan2(xy, xx);
        }
    }

    private static double dist(double[] a, double[] b) {
        return Math.sqrt(sq(a[0] - b[0]) + sq(a[1] - b[1]) + sq(a[2] - b[2]));
    }

    private static double sq(double v) {
        return v * v;
    }

    private static double[] normalize(double x, double y, double z) {
        double n = Math.sqrt(x * x + y * y + z * z);
        // A zero-length input yields the zero vector rather than NaN.
        return n > 1e-9 ? new double[] { x / n, y / n, z / n } : new double[] { 0.0, 0.0, 0.0 };
    }
}
