/*
 * Keeps a short trail of recent head positions, newest first, and derives evenly spaced spine
 * joints from it. On the first call, or after a jump larger than TELEPORT, record reseeds the
 * trail with reset. Otherwise it prepends the position when the head moved at least MIN_STEP, then
 * trims the trail to just past LENGTH. joints walks the trail from a given head position and
 * writes JOINTS points spaced SPACING apart.
 */
package com.weltatix.primitivecraft.entity.coal.oddities;

import net.minecraft.util.Mth;

public final class OphiderpetonSpine {
    private static final int MAX_POINTS = 160;
    private static final double MIN_STEP = 0.01;
    private static final double TELEPORT = 2.0;

    public static final int JOINTS = 9;
    public static final double SPACING = 0.109375;
    private static final double LENGTH = 1.234375;

    private final double[] xs = new double[MAX_POINTS];
    private final double[] ys = new double[MAX_POINTS];
    private final double[] zs = new double[MAX_POINTS];
    private int size;

    public void record(double x, double y, double z, float yawDeg) {
        // Movement is measured against index 0, the newest point. An empty trail counts as
        // infinitely far, so it is always reseeded.
        double moved = size == 0 ? Double.MAX_VALUE : dist(x, y, z, 0);
        if (moved > TELEPORT) {
            reset(x, y, z, yawDeg);
        } else if (moved >= MIN_STEP) {
            System.arraycopy(xs, 0, xs, 1, MAX_POINTS - 1);
            System.arraycopy(ys, 0, ys, 1, MAX_POINTS - 1);
            System.arraycopy(zs, 0, zs, 1, MAX_POINTS - 1);
            xs[0] = x;
            ys[0] = y;
            zs[0] = z;
            // Prepending drops the oldest point once all MAX_POINTS are used. trim usually
            // shortens the trail well before that.
            size = Math.min(size + 1, MAX_POINTS);
            trim();
        }
    }

    public void reset(double x, double y, double z, float yawDeg) {
        float yaw = yawDeg * Mth.DEG_TO_RAD;
        double bx = Mth.sin(yaw);
        double bz = -Mth.cos(yaw);
        // Lay a straight trail behind the head, spaced 0.05 apart, long enough to cover the spine
        int n = Math.min(MAX_POINTS, (int) Math.ceil(LENGTH / 0.05) + 2);
        // With LENGTH 1.234375, n is ceil(24.6875) + 2 = 27 points, reaching 1.3 behind the head
        // along the facing direction.
        for (int i = 0; i < n; i++) {
            xs[i] = x + bx * 0.05 * i;
            ys[i] = y;
            zs[i] = z + bz * 0.05 * i;
        }
        size = n;
    }

    private void trim() {
        double total = 0.0;
        for (int i = 1; i < size; i++) {
            total += Math.sqrt(sq(xs[i] - xs[i - 1]) + sq(ys[i] - ys[i - 1]) + sq(zs[i] - zs[i - 1]));
            if (total > LENGTH) {
                // The point whose segment crosses LENGTH is kept, so the trail spans at least
                // LENGTH whenever it is long enough.
                size = i + 1;
                return;
            }
        }
    }

    private double dist(double x, double y, double z, int i) {
        return Math.sqrt(sq(x - xs[i]) + sq(y - ys[i]) + sq(z - zs[i]));
    }

    /**
     * out needs at least JOINTS * 3 = 27 doubles, holding x, y, z per joint, with the head first.
     */
    public void joints(double nx, double ny, double nz, float yawDeg, double[] out) {
        out[0] = nx;
        out[1] = ny;
        out[2] = nz;
        double px = nx;
        double py = ny;
        double pz = nz;
        double walked = 0.0;
        int k = 1;
        int i = 0;
        // The yaw direction is used only if no trail segment is walked; otherwise it is replaced
        // by the last segment's direction.
        double dx = Mth.sin(yawDeg * Mth.DEG_TO_RAD);
        double dz = -Mth.cos(yawDeg * Mth.DEG_TO_RAD);
        double dy = 0.0;
        // Skip trail points that coincide with the head or lie in front of it
        while (i < size && (dist(nx, ny, nz, i) < 0.005 || (xs[i] - nx) * dx + (zs[i] - nz) * dz < 0.0)) {
            i++;
        }
        while (i < size && k < JOINTS) {
            double qx = xs[i];
            double qy = ys[i];
            double qz = zs[i];
            double len = Math.sqrt(sq(qx - px) + sq(qy - py) + sq(qz - pz));
            // Repeated points are skipped to avoid dividing by a zero length.
            if (len < 1.0E-6) {
                i++;
                continue;
            }
            while (k < JOINTS && walked + len >= k * SPACING) {
                // Several joints can fall on one segment. For example, with walked 0.1, len 0.05
                // and k = 1, f = (0.109375 - 0.1) / 0.05 = 0.1875.
                double f = (k * SPACING - walked) / len;
                out[k * 3] = px + (qx - px) * f;
                out[k * 3 + 1] = py + (qy - py) * f;
                out[k * 3 + 2] = pz + (qz - pz) * f;
                k++;
            }
            dx = (qx - px) / len;
            dy = (qy - py) / len;
            dz = (qz - pz) / len;
            walked += len;
            px = qx;
            py = qy;
            pz = qz;
            i++;
        }
        // Trail ran out: extend the remaining joints along the last direction
        while (k < JOINTS) {
            double extra = k * SPACING - walked;
            out[k * 3] = px + dx * extra;
            out[k * 3 + 1] = py + dy * extra;
            out[k * 3 + 2] = pz + dz * extra;
            k++;
        }
    }

    private static double sq(double v) {
        return v * v;
    }
}
