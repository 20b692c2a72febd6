package com.weltatix.primitivecraft.world.r13.giants;

import com.weltatix.primitivecraft.world.r10.core.BranchBlock;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * The giant trees' medium: wood and canopy staged as voxel lists in memory, then committed
 * in one pass.
 *
 * A shape that needs a block outside the writable reach, or would overwrite logs, bedrock or
 * a block entity, is declined before a single block is placed.
 *
 * Leaves are placed with their distance to the tree's wood already computed; leaves out of
 * reach of any wood are placed persistent.
 */
public final class GiantTree {

    public record Config(String kind, int minHeight, int maxHeight, float minRadius, float maxRadius, int count) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("kind").forGetter(Config::kind),
                Codec.intRange(1, 120).fieldOf("min_height").forGetter(Config::minHeight),
                Codec.intRange(1, 120).fieldOf("max_height").forGetter(Config::maxHeight),
                Codec.floatRange(0.3F, 4.0F).fieldOf("min_radius").forGetter(Config::minRadius),
                Codec.floatRange(0.3F, 4.0F).fieldOf("max_radius").forGetter(Config::maxRadius),
                Codec.intRange(1, 16).optionalFieldOf("count", 1).forGetter(Config::count)
        ).apply(i, Config::new));

        public int height(RandomSource r) {
            // The range is inclusive: min 10, max 14 gives 10 to 14; a max at or below the min
            // always yields the min.
            return maxHeight <= minHeight ? minHeight : minHeight + r.nextInt(maxHeight - minHeight + 1);
        }

        public double radius(RandomSource r) {
            // A max below the min is clamped to no spread, giving exactly the min.
            return minRadius + r.nextDouble() * Math.max(0F, maxRadius - minRadius);
        }
    }

    final Map<Long, BlockState> wood = new HashMap<>();
    final Set<Long> leaves = new HashSet<>();
    final Set<Long> hollow = new HashSet<>(); // cells left empty and cleared at commit
    final List<Long> branches = new ArrayList<>(); // wood worth threading - connections computed at commit
    final List<Long> hanging = new ArrayList<>(); // spots for spore cones
    final BlockState leaf;
    final BlockState branch;

    GiantTree(BlockState leaf, BlockState branch) {
        this.leaf = leaf;
        this.branch = branch;
    }

    // --- building ---------------------------------------------------------------

    void log(int x, int y, int z, BlockState s) {
        long k = BlockPos.asLong(x, y, z);
        if (s.getBlock() instanceof BranchBlock) {
            // Branch blocks only fill cells no earlier section took, while any other wood
            // overwrites; every branch cell is recorded so its connections can be set after
            // commit.
            if (wood.containsKey(k)) return; // never repaint wood an earlier section laid
            branches.add(k);
        }
        wood.put(k, s);
        // Wood wins over canopy in the same cell, whatever order the two were staged.
        leaves.remove(k);
    }

    void leaf(int x, int y, int z) {
        long k = BlockPos.asLong(x, y, z);
        // Leaves never go where wood is already staged.
        if (!wood.containsKey(k)) leaves.add(k);
    }

    /** A horizontal disc of wood. */
    void disc(double cx, int y, double cz, double r, BlockState s) {
        int r0 = (int) Math.ceil(r);
        // The bounds use the radius rounded up and the test uses cell centres, so r 1.5 at cx 0.0
        // takes cells whose centres lie within 1.5.
        for (int x = (int) Math.floor(cx - r0); x <= (int) Math.ceil(cx + r0); x++) {
            for (int z = (int) Math.floor(cz - r0); z <= (int) Math.ceil(cz + r0); z++) {
                double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
                if (dx * dx + dz * dz <= r * r) log(x, y, z, s);
            }
        }
    }

    /** Orients a log along the dominant axis of a direction. */
    static BlockState axis(BlockState log, double dx, double dy, double dz) {
        if (!log.hasProperty(RotatedPillarBlock.AXIS)) return log;
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        // Ties favour Y, then X, so a 45-degree line between Y and X is laid upright.
        Direction.Axis a = ay >= ax && ay >= az ? Direction.Axis.Y : ax >= az ? Direction.Axis.X : Direction.Axis.Z;
        return log.setValue(RotatedPillarBlock.AXIS, a);
    }

    /** A wood line with radius - gap-filled so branches read as round timber. */
    void line(double x0, double y0, double z0, double x1, double y1, double z1, BlockState log, double r) {
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        BlockState s = axis(log, dx, dy, dz);
        // Samples every 0.4 blocks or closer, and at least two points, so no gaps open on
        // diagonals; a 2-block line takes 5 steps and 6 samples.
        int steps = Math.max(1, (int) Math.ceil(len / 0.4));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double px = x0 + dx * t, py = y0 + dy * t, pz = z0 + dz * t;
            // Thin lines up to 0.6 lay one cell per sample; thicker ones stamp a ball of radius r
            // around each sample.
            if (r <= 0.6) {
                log((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz), s);
            } else {
                int ri = (int) Math.ceil(r);
                for (int ox = -ri; ox <= ri; ox++) for (int oy = -ri; oy <= ri; oy++) for (int oz = -ri; oz <= ri; oz++) {
                    if (ox * ox + oy * oy + oz * oz <= r * r)
                        log((int) Math.floor(px) + ox, (int) Math.floor(py) + oy, (int) Math.floor(pz) + oz, s);
                }
            }
        }
    }

    /** The canopy: an ellipsoid of leaves, solid at the core and filled by chance in the shell. */
    void blob(double cx, double cy, double cz, double rx, double ry, double rz, double fill, RandomSource r) {
        for (int x = (int) Math.floor(cx - rx); x <= (int) Math.ceil(cx + rx); x++) {
            for (int y = (int) Math.floor(cy - ry); y <= (int) Math.ceil(cy + ry); y++) {
                for (int z = (int) Math.floor(cz - rz); z <= (int) Math.ceil(cz + rz); z++) {
                    double ex = (x + 0.5 - cx) / rx, ey = (y + 0.5 - cy) / ry, ez = (z + 0.5 - cz) / rz;
                    double d = ex * ex + ey * ey + ez * ez;
                    if (d > 1.0) continue;
                    // The core inside 0.45 of the normalised radius is always filled; the shell
                    // only with chance fill.
                    if (d < 0.45 || r.nextDouble() < fill) leaf(x, y, z);
                }
            }
        }
    }

    /** Drive roots down from a wood block, at most 8 blocks, through air, replaceable blocks,
     * fluids and leaves. Reach is checked at commit. */
    void rootDown(WorldGenLevel level, int x, int y, int z, BlockState s) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y - 1, z);
        // Stops two blocks above the world's floor so roots never reach the lowest layer.
        for (int i = 0; i < 8 && p.getY() > level.getMinY() + 1; i++) {
            BlockState at = level.getBlockState(p);
            // Only solid, dry, non-leaf blocks stop a root; water and plants are grown through.
            if (!at.isAir() && !at.canBeReplaced() && at.getFluidState().isEmpty() && !at.is(BlockTags.LEAVES)) return;
            log(x, p.getY(), z, s);
            p.move(0, -1, 0);
        }
    }

    /** Roots from every wood block of this tree at height y. */
    void rootAll(WorldGenLevel level, int y, BlockState s) {
        List<Long> base = new ArrayList<>();
        // Positions are copied first because rootDown adds to wood, which would change the map
        // being iterated.
        for (long k : wood.keySet()) if (BlockPos.getY(k) == y) base.add(k);
        for (long k : base) rootDown(level, BlockPos.getX(k), y, BlockPos.getZ(k), s);
    }

    // --- commit ----------------------------------------------------------------

    static boolean inReach(WorldGenLevel level, int x, int z) {
        if (level instanceof WorldGenRegion region) {
            ChunkPos c = region.getCenter();
            // A generation region may only write its centre chunk and the ring of chunks around
            // it; x >> 4 gives the chunk index, also for negative x.
            return Math.abs((x >> 4) - c.x()) <= 1 && Math.abs((z >> 4) - c.z()) <= 1;
        }
        return true; // outside a generation region every position is writable
    }

    static Heightmap.Types floor(WorldGenLevel level) {
        // During generation only the worldgen heightmap is kept current, so it is used there.
        return level instanceof WorldGenRegion ? Heightmap.Types.OCEAN_FLOOR_WG : Heightmap.Types.OCEAN_FLOOR;
    }


    static boolean soil(BlockState s) {
        return s.is(BlockTags.DIRT) || s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL) || s.is(Blocks.MYCELIUM)
                || s.is(Blocks.MUD) || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.CLAY) || s.is(Blocks.GRAVEL)
                || s.is(Blocks.SAND) || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.ROOTED_DIRT) || s.is(BlockTags.SUBSTRATE_OVERWORLD);
    }

    /** True when another tree's logs stand 1 or 4 blocks above the ground within r of the
     * trunk spot. */
    static boolean crowded(WorldGenLevel level, int x, int y, int z, int r) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (!inReach(level, x + dx, z + dz)) continue;
                // Checks only the heights 1 and 4 above ground, dy stepping by 3.
                for (int dy = 1; dy <= 4; dy += 3) {
                    if (level.getBlockState(p.set(x + dx, y + dy, z + dz)).is(BlockTags.LOGS)) return true;
                }
            }
        }
        return false;
    }

    /** Write the staged shape. False (and nothing at all) when any block - wood or canopy -
     * reaches into a chunk the worker may not write, or the wood would overwrite logs,
     * bedrock or a block entity. Branch connections are written last. */
    boolean commit(WorldGenLevel level) {
        // Hollowing is applied before any check, so a hollow cell is neither tested nor written.
        for (long h : hollow) {
            // Hollow cells hold neither wood nor leaves.
            wood.remove(h);
            leaves.remove(h);
        }
        int top = level.getMaxY();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // All checks run before any write, so a declined shape leaves the world unchanged.
        for (long k : wood.keySet()) {
            int x = BlockPos.getX(k), z = BlockPos.getZ(k);
            if (!inReach(level, x, z)) return false;
            // Never overwrite someone else's wood: decline rather than mend trees.
            BlockState at = level.getBlockState(p.set(x, BlockPos.getY(k), z));
            if (at.is(BlockTags.LOGS) || at.is(Blocks.BEDROCK) || at.hasBlockEntity()) return false;
        }
        for (long k : leaves) if (!inReach(level, BlockPos.getX(k), BlockPos.getZ(k))) return false;
        // Wood first, below the build limit.
        for (Map.Entry<Long, BlockState> e : wood.entrySet()) {
            long k = e.getKey();
            // Cells at or above the build limit are silently dropped rather than declining the
            // whole tree.
            if (BlockPos.getY(k) >= top) continue;
            level.setBlock(p.set(BlockPos.getX(k), BlockPos.getY(k), BlockPos.getZ(k)), e.getValue(), 2);
        }

        // Hollow cells are cleared; logs and fluids stay.
        for (long k : hollow) {
            p.set(BlockPos.getX(k), BlockPos.getY(k), BlockPos.getZ(k));
            BlockState at = level.getBlockState(p);
            if (!at.isAir() && !at.is(BlockTags.LOGS) && at.getFluidState().isEmpty())
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        }

        // Leaves only into air or dry replaceable blocks, each with its distance to the
        // tree's wood; leaves farther than 6 are placed persistent at distance 7.
        Set<Long> placed = new HashSet<>();
        for (long k : leaves) {
            if (BlockPos.getY(k) >= top) continue;
            BlockState at = level.getBlockState(p.set(BlockPos.getX(k), BlockPos.getY(k), BlockPos.getZ(k)));
            // Leaves go only into air or replaceable blocks with no fluid; only these count for
            // distance and cones.
            if (at.isAir() || (at.canBeReplaced() && at.getFluidState().isEmpty())) placed.add(k);
        }
        Map<Long, Integer> dist = new HashMap<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        // Breadth-first from all wood at once gives every placed leaf its shortest distance
        // through placed leaves, capped at 6 steps.
        for (long k : wood.keySet()) {
            dist.put(k, 0);
            queue.add(k);
        }
        while (!queue.isEmpty()) {
            long k = queue.poll();
            int d = dist.get(k);
            if (d >= 6) continue;
            for (Direction dir : Direction.values()) {
                long n = BlockPos.offset(k, dir);
                if (placed.contains(n) && !dist.containsKey(n)) {
                    dist.put(n, d + 1);
                    queue.add(n);
                }
            }
        }
        boolean hasDistance = leaf.hasProperty(LeavesBlock.DISTANCE);
        for (long k : placed) {
            Integer d = dist.get(k);
            BlockState s = leaf;
            if (hasDistance) {
                // Leaves farther than 6 from wood get distance 7 and persistence so they do not
                // decay; the rest stay non-persistent and can decay.
                s = d == null
                        ? s.setValue(LeavesBlock.DISTANCE, 7).setValue(BlockStateProperties.PERSISTENT, true)
                        : s.setValue(LeavesBlock.DISTANCE, d).setValue(BlockStateProperties.PERSISTENT, false);
            }
            level.setBlock(p.set(BlockPos.getX(k), BlockPos.getY(k), BlockPos.getZ(k)), s, 2);
        }

        // Spore cones only into air below a placed leaf, within reach.
        BlockState cone = ModR13Giants.SPORE_CONE.get().defaultBlockState();
        for (long k : hanging) {
            // A cone hangs only below a leaf that was actually placed.
            if (!placed.contains(BlockPos.offset(k, Direction.UP)) || !inReach(level, BlockPos.getX(k), BlockPos.getZ(k)))
                continue;
            p.set(BlockPos.getX(k), BlockPos.getY(k), BlockPos.getZ(k));
            if (level.getBlockState(p).isAir()) level.setBlock(p, cone, 2);
        }
        // Branch connections read the committed neighbours, so they are set after all else.
        for (long k : branches) {
            // Skips cells hollowed or later overwritten by plain wood after being staged as a
            // branch.
            if (wood.get(k) == null || !(wood.get(k).getBlock() instanceof BranchBlock)) continue; // hollowed or replaced
            p.set(BlockPos.getX(k), BlockPos.getY(k), BlockPos.getZ(k));
            level.setBlock(p, BranchBlock.connected(level, p, level.getBlockState(p)), 2);
        }
        return true;
    }

    /**
     * Count of staged wood and leaf cells.
     */
    int size() { return wood.size() + leaves.size(); }
}
