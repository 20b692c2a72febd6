/*
 * Builds a repeatable cave network from a world seed: a grid of cells, each of which may hold one
 * tilted, roughly elliptical hall, with tunnels joining neighbouring halls. Every hall is rebuilt
 * from the seed and its cell coordinates alone, so no state is kept between calls and any caller
 * gets the same hall for the same cell. near() gathers the halls and tunnels that reach a box,
 * column() turns those lists into floor and ceiling pairs for one block column, and inside() tests
 * a height against those pairs. The DEEP layout, chosen when the strata is sealed, seats halls
 * above the seal and adds diagonal links, narrow burrows, skylights, chimneys, mouths and links to
 * strata openings.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.weltatix.primitivecraft.world.r12u.strata.StrataOpenings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

import org.jspecify.annotations.Nullable;

public final class JungleHalls {
    public static final int CELL = 80;
    /**
     * Exclusive bound of the floor roll in hall(): classic floors land on 13 to 21 (MIN_FLOOR + 2
     * plus 0 to 8), and deep floors rise 0 to 4 above the seal top.
     */
    public static final int ROOF = 9;
    public static final int MIN_FLOOR = 11;
    /**
     * Used only in deep column(): height = clamp(ground - 16 - hall floor, 24, 84), so ground 120
     * over a floor of 40 gives 64.
     */
    public static final int DEEP_TOP_GAP = 16;
    public static final int DEEP_MIN_HEIGHT = 24;
    public static final int DEEP_MAX_HEIGHT = 84;
    /**
     * REACH widens near()'s cell range by one cell on each side; HALL_REACH is the deep margin for
     * dropping hall centres outside the box.
     */
    private static final int REACH = 1, HALL_REACH = 40;
    /**
     * Radius and height of tunnels from strata openings; a radius of 2.8 is below 3.5, so these
     * count as burrows.
     */
    public static final double LINK_RADIUS = 2.8;
    public static final int LINK_HEIGHT = 6;
    public static final int CHIMNEYS = 2;
    /**
     * Chimney radius runs from 2.3 to 3.2; CHIMNEY_SPAN also scales how far along the hall's axis
     * a chimney may sit.
     */
    public static final double CHIMNEY_MIN = 2.3, CHIMNEY_SPAN = 0.9;
    /**
     * About 70% of deep halls get a mouth; each of its two legs runs 56 blocks and climbs 0.6 per
     * block, so 33.6 blocks per leg and 67.2 in all.
     */
    public static final double MOUTH_ODDS = 0.7;
    public static final int MOUTH_LEG = 56;
    public static final double MOUTH_SLOPE = 0.6;
    public static final double MOUTH_RADIUS = 2.6;
    /**
     * About 18% of deep halls get a skylight, with a radius from 4.5 up to 8.0.
     */
    public static final double SKYLIGHT_ODDS = 0.18, SKYLIGHT_MIN = 4.5, SKYLIGHT_SPAN = 3.5;

    /**
     * Per-layout tuning: cell size, chance of a hall per cell, a margin that keeps hall centres
     * off cell edges, ranges for the two radii, and tunnel chances. CLASSIC has zero diagonal odds
     * and burrow share, and burrowShare is read only on the deep path.
     */
    public enum Layout {
        CLASSIC(80, 0.82f, 18, 17, 13, 15, 12, 0.88f, 0f, 0f),
        DEEP(64, 0.99f, 12, 20, 11, 18, 9, 0.95f, 0.40f, 0.65f);
        public final int cell;
        public final float odds;
        final int margin;
        final double rx0, rxSpan, rz0, rzSpan;
        final float linkOdds, diagonalOdds, burrowShare;
        Layout(int cell, float odds, int margin, double rx0, double rxSpan,
               double rz0, double rzSpan, float linkOdds, float diagonalOdds, float burrowShare) {
            this.cell = cell; this.odds = odds; this.margin = margin;
            this.rx0 = rx0; this.rxSpan = rxSpan; this.rz0 = rz0; this.rzSpan = rzSpan;
            this.linkOdds = linkOdds; this.diagonalOdds = diagonalOdds; this.burrowShare = burrowShare;
        }
        /**
         * DEEP only when a strata is given and reports itself sealed; null gives CLASSIC.
         */
        public static Layout of(@Nullable Strata strata) {
            return strata != null && strata.sealed() ? DEEP : CLASSIC;
        }
    }

    private JungleHalls() {}

    /**
     * Folds the seed, two cell coordinates and a salt into one 64-bit value with odd multipliers
     * and shift-xor steps, so nearby cells get unrelated random streams. Different salts keep the
     * hall and tunnel streams of one cell apart.
     */
    private static long mix(long seed, int a, int b, long salt) {
        long h = seed ^ salt ^ (long) a * 0x9E3779B97F4A7C15L ^ (long) b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31; h *= 0xBF58476D1CE4E5B9L; h ^= h >>> 29;
        return h;
    }

    @Nullable
    public static Hall hall(long seed, int ci, int cj) {
        return hall(seed, ci, cj, Layout.CLASSIC, null);
    }

    @Nullable
    public static Hall hall(long seed, int ci, int cj, Layout layout, @Nullable Strata strata) {
        // Draws happen in a fixed order, and the final nextLong becomes the hall's salt; adding,
        // removing or reordering a draw moves every hall for existing seeds.
        RandomSource r = new XoroshiroRandomSource(mix(seed, ci, cj, 0x4A11));
        // nextFloat is in [0, 1), so a cell holds a hall about 82% of the time in CLASSIC and 99%
        // in DEEP.
        if (r.nextFloat() > layout.odds) return null;
        // The centre stays at least a margin inside its cell: for classic cell 5, x = 400 + 18 + r
        // * 44, so it falls in [418, 462).
        double x = ci * (double) layout.cell + layout.margin + r.nextDouble() * (layout.cell - 2 * layout.margin);
        double z = cj * (double) layout.cell + layout.margin + r.nextDouble() * (layout.cell - 2 * layout.margin);
        // Classic radii fall in [17, 30) and [15, 27); deep radii in [20, 31) and [18, 27).
        double rx = layout.rx0 + r.nextDouble() * layout.rxSpan;
        double rz = layout.rz0 + r.nextDouble() * layout.rzSpan;
        // A half-turn is enough, since an ellipse looks the same after turning by pi.
        double a = r.nextDouble() * Math.PI;
        // Drawn on both paths, so the height and salt draws after it stay aligned whichever floor
        // rule is used.
        int floorRoll = r.nextInt(ROOF);
        // Base height is 28 to 45 blocks.
        int height = 28 + r.nextInt(18);
        int floor;
        if (layout == Layout.DEEP && strata != null && strata.sealed()) {
            // deep halls sit just above the highest point of the seal under their footprint
            int top = sealTop(strata, x, z, Math.max(rx, rz));
            // Deep floors sit 1 to 5 blocks above the seal top, since floorRoll / 2 is 0 to 4.
            floor = top + 1 + floorRoll / 2;
        } else {
            floor = MIN_FLOOR + 2 + floorRoll;
        }
        return new Hall(x, z, rx, rz, Math.cos(a), Math.sin(a), floor, height, r.nextLong());
    }

    /**
     * Samples the seal centre on an 8-block grid over a disc of 1.2 times the given radius, adds
     * the seal's half and ramp when a seal exists, and rounds the highest value up. With r = 25
     * the reach is 30 and the offsets run -30, -22 and so on up to 26.
     */
    static int sealTop(Strata strata, double x, double z, double r) {
        Strata.Seal s = strata.seal();
        int extra = s == null ? 0 : s.half() + s.ramp();
        double reach = r * 1.2, top = strata.sealCentre(false, x, z) + extra;
        for (double dx = -reach; dx <= reach; dx += 8)
            for (double dz = -reach; dz <= reach; dz += 8)
                if (dx * dx + dz * dz <= reach * reach)
                    top = Math.max(top, strata.sealCentre(false, x + dx, z + dz) + extra);
        return (int) Math.ceil(top);
    }

    /**
     * Height of the first block above the seal at a block centre: a centre of 40.2 with half 3
     * gives ceil(43.2) + 1 = 45.
     */
    public static int sealFloor(Strata strata, int x, int z) {
        Strata.Seal s = strata.seal();
        return (int) Math.ceil(strata.sealCentre(false, x + 0.5, z + 0.5) +
                (s == null ? 0 : s.half())) + 1;
    }

    /**
     * dir 0 links to the east cell, 1 to the south cell and 2 to the south-east cell. Deep seeds
     * use ci * 3 + dir and classic seeds ci * 2 + dir, so each direction of each cell gets its own
     * stream.
     */
    @Nullable
    private static Tunnel tunnel(long seed, Hall a, Hall b, int ci, int cj, int dir, Layout layout) {
        boolean deep = layout == Layout.DEEP;
        RandomSource r = new XoroshiroRandomSource(deep
                ? mix(seed, ci * 3 + dir, cj, 0xAD4C)
                : mix(seed, ci * 2 + dir, cj, 0x7E87));
        // Diagonal links use their own odds, which are zero for CLASSIC.
        if (r.nextFloat() > (dir == 2 ? layout.diagonalOdds : layout.linkOdds)) return null;
        double dx = b.x() - a.x(), dz = b.z() - a.z();
        // Hall centres keep a margin inside distinct cells, so len is at least twice the margin
        // for east and south neighbours and never zero.
        double len = Math.sqrt(dx * dx + dz * dz);
        // The midpoint is pushed sideways by up to 22.5% of the length either way, which bends the
        // tunnel.
        double off = (r.nextDouble() - 0.5) * 0.45 * len;
        // (-dz / len, dx / len) is the unit normal to a-b, so (mx, mz) moves perpendicular to the
        // line.
        double mx = (a.x() + b.x()) / 2 - dz / len * off;
        double mz = (a.z() + b.z()) / 2 + dx / len * off;
        // Classic tunnels have a radius of 4 to 6.5 and a height of 7 to 11.
        if (!deep) {
            return new Tunnel(a.x(), a.z(), mx, mz, b.x(), b.z(), a.floor(), b.floor(),
                    4.0 + r.nextDouble() * 2.5, 7 + r.nextInt(5));
        }
        // Burrows get a radius of 2 to 3.1 and a height of 4 to 6; other deep tunnels get 4 to 6
        // and 7 to 11.
        boolean burrow = r.nextFloat() < layout.burrowShare;
        double radius = burrow ? 2.0 + r.nextDouble() * 1.1 : 4.0 + r.nextDouble() * 2.0;
        int height = burrow ? 4 + r.nextInt(3) : 7 + r.nextInt(5);
        return new Tunnel(a.x(), a.z(), mx, mz, b.x(), b.z(), a.floor(), b.floor(), radius, height);
    }

    /**
     * Hashes the hall's salt with its own constants instead of drawing from the hall's stream, so
     * it leaves every hall draw unchanged. u picks whether a skylight exists and v picks its
     * radius; CLASSIC always gets 0.
     */
    public static double skylight(Layout layout, Hall h) {
        if (layout != Layout.DEEP) return 0;
        long k = (h.salt() * 0x9E3779B97F4A7C15L) ^ 0x5C71L;
        k = (k ^ (k >>> 29)) * 0xBF58476D1CE4E5B9L;
        k ^= k >>> 32;
        // The top 53 bits scaled by 2^-53 give a double in [0, 1).
        double u = ((k >>> 11) & 0x1F_FFFF_FFFF_FFFFL) * (1.0 / (1L << 53));
        double v = (((k * 0x632BE59BD9B4E019L) >>> 11) & 0x1F_FFFF_FFFF_FFFFL) * (1.0 / (1L << 53));
        return u < SKYLIGHT_ODDS ? SKYLIGHT_MIN + v * SKYLIGHT_SPAN : 0;
    }
    /**
     * A bent ramp: a is its foot in the hall, m is the bend, b is the top end, and r is the radius
     * around both legs.
     */
    public record Mouth(double ax, double az, double ay, double mx, double mz, double my,
                         double bx, double bz, double by, double r) {}

    /**
     * The direction comes from v and the turn at the bend is plus or minus 90 degrees, picked by
     * bit 7 of k. The foot sits half the smaller radius from the centre, one block above the
     * floor; with floor 50 the heights are 51, 84.6 and 118.2.
     */
    @Nullable
    public static Mouth mouth(Layout layout, Hall h) {
        if (layout != Layout.DEEP) return null;
        long k = (h.salt() * 0xD6E8FEB86659FD93L) ^ 0x30A7L;
        k = ((k ^ (k >>> 32)) * 0x9E3779B97F4A7C15L);
        k ^= k >>> 29;
        double u = ((k >>> 11) & 0x1F_FFFF_FFFF_FFFFL) * (1.0 / (1L << 53));
        double v = (((k * 0xBF58476D1CE4E5B9L) >>> 11) & 0x1F_FFFF_FFFF_FFFFL) * (1.0 / (1L << 53));
        if (u >= MOUTH_ODDS) return null;
        double a = v * Math.PI * 2;
        double turn = ((k >>> 7) & 1) == 0 ? 1 : -1;
        turn *= Math.PI / 2;
        double cos = Math.cos(a), sin = Math.sin(a);
        double reach = 0.5 * Math.min(h.rx(), h.rz());
        double ax = h.x() + cos * reach, az = h.z() + sin * reach, ay = h.floor() + 1;
        double mx = ax + cos * MOUTH_LEG, mz = az + sin * MOUTH_LEG, my = ay + MOUTH_LEG * MOUTH_SLOPE;
        double bx = mx + Math.cos(a + turn) * MOUTH_LEG, bz = mz + Math.sin(a + turn) * MOUTH_LEG;
        double by = my + MOUTH_LEG * MOUTH_SLOPE;
        return new Mouth(ax, az, ay, mx, mz, my, bx, bz, by, MOUTH_RADIUS);
    }
    /**
     * Scans every cell within a fixed 152-block margin of the box and keeps the mouths whose legs,
     * padded by r + 1, overlap it. Returns an empty list for CLASSIC.
     */
    public static List<Mouth> mouthsNear(long seed, Layout layout, @Nullable Strata strata,
                                          int minX, int minZ, int maxX, int maxZ) {
        List<Mouth> out = new ArrayList<>();
        if (layout != Layout.DEEP) return out;
        int reach = 152;
        for (int i = Math.floorDiv(minX - reach, layout.cell); i <= Math.floorDiv(maxX + reach, layout.cell); i++)
        for (int j = Math.floorDiv(minZ - reach, layout.cell); j <= Math.floorDiv(maxZ + reach, layout.cell); j++) {
            Hall h = hall(seed, i, j, layout, strata);
            Mouth m = h == null ? null : mouth(layout, h);
            if (m == null) continue;
            double lx = Math.min(m.ax, Math.min(m.mx, m.bx)) - m.r - 1;
            double hx = Math.max(m.ax, Math.max(m.mx, m.bx)) + m.r + 1;
            double lz = Math.min(m.az, Math.min(m.mz, m.bz)) - m.r - 1;
            double hz = Math.max(m.az, Math.max(m.mz, m.bz)) + m.r + 1;
            if (hx >= minX && lx <= maxX && hz >= minZ && lz <= maxZ) out.add(m);
        }
        return out;
    }
    /**
     * Measures the distance to both legs. It returns Integer.MIN_VALUE and leaves out untouched
     * when the nearer leg is at least r away; otherwise it writes that distance to out[0] and
     * returns the rounded-down height on the nearer leg. A point 1 block off the middle of the
     * first leg gets ay + 16.8.
     */
    public static int mouthFloor(Mouth m, double px, double pz, double[] out) {
        double[] d = new double[2];
        segment(px, pz, m.ax, m.az, m.mx, m.mz, d);
        double d1 = d[0], y1 = m.ay + (m.my - m.ay) * d[1];
        segment(px, pz, m.mx, m.mz, m.bx, m.bz, d);
        double d2 = d[0], y2 = m.my + (m.by - m.my) * d[1];
        double best = Math.min(d1, d2);
        if (best >= m.r) return Integer.MIN_VALUE;
        out[0] = best;
        return (int) Math.floor(d1 <= d2 ? y1 : y2);
    }
    public record Chimney(double x, double z, double r) {}

    /**
     * Each chimney's hash multiplier changes with i, so the two chimneys differ. along lies within
     * plus or minus 0.45 rx and across within 0.45 to 0.6 rz; the same v sets both the across
     * distance and the radius, so chimneys farther out are wider.
     */
    public static List<Chimney> chimneys(Layout layout, Hall h) {
        if (layout != Layout.DEEP) return List.of();
        List<Chimney> out = new ArrayList<>(CHIMNEYS);
        for (int i = 0; i < CHIMNEYS; i++) {
            long k = (h.salt() * (0x632BE59BD9B4E019L + 2L * i)) ^ 0xC41EL;
            k = (k ^ (k >>> 31)) * 0xBF58476D1CE4E5B9L;
            k ^= k >>> 29;
            double u = ((k >>> 11) & 0x1F_FFFF_FFFF_FFFFL) * (1.0 / (1L << 53));
            double v = (((k * 0x9E3779B97F4A7C15L) >>> 11) & 0x1F_FFFF_FFFF_FFFFL)
                    * (1.0 / (1L << 53));
            // one chimney on each side of the hall's long axis
            double along = (u - 0.5) * CHIMNEY_SPAN * h.rx();
            double across = (i == 0 ? 1 : -1) * (0.45 + 0.15 * v) * h.rz();
            // Rotates the hall-frame offset (along, across) into world x and z with the hall's cos
            // and sin.
            double x = h.x() + along * h.cos() - across * h.sin();
            double z = h.z() + along * h.sin() + across * h.cos();
            out.add(new Chimney(x, z, CHIMNEY_MIN + v * CHIMNEY_SPAN));
        }
        return out;
    }

    /**
     * Fills the lists as the plain deep near() does, then, for a sealed strata only, adds one link
     * tunnel for each opening anchored within 88 blocks of the box whose seal() is 0 and whose
     * tunnel touches the box.
     */
    public static void near(long seed, Layout layout, @Nullable Strata strata, @Nullable StrataOpenings openings,
                            int minX, int minZ, int maxX, int maxZ,
                            List<Hall> halls, List<Tunnel> tunnels) {
        near(seed, layout, strata, minX, minZ, maxX, maxZ, halls, tunnels);
        if (layout != Layout.DEEP || openings == null || strata == null || !strata.sealed()) return;
        int reach = 56 + 32;
        for (StrataOpenings.Opening o : openings.anchoredIn(minX - reach, minZ - reach, maxX + reach, maxZ + reach)) {
            if (o.seal() != 0) continue;
            Tunnel t = link(seed, layout, strata, o);
            if (t != null && touches(t, minX, minZ, maxX, maxZ)) tunnels.add(t);
        }
    }

    /**
     * Rifts are anchored at endX(true) and endZ(true), other openings at their own block, and +0.5
     * moves to the block centre. The nearest hall in the 3 by 3 cells around the anchor is used;
     * none is returned if it lies farther than 1.6 cells away, which is 102.4 blocks for DEEP.
     */
    @Nullable
    public static Tunnel link(long seed, Layout layout, Strata strata, StrataOpenings.Opening o) {
        boolean rift = o.kind() == StrataOpenings.Kind.RIFT;
        double ux = (rift ? o.endX(true) : o.x()) + 0.5;
        double uz = (rift ? o.endZ(true) : o.z()) + 0.5;
        int ci = Math.floorDiv((int) Math.floor(ux), layout.cell);
        int cj = Math.floorDiv((int) Math.floor(uz), layout.cell);
        Hall best = null;
        double bestD = Double.MAX_VALUE;
        for (int i = ci - 1; i <= ci + 1; i++)
        for (int j = cj - 1; j <= cj + 1; j++) {
            Hall h = hall(seed, i, j, layout, strata);
            if (h == null) continue;
            double d = Math.hypot(h.x() - ux, h.z() - uz);
            if (d < bestD) { bestD = d; best = h; }
        }
        if (best == null || bestD > layout.cell * 1.6) return null;
        double dx = best.x() - ux, dz = best.z() - uz;
        // Clamped to at least 1 so an anchor on a hall centre cannot divide by zero.
        double len = Math.max(1.0, Math.hypot(dx, dz));
        // Bits 20 to 29 of the opening hash give a fraction in [0, 1], so the bend moves up to
        // 17.5% of the length either way.
        double off = (((o.hash() >>> 20) & 0x3FFL) / 1023.0 - 0.5) * 0.35 * len;
        double mx = (ux + best.x()) / 2 - dz / len * off;
        double mz = (uz + best.z()) / 2 + dx / len * off;
        return new Tunnel(ux, uz, mx, mz, best.x(), best.z(), (int) Math.floor(o.top()), best.floor(),
                LINK_RADIUS, LINK_HEIGHT);
    }

    public static void near(long seed, int minX, int minZ, int maxX, int maxZ,
                            List<Hall> halls, List<Tunnel> tunnels) {
        near(seed, Layout.CLASSIC, null, minX, minZ, maxX, maxZ, halls, tunnels);
    }

    /**
     * The cell range of the box is widened by REACH, and halls are built for one more ring so
     * every cell's east, south and south-east neighbours can be found. Keys put i in the high 32
     * bits and j in the low 32; the mask stops a negative j from sign-extending into i's half.
     */
    public static void near(long seed, Layout layout, @Nullable Strata strata, int minX, int minZ, int maxX, int maxZ,
                            List<Hall> halls, List<Tunnel> tunnels) {
        int cell = layout.cell;
        int i0 = Math.floorDiv(minX, cell) - REACH;
        int i1 = Math.floorDiv(maxX, cell) + REACH;
        int j0 = Math.floorDiv(minZ, cell) - REACH;
        int j1 = Math.floorDiv(maxZ, cell) + REACH;
        Map<Long, Hall> cells = new HashMap<>();
        for (int i = i0 - 1; i <= i1 + 1; i++)
        for (int j = j0 - 1; j <= j1 + 1; j++) {
            Hall h = hall(seed, i, j, layout, strata);
            if (h != null) cells.put(((long) i << 32) ^ (j & 0xFFFFFFFFL), h);
        }
        // Tunnels start only from cells in [i0 - 1, i1]; each pair is handled by its west or north
        // cell, so each tunnel is added at most once, and the extra west and north ring still
        // contributes links into the range.
        for (int i = i0 - 1; i <= i1; i++)
        for (int j = j0 - 1; j <= j1; j++) {
            Hall h = cells.get(((long) i << 32) ^ (j & 0xFFFFFFFFL));
            if (h == null) continue;
            // Only cells in [i0, i1] by [j0, j1] add their hall, so halls from the outer rings are
            // used only as tunnel ends.
            if (i >= i0 && j >= j0) halls.add(h);
            Hall east = cells.get(((long) (i + 1) << 32) ^ (j & 0xFFFFFFFFL));
            Hall south = cells.get(((long) i << 32) ^ ((j + 1) & 0xFFFFFFFFL));
            Tunnel t;
            if (east != null && (t = tunnel(seed, h, east, i, j, 0, layout)) != null
                    && touches(t, minX, minZ, maxX, maxZ)) tunnels.add(t);
            if (south != null && (t = tunnel(seed, h, south, i, j, 1, layout)) != null
                    && touches(t, minX, minZ, maxX, maxZ)) tunnels.add(t);
            // Only the south-east diagonal is tried, and only for a layout with diagonal odds
            // above zero.
            if (layout.diagonalOdds > 0) {
                Hall se = cells.get(((long) (i + 1) << 32) ^ ((j + 1) & 0xFFFFFFFFL));
                if (se != null && (t = tunnel(seed, h, se, i, j, 2, layout)) != null
                        && touches(t, minX, minZ, maxX, maxZ)) tunnels.add(t);
            }
        }
        // Drops halls whose centre lies more than 37 blocks (CLASSIC) or 40 blocks (DEEP) outside
        // the box on either axis.
        int reach = layout == Layout.CLASSIC ? 37 : HALL_REACH;
        halls.removeIf(h -> h.x() + reach < minX || h.x() - reach > maxX
                || h.z() + reach < minZ || h.z() - reach > maxZ);
    }

    /**
     * Both legs lie between the three control points, so their bounding box, padded by radius + 1,
     * covers the tunnel.
     */
    private static boolean touches(Tunnel t, int minX, int minZ, int maxX, int maxZ) {
        double r = t.radius() + 1;
        double lx = Math.min(t.ax(), Math.min(t.mx(), t.bx())) - r, hx = Math.max(t.ax(), Math.max(t.mx(), t.bx())) + r;
        double lz = Math.min(t.az(), Math.min(t.mz(), t.bz())) - r, hz = Math.max(t.az(), Math.max(t.mz(), t.bz())) + r;
        return hx >= minX && lx <= maxX && hz >= minZ && lz <= maxZ;
    }

    /**
     * Uses MIN_FLOOR, and the next overload passes ground = Integer.MAX_VALUE, which turns off the
     * deep height rule.
     */
    public static int column(int x, int z, List<Hall> halls, List<Tunnel> tunnels, int[] spans) {
        return column(x, z, halls, tunnels, spans, MIN_FLOOR);
    }
    public static int column(int x, int z, List<Hall> halls, List<Tunnel> tunnels, int[] spans, int minFloor) {
        return column(x, z, halls, tunnels, spans, minFloor, Integer.MAX_VALUE, false);
    }
    /**
     * Writes [floor, ceil] pairs into spans, halls first and then tunnels, and returns the count.
     * Pairs beyond spans.length / 2 are dropped without notice, and ground only matters when deep
     * is set.
     */
    public static int column(int x, int z, List<Hall> halls, List<Tunnel> tunnels, int[] spans,
                             int minFloor, int ground, boolean deep) {
        int n = 0;
        double px = x + 0.5, pz = z + 0.5;
        boolean lanes = HollowsConfig.enabled("jungleLanes");
        for (Hall h : halls) {
            double t = radius2(h, x, z);
            // radius2 is below 1 only inside the hall's noisy ellipse.
            if (t >= 1.0) continue;
            // With lanes off, the distance is MAX_VALUE, so neither lane test below ever passes.
            double lane = lanes ? laneDistance(h, px, pz, tunnels) : Double.MAX_VALUE;
            // floors are flatter near lanes and get no ledges or dips on them
            float bump = (HollowsGen.noise(x, 0, z, 7, h.salt() ^ 0x51L) - 0.5f) * (lane < 4 ? 2f : 4f);
            int floor = h.floor() + Math.round(bump);
            float ledge = HollowsGen.noise(x, 0, z, 19, h.salt() ^ 0x1ED6EL);
            // Away from lanes, noise above 0.64 lifts the floor 6 blocks (3 within 6 blocks of a
            // lane), noise of 0.60 to 0.64 lifts it 3, and otherwise a third noise below 0.22
            // drops it 2.
            if (!(lane < 4)) {
                if (ledge > 0.64f) floor += lane < 6 ? 3 : 6;
                else if (ledge > 0.60f) floor += 3;
                else if (HollowsGen.noise(x, 0, z, 11, h.salt() ^ 0x9001L) < 0.22f) floor -= 2;
            }
            floor = Math.max(minFloor, floor);
            // (1 - t)^0.4 is 1 at the centre and falls fastest near the rim: t = 0.5 gives about
            // 0.76, before the noise factor.
            double dome = Math.pow(1 - t, 0.4) * (0.82 + 0.36 * HollowsGen.noise(x, 0, z, 9, h.salt() ^ 0xD03EL));
            int height = h.height();
            if (deep && ground != Integer.MAX_VALUE)
                height = Mth.clamp(ground - DEEP_TOP_GAP - h.floor(), DEEP_MIN_HEIGHT, DEEP_MAX_HEIGHT);
            // The ceiling is measured from the hall's base floor, not the bumped one, and deep
            // domes are capped at 1 so the ceiling never rises above the base floor plus height.
            int ceil = h.floor() + (int) Math.round(height * (deep ? Math.min(1.0, dome) : dome));
            // Hall spans of fewer than 3 blocks between floor and ceiling are skipped.
            if (ceil - floor >= 3 && n < spans.length / 2) {
                spans[n * 2] = floor;
                spans[n * 2 + 1] = ceil;
                n++;
            }
        }
        for (Tunnel t : tunnels) {
            double[] d = new double[2];
            double l1 = Math.hypot(t.mx() - t.ax(), t.mz() - t.az());
            double l2 = Math.hypot(t.bx() - t.mx(), t.bz() - t.mz());
            double best = Double.MAX_VALUE, along = 0;
            segment(px, pz, t.ax(), t.az(), t.mx(), t.mz(), d);
            // along is the path length from a to the nearest point, so s below is the share of the
            // tunnel walked, and the floor is blended from ya to yb.
            if (d[0] < best) { best = d[0]; along = d[1] * l1; }
            segment(px, pz, t.mx(), t.mz(), t.bx(), t.bz(), d);
            if (d[0] < best) { best = d[0]; along = l1 + d[1] * l2; }
            if (best >= t.radius()) continue;
            // The max with 1.0 guards tunnels whose three points coincide.
            double s = along / Math.max(1.0, l1 + l2);
            int floor = Math.max(minFloor, (int) Math.round(Mth.lerp(s, t.ya(), t.yb())));
            // elliptic cross-section, at least 3 blocks high
            int ceil = floor + Math.max(3, (int) Math.round(t.height() * Math.sqrt(1 - best / t.radius() * (best / t.radius()))));
            if (n < spans.length / 2) {
                spans[n * 2] = floor;
                spans[n * 2 + 1] = ceil;
                n++;
            }
        }
        return n;
    }

    /**
     * Turns the offset into the hall's own frame (u along rx, v along rz) and returns the squared
     * normalised distance, divided by the square of a noise wobble. With rx 20, rz 15, u = 10, v =
     * 0 and a wobble of 1 it gives 0.25.
     */
    public static double radius2(Hall h, int x, int z) {
        double dx = x + 0.5 - h.x(), dz = z + 0.5 - h.z();
        double u = dx * h.cos() + dz * h.sin(), v = -dx * h.sin() + dz * h.cos();
        double wob = 0.8 + 0.4 * HollowsGen.noise(x, 0, z, 13, h.salt());
        return (u * u / (h.rx() * h.rx()) + v * v / (h.rz() * h.rz())) / (wob * wob);
    }

    /**
     * Distance to the line through the centre along the longer radius, or to the nearest tunnel if
     * that is closer; when rx >= rz that line is the u axis, so the distance is |v|.
     */
    public static double laneDistance(Hall h, double px, double pz, List<Tunnel> tunnels) {
        double dx = px - h.x(), dz = pz - h.z();
        double a = h.rx() >= h.rz() ? Math.abs(-dx * h.sin() + dz * h.cos())
                : Math.abs(dx * h.cos() + dz * h.sin());
        return Math.min(a, tunnelDistance(px, pz, tunnels, null));
    }
    /**
     * Returns MAX_VALUE and leaves nearest untouched for an empty list; otherwise it stores the
     * closest tunnel in nearest[0] when the array is given.
     */
    public static double tunnelDistance(double px, double pz, List<Tunnel> tunnels, Tunnel @Nullable [] nearest) {
        double best = Double.MAX_VALUE;
        double[] d = new double[2];
        for (Tunnel t : tunnels) {
            segment(px, pz, t.ax(), t.az(), t.mx(), t.mz(), d);
            double m = d[0];
            segment(px, pz, t.mx(), t.mz(), t.bx(), t.bz(), d);
            m = Math.min(m, d[0]);
            if (m < best) { best = m; if (nearest != null) nearest[0] = t; }
        }
        return best;
    }

    /**
     * Only halls that contain the column count; with none it returns MAX_VALUE.
     */
    public static double laneAt(int x, int z, List<Hall> halls, List<Tunnel> tunnels) {
        double best = Double.MAX_VALUE;
        for (Hall h : halls) if (radius2(h, x, z) < 1)
            best = Math.min(best, laneDistance(h, x + 0.5, z + 0.5, tunnels));
        return best;
    }

    /**
     * Projects p onto a-b, clamps to [0, 1], and writes the distance to d[0] and the fraction to
     * d[1]. A zero-length segment yields the distance to a. p = (5, 3) on a = (0, 0), b = (10, 0)
     * gives 3 and 0.5.
     */
    private static void segment(double px, double pz, double ax, double az, double bx, double bz, double[] d) {
        double vx = bx - ax, vz = bz - az;
        double len2 = vx * vx + vz * vz;
        double t = len2 <= 0 ? 0 : Mth.clamp(((px - ax) * vx + (pz - az) * vz) / len2, 0, 1);
        double cx = ax + vx * t, cz = az + vz * t;
        d[0] = Math.hypot(px - cx, pz - cz);
        d[1] = t;
    }

    /**
     * Both ends count, and only the first n pairs are read.
     */
    public static boolean inside(int y, int[] spans, int n) {
        for (int i = 0; i < n; i++) if (y >= spans[i * 2] && y <= spans[i * 2 + 1]) return true;
        return false;
    }

    /**
     * Always uses the CLASSIC layout and throws the tunnels away.
     */
    public static List<Hall> hallsIn(long seed, int minX, int minZ, int maxX, int maxZ) {
        List<Hall> halls = new ArrayList<>();
        JungleHalls.near(seed, minX, minZ, maxX, maxZ, halls, new ArrayList<>());
        return halls;
    }

    /**
     * cos and sin give the direction of the rx axis; floor is the base before per-column bumps;
     * salt seeds all per-hall noise and hashes.
     */
    public record Hall(double x, double z, double rx, double rz, double cos, double sin,
                       int floor, int height, long salt) {}

    public record Tunnel(double ax, double az, double mx, double mz, double bx, double bz,
                         int ya, int yb, double radius, int height) {
        /**
         * 3.5 falls between the deep burrow radius (up to 3.1) and other tunnels (from 4.0);
         * opening links at 2.8 also count as burrows.
         */
        public boolean burrow() { return radius < 3.5; }
    }
}
