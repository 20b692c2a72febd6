package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * The hollows' GIANTS — swamp trees grown from cave floor to cave roof.
 *
 * <p>Three species:
 * <p><b>Lepidodendron</b> — forked crown of leaf tufts, stigmaria roots at the base,
 * the widest trunk of the three.
 * <p><b>Sigillaria</b> — two-wide trunk with a brush crown on top, stigmaria roots,
 * sometimes a single branch with its own brush.
 * <p><b>Calamites</b> — whorled foliage up the shaft, sometimes sister stems joined
 * to the main shaft by a root along the floor.
 *
 * <p>STRUCTURE RULE (all three): open air runs up from a rock floor to a rock roof,
 * at least {@value #MIN_GAP} and at most {@value #MAX_GAP} blocks, and no trunk
 * touches a lane of the hall plan.
 *
 * <p>Then, dressed: climbing fern and glowcaps on the bark, leaf tails and lianas
 * from the crowns ("jungleDress"); tangleroot beside the roots, resin seeps at the
 * foot and spore cones around the lycopsids ("jungleHazards").
 */
public class JungleGiantFeature extends Feature<NoneFeatureConfiguration> {
    /** Structure band: min open run above the trunk base... */
    public static final int MIN_GAP = 12;
    /** ...and max. */
    public static final int MAX_GAP = 90;
    /** Reach of the work around the origin column. */
    public static final int REACH = 13;
    /** Lane clearances: trunks keep the wider one, roots and dressing the narrower. */
    public static final double TRUNK_CLEAR = 4.0;
    public static final double ROOT_CLEAR = 3.0;

    public JungleGiantFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        // With the feature switched off nothing is measured or timed, and the attempt reports no
        // placement.
        if (!HollowsConfig.enabled("jungleGiants")) return false;
        long t0 = System.nanoTime();
        var r = ctx.random();
        // 45 lepido · 30 sigillaria · 25 calamites.
        float roll = r.nextFloat();
        Species species = roll < 0.45f ? Species.LEPIDODENDRON
                : roll < 0.75f ? Species.SIGILLARIA : Species.CALAMITES;
        var base = ctx.origin();
        // The hall plan covers the REACH square around the origin column, the same bounds the
        // leaves are clipped to.
        var plan = HallPlan.around(ctx.level(),
                base.getX() - REACH, base.getZ() - REACH,
                base.getX() + REACH, base.getZ() + REACH);
        boolean ok = build(ctx.level(), r, base, species, plan);
        HollowsGen.time("giant_attempt", t0);
        return ok;
    }

    /** The three species. */
    public enum Species { LEPIDODENDRON, SIGILLARIA, CALAMITES }

    /** Open space a giant may grow into: air or a replaceable block, with no fluid. */
    static boolean airish(BlockState s) {
        // Fluid is tested separately because a waterlogged block can still be air-like or
        // replaceable.
        return (s.isAir() || s.canBeReplaced()) && s.getFluidState().isEmpty();
    }

    /** Solid floor or roof: a dry, full opaque block that is not a log, an ore,
     *  a block entity or a block features may not replace. */
    static boolean rock(BlockState s) {
        return !s.isAir() && s.getFluidState().isEmpty() && s.isSolidRender()
                && !s.is(BlockTags.LOGS) && !s.is(Tags.Blocks.ORES)
                && !s.hasBlockEntity() && !s.is(BlockTags.FEATURES_CANNOT_REPLACE);
    }

    /** Bark: the scale tree log for the lycopsids, the calamites log for calamites. */
    private static BlockState log(Species sp, Direction.Axis axis) {
        BlockState s = sp == Species.CALAMITES
                ? ModR10Hollows.CALAMITES.log.get().defaultBlockState()
                : ModR10Refuge.SCALE_TREE.log.get().defaultBlockState();
        return s.setValue(RotatedPillarBlock.AXIS, axis);
    }

    /** Persistent leaves, so they never decay. */
    private static BlockState leaves(Species sp) {
        BlockState s = sp == Species.CALAMITES
                ? ModR10Hollows.CALAMITES.leaves.get().defaultBlockState()
                : ModR10Refuge.SCALE_TREE.leaves.get().defaultBlockState();
        // Only blocks that have the PERSISTENT property get it set; any other leaves state is used
        // as it is.
        return s.hasProperty(LeavesBlock.PERSISTENT)
                ? s.setValue(LeavesBlock.PERSISTENT, true) : s;
    }

    /** Places only into airish blocks; returns whether it placed. */
    private static boolean put(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Anything not airish, including bark already placed, is left standing, so later limbs and
        // leaves never overwrite earlier work.
        if (!airish(level.getBlockState(pos))) return false;
        // Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE: no neighbour updates while the
        // feature writes.
        level.setBlock(pos, state, 18);
        return true;
    }

    /** Builds without a hall plan, so no lanes are kept clear. */
    public static boolean build(WorldGenLevel level, RandomSource r, BlockPos base, Species species) {
        return build(level, r, base, species, null);
    }

    static boolean onLane(@Nullable HallPlan plan, int x, int z, double clear) {
        // A null plan means no lanes, so nothing is ever on one.
        return plan != null && plan.spot(x, z).inLane(clear);
    }

    /** The trunk: a w x w footprint from base up to the roof, centred on (cx, cz). */
    private record Trunk(BlockPos base, int roof, int w, double cx, double cz) {
        int gap() { return roof - base.getY(); }

        /** Inside the trunk footprint; a 3-wide trunk narrows to its plus-shaped
         *  core from three blocks above the base. */
        boolean inFootprint(int x, int z, int y) {
            int dx = x - base.getX(), dz = z - base.getZ();
            if (dx < 0 || dz < 0 || dx >= w || dz >= w) return false;
            // For w 3 above the first three blocks only cells with dx 1 or dz 1 count, a plus of
            // five columns; w 1 and w 2 always use the full square.
            return w < 3 || y < base.getY() + 3 || dx == 1 || dz == 1;
        }
    }

    public static boolean build(WorldGenLevel level, RandomSource r, BlockPos base,
            Species species, @Nullable HallPlan plan) {
        // Grounding: open at the base, rock beneath.
        if (!airish(level.getBlockState(base))
                || !rock(level.getBlockState(base.below()))) return false;
        // Measure the open run and find the roof's stone.
        BlockPos.MutableBlockPos p = base.mutable();
        int gap = 0;
        // The loop may count one past MAX_GAP before stopping, and p then sits on the first
        // non-airish block above the run; the check below rejects that overshoot.
        while (gap <= MAX_GAP && airish(level.getBlockState(p))) { gap++; p.move(Direction.UP); }
        // Rejects a run that is too short, one that hit the MAX_GAP + 1 limit, and one capped by
        // something other than rock (a log, ore, fluid or block entity, for example).
        if (gap < MIN_GAP || gap > MAX_GAP || !rock(level.getBlockState(p))) return false;

        int w = switch (species) {
            // Only runs of at least 26 can carry the three-wide trunk, and then two times in
            // three.
            case LEPIDODENDRON -> gap >= 26 && r.nextInt(3) > 0 ? 3 : 2;
            case SIGILLARIA -> 2;
            // A two-wide calamites needs a run of at least 24, then on an even coin.
            case CALAMITES -> gap >= 24 && r.nextBoolean() ? 2 : 1;
        };
        // No footprint column may touch a flushed lane.
        var t = new Trunk(base, base.getY() + gap, w, base.getX() + w / 2.0, base.getZ() + w / 2.0);
        // Every footprint column is checked with the wider TRUNK_CLEAR; a null plan never blocks.
        for (int dx = 0; dx < w; dx++) for (int dz = 0; dz < w; dz++)
            if (onLane(plan, base.getX() + dx, base.getZ() + dz, TRUNK_CLEAR)) return false;
        if (!fits(level, t) || crowded(level, t)) return false;
        trunk(level, t, species);
        switch (species) {
            case LEPIDODENDRON -> {
                stigmaria(level, r, t, species, plan);
                lepidodendronCrown(level, r, t);
            }
            case SIGILLARIA -> {
                stigmaria(level, r, t, species, plan);
                sigillariaCrown(level, r, t);
            }
            case CALAMITES -> calamites(level, r, t, plan);
        }
        dress(level, r, t, species, plan);
        return true;
    }

    /** The climb must be at least 80% open, and at least half the footprint
     *  must stand on rock. */
    private static boolean fits(WorldGenLevel level, Trunk t) {
        int open = 0, total = 0, floor = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < t.w(); dx++) for (int dz = 0; dz < t.w(); dz++) {
            int x = t.base().getX() + dx, z = t.base().getZ() + dz;
            floor += rock(level.getBlockState(p.set(x, t.base().getY() - 1, z))) ? 1 : 0;
            // Sample every other block up the climb.
            for (int y = t.base().getY(); y < t.roof(); y += 2) {
                total++;
                open += airish(level.getBlockState(p.set(x, y, z))) ? 1 : 0;
            }
        }
        // With sampling every second block, a 20-block climb on a w 2 trunk takes 10 samples per
        // column, 40 in all, and needs 32 open; w 3 needs 5 of its 9 floor cells on rock, since 5
        // * 2 >= 9.
        return open >= total * 0.8 && floor * 2 >= t.w() * t.w();
    }

    /** Two giants sharing a canopy is a diorama of a fight — 4 blocks' courtesy. */
    private static boolean crowded(WorldGenLevel level, Trunk t) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Logs are probed at two heights, three and eight above the base, over a ring reaching
        // four blocks past the footprint on every side.
        for (int lvl : new int[]{t.base().getY() + 3, t.base().getY() + 8})
            for (int dx = -4; dx < t.w() + 4; dx++) for (int dz = -4; dz < t.w() + 4; dz++)
                if (level.getBlockState(p.set(t.base().getX() + dx, lvl, t.base().getZ() + dz))
                        .is(BlockTags.LOGS)) return true;
        return false;
    }

    /** The open climb gets the bark, up into the roof; under the trunk the bark
     *  sinks through open space until it sits two blocks deep in rock (at most
     *  six blocks down). */
    private static void trunk(WorldGenLevel level, Trunk t, Species sp) {
        BlockState bark = log(sp, Direction.Axis.Y);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < t.w(); dx++) for (int dz = 0; dz < t.w(); dz++) {
            int x = t.base().getX() + dx, z = t.base().getZ() + dz;
            // Bark the climb and the roof rock it meets.
            for (int y = t.base().getY(); y <= t.roof() + 1; y++) if (t.inFootprint(x, z, y)) {
                BlockState s = level.getBlockState(p.set(x, y, z));
                // The roof rock is barked only for y from roof to roof + 1, so the trunk bites two
                // blocks into the ceiling; open cells anywhere in the climb are barked, other
                // non-rock blocks are left alone.
                if (airish(s) || (y >= t.roof() && rock(s))) level.setBlock(p, bark, 18);
            }
            int sunk = 0;
            // Walks down at most six blocks and stops once two rock blocks are barked; a block
            // that is neither rock nor airish ends the dig with nothing written at that cell.
            for (int y = t.base().getY() - 1; y >= t.base().getY() - 6 && sunk < 2; y--) {
                BlockState s = level.getBlockState(p.set(x, y, z));
                if (rock(s)) sunk++;
                else if (airish(s)) { /* keep digging */ }
                else break;
                // Both open cells and rock cells get bark here, so any gap under the base is
                // filled before the two rock blocks.
                level.setBlock(p, bark, 18);
            }
        }
    }

    /** Stigmaria: four roots fanning out along the floor, most of them forking
     *  again from their midpoint. */
    private static void stigmaria(WorldGenLevel level, RandomSource r, Trunk t, Species sp,
            @Nullable HallPlan plan) {
        // The four roots are spread a quarter turn apart from a random start, each jittered by up
        // to 0.3 radians either way.
        double a0 = r.nextDouble() * Mth.TWO_PI;
        for (int i = 0; i < 4; i++) {
            double a = a0 + i * Mth.HALF_PI + (r.nextDouble() - 0.5) * 0.6;
            // Lengths run from 5 + w to 9 + w, so wider trunks reach further.
            int length = 5 + r.nextInt(5) + t.w();
            // Start AT the trunk edge on the floor plane.
            double sx = t.cx() + Math.cos(a) * (t.w() / 2.0 + 0.5);
            double sz = t.cz() + Math.sin(a) * (t.w() / 2.0 + 0.5);
            var end = root(level, r, t, sp, sx, sz, t.base().getY(), a, length, plan);
            // The fork needs a midpoint, which exists only if the root got past half its length;
            // it then forks two times in three.
            if (end != null && r.nextInt(3) > 0) { // fork from the midpoint
                double b = a + (r.nextBoolean() ? 0.6 : -0.6);
                // The fork starts at the centre of the midpoint block, at that block's height, and
                // turns 0.6 radians to either side.
                root(level, r, t, sp, end[0] + 0.5, end[2] + 0.5, end[1], b, 3 + r.nextInt(3), plan);
            }
        }
    }

    /** One marching root: climbs over rock, drops into hollows, stays within 12
     *  blocks of the trunk centre and out of the root clear. Returns its midpoint
     *  (x, y, z), or null if it never got that far. */
    private static @Nullable int[] root(WorldGenLevel level, RandomSource r, Trunk t, Species sp,
            double sx, double sz, int y, double a, int length, @Nullable HallPlan plan) {
        double ax = Math.cos(a), az = Math.sin(a);
        // The log lies along whichever of X or Z the heading is closer to; a 45-degree heading
        // picks X.
        BlockState log = log(sp, Math.abs(ax) >= Math.abs(az) ? Direction.Axis.X : Direction.Axis.Z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int[] last = null, mid = null;
        int half = length / 2;
        for (int k = 0; k < length; k++) {
            int x = Mth.floor(sx + ax * k), z = Mth.floor(sz + az * k);
            // The march stops for good at the first cell past twelve blocks from the centre or on
            // a lane, even if later cells would be clear.
            if (Math.abs(x + 0.5 - t.cx()) > 12 || Math.abs(z + 0.5 - t.cz()) > 12
                    || onLane(plan, x, z, ROOT_CLEAR)) break;
            BlockState s = level.getBlockState(p.set(x, y, z));
            if (rock(s)) { // climb the bump — if there is room above it
                // A bump with no open block above it ends the root instead of tunnelling through.
                if (!airish(level.getBlockState(p.set(x, y + 1, z)))) break;
                y++;
            } else {
                if (!airish(s)) break;
                // Drop ONE step into a hollow at least two blocks deep.
                if (airish(level.getBlockState(p.set(x, y - 1, z)))
                        && airish(level.getBlockState(p.set(x, y - 2, z))))
                    y--;
            }
            p.set(x, y, z);
            // Never overwrite the trunk footprint.
            if (!t.inFootprint(x, z, y)) level.setBlock(p, log, 18);
            last = new int[]{x, y, z};
            if (k == half) mid = last;
            // Hazards ride ROOTS: now and then a tangleroot beside the march,
            // kept out of the root clear.
            if (HollowsConfig.enabled("jungleHazards") && r.nextInt(3) == 0) {
                // The side offset is sideways to the march: mostly-Z headings step along X,
                // mostly-X headings along Z; a near-diagonal heading steps both, and a random sign
                // per axis picks the side.
                BlockPos side = new BlockPos(x + (r.nextBoolean() ? 1 : -1) * (Math.abs(az) > 0.5 ? 1 : 0),
                        y, z + (r.nextBoolean() ? 1 : -1) * (Math.abs(ax) > 0.5 ? 1 : 0));
                BlockState tangle = ModR10Hollows.TANGLEROOT.get().defaultBlockState();
                if (airish(level.getBlockState(side)) && tangle.canSurvive(level, side)
                        && !HollowsGen.wetBeside(level, side)
                        && !onLane(plan, side.getX(), side.getZ(), ROOT_CLEAR))
                    level.setBlock(side, tangle, 18);
            }
        }
        // The root's end dives one block into the rock below.
        if (last != null) {
            BlockPos bulb = new BlockPos(last[0], last[1] - 1, last[2]);
            // The end bulb is placed only into rock and is always vertical bark.
            if (rock(level.getBlockState(bulb))) level.setBlock(bulb, log(sp, Direction.Axis.Y), 18);
        }
        return mid;
    }

    /** Steps a limb outward, rising by {@code rise} per block; returns its tip. */
    private static BlockPos limb(WorldGenLevel level, Trunk t, Species sp,
            BlockPos from, double a, int length, double rise) {
        double ax = Math.cos(a), az = Math.sin(a);
        BlockPos last = from;
        double y = from.getY();
        for (int k = 1; k <= length; k++) {
            // A limb rising less than one per step still gains a block every few steps, e.g. rise
            // 0.45 lifts one block about every second step.
            double ny = y + rise;
            int x = Mth.floor(from.getX() + 0.5 + ax * k);
            int z = Mth.floor(from.getZ() + 0.5 + az * k);
            // Limbs stop ten blocks from the centre, two short of roots and three short of the
            // leaf reach, so tufts around a tip still have room.
            if (Math.abs(x + 0.5 - t.cx()) > 10 || Math.abs(z + 0.5 - t.cz()) > 10) break;
            // Open air with headroom only; otherwise try the step without rising,
            // and stop if that is blocked too.
            BlockPos next = new BlockPos(x, Mth.floor(ny), z);
            // The climb needs the next cell and the one above it open; otherwise the limb tries
            // level ground and ends at the last tip if that too is blocked.
            if (!airish(level.getBlockState(next)) || !airish(level.getBlockState(next.above()))) {
                next = new BlockPos(x, Mth.floor(y), z);
                ny = y;
                if (!airish(level.getBlockState(next))) return last; // clamp the tip
            }
            // A rise of 0.8 or more counts as mostly vertical, so the bark stands upright.
            Direction.Axis axis = rise >= 0.8 ? Direction.Axis.Y
                    : Math.abs(ax) >= Math.abs(az) ? Direction.Axis.X : Direction.Axis.Z;
            // When the height changes, a vertical log under the new height at the old column keeps
            // the limb joined.
            if (next.getY() != last.getY()) // lift under the limb, vanilla-style
                put(level, new BlockPos(last.getX(), next.getY(), last.getZ()), log(sp, Direction.Axis.Y));
            // A diagonal step gets a corner log so the limb stays face-connected.
            if (next.getX() != last.getX() && next.getZ() != last.getZ()) // knee corner
                put(level, new BlockPos(next.getX(), next.getY(), last.getZ()), log(sp, axis));
            put(level, next, log(sp, axis));
            last = next;
            y = ny;
        }
        return last;
    }

    /** Leaves in a clipped blob around a tip; columns may shed a short tail of
     *  leaves and, rarely, a liana below it. */
    private static void tuft(WorldGenLevel level, RandomSource r, Trunk t, Species sp,
            BlockPos tip, double r0, double r1, int droop) {
        BlockState leaf = leaves(sp);
        int ir = (int) Math.ceil(r0), iy = (int) Math.ceil(r1);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -ir; dx <= ir; dx++) for (int dz = -ir; dz <= ir; dz++) {
            int x = tip.getX() + dx, z = tip.getZ() + dz;
            // Stay within reach of the trunk centre.
            if (Math.abs(x + 0.5 - t.cx()) > REACH || Math.abs(z + 0.5 - t.cz()) > REACH)
                continue;
            // h is the squared horizontal distance scaled by r0, so a column is kept only inside
            // the ellipse's footprint.
            double h = (dx * dx + dz * dz) / (r0 * r0);
            if (h > 1) continue;
            int lowest = Integer.MAX_VALUE;
            // Each cell inside the ellipsoid is filled with probability 0.88; lowest tracks the
            // bottom leaf actually placed in this column.
            for (int dy = -iy; dy <= iy; dy++) if (h + (dy * dy) / (r1 * r1) <= 1
                    && r.nextFloat() < 0.88f && put(level, p.set(x, tip.getY() + dy, z), leaf))
                lowest = Math.min(lowest, tip.getY() + dy);
            if (lowest == Integer.MAX_VALUE) continue;
            // A tail hangs only as far as the hang cap allows.
            if (r.nextFloat() < 0.5f) {
                // The tail is at most droop blocks and never longer than the hang cap allows for
                // the open run below.
                int n = Math.min(1 + r.nextInt(droop),
                        HangCap.maxLength(HangCap.gapBelow(level,
                                new BlockPos(x, lowest - 1, z), 128), 15));
                for (int k = 1; k <= n && put(level, p.set(x, lowest - k, z), leaf); k++)
                    if (k == n) lowest -= k;
            }
            // Roughly one column in eight carries its own liana.
            if (r.nextFloat() < 0.12f)
                hangLiana(level, r, new BlockPos(x, lowest - 1, z), 4 + r.nextInt(12));
        }
    }

    /** Hangs a liana of up to {@code length} blocks down from {@code top}, only
     *  through dry open air with three blocks to spare below, within the hang cap,
     *  and only where the block above holds it. Returns the length hung (0 if none). */
    static int hangLiana(WorldGenLevel level, RandomSource r, BlockPos top, int length) {
        if (!HollowsConfig.enabled("jungleDress")) return 0;
        BlockPos.MutableBlockPos p = top.mutable();
        int free = 0;
        // Counts open, dry air down from the top, stopping at length + 3.
        while (free < length + 3 && level.getBlockState(p).isAir() && !HollowsGen.wetBeside(level, p)) {
            free++;
            p.move(Direction.DOWN);
        }
        // With the full run open the liana gets its length; otherwise it keeps three blocks clear,
        // e.g. 7 free blocks give 4.
        int n = free >= length + 3 ? length : free - 3;
        n = Math.min(n, HangCap.maxLength(level, top.getX(), top.getY(), top.getZ(),
                HangCap.gapBelow(level, top, 128)));
        // Nothing is hung when the space is too short, the cap allows none, or the block above
        // cannot hold a liana.
        if (n <= 0 || !HangingPlantBlock.holds(level, top.above(), ModR10Hollows.LIANA.get()))
            return 0;
        BlockState liana = ModR10Hollows.LIANA.get().defaultBlockState();
        for (int i = 0; i < n; i++)
            level.setBlock(top.below(i),
                    liana.setValue(HangingPlantBlock.TIP, i == n - 1), 18);
        return n;
    }

    /** LEPIDODENDRON — limbs forking from high on the trunk, each ending in two
     *  branches with leaf tufts, and a tuft at the summit. */
    private static void lepidodendronCrown(WorldGenLevel level, RandomSource r, Trunk t) {
        var sp = Species.LEPIDODENDRON;
        // The fork sits 55 to 67 percent of the way up, but never below seven blocks and never
        // within four blocks of the roof.
        int forkY = t.base().getY() + Math.max(7, (int) (t.gap() * (0.55 + r.nextDouble() * 0.12)));
        forkY = Math.min(forkY, t.roof() - 4);
        // Three-wide trunks always get four limbs, others two or three, spread evenly around the
        // trunk.
        int limbs = t.w() >= 3 ? 4 : 2 + r.nextInt(2);
        double a0 = r.nextDouble() * Mth.TWO_PI;
        for (int i = 0; i < limbs; i++) {
            double a = a0 + i * Mth.TWO_PI / limbs + (r.nextDouble() - 0.5) * 0.5;
            BlockPos start = new BlockPos(Mth.floor(t.cx() + Math.cos(a) * (t.w() / 2.0 + 0.3)),
                    forkY + r.nextInt(3), Mth.floor(t.cz() + Math.sin(a) * (t.w() / 2.0 + 0.3)));
            // The limb starts only from open space or the trunk's own bark.
            if (!(airish(level.getBlockState(start))
                    || level.getBlockState(start).is(BlockTags.LOGS))) continue;
            put(level, start, log(sp, Direction.Axis.Y));
            BlockPos fork = limb(level, t, sp, start, a, 3 + r.nextInt(3), 0.9);
            for (int k : new int[]{-1, 1}) {
                double b = a + k * (0.45 + r.nextDouble() * 0.2);
                BlockPos tip = limb(level, t, sp, fork, b, 3 + r.nextInt(2), 0.45);
                // SPLIT limbs: sometimes two smaller tufts a step further out,
                // else one blob at the branch end.
                if (r.nextInt(3) == 0) {
                    tuft(level, r, t, sp, limb(level, t, sp, tip, b + 0.5, 2, 0.3), 2.0, 1.2, 3);
                    tuft(level, r, t, sp, limb(level, t, sp, tip, b - 0.5, 2, 0.3), 2.0, 1.2, 3);
                } else tuft(level, r, t, sp, tip, 2.6, 1.6, 3);
            }
        }
        // The summit itself.
        tuft(level, r, t, sp, new BlockPos(Mth.floor(t.cx()), t.roof() - 1, Mth.floor(t.cz())), t.w() / 2.0 + 1.6, 1.2, 2);
    }

    /** SIGILLARIA — a bare shaft with one soft brush on top, and sometimes a
     *  single branch with a smaller brush of its own. */
    private static void sigillariaCrown(WorldGenLevel level, RandomSource r, Trunk t) {
        var sp = Species.SIGILLARIA;
        brush(level, r, t, sp, t.cx(), t.cz(), t.roof() - 1, 3.6, 4);
        // The branch: only on the tall shafts, only 40%, and only ONE.
        if (r.nextInt(5) < 2 && t.gap() >= 16) {
            double a = r.nextDouble() * Mth.TWO_PI;
            // The branch starts seven to ten blocks below the roof, 1.3 blocks out from the
            // centre.
            int forkY = t.roof() - 7 - r.nextInt(4);
            BlockPos start = new BlockPos(Mth.floor(t.cx() + Math.cos(a) * 1.3), forkY,
                    Mth.floor(t.cz() + Math.sin(a) * 1.3));
            put(level, start, log(sp, Direction.Axis.Y));
            BlockPos tip = limb(level, t, sp, start, a, 3 + r.nextInt(2), 0.85);
            brush(level, r, t, sp, tip.getX() + 0.5, tip.getZ() + 0.5, tip.getY(), 2.6, 3);
        }
    }

    /** A small soft crown narrowing downward row by row; its bottom rim droops
     *  short leaf tails, some ending in a liana. */
    private static void brush(WorldGenLevel level, RandomSource r, Trunk t, Species sp,
            double cx, double cz, int top, double r0, int rows) {
        BlockState leaf = leaves(sp);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int ir = (int) Math.ceil(r0);
        for (int row = 0; row < rows; row++) {
            int y = top - row;
            // Each row down shrinks by 0.55, e.g. radius 3.6 over four rows gives 3.6, 3.05, 2.5,
            // 1.95.
            double rr = r0 - row * 0.55;
            for (int dx = -ir; dx <= ir; dx++) for (int dz = -ir; dz <= ir; dz++) {
                double x = Math.floor(cx) + dx + 0.5, z = Math.floor(cz) + dz + 0.5;
                double d = Math.hypot(x - cx, z - cz);
                // Same bounds as the tufts, and a few gaps for texture.
                if (d > rr || Math.abs(x - t.cx()) > REACH || Math.abs(z - t.cz()) > REACH
                        || r.nextFloat() > 0.9f) continue;
                put(level, p.set(Mth.floor(x), y, Mth.floor(z)), leaf);
                // Only the bottom row's outer 1.5 blocks shed tails, three times in five.
                if (row == rows - 1 && d > rr - 1.5 && r.nextFloat() < 0.6f) {
                    int n = Math.min(1 + r.nextInt(4),
                            HangCap.maxLength(HangCap.gapBelow(level,
                                    new BlockPos(Mth.floor(x), y - 1, Mth.floor(z)),
                                    128), 15));
                    for (int k = 1; k <= n && put(level, p.set(Mth.floor(x), y - k, Mth.floor(z)), leaf); k++)
                        if (k == n && r.nextFloat() < 0.15f)
                            hangLiana(level, r, new BlockPos(Mth.floor(x), y - k - 1, Mth.floor(z)),
                                    3 + r.nextInt(10));
                }
            }
        }
    }

    /** CALAMITES — whorled foliage up the main shaft, sometimes sister stems a
     *  few steps out. */
    private static void calamites(WorldGenLevel level, RandomSource r, Trunk main,
            @Nullable HallPlan plan) {
        var sp = Species.CALAMITES;
        whorls(level, r, main, sp);
        // Sister stems: single columns rising three or four blocks out.
        int extra = main.gap() >= 18 ? r.nextInt(3) : r.nextInt(2);
        double a = r.nextDouble() * Mth.TWO_PI;
        for (int i = 0; i < extra; i++) {
            // Each stem turns about a third of a turn from the last, give or take 0.4 radians.
            a += 2.0943951F + (r.nextDouble() - 0.5) * 0.8;
            int d = 3 + r.nextInt(2);
            int x = Mth.floor(main.cx() + Math.cos(a) * d);
            int z = Mth.floor(main.cz() + Math.sin(a) * d);
            BlockPos base = HollowsGen.floorNear(level, new BlockPos(x, main.base().getY(), z), 3);
            if (base == null || onLane(plan, base.getX(), base.getZ(), TRUNK_CLEAR)) continue;
            // Measure the open run once more: a sister stem is its own tree.
            BlockPos.MutableBlockPos p = base.mutable();
            int gap = 0;
            while (gap <= MAX_GAP && airish(level.getBlockState(p))) { gap++; p.move(Direction.UP); }
            // Sister stems accept a run of 10, shorter than the main trunk's MIN_GAP.
            if (gap < 10 || !rock(level.getBlockState(p))) continue;
            Trunk stem = new Trunk(base, base.getY() + gap, 1, base.getX() + 0.5, base.getZ() + 0.5);
            if (!fits(level, stem)) continue;
            trunk(level, stem, sp);
            whorls(level, r, stem, sp);
            // And a root along the floor connecting it to the main shaft.
            BlockPos from = new BlockPos(Mth.floor(main.cx()), main.base().getY(), Mth.floor(main.cz()));
            int steps = Math.max(Math.abs(base.getX() - from.getX()), Math.abs(base.getZ() - from.getZ()));
            for (int k = 1; k < steps; k++) {
                // Steps in even fractions from the main centre to the stem, skipping both ends,
                // e.g. a 4-block offset gives the points at 1, 2 and 3.
                int rx = from.getX() + Math.round((float) ((base.getX() - from.getX()) * k) / steps);
                int rz = from.getZ() + Math.round((float) ((base.getZ() - from.getZ()) * k) / steps);
                BlockPos ground = HollowsGen.floorNear(level, new BlockPos(rx, from.getY(), rz), 2);
                // A root cell on a lane or without nearby floor is skipped while the rest of the
                // line still goes down.
                if (ground == null || onLane(plan, rx, rz, ROOT_CLEAR)) continue;
                put(level, ground, log(sp, Math.abs(base.getX() - from.getX()) >= Math.abs(base.getZ() - from.getZ())
                        ? Direction.Axis.X : Direction.Axis.Z));
            }
            dress(level, r, stem, sp, plan); // sister stems get dressed too
        }
    }

    /** Rings of eight leaf spokes up the shaft, closer together near the top;
     *  each spoke's last leaf sits one block lower. */
    private static void whorls(WorldGenLevel level, RandomSource r, Trunk t, Species sp) {
        BlockState leaf = leaves(sp);
        int step = 3 + r.nextInt(2);
        // Whorls start four above the base; within eight of the roof the spacing tightens to two.
        for (int y = t.base().getY() + 4; y < t.roof() - 1; y += (y > t.roof() - 8 ? 2 : step)) {
            int n = 8;
            int len = (t.w() >= 2 ? 3 : 2) + (y > t.roof() - 8 ? 0 : r.nextInt(2));
            for (int k = 0; k < n; k++) {
                // The y * 0.4 twist turns each ring so spokes do not line up from one whorl to the
                // next.
                double a = k * Mth.TWO_PI / n + y * 0.4;
                double ax = Math.cos(a), az = Math.sin(a);
                for (int s = 1; s <= len; s++) {
                    int x = Mth.floor(t.cx() + ax * (t.w() / 2.0 + s - 0.4));
                    int z = Mth.floor(t.cz() + az * (t.w() / 2.0 + s - 0.4));
                    int yy = s == len ? y - 1 : y;
                    // A spoke stops at the first cell that is neither placed nor already this
                    // leaf, so rings pass through each other's leaves but not through rock or
                    // bark.
                    if (!put(level, new BlockPos(x, yy, z), leaf)
                            && !level.getBlockState(new BlockPos(x, yy, z)).is(leaf.getBlock())) break;
                }
            }
        }
    }

    /** Dressing: climbing fern runs and glowcaps on the bark faces. Hazards:
     *  resin seeps at the foot and, around the lycopsids, spore cones on the
     *  floor nearby. */
    private static void dress(WorldGenLevel level, RandomSource r, Trunk t, Species sp,
            @Nullable HallPlan plan) {
        boolean dress = HollowsConfig.enabled("jungleDress"),
                hazards = HollowsConfig.enabled("jungleHazards");
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The cells around the trunk, each with the direction towards the bark.
        int bx = t.base().getX(), bz = t.base().getZ();
        List<int[]> rim = new ArrayList<>();
        for (int i = 0; i < t.w(); i++) {
            // Each entry holds x, z and the step (dx, dz) from that cell back to the bark.
            rim.add(new int[]{bx + i, bz - 1, 0, 1});
            rim.add(new int[]{bx + i, bz + t.w(), 0, -1});
            rim.add(new int[]{bx - 1, bz + i, 1, 0});
            rim.add(new int[]{bx + t.w(), bz + i, -1, 0});
        }
        if (dress) {
            // Climbing fern in short vertical runs on the bark faces.
            var fern = ModR10Hollows.CLIMBING_FERN.get();
            for (int[] c : rim) {
                // The step back to the bark lies along one axis, so the nearest direction is
                // exact; NORTH is only a fallback.
                Direction toBark = Direction.getNearest(c[2], 0, c[3], Direction.NORTH);
                int run = 0; // clustered vertical runs, the vanilla vine read
                for (int y = t.base().getY() + 1; y < t.roof() - 1; y++) {
                    if (run == 0 && r.nextFloat() < 0.09f) run = 3 + r.nextInt(8);
                    if (run > 0) { run--; p.set(c[0], y, c[1]);
                        // Ferns go only into pure air next to a log, so a run breaks where the
                        // bark face is missing.
                        if (level.getBlockState(p).isAir()
                                && level.getBlockState(p.relative(toBark)).is(BlockTags.LOGS)) {
                            level.setBlock(p, fern.defaultBlockState().setValue(VineBlock.getPropertyForFace(toBark), true), 18);
                        }
                    }
                }
            }
            // Glowcaps on the bark every few blocks up the trunk.
            var glowcap = (GlowcapBlock) ModR10Hollows.GLOWCAP.get();
            for (int y = t.base().getY() + 2 + r.nextInt(3); y < t.roof() - 3; y += 4 + r.nextInt(4)) {
                int[] c = rim.get(r.nextInt(rim.size()));
                Direction toBark = Direction.getNearest(c[2], 0, c[3], Direction.NORTH);
                p.set(c[0], y, c[1]);
                if (airish(level.getBlockState(p))
                        && level.getBlockState(p.relative(toBark)).is(BlockTags.LOGS))
                    level.setBlock(p, glowcap.attachedTo(toBark), 18);
            }
        }
        // HAZARDS, all kept off wet spots and out of the root clear.
        if (hazards) {
            if (r.nextFloat() < 0.45f) { // resin seeps at the foot
                // The count is redrawn on every pass, so the number of seeps is not simply 1 +
                // nextInt(3).
                for (int i = 0; i < 1 + r.nextInt(3); i++) {
                    int[] c = rim.get(r.nextInt(rim.size()));
                    var foot = HollowsGen.floorNear(level, new BlockPos(c[0], t.base().getY(), c[1]), 2);
                    BlockState resin = ModR10Hollows.RESIN_SEEP.get().defaultBlockState();
                    if (foot != null && resin.canSurvive(level, foot) && !HollowsGen.wetBeside(level, foot)
                            && !onLane(plan, foot.getX(), foot.getZ(), ROOT_CLEAR))
                        level.setBlock(foot, resin, 18);
                }
            }
            if (sp != Species.CALAMITES) {
                // Zero to two spore cones, two and a half to six blocks from the centre.
                for (int i = r.nextInt(3); i > 0; i--) {
                    double a = r.nextDouble() * Mth.TWO_PI, d = 2.5 + r.nextDouble() * 3.5;
                    var at = HollowsGen.floorNear(level, new BlockPos(
                            Mth.floor(t.cx() + Math.cos(a) * d), t.base().getY(),
                            Mth.floor(t.cz() + Math.sin(a) * d)), 3);
                    BlockState cone = ModR10Hollows.SPORE_CONE.get().defaultBlockState();
                    if (at != null && cone.canSurvive(level, at) && !HollowsGen.wetBeside(level, at)
                            && !onLane(plan, at.getX(), at.getZ(), ROOT_CLEAR))
                        level.setBlock(at, cone, 18);
                }
            }
        }
    }
}
