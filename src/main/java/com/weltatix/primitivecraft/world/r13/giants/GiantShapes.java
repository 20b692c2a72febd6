/*
 * Grows procedural giant trees of seven named kinds into a GiantTree builder, which collects logs,
 * leaves, roots and the marked positions in its hollow and hanging sets. build resolves the kind
 * string to a WoodSet through set, creates the builder with start, then dispatches to one species
 * method that fills it. The species methods reuse rad for the trunk taper, and buttresses, fork
 * and brush for shared features. space reports the ground footprint a given kind and radius needs,
 * separately from any building.
 */
package com.weltatix.primitivecraft.world.r13.giants;

import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.weltatix.primitivecraft.world.r10.taiga.ModR10Taiga;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Per-species giant shapes: each fills a {@link GiantTree} from a trunk site.
 */
final class GiantShapes {

    /**
     * One full turn in radians, used for all random and evenly spaced angles.
     */
    static final double TAU = Math.PI * 2;

    /** Creates the builder with non-persistent leaves and the set's branch block. */
    static GiantTree start(WoodSet set) {
        BlockState leaf = set.leaves.get().defaultBlockState();
        // Only leaves that carry the distance property get persistence cleared, so the leaves stay
        // subject to vanilla decay. A block without these properties keeps its default state
        // instead of failing on setValue.
        if (leaf.hasProperty(LeavesBlock.DISTANCE)) leaf = leaf.setValue(BlockStateProperties.PERSISTENT, false);
        return new GiantTree(leaf, set.branch.get().defaultBlockState());
    }

    /** Resolves a shape key to its wood set, or null for an unknown key. */
    static WoodSet set(String kind) {
        return switch (kind) {
            case "sequoia" -> ModR13Giants.SEQUOIA;
            case "redwood" -> ModR10Taiga.METASEQUOIA;
            // Both kinds share one wood set and differ only in the shape method that build picks.
            case "lepidodendron", "sigillaria" -> ModR10Refuge.SCALE_TREE;
            case "cordaites" -> ModR13Giants.CORDAITES;
            case "calamites" -> ModR10Hollows.CALAMITES;
            case "tree_fern" -> ModR10Refuge.TREE_FERN;
            default -> null;
        };
    }

    /** Ground space (blocks) an instance of the given kind and trunk radius needs. */
    static int space(String kind, double r) {
        return switch (kind) {
            // Trunk radius rounded up, plus a margin of 5 for radii above 1.2 and 2 otherwise. For
            // example, r=1.5 gives 2+5=7, and r=1.0 gives 1+2=3.
            case "sequoia", "redwood", "lepidodendron", "cordaites" -> (int) Math.ceil(r) + (r > 1.2 ? 5 : 2);
            case "sigillaria" -> 3;
            default -> 1;
        };
    }

    /** Builds a giant of the given kind at the trunk site, or returns null for an unknown kind. */
    static GiantTree build(String kind, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config cfg) {
        WoodSet set = set(kind);
        // An unknown kind stops here before a builder is created, so the keys in set and in the
        // switch below must stay in step.
        if (set == null) return null;
        GiantTree t = start(set);
        switch (kind) {
            case "sequoia" -> sequoia(t, set, level, r, x, y, z, cfg);
            case "redwood" -> redwood(t, set, level, r, x, y, z, cfg);
            case "lepidodendron" -> lepidodendron(t, set, level, r, x, y, z, cfg);
            case "sigillaria" -> sigillaria(t, set, level, r, x, y, z, cfg);
            case "cordaites" -> cordaites(t, set, level, r, x, y, z, cfg);
            case "calamites" -> calamites(t, set, level, r, x, y, z, cfg);
            case "tree_fern" -> treeFern(t, set, level, r, x, y, z, cfg);
            default -> { return null; }
        }
        return t;
    }

    // ---------- sequoia: tapered cylinder + buttresses + crown cloud ----------

