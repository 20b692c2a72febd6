package com.weltatix.primitivecraft.world.r14.deep;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.cave.CaveWorldGen;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

import org.jspecify.annotations.Nullable;

/**
 * The great halls of the deep layers, planned from the world seed alone: one hall at most per
 * cell of a grid, a rotated ellipse with a domed vault, and tunnels joining neighbouring halls.
 * Den halls ({@link Kind#WARRENS}) sit in layer 2 between the two seals, great halls
 * ({@link Kind#DEPTHS}) in layer 3 under the lower seal; every column is kept inside its layer's
 * band, so no hall ever opens a seal's core.
 */
public final class DeepHalls {
    private static final Identifier SEED = PrimitiveCraft.id("deep_halls");
    /** Blocks kept between a hall and a seal's core, and between the depths' halls and the bottom. */
    public static final int SEAL_GAP = 1;
    /**
     * Counted up from strata.bottom() to the lowest floor a great hall may have.
     */
    public static final int BOTTOM_GAP = 8;
    /** Odds that a cell carries a hall, and that two neighbouring halls are joined. */
    public static final float HALL_ODDS = 0.86f;
    public static final float LINK_ODDS = 0.8f;

    public enum Kind {
        /** Den halls of layer 2: 26 to 46 blocks across, 12 to 24 high. */
        WARRENS(64, 14, 13, 10, 13, 8, 12, 13),
        /** Great halls of layer 3: 48 to 90 blocks across, 30 to 64 high. */
        DEPTHS(112, 24, 24, 21, 24, 14, 30, 35);

        /** Cell size in blocks; at most one hall per cell. */
        public final int cell;
        final int margin;
        final double rx0, rxSpan, rz0, rzSpan;
        final int height0, heightSpan;

        /**
         * Radii run rx0 to rx0+rxSpan and heights height0 to height0+heightSpan-1. For example,
         * WARRENS gives radii 13 to 23 and heights 12 to 24.
         */
        Kind(int cell, int margin, double rx0, double rxSpan, double rz0, double rzSpan, int height0, int heightSpan) {
            this.cell = cell;
            this.margin = margin;
            this.rx0 = rx0;
            this.rxSpan = rxSpan;
            this.rz0 = rz0;
            this.rzSpan = rzSpan;
            this.height0 = height0;
            this.heightSpan = heightSpan;
        }
    }

    /**
     * One hall: its centre, radii along its rotated axes (cos, sin), vault height, and where its
     * floor sits in the free part of the layer's band, 0 at the bottom to 1 at the top.
     */
    public record Hall(Kind kind, double x, double z, double rx, double rz, double cos, double sin,
                       int height, double rise, long salt) {}

    /** A tunnel from hall {@code a} to hall {@code b}, bent through (mx, mz). */
    public record Tunnel(Hall a, Hall b, double mx, double mz, double radius, int height) {}

    private DeepHalls() {}

    /** The halls' seed for a world; every chunk of it sees the same halls. */
    public static long seed(RandomState random) {
        return random.getOrCreateRandomFactory(SEED).at(0, 0, 0).nextLong();
    }

    private static long mix(long seed, int a, int b, long salt) {
        // The cell coordinates and salt are folded into one 64-bit seed. Changing any constant or
        // shift here moves every hall and tunnel in every world.
        long h = seed ^ salt ^ (long) a * 0x9E3779B97F4A7C15L ^ (long) b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return h;
    }

    /** The hall of cell (ci, cj), or null when the cell has none. */
    public static @Nullable Hall hall(long seed, Kind kind, int ci, int cj) {
        // Each kind has its own salt, so the two grids draw independent halls.
        RandomSource r = new XoroshiroRandomSource(mix(seed, ci, cj, kind == Kind.WARRENS ? 0xDE4A11L : 0xDE3B11L));
        // Values are drawn in a fixed order; reordering a draw changes every hall of every world.
        if (r.nextFloat() > HALL_ODDS) return null;
        // The centre keeps margin blocks clear of the cell's edges. For WARRENS cell 0, x lies
        // between 14 and 50.
        double x = ci * (double) kind.cell + kind.margin + r.nextDouble() * (kind.cell - 2 * kind.margin);
        double z = cj * (double) kind.cell + kind.margin + r.nextDouble() * (kind.cell - 2 * kind.margin);
        double rx = kind.rx0 + r.nextDouble() * kind.rxSpan;
        double rz = kind.rz0 + r.nextDouble() * kind.rzSpan;
        // An ellipse is symmetric under a half turn, so angles 0 to pi cover every orientation.
        double a = r.nextDouble() * Math.PI;
        int height = kind.height0 + r.nextInt(kind.heightSpan);
        double rise = r.nextDouble();
        return new Hall(kind, x, z, rx, rz, Math.cos(a), Math.sin(a), height, rise, r.nextLong());
    }

