package com.weltatix.primitivecraft.entity.fauna;

import net.minecraft.world.entity.LivingEntity;

/**
 * Records the path an entity's body anchor has travelled and, each frame,
 * lays a chain of segments along it. Each recorded point carries the surface
 * normal it had that tick, so the segments roll with the floor or wall they
 * cross.
 */
public final class CentipedeTrail {

    /** Most anchor points kept. */
    private static final int MAX_POINTS = 128;

    /** Smallest move that records a new point. */
    private static final double MIN_STEP = 0.04;

    /** How far the anchor rises when fully climbing a wall. */
    private static final double WALL_LIFT = 0.30;

    private final int segments;
    private final float gap;
    private final float lift;
    private final float headFwd;

    private final double[][] points = new double[MAX_POINTS][7];
    private int size;

    /** Model-space Y of the entity's origin, in pixels. */
    private static final double GROUND = 24.0;

    public CentipedeTrail(int segments, float gap, float lift, float headFwd) {
        this.segments = segments;
        this.gap = gap;
        this.lift = lift;
        this.headFwd = headFwd;
    }

    /**
     * The body anchor for a position, blended from floor to wall by
     * {@code sink}: point, surface normal, then the head point ahead of it.
     */
    private void anchor(double x, double y, double z, float yawDeg, float sink, double half, double[] out) {
        // Converts degrees to radians. Forward is (-sin, cos), so yaw 0 faces +Z.
        float yaw = yawDeg * ((float) Math.PI / 180F);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // On a wall (sink 1) the anchor slides half the body width forward and up by WALL_LIFT. On
        // the floor (sink 0) it stays at the entity's position.
        out[0] = x + fx * half * sink;
        out[1] = y + WALL_LIFT * sink;
        out[2] = z + fz * half * sink;

        // Blend the floor normal (+Y) toward the wall normal by sink.
        double nx = -fx * sink;
        double ny = 1 - sink;
        double nz = -fz * sink;
        double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
        out[3] = nx / nl;
        out[4] = ny / nl;
        out[5] = nz / nl;

        // The head points forward on the floor and straight up on a wall.
        double rh = 1 - sink;
        // hx/hz and hy are never all zero for sink in [0, 1], so hl stays above zero.
        double hx = fx * rh, hy = sink, hz = fz * rh;
        double hl = Math.sqrt(hx * hx + hy * hy + hz * hz);
        out[6] = out[0] + hx / hl * headFwd;
        out[7] = out[1] + hy / hl * headFwd;
        out[8] = out[2] + hz / hl * headFwd;
    }

    /** Records the entity's current anchor once it has moved far enough. */
    public void tick(LivingEntity entity, float sink) {
        // Nine slots: point, normal, then head point. Only the first six are stored, and slot 6 is
        // replaced by the tick count.
        double[] a = new double[9];
        anchor(entity.getX(), entity.getY(), entity.getZ(), entity.yBodyRot, sink, entity.getBbWidth() / 2.0, a);
        double[] now = {a[0], a[1], a[2], a[3], a[4], a[5], entity.tickCount};

        // The first call always resets, because a MAX_VALUE distance exceeds 3.
        double moved = (size == 0) ? Double.MAX_VALUE : dist(now, points[0]);
        // A jump of more than 3 blocks in one tick reseeds the whole trail rather than stretching
        // segments across the gap.
        if (moved > 3.0) {
            reset(now, entity.yBodyRot);
        } else if (moved >= MIN_STEP) {
            // Shifts row references down one slot. The oldest row falls off, and the newest is
            // always at index 0.
            System.arraycopy(points, 0, points, 1, MAX_POINTS - 1);
            points[0] = now;
            size = Math.min(size + 1, MAX_POINTS);
            trim();
        }
    }