    static void sequoia(GiantTree t, WoodSet set, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config c) {
        // Height and radius are drawn once per tree from the config's ranges.
        int h = c.height(r);
        double r0 = c.radius(r);
        // cx and cz are the centre of the site block. The trunk starts at y0, one block above the
        // site.
        double cx = x + 0.5, cz = z + 0.5;
        int y0 = y + 1;
        BlockState log = set.log.get().defaultBlockState();
        BlockState wood = set.wood.get().defaultBlockState();
        // A radius of 1.6 or more switches on buttresses, longer and thicker branches, larger
        // clouds and the chance of a hollow.
        boolean giant = r0 >= 1.6;

        // Trunk as stacked discs whose radius follows rad with taper 0.7 and a five-level root
        // flare.
        for (int k = 0; k < h; k++) t.disc(cx, y0 + k, cz, rad(r0, k, h, 0.7, 5), log);
        // rootAll takes no position, so it works from what the builder already holds; it runs
        // after the trunk discs for that reason.
        t.rootAll(level, y0, wood);
        if (giant) buttresses(t, level, r, cx, cz, y0, r0, 5 + r.nextInt(3), 2, 4, wood);

        // short branch stubs on the lower trunk
        int n = 3 + r.nextInt(4);
        for (int i = 0; i < n; i++) {
            // Stub heights fall between 15% and 45% of the trunk height.
            int k = (int) (h * (0.15 + r.nextDouble() * 0.3));
            double a = r.nextDouble() * TAU;
            // The stub sits 0.6 blocks outside the trunk surface at its level, so it sticks out of
            // the bark.
            double d = rad(r0, k, h, 0.7, 5) + 0.6;
            t.log(Mth.floor(cx + Math.cos(a) * d), y0 + k, Mth.floor(cz + Math.sin(a) * d), t.branch);
        }

        // main branches: rise, arc outward, terminate in leaf clouds
        int start = (int) (h * (giant ? 0.48 : 0.35));
        // Branch tiers are two or three levels apart and stop two levels below the top.
        for (int k = start; k < h - 2; k += 2 + r.nextInt(2)) {
            // frac runs from 0 at the first tier toward 1 near the top. Math.max keeps the divisor
            // at least 1.
            double frac = (double) (k - start) / Math.max(1, h - start);
            int n1 = 1 + r.nextInt(2);
            for (int i = 0; i < n1; i++) {
                double a = r.nextDouble() * TAU;
                double rk = rad(r0, k, h, 0.7, 5);
                // Lower branches are longer. For a giant at frac 0, the length is 3+4.5 plus up to
                // 1.5, so 7.5 to 9 blocks; a non-giant at the top tends toward 2 to 3.5.
                double len = (giant ? 3 : 2) + (1 - frac) * (giant ? 4.5 : 2.5) + r.nextDouble() * 1.5;
                double sx = cx + Math.cos(a) * rk, sz = cz + Math.sin(a) * rk;
                // The branch climbs 0.45 blocks per block of reach, and its midpoint splits it
                // into two segments.
                double ex = cx + Math.cos(a) * (rk + len), ey = y0 + k + len * 0.45, ez = cz + Math.sin(a) * (rk + len);
                double mx = (sx + ex) / 2, my = (y0 + k + ey) / 2, mz = (sz + ez) / 2;
                // The inner half is trunk log, drawn thicker (0.7) on a giant's lower 40%. The
                // outer half below uses the branch block.
                t.line(sx, y0 + k + 0.5, sz, mx, my, mz, log, giant && frac < 0.4 ? 0.7 : 0.4);
                t.line(mx, my, mz, ex, ey, ez, t.branch, 0.4);
                double s = giant ? 1.0 : 0.7;
                // The main leaf cloud sits just above the tip, and a smaller one sits at the
                // midpoint; non-giants scale both widths by 0.7.
                t.blob(ex, ey + 0.6, ez, (2.4 + r.nextDouble()) * s, 1.7 * s + 0.3,
                        (2.4 + r.nextDouble()) * s, 0.8, r);
                t.blob(mx, my + 0.8, mz, 1.5 * s, 1.0, 1.5 * s, 0.55, r);
            }
        }

        // crown: stacked clouds
        for (int k = (int) (h * 0.8); k < h; k += 3) {
            // Crown clouds every three levels from 80% of the height, each 2.2 blocks wider than
            // the trunk there.
            double rk = rad(r0, k, h, 0.7, 5);
            t.blob(cx, y0 + k, cz, rk + 2.2, 1.6, rk + 2.2, 0.75, r);
        }
        // A final cap cloud just below the top level.
        t.blob(cx, y0 + h - 1.5, cz, giant ? 3.4 : 2.2, giant ? 3.2 : 2.2, giant ? 3.4 : 2.2, 0.9, r);

        // a giant sometimes opens into a hollow
        if (giant && r.nextInt(4) == 0) {
            // Reached with a one-in-four chance, and only for giants; a is the direction the
            // opening faces.
            double a = r.nextDouble() * TAU;
            double ca = Math.cos(a), sa = Math.sin(a);
            // The hollow spans the lowest three or four trunk levels.
            int hh = 3 + r.nextInt(2);
            for (int k = 0; k < hh; k++) {
                double rk = rad(r0, k, h, 0.7, 5);
                for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
                    // Offset of each cell centre from the trunk axis, measured from the floored
                    // centre so it matches the disc grid.
                    double ox = Mth.floor(cx) + dx + 0.5 - cx, oz = Mth.floor(cz) + dz + 0.5 - cz;
                    // Rotates the offset into a frame along the opening direction and across it.
                    double along = ox * ca + oz * sa, across = -ox * sa + oz * ca;
                    // Keeps cells from just behind the axis out to half a block past the trunk
                    // surface, within 0.9 either side. The result is a narrow slot running from
                    // the core out through the bark.
                    if (along > -0.4 && along <= rk + 0.5 && Math.abs(across) < 0.9) {
                        t.hollow.add(BlockPos.asLong(Mth.floor(cx) + dx, y0 + k, Mth.floor(cz) + dz));
                    }
                }
            }
        }
    }

    /** Trunk radius profile: tapers with (k/h)^0.9 toward the top, plus a root-flare boost near the base. */
    static double rad(double r0, int k, int h, double taper, int flare) {
        // Worked example with r0=2, taper 0.7 and flare 5: at k=0 the value is 2+0.25 plus a flare
        // of 5*0.28=1.4, giving 3.65. Near the top, with t close to 1, it is 2*0.3+0.25=0.85.
        double t = (double) k / h;
        double rk = r0 * (1 - taper * Math.pow(t, 0.9)) + 0.25;
        // Flare applies only to the first flare levels, shrinking by 0.28 per level, and never to
        // trunks thinner than radius 1.
        if (k < flare && r0 >= 1.0) rk += (flare - k) * 0.28;
        return rk;
    }

    /** Crease buttresses: staggered angles, each flaring to a ground root. */
    static void buttresses(GiantTree t, WorldGenLevel level, RandomSource r, double cx, double cz,
                           int y0, double r0, int n, int lo, int hi, BlockState wood) {
        for (int i = 0; i < n; i++) {
            // Angles split the circle into n equal slots, each shifted by up to half a slot.
            double a = (i + r.nextDouble() * 0.5) * TAU / n;
            // Length is drawn from lo to hi inclusive.
            int len = lo + r.nextInt(hi - lo + 1);
            for (int s = 1; s <= len; s++) {
                // Each step starts just inside the trunk radius and moves one block outward.
                double d = r0 + s - 0.3;
                int fx = Mth.floor(cx + Math.cos(a) * d), fz = Mth.floor(cz + Math.sin(a) * d);
                // Ridge height falls by 1.4 per step outward. With len=4, step 1 reaches y0+4
                // (round of 3.6), and step 4 clamps to y0.
                int top = y0 + Math.max(0, (int) Math.round(len + 1 - s * 1.4));
                for (int yy = y0; yy <= top; yy++) t.log(fx, yy, fz, wood);
                // Each buttress column is then rooted down to the ground below y0.
                t.rootDown(level, fx, y0, fz, wood);
            }
        }
    }

    // ---------- redwood: fluted trunk + stepped flat canopy ----------

    static void redwood(GiantTree t, WoodSet set, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config c) {
        int h = c.height(r);
        double r0 = c.radius(r);
        double cx = x + 0.5, cz = z + 0.5;
        int y0 = y + 1;
        BlockState log = set.log.get().defaultBlockState();
        BlockState wood = set.wood.get().defaultBlockState();
        // Radius 1.2 or more enables fluting, buttresses, longer arms and an earlier first tier.
        boolean big = r0 >= 1.2;
        // Random rotation of the fluting pattern, so neighbouring trees differ.
        double phase = r.nextDouble() * TAU;

        for (int k = 0; k < h; k++) {
            double rk = rad(r0, k, h, 0.8, 4);
            // Half-width of the scan square, wide enough for the largest fluted radius.
            int ri = (int) Math.ceil(rk + 0.5);
            for (int dx = -ri; dx <= ri; dx++) for (int dz = -ri; dz <= ri; dz++) {
                double ox = Mth.floor(cx) + dx + 0.5 - cx, oz = Mth.floor(cz) + dz + 0.5 - cz;
                double ang = Math.atan2(oz, ox);
                // Five lobes vary the edge by ±16%. For rk=2 the edge swings between 1.68 and
                // 2.32.
                double lim = big ? rk * (1 + 0.16 * Math.cos(5 * ang + phase)) : rk;
                // A cell is log when its centre lies within the fluted edge at its angle.
                if (ox * ox + oz * oz <= lim * lim) t.log(Mth.floor(cx) + dx, y0 + k, Mth.floor(cz) + dz, log);
            }
        }
        t.rootAll(level, y0, wood);
        if (big) buttresses(t, level, r, cx, cz, y0, r0, 6 + r.nextInt(3), 2, 3, wood);

        // low horizontal arms + flat plates
        int start = (int) (h * (big ? 0.3 : 0.22));
        // Maximum arm reach beyond the trunk surface.
        double reach = big ? 6.5 : 3.2;
        double turn = r.nextDouble() * TAU;
        for (int k = start; k < h - 1; k += 2) {
            double frac = (double) (k - start) / Math.max(1, h - start);
            // Reach shrinks with height. A big tree gets 6.5+0.8=7.3 at the first tier and about
            // 3.9 halfway up.
            double wr = reach * Math.pow(1 - frac, 1.05) + 0.8;
            int arms = 4 + r.nextInt(3);
            // Each tier turns its arm fan by a fixed 2.39996 radians, so the arms of successive
            // tiers do not line up.
            turn += 2.39996;
            double rk = rad(r0, k, h, 0.8, 4);
            for (int i = 0; i < arms; i++) {
                double a = turn + i * TAU / arms + (r.nextDouble() - 0.5) * 0.4;
                double ex = cx + Math.cos(a) * (rk + wr), ez = cz + Math.sin(a) * (rk + wr);
                // Arms longer than 3 end one block lower, which gives them a droop.
                double ey = y0 + k - (wr > 3 ? 1 : 0);
                t.line(cx + Math.cos(a) * rk, y0 + k + 0.5, cz + Math.sin(a) * rk, ex, ey + 0.5, ez, t.branch, 0.4);
                // One small leaf blob per block of reach along the arm.
                int steps = (int) Math.ceil(wr);
                for (int s = 1; s <= steps; s++) {
                    double f = (double) s / steps;
                    double px = cx + Math.cos(a) * (rk + wr * f), pz = cz + Math.sin(a) * (rk + wr * f);
                    // On long arms the outer 30% of the plates sits one block lower, following the
                    // drooping arm.
                    double py = y0 + k + 0.5 - (wr > 3 && f > 0.7 ? 1 : 0);
                    t.blob(px, py, pz, 1.4, 0.9, 1.4, 0.6, r);
                }
            }
        }
        // leader thatch near the top
        for (int i = 1; i <= 2; i++) t.leaf(Mth.floor(cx), y0 + h - 1 + i, Mth.floor(cz));
        // A narrow tall blob wraps the leader just below the two top leaves.
        t.blob(cx, y0 + h - 1, cz, 1.3, 1.6, 1.3, 0.9, r);
    }

    // ---------- lepidodendron: straight trunk, recursive Y-fork crown ----------

    static void lepidodendron(GiantTree t, WoodSet set, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config c) {
        int h = c.height(r);
        double r0 = c.radius(r);
        double cx = x + 0.5, cz = z + 0.5;
        int y0 = y + 1;
        BlockState log = set.log.get().defaultBlockState();
        BlockState wood = set.wood.get().defaultBlockState();

        // The fork point falls between 72% and 80% of the drawn height.
        int forkY = (int) (h * (0.72 + r.nextDouble() * 0.08));
        // rad receives forkY as the height, so the gentle 0.45 taper finishes at the fork rather
        // than at the full height.
        for (int k = 0; k < forkY; k++) t.disc(cx, y0 + k, cz, rad(r0, k, forkY, 0.45, 3), log);
        t.rootAll(level, y0, wood);
        // Four to six surface roots radiate at spaced angles.
        int n = 4 + r.nextInt(3);
        for (int i = 0; i < n; i++) {
            double a = (i + r.nextDouble() * 0.6) * TAU / n;
            int len = 4 + r.nextInt(5);
            for (int s = 1; s <= len; s++) {
                double d = r0 + s - 0.5;
                int fx = Mth.floor(cx + Math.cos(a) * d), fz = Mth.floor(cz + Math.sin(a) * d);
                // The outer 40% of each root drops one block below y0. The log axis follows the
                // root's horizontal direction.
                t.log(fx, s > len * 0.6 ? y0 - 1 : y0, fz, GiantTree.axis(log, Math.cos(a), 0, Math.sin(a)));
            }
        }
        // The first segment is 5 blocks plus 6% of the height; for h=60 that is 8.6.
        double len0 = 5 + h * 0.06;
        // Trunks over 58 fork one extra time, giving 16 tips instead of 8.
        int levels = h > 58 ? 4 : 3;
        // Forking starts straight up, with a random split plane.
        fork(t, r, cx, y0 + forkY, cz, 0, 1, 0, len0, 0, levels, r.nextDouble() * Math.PI, log);
    }

    /** Recursive Y-fork along a direction: dense leaf tips + sparse hanging strands. */
    static void fork(GiantTree t, RandomSource r, double x, double y, double z, double dx, double dy, double dz,
                     double len, int level, int max, double plane, BlockState log) {
        double ex = x + dx * len, ey = y + dy * len, ez = z + dz * len;
        // The first two levels use trunk log, and level 0 is drawn thicker than the rest.
        t.line(x, y, z, ex, ey, ez, level <= 1 ? log : t.branch, level == 0 ? 0.9 : 0.4);
        // At the last level the segment ends in a dense cloud and hanging strands instead of
        // splitting.
        if (level >= max) {
            t.blob(ex, ey + 0.4, ez, 1.7, 1.2, 1.7, 0.85, r);
            int n = 3 + r.nextInt(4);
            for (int i = 0; i < n; i++) {
                // Strands start within 1.5 blocks either side of the tip and hang one to three
                // leaves down.
                int hx = Mth.floor(ex + (r.nextDouble() - 0.5) * 3), hz = Mth.floor(ez + (r.nextDouble() - 0.5) * 3);
                int hang = 1 + r.nextInt(3);
                for (int k = 1; k <= hang; k++) t.leaf(hx, Mth.floor(ey) - k, hz);
                // One strand in three marks the cell just below its end in the hanging set.
                if (r.nextInt(3) == 0) t.hanging.add(BlockPos.asLong(hx, Mth.floor(ey) - hang - 1, hz));
            }
            return;
        }
        // Horizontal unit vector of the current split plane.
        double px = Math.cos(plane), pz = Math.sin(plane);
        // The split angle is 26 to 38 degrees.
        double spread = Math.toRadians(26 + r.nextDouble() * 12);
        for (int side = -1; side <= 1; side += 2) {
            // Tilts the parent direction toward plus or minus the plane vector. The plane vector
            // has no vertical part, so only the horizontal terms gain the sine.
            double nx = dx * Math.cos(spread) + px * side * Math.sin(spread);
            double ny = dy * Math.cos(spread);
            double nz = dz * Math.cos(spread) + pz * side * Math.sin(spread);
            double l = Math.sqrt(nx * nx + ny * ny + nz * nz);
            // Normalises the new direction and forces a rise of at least 0.15, so no branch turns
            // flat or downward. Each child is 0.72 times as long as its parent: 8.6, 6.19, 4.46
            // and so on. Turning the plane a quarter turn makes successive splits cross each
            // other.
            fork(t, r, ex, ey, ez, nx / l, Math.max(0.15, ny / l), nz / l, len * 0.72, level + 1, max, plane + Math.PI / 2, log);
        }
    }

    // ---------- sigillaria: pole/bifurcated-pole trunk, high leaf-brush ----------

    static void sigillaria(GiantTree t, WoodSet set, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config c) {
        int h = c.height(r);
        double r0 = c.radius(r);
        double cx = x + 0.5, cz = z + 0.5;
        int y0 = y + 1;
        BlockState log = set.log.get().defaultBlockState();
        BlockState wood = set.wood.get().defaultBlockState();

        // Half the trunks fork into two poles.
        boolean forked = r.nextBoolean();
        // A forked pole stops at 86% of the height to leave room for its arms.
        int poleTop = forked ? (int) (h * 0.86) : h;
        // Taper of only 0.3 and a two-level flare keep the trunk close to a column.
        for (int k = 0; k < poleTop; k++) t.disc(cx, y0 + k, cz, rad(r0, k, h, 0.3, 2), log);
        t.rootAll(level, y0, wood);
        if (forked) {
            // Half a turn is enough, because the two sides run in opposite directions along this
            // angle.
            double a = r.nextDouble() * Math.PI;
            for (int side = -1; side <= 1; side += 2) {
                double len = 4 + r.nextInt(3);
                // Each arm reaches out 0.55 and up 0.8 of its 4 to 6 block length.
                double ex = cx + Math.cos(a) * side * len * 0.55, ez = cz + Math.sin(a) * side * len * 0.55;
                double ey = y0 + poleTop + len * 0.8;
                t.line(cx, y0 + poleTop, cz, ex, ey, ez, log, 0.4);
                brush(t, r, ex, ey, ez, 1.5, 4);
            }
        } else {
            // An unforked pole gets one larger, longer brush at its top.
            brush(t, r, cx, y0 + h, cz, 2.0, 6);
        }
    }

    /** A leaf "brush": column of blobs beneath an apex, with sparse hanging wisps. */
    static void brush(GiantTree t, RandomSource r, double x, double top, double z, double radius, int len) {
        for (int k = 0; k <= len; k++) {
            // The topmost layer is narrowed to 60% so the brush rounds off at the apex.
            double rr = radius * (k == 0 ? 0.6 : 1);
            // Flat layers are stacked one block apart, downward from the apex.
            t.blob(x, top - k, z, rr, 0.6, rr, 0.85, r);
        }
        for (int i = 0; i < 6; i++) {
            double a = i * TAU / 6;
            // Six wisps spaced evenly around the brush rim.
            int hx = Mth.floor(x + Math.cos(a) * radius), hz = Mth.floor(z + Math.sin(a) * radius);
            int hang = 1 + r.nextInt(2);
            // Wisps hang one or two leaves below the brush bottom. Half of them mark the next cell
            // down in the hanging set.
            for (int k = 1; k <= hang; k++) t.leaf(hx, Mth.floor(top - len) - k, hz);
            if (r.nextBoolean()) t.hanging.add(BlockPos.asLong(hx, Mth.floor(top - len) - hang - 1, hz));
        }
        // Single leaf just above the apex.
        t.leaf(Mth.floor(x), Mth.floor(top) + 1, Mth.floor(z));
    }

    // ---------- cordaites: straight strap-leaf tree ----------

    static void cordaites(GiantTree t, WoodSet set, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config c) {
        int h = c.height(r);
        double r0 = c.radius(r);
        double cx = x + 0.5, cz = z + 0.5;
        int y0 = y + 1;
        BlockState log = set.log.get().defaultBlockState();
        BlockState wood = set.wood.get().defaultBlockState();
        // Height above 24 selects more, longer branches and wider clouds.
        boolean big = h > 24;

        for (int k = 0; k < h; k++) t.disc(cx, y0 + k, cz, rad(r0, k, h, 0.6, 3), log);
        t.rootAll(level, y0, wood);
        int n = big ? 5 + r.nextInt(5) : 3 + r.nextInt(2);
        for (int i = 0; i < n; i++) {
            // Branches start between 62% and 96% of the trunk height.
            int k = (int) (h * (0.62 + r.nextDouble() * 0.34));
            double a = r.nextDouble() * TAU;
            // Branches climb at 25 to 55 degrees.
            double elev = Math.toRadians(25 + r.nextDouble() * 30);
            double len = big ? 4 + r.nextDouble() * 4 : 2 + r.nextDouble() * 2;
            double rk = rad(r0, k, h, 0.6, 3);
            // The branch starts on the trunk surface at its level and extends outward along the
            // same angle.
            double sx = cx + Math.cos(a) * rk, sz = cz + Math.sin(a) * rk;
            double ex = sx + Math.cos(a) * Math.cos(elev) * len, ey = y0 + k + Math.sin(elev) * len,
                    ez = sz + Math.sin(a) * Math.cos(elev) * len;
            t.line(sx, y0 + k + 0.5, sz, ex, ey, ez, t.branch, 0.4);
            // Leaf blobs sit along the branch at 0.3 steps, starting 40% of the way out.
            for (double f = 0.4; f < 1.0; f += 0.3) {
                t.blob(sx + (ex - sx) * f, y0 + k + (ey - y0 - k) * f + 0.6, sz + (ez - sz) * f,
                        1.6, 0.8, 1.6, 0.7, r);
            }
            // The tip cloud is larger than the ones along the branch.
            t.blob(ex, ey + 0.6, ez, big ? 2.6 : 1.8, 1.1, big ? 2.6 : 1.8, 0.75, r);
        }
        // A cap cloud sits on the trunk top.
        t.blob(cx, y0 + h, cz, big ? 2.2 : 1.5, 1.4, big ? 2.2 : 1.5, 0.85, r);
    }

    // ---------- calamites: straight segmented stem, whorls of branches ----------

    static void calamites(GiantTree t, WoodSet set, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config c) {
        BlockState log = set.log.get().defaultBlockState();
        // count()-1 to count()+1 stems, but never fewer than one.
        int stems = Math.max(1, c.count() - 1 + r.nextInt(3));
        for (int s = 0; s < stems; s++) {
            // The first stem stands on the site, and the others scatter up to 3 blocks away on
            // each axis.
            int sx = x + (s == 0 ? 0 : r.nextInt(7) - 3), sz = z + (s == 0 ? 0 : r.nextInt(7) - 3);
            // The heightmap value minus one gives the top block of the surface column.
            int sy = level.getHeight(GiantTree.floor(level), sx, sz) - 1;
            // A stem is skipped when its ground lies more than 3 blocks from the site height or is
            // not soil.
            if (Math.abs(sy - y) > 3 || !GiantTree.soil(level.getBlockState(new BlockPos(sx, sy, sz)))) continue;
            // Extra stems reach 60% to 95% of a freshly drawn height.
            int h = (int) (c.height(r) * (s == 0 ? 1.0 : 0.6 + r.nextDouble() * 0.35));
            for (int k = 1; k <= h; k++) t.log(sx, sy + k, sz, log);
            t.rootDown(level, sx, sy + 1, sz, log);
            // Whorls sit every three blocks from the fourth level and stop before the top.
            for (int k = 4; k < h - 1; k += 3) {
                double frac = (double) k / h;
                // Whorls between 25% and 80% of the height reach two blocks, and the rest reach
                // one.
                int len = (frac > 0.25 && frac < 0.8) ? 2 : 1;
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    // Each of the eight directions is dropped with a one-in-five chance.
                    if (r.nextInt(5) == 0) continue;
                    int tx = sx, tz = sz;
                    for (int i = 1; i <= len; i++) {
                        tx = sx + dx * i; tz = sz + dz * i;
                        t.log(tx, sy + k, tz, t.branch);
                    }
                    // Leaves go one step beyond the arm tip and below it, and half the time above
                    // it too.
                    t.leaf(tx + dx, sy + k, tz + dz);
                    t.leaf(tx, sy + k - 1, tz);
                    if (r.nextBoolean()) t.leaf(tx, sy + k + 1, tz);
                }
            }
            // A small cap blob, centred on the stem's top block.
            t.blob(sx + 0.5, sy + h + 0.5, sz + 0.5, 1.2, 1.6, 1.2, 0.8, r);
        }
    }

    // ---------- tree fern: straight trunk, near-vertical frond rosette ----------

    static void treeFern(GiantTree t, WoodSet set, WorldGenLevel level, RandomSource r, int x, int y, int z, GiantTree.Config c) {
        int h = c.height(r);
        BlockState log = set.log.get().defaultBlockState();
        BlockState wood = set.wood.get().defaultBlockState();
        int y0 = y + 1;
        // The trunk is one block wide, from y0 up to h blocks.
        for (int k = 0; k < h; k++) t.log(x, y0 + k, z, log);
        t.rootDown(level, x, y0, z, log);
        // Ferns 11 or taller get a wood skirt on the four sides. It is solid for the lowest
        // quarter and patchy up to a third of the height.
        if (h >= 11) {
            for (int k = 0; k < h / 3; k++) {
                for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    if (k < h / 4 || r.nextBoolean()) t.log(x + o[0], y0 + k, z + o[1], wood);
                }
            }
        }
        int top = y0 + h;
        int fronds = 8 + r.nextInt(5);
        // Ferns 9 or taller get fronds of 5 or 6 steps, and shorter ones get 3 or 4.
        int len = h >= 9 ? 5 + r.nextInt(2) : 3 + r.nextInt(2);
        for (int i = 0; i < fronds; i++) {
            // Fronds are evenly spaced with a small random offset in angle.
            double a = i * TAU / fronds + (r.nextDouble() - 0.5) * 0.4;
            double px = x + 0.5, py = top + 0.5, pz = z + 0.5;
            for (int s = 1; s <= len; s++) {
                // Elevation drops by 85/len degrees per step. For len=5 it goes from 23 degrees at
                // the first step to -45 at the last, so fronds rise and then arch down.
                double elev = Math.toRadians(40 - s * (85.0 / len));
                px += Math.cos(a) * Math.cos(elev);
                py += Math.sin(elev);
                pz += Math.sin(a) * Math.cos(elev);
                t.leaf(Mth.floor(px), Mth.floor(py), Mth.floor(pz));
                // Side leaves, each placed with two-in-three chance from the second step on, widen
                // the frond across its direction.
                if (s >= 2 && r.nextInt(3) > 0) t.leaf(Mth.floor(px - Math.sin(a)), Mth.floor(py), Mth.floor(pz + Math.cos(a)));
                if (s >= 2 && r.nextInt(3) > 0) t.leaf(Mth.floor(px + Math.sin(a)), Mth.floor(py), Mth.floor(pz - Math.cos(a)));
            }
        }
        // Leaves at the top of the trunk and one above close the crown.
        t.leaf(x, top, z);
        t.leaf(x, top + 1, z);
    }

    /**
     * No instances are created; every member is static.
     */
    private GiantShapes() {}
}