    private static @Nullable Tunnel tunnel(long seed, Hall a, Hall b, int ci, int cj, int dir) {
        // ci * 2 + dir gives each cell separate streams for its east link (0) and its south link
        // (1).
        RandomSource r = new XoroshiroRandomSource(mix(seed, ci * 2 + dir, cj, a.kind() == Kind.WARRENS ? 0x7E4AL : 0x7E3BL));
        if (r.nextFloat() > LINK_ODDS) return null;
        double dx = b.x() - a.x(), dz = b.z() - a.z();
        // Held at 1 or more so two coinciding centres cannot divide by zero.
        double len = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
        // The midpoint is pushed sideways by up to a fifth of the length, so tunnels bend.
        double off = (r.nextDouble() - 0.5) * 0.4 * len;
        // (-dz, dx) / len is the unit vector perpendicular to the line between the halls.
        double mx = (a.x() + b.x()) / 2 - dz / len * off;
        double mz = (a.z() + b.z()) / 2 + dx / len * off;
        boolean deep = a.kind() == Kind.DEPTHS;
        // Radius is 4.5 to 6.5 for DEPTHS and 3 to 5 for WARRENS. Height is 8 to 11 or 5 to 8.
        double radius = (deep ? 4.5 : 3.0) + r.nextDouble() * 2.0;
        int height = (deep ? 8 : 5) + r.nextInt(4);
        return new Tunnel(a, b, mx, mz, radius, height);
    }

    /**
     * Every hall of the kind that reaches into the box, and every tunnel that touches it. Halls
     * one cell beyond the box are planned too, so tunnels leading in from outside are found.
     */
    public static void near(long seed, Kind kind, int minX, int minZ, int maxX, int maxZ,
                            List<Hall> halls, List<Tunnel> tunnels) {
        int cell = kind.cell;
        // The halls map covers two cells beyond the box on each side. That way every east or south
        // neighbour looked up by the tunnel loop is planned.
        int i0 = Math.floorDiv(minX, cell) - 1, i1 = Math.floorDiv(maxX, cell) + 1;
        int j0 = Math.floorDiv(minZ, cell) - 1, j1 = Math.floorDiv(maxZ, cell) + 1;
        Map<Long, Hall> cells = new HashMap<>();
        for (int i = i0 - 1; i <= i1 + 1; i++) {
            for (int j = j0 - 1; j <= j1 + 1; j++) {
                Hall h = hall(seed, kind, i, j);
                if (h != null) cells.put(key(i, j), h);
            }
        }
        for (int i = i0 - 1; i <= i1; i++) {
            for (int j = j0 - 1; j <= j1; j++) {
                Hall h = cells.get(key(i, j));
                if (h == null) continue;
                // Halls are taken only from i0 and j0 on. Each tunnel is recorded once, from its
                // west or north hall.
                if (i >= i0 && j >= j0 && reaches(h, minX, minZ, maxX, maxZ)) halls.add(h);
                Hall east = cells.get(key(i + 1, j));
                Hall south = cells.get(key(i, j + 1));
                Tunnel t;
                if (east != null && (t = tunnel(seed, h, east, i, j, 0)) != null && touches(t, minX, minZ, maxX, maxZ)) {
                    tunnels.add(t);
                }
                if (south != null && (t = tunnel(seed, h, south, i, j, 1)) != null && touches(t, minX, minZ, maxX, maxZ)) {
                    tunnels.add(t);
                }
            }
        }
    }

