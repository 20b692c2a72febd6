package com.weltatix.primitivecraft.entity.ocean;

import net.minecraft.util.Mth;

/**
 * The spine the animator rides: a breadcrumb trail of where the basilosaurus has actually been, sampled
 * into evenly spaced joints. Recording reality instead of guessing keeps the chain glued to the body
 * through every maneuver — the tail follows where the mob went, turns included, because it retraces
 * those exact turns a few ticks later. The trail is self-pruning (points past the body length are
 * dropped); a jump larger than {@link #TELEPORT} starts over with {@link #reset}.
 *
 * <p>A compact {@code double[]} SoA rather than a {@code Vec3[]}.
 */
public final class BasilosaurusSpine {
    /**
     * LENGTH 16.75 at reset's 0.25 step gives ceil(67) + 2 = 69 points; the spare room is for
     * finer steps while moving.
     */
    private static final int MAX_POINTS = 640;   // ≥ ceil(LENGTH * 4) + 2
    private static final double MIN_STEP = 0.04;  // ignore tiny motion (stationary mobs)
    private static final double TELEPORT = 4.0;   // bigger jump = moved without ticking

    /** Number of joints written by {@link #joints}, spaced {@link #SPACING} apart. */
    public static final int JOINTS = 14;
    public static final double SPACING = 1.125;

    private static final double LENGTH = 16.75;

    private final double[] xs = new double[MAX_POINTS];
    private final double[] ys = new double[MAX_POINTS];
    private final double[] zs = new double[MAX_POINTS];
    private int size;

    /** Records the current tip; a no-op below {@link #MIN_STEP}. Index 0 is the newest point. */
    public void record(double x, double y, double z, float yawDeg) {
        // An empty trail counts as an infinite jump, so the first record always resets.
        double moved = size == 0 ? Double.MAX_VALUE : dist(x, y, z, 0);
        if (moved > TELEPORT) {
            reset(x, y, z, yawDeg);
            return;
        }
        if (moved < MIN_STEP) return;

        // Shifting everything by one keeps index 0 as the newest point; the oldest point falls off
        // the end of the array.
        System.arraycopy(xs, 0, xs, 1, MAX_POINTS - 1);
        System.arraycopy(ys, 0, ys, 1, MAX_POINTS - 1);
        System.arraycopy(zs, 0, zs, 1, MAX_POINTS - 1);
        xs[0] = x;
        ys[0] = y;
        zs[0] = z;
        size = Math.min(size + 1, MAX_POINTS);
        trim();
    }

    /** Lays the whole body out astern along {@code yawDeg} at one tip — the still spawn pose. */
    public void reset(double x, double y, double z, float yawDeg) {
        double bx = Mth.sin(yawDeg * Mth.DEG_TO_RAD);
        double bz = -Mth.cos(yawDeg * Mth.DEG_TO_RAD);
        // Points sit 0.25 apart out to LENGTH, plus two spare ones, so the body covers its full
        // arc right after a reset.
        int n = Math.min(MAX_POINTS, (int) Math.ceil(LENGTH * 4) + 2);
        for (int i = 0; i < n; i++) {
            xs[i] = x + bx * 0.25 * i;
            ys[i] = y;
            zs[i] = z + bz * 0.25 * i;
        }
        size = n;
    }

    private void trim() {
        double total = 0;
        for (int i = 1; i < size; i++) {
            total += Math.sqrt(sq(xs[i] - xs[i - 1]) + sq(ys[i] - ys[i - 1]) + sq(zs[i] - zs[i - 1]));
            if (total > LENGTH) {
                // The first point beyond LENGTH is kept, so the trail always covers the full body
                // length.
                size = i + 1;
                return;
            }
        }
    }

    private double dist(double x, double y, double z, int i) {
        return Math.sqrt(sq(x - xs[i]) + sq(y - ys[i]) + sq(z - zs[i]));
    }

    /**
     * Writes {@link #JOINTS} world joints into {@code out} (length 3×JOINTS), flat xyz starting at the
     * neck. Each joint is reached by walking the trail points, so consecutive joints sit
     * {@link #SPACING} apart along the real arc.
     */
    public void joints(double nx, double ny, double nz, float yawDeg, double[] out) {
        out[0] = nx;
        out[1] = ny;
        out[2] = nz;

        double px = nx, py = ny, pz = nz, walked = 0;
        int k = 1;

        // Skip trail points at the tip or ahead of it along the heading, so a point recorded before a
        // turn doesn't kink the neck joint. With no usable trail the heading is the direction.
        double dx = Mth.sin(yawDeg * Mth.DEG_TO_RAD), dz = -Mth.cos(yawDeg * Mth.DEG_TO_RAD), dy = 0;
        int i = 0;
        // Leading points that sit on the neck, or lie ahead of it along the heading, are skipped.
        while (i < size && dist(nx, ny, nz, i) < 0.02
                || i < size && (xs[i] - nx) * dx + (zs[i] - nz) * dz < 0) i++;
        for (; i < size && k < JOINTS; i++) {
            double qx = xs[i], qy = ys[i], qz = zs[i];
            double len = Math.sqrt(sq(qx - px) + sq(qy - py) + sq(qz - pz));
            if (len < 1e-6) continue;
            // One long segment can hold several joints; f is the share of the segment that reaches
            // the next SPACING mark.
            while (k < JOINTS && walked + len >= k * SPACING) {
                double f = (k * SPACING - walked) / len;
                out[3 * k] = px + (qx - px) * f;
                out[3 * k + 1] = py + (qy - py) * f;
                out[3 * k + 2] = pz + (qz - pz) * f;
                k++;
            }
            // The last direction is kept so the straight extension below carries on along the
            // trail's final heading.
            dx = (qx - px) / len;
            dy = (qy - py) / len;
            dz = (qz - pz) / len;
            walked += len;
            px = qx;
            py = qy;
            pz = qz;
        }
        // Trail ran out: continue straight along the last direction rather than bunching the
        // remaining joints onto the last point.
        for (; k < JOINTS; k++) {
            double extra = k * SPACING - walked;
            out[3 * k] = px + dx * extra;
            out[3 * k + 1] = py + dy * extra;
            out[3 * k + 2] = pz + dz * extra;
        }
    }

    private static double sq(double v) {
        return v * v;
    }
}