    /** Seeds the trail as a straight line behind the anchor. */
    private void reset(double[] now, float yaw) {
        // bx/bz is the backward direction, the negation of the forward (-sin, cos) used in anchor.
        yaw *= (float) Math.PI / 180F;
        double bx = Math.sin(yaw), bz = -Math.cos(yaw);
        double step = 0.25;
        // Example: 10 segments with gap 4 give length 11*4/16+0.5 = 3.25 blocks, so ceil(13)+2 =
        // 15 points, 0.25 apart.
        int need = (int) Math.ceil(length() / step) + 2;
        for (int i = 0; i < need && i < MAX_POINTS; i++) {
            points[i] = new double[] {
                    now[0] + bx * step * i, now[1], now[2] + bz * step * i, 0, 1, 0, now[6] - 1
            };
        }
        size = Math.min(need, MAX_POINTS);
    }

    private double length() {
        // Body length in blocks: segment gaps are in pixels, 16 per block, plus half a block of
        // slack.
        return (segments + 1) * gap / 16.0 + 0.5;
    }

    private void trim() {
        double reach = 0;
        // Keeps points up to the first one that reaches past length(), so the kept path always
        // covers the whole chain.
        for (int i = 1; i < size; i++) {
            reach += dist(points[i - 1], points[i]);
            if (reach > length()) {
                size = i + 1;
                return;
            }
        }
    }