    private static long key(int i, int j) {
        // i in the high half, j in the low; masking j keeps a negative j from spilling over i.
        return ((long) i << 32) ^ (j & 0xFFFFFFFFL);
    }

    /** Whether the hall's outline, wobble included, can reach into the box. */
    private static boolean reaches(Hall h, int minX, int minZ, int maxX, int maxZ) {
        // The factor 1.25 covers radius2's largest wobble of 1.2 with room to spare.
        double r = Math.max(h.rx(), h.rz()) * 1.25 + 1;
        return h.x() + r >= minX && h.x() - r <= maxX && h.z() + r >= minZ && h.z() - r <= maxZ;
    }

    private static boolean touches(Tunnel t, int minX, int minZ, int maxX, int maxZ) {
        double r = t.radius() + 1;
        // The box round both ends and the bend point holds the whole bent tunnel, so the test can
        // only pass too often, never too rarely.
        double lx = Math.min(t.a().x(), Math.min(t.mx(), t.b().x())) - r;
        double hx = Math.max(t.a().x(), Math.max(t.mx(), t.b().x())) + r;
        double lz = Math.min(t.a().z(), Math.min(t.mz(), t.b().z())) - r;
        double hz = Math.max(t.a().z(), Math.max(t.mz(), t.b().z())) + r;
        return hx >= minX && lx <= maxX && hz >= minZ && lz <= maxZ;
    }

    /** The halls of the kind that reach into the box. */
    public static List<Hall> hallsIn(long seed, Kind kind, int minX, int minZ, int maxX, int maxZ) {
        List<Hall> halls = new ArrayList<>();
        near(seed, kind, minX, minZ, maxX, maxZ, halls, new ArrayList<>());
        return halls;
    }

    /**
     * The open band of the kind's layer at (x, z), {lo, hi} inclusive: den halls between the two
     * seals, great halls between the bottom and the lower seal, each a block clear of the seal's
     * core. Worlds without seals use the layers' blended boundaries instead.
     */
    public static int[] band(Strata strata, Kind kind, double x, double z) {
        Strata.Seal seal = strata.seal();
        if (seal == null) {
            // Without seals, the blend zone plus one block is kept clear on each side of a layer
            // boundary.
            int lo = kind == Kind.WARRENS ? strata.depthsTop() + strata.blend() + 1 : strata.bottom() + BOTTOM_GAP;
            int hi = (kind == Kind.WARRENS ? strata.warrensTop() : strata.depthsTop()) - strata.blend() - 1;
            return new int[]{lo, hi};
        }
        double lower = strata.sealCentre(true, x, z);
        // Rounding inward keeps the core out of the band. For example, lower 40.3 and half 2 give
        // ceil(42.3) + 1 = 44.
        int lo = kind == Kind.WARRENS
                ? (int) Math.ceil(lower + seal.half()) + SEAL_GAP
                : strata.bottom() + BOTTOM_GAP;
        int hi = kind == Kind.WARRENS
                ? (int) Math.floor(strata.sealCentre(false, x, z) - seal.half()) - SEAL_GAP
                : (int) Math.floor(lower - seal.half()) - SEAL_GAP;
        return new int[]{lo, hi};
    }

    /** The hall's floor: its rise through the room its band leaves at the centre above its vault. */
    public static int floor(Strata strata, Hall h) {
        int[] band = band(strata, h.kind(), h.x(), h.z());
        // A hall taller than its band gets room 0, which puts its floor at the band bottom. add()
        // then clips its ceiling.
        int room = Math.max(0, band[1] - band[0] - h.height());
        // For example, band {20, 60}, height 24 and rise 0.5 give room 16 and floor 28.
        return band[0] + (int) Math.round(room * h.rise());
    }

    /**
     * Squared normalised distance of the column from the hall's centre on its rotated axes,
     * below 1 inside the outline. The outline wobbles between 0.8 and 1.2 of the radii.
     */
    public static double radius2(Hall h, int x, int z) {
        double dx = x + 0.5 - h.x(), dz = z + 0.5 - h.z();
        double u = dx * h.cos() + dz * h.sin(), v = -dx * h.sin() + dz * h.cos();
        double wob = 0.8 + 0.4 * CaveWorldGen.noise(x, 0, z, 13, h.salt());
        // Dividing by wob squared scales the outline by wob. At wob 1.2, points out to 1.2 of the
        // radii still fall inside.
        return (u * u / (h.rx() * h.rx()) + v * v / (h.rz() * h.rz())) / (wob * wob);
    }

