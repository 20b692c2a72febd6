package com.weltatix.primitivecraft.entity.refuge;

import net.minecraft.util.Mth;

/**
 * The Titanoboa's spine: the head's recorded route, trimmed to {@link #LENGTH}, from which
 * {@link #joints} lays {@code JOINTS} points by arc length, so the body follows the path the
 * head took.
 */
public final class TitanoboaSpine {

    private static final int MAX_POINTS = 640; //fixed limit, no cost scaling w/ length
    private static final double MIN_STEP = 0.04; // minimum head movement that records a point
    private static final double TELEPORT = 4.0; // a jump this far rebuilds the route

    /** number of spine joints, head to tail. */
    public static final int JOINTS = 13;
    public static final double SPACING = 1.0625;

    private static final double LENGTH = 14.8125; // route length kept behind the head

    private final double[] xs = new double[MAX_POINTS];
    private final double[] ys = new double[MAX_POINTS];
    private final double[] zs = new double[MAX_POINTS];
    private int size;

    /** Record the head position and push it onto the route. */
    public void record(double x, double y, double z, float yaw) {
        // An empty route counts as infinitely far away, so the first record always lays a fresh
        // straight route.
        double d = size == 0 ? Double.MAX_VALUE : dist(x, y, z, 0);
        if (d > TELEPORT) {
            reset(x, y, z, yaw);
        } else if (d >= MIN_STEP) {
        // Index 0 is always the newest point. Shifting the arrays costs MAX_POINTS per recorded
        // step, and the oldest point drops off when the arrays are full.
        System.arraycopy(xs, 0, xs, 1, MAX_POINTS - 1);
        System.arraycopy(ys, 0, ys, 1, MAX_POINTS - 1);
        System.arraycopy(zs, 0, zs, 1, MAX_POINTS - 1);
        xs[0] = x; ys[0] = y; zs[0] = z;
        size = Math.min(size + 1, MAX_POINTS);
        // Trimming keeps only route that covers LENGTH, so the arrays hold far fewer than
        // MAX_POINTS points.
        trim();
        }
        // moves shorter than MIN_STEP are not recorded
    }

    /** Lay a straight route behind the head, opposite its facing. */
    public void reset(double x, double y, double z, float yaw) {
        float q = yaw * Mth.DEG_TO_RAD;
        // This is the unit vector opposite the facing direction, pointing away from where the head
        // looks.
        double hx = Mth.sin(q), hz = -Mth.cos(q);
        // 14.8125 / 0.25 rounds up to 60, and adding 2 gives 62 points spaced 0.25 apart, which
        // spans 15.25 blocks behind the head.
        int n = Math.min(MAX_POINTS, (int) Math.ceil(LENGTH / 0.25) + 2);
        for (int i = 0; i < n; i++) {
            xs[i] = x + hx * 0.25 * i;
            ys[i] = y;
            zs[i] = z + hz * 0.25 * i;
        }
        size = n;
    }

    /** Keep just enough route to span {@link #LENGTH} from the head back. */
    private void trim() {
        double walked = 0.0;
        for (int i = 1; i < size; i++) {
            walked += Math.sqrt(sq(xs[i] - xs[i - 1]) + sq(ys[i] - ys[i - 1]) + sq(zs[i] - zs[i - 1]));
            if (walked > LENGTH) {
                // The point that crosses LENGTH is kept, so the route always covers at least
                // LENGTH when it is long enough.
                size = i + 1;
                return;
            }
        }
    }

    private double dist(double x, double y, double z, int i) {
        return Math.sqrt(sq(x - xs[i]) + sq(y - ys[i]) + sq(z - zs[i]));
    }

    /**
     * Walk the route back from the nose, writing {@link #JOINTS} points at arc-length intervals
     * of {@link #SPACING} into {@code out} as x, y, z triples. Past the end of the route the
     * last direction is extended.
     */
    public void joints(double nx, double ny, double nz, float yaw, double[] out) {
        out[0] = nx; out[1] = ny; out[2] = nz;
        double px = nx, py = ny, pz = nz;
        double walked = 0.0;
        int k = 1;
        // Before any route segment is read, this is the backward facing direction. It also serves
        // as the fallback when no points remain.
        double dx = Mth.sin(yaw * Mth.DEG_TO_RAD), dz = -Mth.cos(yaw * Mth.DEG_TO_RAD);
        // direction of the last segment, used to extend past the route's end
        double dy = 0.0;
        int i = 0;
        // skip recorded points on the nose or ahead of it
        for (; i < size && (dist(nx, ny, nz, i) < 0.02
                || (xs[i] - nx) * dx + (zs[i] - nz) * dz < 0.0); i++) {}
        for (; i < size && k < JOINTS; i++) {
            double qx = xs[i], qy = ys[i], qz = zs[i];
            double seg = Math.sqrt(sq(qx - px) + sq(qy - py) + sq(qz - pz));
            if (seg < 1e-6) continue; // skip duplicate points
            // One segment can place several joints, each at k × SPACING of arc length from the
            // nose. With 13 joints the chain reaches 12 × 1.0625 = 12.75 blocks.
            for (; k < JOINTS && walked + seg >= k * SPACING; k++) {
                double f = (k * SPACING - walked) / seg;
                out[3 * k] = px + (qx - px) * f;
                out[3 * k + 1] = py + (qy - py) * f;
                out[3 * k + 2] = pz + (qz - pz) * f;
            }
            dx = (qx - px) / seg;
            dy = (qy - py) / seg;
            dz = (qz - pz) / seg;
            walked += seg; px = qx; py = qy; pz = qz;
        }
        // When the route runs short, the remaining joints continue in a straight line. With an
        // empty route they run straight behind the facing direction.
        for (; k < JOINTS; k++) {         // route shorter than the chain: the
            double extra = k * SPACING - walked;  // last direction keeps extending
            out[3 * k] = px + dx * extra;
            out[3 * k + 1] = py + dy * extra;
            out[3 * k + 2] = pz + dz * extra;
        }
    }

    private static double sq(double v) {
        return v * v;
    }
}
