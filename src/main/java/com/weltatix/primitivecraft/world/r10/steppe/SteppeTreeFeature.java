/*
 * Grows one planned tree at a worldgen origin when the steppe tree toggle is on. grow() checks the
 * ground, then has a species method fill a Plan with wood and leaf positions relative to the
 * origin. It writes nothing to the level until every trunk spot passes TreeFeature.validTreePos.
 * Then it places the wood, changes the ground under the origin, passes branch blocks through
 * BranchBlock.connected, and finally places leaves with a breadth-first distance count. The
 * species methods share bole() for the leaning trunk, limb() for the stepped pine and acacia
 * limbs, and tuft() and pad() for leaf clusters; all of these only add to the Plan.
 */
package com.weltatix.primitivecraft.world.r10.steppe;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.core.BranchBlock;
import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * One feature, three species: larch, pine and acacia. Each tree is first planned as trunk, limb
 * and leaf positions relative to the origin; it is only placed if every trunk block fits. Leaves
 * then get their distance from the placed wood, and grass or sod under the trunk turns to dirt.
 */
public class SteppeTreeFeature extends Feature<SteppeTreeFeature.Config> {

    /**
     * Serialized as the lowercase constant names, so the "kind" field reads "larch", "pine" or
     * "acacia".
     */
    public enum Kind implements StringRepresentable {
        LARCH, PINE, ACACIA;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercasing the same whatever the default locale is, so the
            // codec names stay stable.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public record Config(Kind kind) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(
                instance -> instance.group(Kind.CODEC.fieldOf("kind").forGetter(Config::kind))
                        .apply(instance, Config::new));
    }

    public SteppeTreeFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        // When the steppe tree toggle is off, nothing is placed and placement reports failure.
        if (!ModR10Steppe.TREES.getAsBoolean()) return false;
        return grow(context.level(), context.origin(), context.config().kind(), context.random());
    }

    /**
     * Holds coordinates relative to the origin; the linked collections keep planning order, so
     * placement follows the order the species methods added blocks.
     */
    private static final class Plan {
        // The first block planned at a spot wins, except that trunk blocks always overwrite.
        final Map<BlockPos, BlockState> wood = new LinkedHashMap<>();
        /**
         * Only these positions are checked before anything is placed; every other wood spot is
         * placed only if it happens to be valid.
         */
        final Set<BlockPos> trunk = new LinkedHashSet<>();
        final Set<BlockPos> leaves = new LinkedHashSet<>();

        void log(int x, int y, int z, BlockState state, boolean isTrunk) {
            BlockPos p = new BlockPos(x, y, z);
            // A limb planned onto a spot keeps its state until a trunk block claims that spot,
            // which then replaces it.
            if (!wood.containsKey(p) || isTrunk) wood.put(p, state);
            if (isTrunk) trunk.add(p);
        }

        void leaf(int x, int y, int z) {
            // A set, so a leaf planned twice at one spot is kept once.
            leaves.add(new BlockPos(x, y, z));
        }
    }

    public static boolean grow(WorldGenLevel level, BlockPos origin, Kind kind, RandomSource random) {
        BlockState below = level.getBlockState(origin.below());
        // Needs vegetation-supporting ground directly below and no fluid at the origin, or nothing
        // is placed.
        if (!below.is(BlockTags.SUPPORTS_VEGETATION) || !level.getFluidState(origin).isEmpty()) return false;

        Plan plan = new Plan();
        BlockState leaves;
        switch (kind) {
            case LARCH -> {
                larch(plan, random);
                leaves = ModWorld.LARCH_NEEDLES.get().defaultBlockState();
            }
            case PINE -> {
                // Pine height is 9 to 14 trunk blocks.
                pine(plan, random, Blocks.SPRUCE_LOG.defaultBlockState(), 9 + random.nextInt(6));
                leaves = Blocks.SPRUCE_LEAVES.defaultBlockState();
            }
            default -> {
                acacia(plan, random);
                leaves = Blocks.ACACIA_LEAVES.defaultBlockState();
            }
        }
        for (BlockPos rel : plan.trunk) {
            // All or nothing: one blocked trunk spot aborts before any block is written.
            if (!TreeFeature.validTreePos(level, origin.offset(rel))) return false;
        }

        Set<BlockPos> placedWood = new LinkedHashSet<>();
        for (Map.Entry<BlockPos, BlockState> e : plan.wood.entrySet()) {
            BlockPos p = origin.offset(e.getKey());
            // Limbs or stubs that hit a blocked spot are skipped quietly and the tree still counts
            // as grown.
            if (TreeFeature.validTreePos(level, p)) {
                level.setBlock(p, e.getValue(), Block.UPDATE_CLIENTS);
                placedWood.add(p);
            }
        }
        // Only the block under the origin changes; grass or steppe sod becomes dirt, and any other
        // ground is written back as it was.
        level.setBlock(origin.below(), below.is(Blocks.GRASS_BLOCK) || below.is(ModR10Steppe.STEPPE_SOD.get())
                ? Blocks.DIRT.defaultBlockState() : below, Block.UPDATE_CLIENTS);
        for (BlockPos p : placedWood) {
            BlockState s = level.getBlockState(p);
            // Runs only after all wood is down, so BranchBlock.connected reads a level that
            // already holds every neighbouring log and branch.
            if (s.getBlock() instanceof BranchBlock) {
                level.setBlock(p, BranchBlock.connected(level, p, s), Block.UPDATE_CLIENTS);
            }
        }

        Set<BlockPos> leafSpots = new LinkedHashSet<>();
        for (BlockPos rel : plan.leaves) {
            BlockPos p = origin.offset(rel);
            // Together these checks require plain air, so existing leaves and any placed wood are
            // never replaced by a leaf.
            if (!placedWood.contains(p) && TreeFeature.isAirOrLeaves(level, p)
                    && level.getBlockState(p).isAir()) {
                leafSpots.add(p);
            }
        }
        // Leaf distances, like vanilla leaves: spots more than six steps from wood get no leaf.
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Seeds the search: each leaf spot touching placed wood on a face gets distance 1.
        for (BlockPos p : leafSpots) {
            for (Direction d : Direction.values()) {
                if (placedWood.contains(p.relative(d))) {
                    dist.put(p, 1);
                    queue.add(p);
                    break;
                }
            }
        }
        // Breadth-first order gives each spot its shortest distance through other leaf spots.
        // Spots at 6 stop spreading, so a spot seven steps from wood never enters dist and gets no
        // leaf.
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int k = dist.get(p);
            if (k >= 6) continue;
            for (Direction d : Direction.values()) {
                BlockPos q = p.relative(d);
                if (leafSpots.contains(q) && !dist.containsKey(q)) {
                    dist.put(q, k + 1);
                    queue.add(q);
                }
            }
        }
        for (Map.Entry<BlockPos, Integer> e : dist.entrySet()) {
            // Leaves are non-persistent and carry their distance, so they behave like natural
            // leaves and decay if the wood goes.
            level.setBlock(e.getKey(), leaves.setValue(LeavesBlock.DISTANCE, e.getValue())
                    .setValue(LeavesBlock.PERSISTENT, false), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    private static BlockState axis(BlockState log, Direction.Axis axis) {
        // Block states without an AXIS property come back unchanged.
        return log.hasProperty(RotatedPillarBlock.AXIS) ? log.setValue(RotatedPillarBlock.AXIS, axis) : log;
    }

    // Trunk lean: above height start the trunk drifts toward +X by rate blocks per block up;
    // where it steps sideways an extra log bridges the step.
    private static int lean(int y, double start, double rate) {
        // Example: with start 3.5 and rate 0.2, height 10 gives round(6.5 * 0.2) = 1 block of
        // drift.
        return (int) Math.round(Math.max(0, y - start) * rate);
    }

    /**
     * Returns the trunk x for heights 0 to h+3 so crown code can look up the column above the last
     * log; logs are planned only below h. When x steps, the bridge log at (x, y-1) makes the new
     * column touch the old one side by side.
     */
    private static int[] bole(Plan plan, BlockState log, int h, double start, double rate) {
        int[] xs = new int[h + 4];
        int prev = 0;
        for (int y = 0; y < h + 4; y++) {
            int x = lean(y, start, rate);
            xs[y] = x;
            if (y < h) {
                if (x != prev) plan.log(x, y - 1, 0, log, true);
                plan.log(x, y, 0, log, true);
            }
            prev = x;
        }
        return xs;
    }

    // --- Larch --------------------------------------------------------------------------------

    private static void larch(Plan plan, RandomSource random) {
        BlockState log = ModR10Core.LARCH.log.get().defaultBlockState();
        BlockState branch = ModR10Core.LARCH.branch.get().defaultBlockState();
        int h = 8 + random.nextInt(6); // 8-13
        // Lean begins at 35% of the height and drifts 0.12 to 0.28 blocks per block.
        int[] xs = bole(plan, log, h, h * 0.35, 0.12 + random.nextDouble() * 0.16);
        // One larch in about seven has a dead top, which ends the whorls two blocks lower.
        boolean deadTop = random.nextFloat() < 0.15;
        int crownTop = deadTop ? h - 3 : h - 1;
        int start = 2 + random.nextInt(2);
        double turn = random.nextDouble() * Math.PI * 2.0;
        // Whorls are 2 apart 70% of the time, otherwise 3.
        for (int y = start; y <= crownTop; y += random.nextFloat() < 0.7 ? 2 : 3) {
            double t = (double) (y - start) / Math.max(1, crownTop - start); // whorl shrink upward
            // Limb reach falls from 3.4 at the lowest whorl to 1.0 at the top one.
            double maxLen = 3.4 - 2.4 * t;
            int spokes = 3 + random.nextInt(3);
            turn += 0.9; // rotate each whorl against the last
            for (int i = 0; i < spokes; i++) {
                // Spokes are evenly spaced around the current turn, each jittered by up to a
                // quarter radian.
                double ang = turn + i * Math.PI * 2.0 / spokes + (random.nextDouble() - 0.5) * 0.5;
                double ex = Math.cos(ang);
                double ez = Math.sin(ang);
                // Limbs pointing toward -X are mostly dropped.
                if (ex < -0.45 && random.nextFloat() < 0.65F) continue;
                // Limbs grow longer the more they point toward +X.
                double wind = 0.35 + 0.65 * (ex + 1.0) / 2.0;
                // Example: maxLen 3.4, a spoke pointing straight at +X (wind 1.0) and a random
                // draw of 0.5 gives round(3.4 * 0.975) = 3 steps.
                int len = (int) Math.round(maxLen * wind * (0.75 + 0.45 * random.nextDouble()));
                int bx = xs[y];
                int lastX = bx, lastY = y, lastZ = 0;
                for (int s = 1; s <= len; s++) {
                    int x = bx + (int) Math.round(ex * s);
                    int z = (int) Math.round(ez * s);
                    int yy = y + (s >= 3 && random.nextFloat() < 0.35 ? 1 : 0); // outer steps may rise a block
                    if (x == bx && z == 0) continue; // step rounds back onto the trunk
                    plan.log(x, yy, z, branch, false);
                    lastX = x;
                    lastY = yy;
                    lastZ = z;
                    // Scatter needles around each segment, never below it.
                    for (Direction d : Direction.values()) {
                        if (d != Direction.DOWN && random.nextFloat() < (d == Direction.UP ? 0.5F : 0.18F)) {
                            plan.leaf(x + d.getStepX(), yy + d.getStepY(), z + d.getStepZ());
                        }
                    }
                }
                // A radius-1 tuft caps the last segment actually placed; a zero-length limb gets
                // none.
                if (len > 0) tuft(plan, random, lastX, lastY, lastZ, 1, 0.45F);
            }
            // A few needle clumps hug the trunk just above each whorl.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (random.nextFloat() < 0.25F) plan.leaf(xs[y] + d.getStepX(), y + 1, d.getStepZ());
            }
        }
        // The top reads the trunk column of the highest log, so it follows the lean.
        int topX = xs[h - 1];
        if (deadTop) {
            plan.log(topX, h, 0, log, true); // dead spike with stub branches
            plan.log(topX + 1, h - 1, 0, branch, false);
            plan.log(topX, h - 2, random.nextBoolean() ? 1 : -1, branch, false);
        } else {
            // A living top gets a branch above the last log, with needles above it and around it.
            plan.log(topX, h, 0, branch, false);
            plan.leaf(topX, h + 1, 0);
            for (Direction d : Direction.Plane.HORIZONTAL) {
                plan.leaf(topX + d.getStepX(), h, d.getStepZ());
                if (random.nextFloat() < 0.5F) plan.leaf(topX + d.getStepX(), h - 1, d.getStepZ());
            }
        }
    }

    /**
     * Fills leaves in a box r wide and one block up and down, keeping spots within Manhattan
     * distance r+1; with r 1 this drops the eight corners.
     */
    private static void tuft(Plan plan, RandomSource random, int cx, int cy, int cz, int r, float p) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    int m = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (m == 0 || m > r + 1
                            || random.nextFloat() >= (dy == 1 ? p : dy == 0 ? p : p * 0.5F)) continue;
                    plan.leaf(cx + dx, cy + dy, cz + dz);
                }
            }
        }
    }

    /**
     * A flat oval clipped to a 9x9 square, so radii above 4 are cut off. Spots inside 0.75 always
     * get a leaf and the outer ring gets one 70% of the time. Example: r 2 at dx -2 gives 2 / 1.4
     * > 1 and no leaf, but dx +2 gives 1.0 and can keep one. A smaller second layer sits one block
     * above.
     */
    private static void pad(Plan plan, RandomSource random, int cx, int cy, int cz, double r) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                double rx = dx < 0 ? r * 0.7 : r; // narrower toward -X
                double d = Math.hypot(dx / rx, dz / r);
                if (d <= 1.0 && (d < 0.75 || random.nextFloat() < 0.7F)) plan.leaf(cx + dx, cy, cz + dz);
                if (d <= 0.55 && random.nextFloat() < 0.85F) plan.leaf(cx + dx, cy + 1, cz + dz);
            }
        }
    }

    // --- Pine ---------------------------------------------------------------------------------

    /**
     * Walks a limb of {@code len} steps along (ex, ez), climbing one block every {@code rise}
     * steps; each climb gets an upright log. Returns the position of the tip.
     */
    private static int[] limb(Plan plan, BlockState log, int x, int y, int z,
                              double ex, double ez, int len, int rise) {
        int lx = x, ly = y, lz = z;
        // Horizontal limb logs lie along whichever of X or Z the limb mostly follows.
        Direction.Axis axis = Math.abs(ex) >= Math.abs(ez) ? Direction.Axis.X : Direction.Axis.Z;
        for (int s = 1; s <= len; s++) {
            int nx = x + (int) Math.round(ex * s);
            int nz = z + (int) Math.round(ez * s);
            // Integer division: rise 3 climbs at steps 3 and 6, rise 1 climbs every step, and rise
            // 0 stays flat.
            int ny = y + (rise > 0 ? s / rise : 0);
            // On a climb, an upright log goes above the previous segment so the limb stays joined.
            if (ny != ly) plan.log(lx, ny, lz, axis(log, Direction.Axis.Y), false);
            plan.log(nx, ny, nz, axis(log, axis), false);
            lx = nx;
            ly = ny;
            lz = nz;
        }
        // The start position itself is never logged; with len 0 the start comes back as the tip.
        return new int[]{lx, ly, lz};
    }

    private static void pine(Plan plan, RandomSource random, BlockState log, int h) {
        // Pine lean starts at 40% of the height and drifts 0.16 to 0.34 blocks per block.
        int[] xs = bole(plan, log, h, h * 0.4, 0.16 + random.nextDouble() * 0.18);
        // Example: h 9 gives (int) 5.22 = 5, plus 0 or 1, as the lowest whorl.
        int crownBase = (int) (h * 0.58) + random.nextInt(2);
        double turn = random.nextDouble() * Math.PI * 2.0;
        for (int y = crownBase; y <= h - 2; y += 2) {
            int limbs = 1 + random.nextInt(2);
            for (int i = 0; i < limbs; i++) {
                // Most limbs stay in a narrow fan around +X; one in five swings wider.
                double ang = (random.nextDouble() - 0.5) * (random.nextFloat() < 0.8F ? 1.8 : 3.4)
                        + 0.2 * Math.sin(turn + i);
                double ex = Math.cos(ang), ez = Math.sin(ang);
                int len = 1 + random.nextInt(3) + (y < h - 3 ? 1 : 0); // upper whorls stubbier
                // With rise 3, limbs of three or four steps climb one block at their third step.
                int[] end = limb(plan, log, xs[y], y, 0, ex, ez, len, 3);
                // Each limb tip gets a foliage pad one block above it.
                pad(plan, random, end[0], end[1] + 1, end[2], 1.6 + random.nextDouble() * 0.9);
            }
        }
        int topX = xs[h - 1];
        // The crown pad is centred one block toward +X of the top log, matching the lean.
        pad(plan, random, topX + 1, h, 0, 2.2 + random.nextDouble() * 0.8);
        plan.leaf(topX, h, 0); // leaf on the crown tip
    }

    // --- Acacia -------------------------------------------------------------------------------

    private static void acacia(Plan plan, RandomSource random) {
        BlockState log = Blocks.ACACIA_LOG.defaultBlockState();
        int h = 4 + random.nextInt(3); // 4-6
        // Example: h 6 and rate 0.5 put the top log round(3.5 * 0.5) = 2 blocks toward +X.
        int[] xs = bole(plan, log, h, 1.5, 0.45 + random.nextDouble() * 0.2); // strong lean
        int topX = xs[h - 1];
        // Mirrors the fork pair across the X axis at random.
        double side = random.nextBoolean() ? 1.0 : -1.0;
        // Two forks spreading to opposite sides, each topped by a flat pad.
        for (double[] dir : new double[][]{{0.9, 0.4 * side}, {0.1, -0.95 * side}}) {
            int len = 2 + random.nextInt(2);
            // Rise 1 makes each fork climb a block per step, so a fork of length 3 ends at height
            // h+2.
            int[] end = limb(plan, log, topX, h - 1, 0, dir[0], dir[1], len, 1);
            pad(plan, random, end[0], end[1] + 1, end[2], 2.4 + random.nextDouble() * 0.8);
        }
    }
}
