package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A trap shaft in the den warrens: a narrow hole in open ground that widens into
 * a bell near the bottom, with a floor of breccia, earth and gravel strewn with bones.
 *
 * The whole shaft is surveyed before anything is carved: every cell must be
 * carvable and not beside fluid, otherwise nothing is changed.
 */
public class TrapShaftFeature extends Feature<NoneFeatureConfiguration> {
    public static final int MIN_DEPTH = 24;
    public static final int MAX_DEPTH = 140;

    public TrapShaftFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos at = context.origin();
        // The biome is checked before the heightmaps are read, so placements outside the den
        // warrens exit at once.
        if (!level.getBiome(at).is(ModCaveWorld.IS_DEN_WARRENS)) return false;

        // open ground only: nothing (such as water) standing above the ground
        int floor = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR_WG, at.getX(), at.getZ()) - 1;
        int surface = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, at.getX(), at.getZ()) - 1;
        // The two heightmaps differ wherever fluid stands above the ground, so the shaft opens
        // only on dry ground.
        if (surface != floor) return false;
        int depth = surface - at.getY();
        // The depth is measured from the attempt point up to the top ground block. For example, a
        // surface of 90 and a Y of 50 give 40, which is inside the 24 to 140 range.
        if (depth < MIN_DEPTH || depth > MAX_DEPTH) return false;

        return shaft(level, at.getX(), at.getZ(), at.getY(), surface, context.random(), 5, 2);
    }

    private static List<BlockPos> disc(int cx, int y, int cz, double radius) {
        List<BlockPos> cells = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dz * dz <= radius * radius) cells.add(new BlockPos(cx + dx, y, cz + dz));
        }
        return cells;
    }

    private static boolean carvable(BlockState s) {
        // air, frozen ground, replaceable blocks, leaves and snow may be cut away
        return s.isAir() || CaveWorldGen.frozenGround(s) || s.canBeReplaced() || s.is(BlockTags.LEAVES) || s.is(Blocks.SNOW);
    }

    /**
     * Carves one shaft from just above floorY up to surfaceY; returns true with everything
     * placed, or false having touched nothing. blocker() names the first cell that refuses.
     */
    public static boolean shaft(WorldGenLevel level, int bx, int bz, int floorY, int surfaceY,
                                RandomSource random, int maxRadius, int mouthRadius) {
        // At least three layers are needed; cells() also clamps the bell to depth - 3, with a
        // minimum of 1.
        if (surfaceY - floorY < 3) return false;
        List<BlockPos> plan = cells(bx, bz, floorY, surfaceY, random, maxRadius, mouthRadius);

        // the last cell is the centre of the mouth
        BlockPos bottom = plan.get(plan.size() - 1);
        int cx = bottom.getX();
        int cz = bottom.getZ();
        // survey the whole shaft before carving a single block
        for (BlockPos c : plan) {
            // The survey holds all-or-nothing: no block is set until every planned cell passes.
            if (!carvable(level.getBlockState(c)) || CaveWorldGen.fluidNear(level, c)) return false;
        }

        // open air near the surface, cave air below
        for (BlockPos c : plan) {
            // Only the top two layers get plain air, so the part of the shaft below them counts as
            // cave air.
            level.setBlock(c, c.getY() >= surfaceY - 1
                            ? Blocks.AIR.defaultBlockState()
                            : Blocks.CAVE_AIR.defaultBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
        // clear replaceable cover one block above the mouth
        for (BlockPos c : disc(cx, surfaceY + 1, cz, mouthRadius + 0.5)) {
            BlockState s = level.getBlockState(c);
            if (s.canBeReplaced() || s.is(Blocks.SNOW)) level.setBlock(c, Blocks.AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }

        // The floor is centred on bx and bz, not on the wandered mouth centre, because the bell
        // never wanders.
        floor(level, bx, floorY, bz, maxRadius, random);
        rim(level, cx, surfaceY, cz, mouthRadius, random);
        return true;
    }

    /** What (if anything) blocks shaft() at this centre — same plan, same cells, same first-wins
     *  scan. */
    public static String blocker(WorldGenLevel level, int bx, int bz, int floorY, int surfaceY,
                                 RandomSource random, int maxRadius, int mouthRadius) {
        // The RNG must be in the same state as shaft() would see for the two to agree, since
        // cells() consumes random values.
        List<BlockPos> plan = cells(bx, bz, floorY, surfaceY, random, maxRadius, mouthRadius);
        for (BlockPos c : plan) {
            if (!carvable(level.getBlockState(c)) || CaveWorldGen.fluidNear(level, c)) {
                return c + " " + level.getBlockState(c)
                        + (CaveWorldGen.fluidNear(level, c) ? " (fluid beside)" : "");
            }
        }
        return "nothing (" + plan.size() + " cells)";
    }

    /** The cells to carve, bottom layer first. Uses the given RNG, so the same seed gives
     *  the same shaft. */
    private static List<BlockPos> cells(int bx, int bz, int floorY, int surfaceY, RandomSource random,
                                        int maxRadius, int mouthRadius) {
        int depth = surfaceY - floorY;
        // The bell is 5 to 8 layers tall, but it never exceeds depth - 3 and is never below 1. For
        // example, a depth of 6 gives a bell of 3.
        int bell = Math.max(1, Math.min(depth - 3, 5 + random.nextInt(4)));
        List<BlockPos> cells = new ArrayList<>();
        double cx = bx;
        double cz = bz;
        for (int y = floorY + 1; y <= surfaceY; y++) {
            int d = y - floorY - 1;
            double radius;
            if (d < bell) {
                double t = d / (double) bell;
                // start full, narrowing towards the neck
                radius = maxRadius - (maxRadius - mouthRadius + 0.5) * Math.pow(t, 1.5);
            } else {
                radius = mouthRadius - 0.5;
                // the neck wanders up to a block off plumb
                if (random.nextFloat() < 0.15F) {
                    // The offset is clamped so the neck stays within one block of the base on each
                    // axis. A step of -1, 0 or +1 is taken only when the 15% roll succeeds.
                    cx = Math.max(bx - 1, Math.min(bx + 1, cx + random.nextInt(3) - 1));
                    cz = Math.max(bz - 1, Math.min(bz + 1, cz + random.nextInt(3) - 1));
                }
            }
            if (y == surfaceY) radius = mouthRadius - 0.4; // slightly wider at the mouth

            // The (int) cast is exact here, because cx and cz only ever hold whole numbers.
            BlockPos centre = new BlockPos((int) cx, y, (int) cz);
            List<BlockPos> ring = disc(centre.getX(), y, centre.getZ(), radius);
            // Removing by equality works because disc() always includes the centre when the radius
            // is 0 or more.
            ring.remove(centre); // centre goes last in each layer
            cells.addAll(ring);
            cells.add(centre);
        }
        return cells;
    }

    // the shaft floor: breccia, den earth and gravel, strewn with bones
    private static void floor(WorldGenLevel level, int bx, int y, int bz, int maxRadius, RandomSource random) {
        BlockState breccia = ModCaveWorld.BONE_BRECCIA.get().defaultBlockState();
        BlockState gnawed = ModCaveWorld.GNAWED_BONES.get().defaultBlockState();
        for (BlockPos c : disc(bx, y, bz, maxRadius + 0.3)) {
            BlockState s = level.getBlockState(c);
            // Only air or frozen ground without fluid is replaced; the disc at the floor layer
            // lies below the carved cells.
            if (!(s.isAir() || CaveWorldGen.frozenGround(s)) || !level.getFluidState(c).isEmpty()) continue;
            float r = random.nextFloat();
            level.setBlock(c, r < 0.5F ? breccia
                    : r < 0.75F ? ModCaveWorld.DEN_EARTH.get().defaultBlockState() : Blocks.GRAVEL.defaultBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
            // A bone decoration is placed only where the cell above is open, which is normally
            // inside the bell.
            if (level.getBlockState(c.above()).isAir()) {
                r = random.nextFloat();
                if (r < 0.3F) {
                    level.setBlock(c.above(), gnawed, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                } else if (r < 0.38F) {
                    // a lying bone block, sometimes stacked two high
                    BlockState bone = Blocks.BONE_BLOCK.defaultBlockState().setValue(
                            net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                            random.nextBoolean() ? net.minecraft.core.Direction.Axis.X : net.minecraft.core.Direction.Axis.Z);
                    level.setBlock(c.above(), bone, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                    // The second bone is stacked only if the cell two above is also air.
                    if (random.nextFloat() < 0.3F && level.getBlockState(c.above(2)).isAir()) {
                        level.setBlock(c.above(2), bone, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    // The lip: roughen the ground around the mouth into gravel and coarse dirt, clear the
    // cover above it, and drop a few gnawed bones near the edge.
    private static void rim(WorldGenLevel level, int cx, int y, int cz, int mouthRadius, RandomSource random) {
        List<BlockPos> scattered = new ArrayList<>();
        for (BlockPos c : disc(cx, y, cz, mouthRadius + 2.2)) {
            double d = Math.sqrt(c.distSqr(new BlockPos(cx, y, cz)));
            // Cells within the carved mouth radius are skipped, so the lip never fills the
            // opening.
            if (d < mouthRadius - 0.4) continue; // inside the mouth
            // nearest ground within two blocks up or down
            BlockPos ground = c;
            // The search runs from the top down, so the highest frozen ground with a non-solid
            // block above wins. If there is none, the cell itself is used and is then filtered by
            // the tag check.
            for (int dy = 2; dy >= -2; dy--) {
                BlockPos probe = c.above(dy);
                if (CaveWorldGen.frozenGround(level.getBlockState(probe))
                        && !level.getBlockState(probe.above()).isSolid()) {
                    ground = probe;
                    break;
                }
            }
            BlockState s = level.getBlockState(ground);
            if (!(s.is(BlockTags.SUBSTRATE_OVERWORLD) || s.is(Blocks.SNOW_BLOCK)
                    || s.is(BlockTags.SAND) || s.is(Blocks.GRAVEL))) continue;
            level.setBlock(ground, random.nextBoolean() ? Blocks.GRAVEL.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
            BlockState above = level.getBlockState(ground.above());
            if (above.canBeReplaced() || above.is(Blocks.SNOW)) {
                level.setBlock(ground.above(), Blocks.AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                // Bones are scattered only on cleared cells close to the edge, within about one
                // block past the mouth.
                if (d < mouthRadius + 1.2) scattered.add(ground.above());
            }
        }
        int stones = 1 + random.nextInt(2);
        // One or two bones are placed, each on a distinct cell, and fewer if there are fewer
        // candidates.
        for (int i = 0; i < stones && !scattered.isEmpty(); i++) {
            BlockPos p = scattered.remove(random.nextInt(scattered.size()));
            level.setBlock(p, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
    }
}