    private static double dist(double[] a, double[] b) {
        double x = a[0] - b[0];
        double y = a[1] - b[1];
        double z = a[2] - b[2];
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Every segment's position and rotation for this frame, six floats per segment. */
    public void frames(double x, double y, double z, float bodyYaw, float climb, double halfWidth, int tick,
            float[] out) {
        double[] now = new double[9];
        anchor(x, y, z, bodyYaw, climb, halfWidth, now);

        int n = 0;
        // Room for the head, the anchor, every stored point and one mirrored fallback point.
        double[][] seq = new double[size + 3][];
        // The head point first, then the anchor itself.
        seq[n++] = new double[] {now[6], now[7], now[8], now[3], now[4], now[5]};
        seq[n++] = now;
        for (int i = 0; i < size; i++) {
            double[] p = points[i];
            // Skip points recorded this tick or later, and any on top of the anchor.
            if (p[6] < tick && dist(p, now) > 0.01) {
                seq[n++] = p;
            }
        }
        // Too few points: mirror the head behind the anchor.
        if (n < 3) {
            seq[n++] = new double[] {2.0 * now[0] - now[6], now[1], 2.0 * now[2] - now[8], now[3], now[4], now[5]};
        }

        float yaw = bodyYaw * ((float) Math.PI / 180F);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // lx/lz is the body's right-hand axis, perpendicular to forward in the XZ plane.
        double lx = Math.cos(yaw), lz = Math.sin(yaw);

        // Into the model's own space, in pixels.
        double[][] path = new double[n][3];
        double[][] normal = new double[n][3];
        for (int i = 0; i < n; i++) {
            double[] p = seq[i];
            double dx = p[0] - x;
            double dy = p[1] - y;
            double dz = p[2] - z;
            path[i][0] = 16.0 * (dx * lx + dz * lz);
            // Model space is in pixels with Y pointing down, so height above the origin is
            // subtracted from GROUND.
            path[i][1] = GROUND - 16.0 * dy;
            // Model Z runs backward, so distance ahead of the body is negated.
            path[i][2] = -16.0 * (dx * fx + dz * fz);

            normal[i][0] = p[3] * lx + p[5] * lz;
            // Normals use the same axis flips as positions but without scaling or offset, since
            // they are directions.
            normal[i][1] = -p[4];
            normal[i][2] = -(p[3] * fx + p[5] * fz);
        }

        chain(path, normal, n, gap, segments, lift, out);
    }

    /**
     * Strings {@code links} segments {@code gap} apart along the path and
     * writes each one's position, raised {@code lift} along its up vector,
     * followed by its x, y and z rotation angles.
     *
     * @param path    points from head to tail, model space.
     * @param normals per-point up vector matching {@code path}, same space.
     * @param n       number of points used.
     */
    public static void chain(double[][] path, double[][] normals, int n, float gap, int links, float lift,
            float[] out) {
        // cum[i] is the arc length from path[0] to path[i], in model pixels.
        double[] cum = new double[n];
        for (int i = 1; i < n; i++) {
            cum[i] = cum[i - 1] + Math.sqrt(sq(path[i][0] - path[i - 1][0])
                    + sq(path[i][1] - path[i - 1][1]) + sq(path[i][2] - path[i - 1][2]));
        }
        double[] p = new double[3];
        double[] side = new double[3];
        double[] aim = new double[3];
        double[] back = new double[3];
        double[] nrm = new double[3];
        for (int k = 0; k < links; k++) {
            // Segment k sits k*gap pixels along the path from the head point. out needs at least
            // links*6 floats.
            double s = k * gap;
            at(path, normals, cum, n, s, p, side);
            // Forward from the path either side, then the up vector made square to it.
            at(path, normals, cum, n, s - gap * 0.5, aim, nrm);
            at(path, normals, cum, n, s + gap * 0.5, back, nrm);
            double[] fwd = normalize(aim[0] - back[0], aim[1] - back[1], aim[2] - back[2]);
            double dot = side[0] * fwd[0] + side[1] * fwd[1] + side[2] * fwd[2];
            // Removes the forward component from the up vector (Gram-Schmidt), so fwd and side are
            // perpendicular before the frame is built.
            side = normalize(side[0] - fwd[0] * dot, side[1] - fwd[1] * dot, side[2] - fwd[2] * dot);

            // Frame from fwd, up = side.
            double zx = -fwd[0], zy = -fwd[1], zz = -fwd[2];
            double yx = -side[0], yy = -side[1], yz = -side[2];
            double xx = yy * zz - yz * zy;
            double xy = yz * zx - yx * zz;
            double xz = yx * zy - yy * zx;

            int o = k * 6;
            out[o] = (float) (p[0] + side[0] * lift);
            out[o + 1] = (float) (p[1] + side[1] * lift);
            out[o + 2] = (float) (p[2] + side[2] * lift);
            // Euler angles read from the rotation matrix whose columns are x, y and z.
            out[o + 3] = (float) Math.atan2(yz, zz);
            // The clamp keeps asin within its domain when rounding pushes -xz just past ±1.
            out[o + 4] = (float) Math.asin(Math.max(-1.0, Math.min(1.0, -xz)));
            out[o + 5] = (float) Math.atan2(xy, xx);
        }
    }

    /**
     * Samples the polyline at arc-length {@code s} with the blended normal;
     * past either end the path runs on straight.
     */
    private static void at(double[][] path, double[][] normals, double[] cum, int n, double s, double[] p,
            double[] up) {
        // Before the head, the path extends straight along the first segment's direction. A
        // negative s moves the point ahead of path[0].
        if (s <= 0) {
            double[] d = normalize(path[0][0] - path[1][0], path[0][1] - path[1][1], path[0][2] - path[1][2]);
            for (int c = 0; c < 3; c++) {
                p[c] = path[0][c] - d[c] * s;
                up[c] = normals[0][c];
            }
            return;
        }
        for (int i = 1; i < n; i++) {
            if (cum[i] >= s) {
                // The 1e-9 floor avoids dividing by zero when two consecutive points coincide.
                double f = (s - cum[i - 1]) / Math.max(1e-9, cum[i] - cum[i - 1]);
                for (int c = 0; c < 3; c++) {
                    p[c] = path[i - 1][c] + (path[i][c] - path[i - 1][c]) * f;
                    up[c] = normals[i - 1][c] * (1 - f) + normals[i][c] * f;
                }
                double[] u = normalize(up[0], up[1], up[2]);
                System.arraycopy(u, 0, up, 0, 3);
                return;
            }
        }
        // Past the last point, the path continues along the final segment's direction, using the
        // tail normal.
        double[] d = normalize(
                path[n - 1][0] - path[n - 2][0],
                path[n - 1][1] - path[n - 2][1],
                path[n - 1][2] - path[n - 2][2]);
        for (int c = 0; c < 3; c++) {
            p[c] = path[n - 1][c] + d[c] * (s - cum[n - 1]);
            up[c] = normals[n - 1][c];
        }
    }

    private static double sq(double v) {
        return v * v;
    }

    private static double[] normalize(double x, double y, double z) {
        double l = Math.sqrt(x * x + y * y + z * z);
        // A zero-length input yields a zero vector instead of NaNs.
        return l > 1e-9 ? new double[] {x / l, y / l, z / l} : new double[] {0, 0, 0};
    }
}