    /**
     * The open spans of the column, stored as (floor, ceiling) pairs, both inclusive, in
     * {@code spans}; returns how many. Every span is clipped to {@code band}, the column's
     * {@link #band}, and spans under three blocks are dropped.
     */
    public static int column(Strata strata, int x, int z, List<Hall> halls, List<Tunnel> tunnels,
                             int[] spans, int[] band) {
        int n = 0;
        double px = x + 0.5, pz = z + 0.5;
        for (Hall h : halls) {
            double t = radius2(h, x, z);
            if (t >= 1.0) continue;
            // The floor rolls a block either way; the vault domes from full height at the centre
            // down to the rim, roughened by noise.
            int base = floor(strata, h);
            int floor = base + Math.round((CaveWorldGen.noise(x, 0, z, 7, h.salt() ^ 0x51L) - 0.5f) * 2f);
            // The 0.4 power keeps the vault high until close to the rim. At t = 0.5 the dome is
            // about 0.76 of full height before noise.
            double dome = Math.pow(1 - t, 0.4) * (0.85 + 0.3 * CaveWorldGen.noise(x, 0, z, 9, h.salt() ^ 0xD03EL));
            // The cap stops noise from raising the vault above the hall's height.
            int ceil = base + (int) Math.round(h.height() * Math.min(1.0, dome));
            n = add(spans, n, floor, ceil, band);
        }
        double[] d = new double[2];
        for (Tunnel t : tunnels) {
            // A tunnel is two straight pieces, a to the bend and the bend to b. along measures
            // distance from a over both.
            double l1 = Math.hypot(t.mx() - t.a().x(), t.mz() - t.a().z());
            double l2 = Math.hypot(t.b().x() - t.mx(), t.b().z() - t.mz());
            double best, along;
            segment(px, pz, t.a().x(), t.a().z(), t.mx(), t.mz(), d);
            best = d[0];
            along = d[1] * l1;
            segment(px, pz, t.mx(), t.mz(), t.b().x(), t.b().z(), d);
            if (d[0] < best) {
                best = d[0];
                along = l1 + d[1] * l2;
            }
            if (best >= t.radius()) continue;
            // The floor runs evenly from one hall's floor to the other's.
            double s = along / Math.max(1.0, l1 + l2);
            int floor = (int) Math.round(Mth.lerp(s, floor(strata, t.a()), floor(strata, t.b())));
            double q = best / t.radius();
            // At least 3 above the floor, so an unclipped tunnel span is four blocks tall.
            int ceil = floor + Math.max(3, (int) Math.round(t.height() * Math.sqrt(1 - q * q)));
            n = add(spans, n, floor, ceil, band);
        }
        return n;
    }

    private static int add(int[] spans, int n, int floor, int ceil, int[] band) {
        floor = Math.max(floor, band[0]);
        ceil = Math.min(ceil, band[1]);
        // Spans past the buffer's capacity are dropped.
        if (ceil - floor >= 2 && n < spans.length / 2) {
            spans[n * 2] = floor;
            spans[n * 2 + 1] = ceil;
            n++;
        }
        return n;
    }

    private static void segment(double px, double pz, double ax, double az, double bx, double bz, double[] d) {
        double vx = bx - ax, vz = bz - az;
        double len2 = vx * vx + vz * vz;
        // For a zero-length segment, t is 0 and the distance is measured to its start.
        double t = len2 <= 0 ? 0 : Mth.clamp(((px - ax) * vx + (pz - az) * vz) / len2, 0, 1);
        d[0] = Math.hypot(px - (ax + vx * t), pz - (az + vz * t));
        d[1] = t;
    }

    /** Whether y lies in one of the first n spans. */
    public static boolean inside(int y, int[] spans, int n) {
        for (int i = 0; i < n; i++) if (y >= spans[i * 2] && y <= spans[i * 2 + 1]) return true;
        return false;
    }
}
