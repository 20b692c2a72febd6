package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.entity.CaveBear;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.cave.CaveWorldGen;
import com.weltatix.primitivecraft.world.cave.DenHollowFeature;
import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A den hollow dug into a cave floor by {@link DenHollowFeature}, furnished with a
 * {@link DenNestBlock} and trodden-earth runs leading off it. Sometimes a
 * {@link CaveBear} lies asleep in it.
 */
public class BearDenFeature extends Feature<NoneFeatureConfiguration> {
    /** A sleeping bear's probability once a spot qualifies. */
    public static final float BEAR_CHANCE = 0.5f;
    /** Spots tried before giving the chunk up. */
    private static final int TRIES = 8;

    public BearDenFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Times the whole attempt and reports 1 or 0 placements, so failed attempts are timed too.
        long t0 = System.nanoTime();
        boolean placed = placeOnce(context);
        WarrensCaptureCommand.time("bear_den", System.nanoTime() - t0, placed ? 1 : 0);
        return placed;
    }

    private boolean placeOnce(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Predicate<BlockPos> allowed = WarrensGen.inWarrens(level);

        ChunkPos chunk = ChunkPos.containing(context.origin());
        // Each try draws a fresh column in this chunk; the first spot that takes a hollow wins,
        // and after TRIES misses the chunk gets no den.
        for (int t = 0; t < TRIES; t++) {
            int x = chunk.getMinBlockX() + random.nextInt(16);
            int z = chunk.getMinBlockZ() + random.nextInt(16);
            BlockPos floor = CaveWorldGen.floor(level, x, z, -78, 8, 4, random,
                allowed, CaveWorldGen::ground);
            if (floor == null) {
                continue;
            }
            // Only a dug hollow is furnished; a failed dig moves on to the next try without
            // furnishing.
            if (!DenHollowFeature.den(level, floor, random, allowed)) {
                continue;
            }

            // The config check runs only when the roll passes, so the random sequence is the same
            // whether residents are enabled or not.
            boolean bear = random.nextFloat() < BEAR_CHANCE
                && WarrensConfig.enabled("lairResidents");
            furnish(level, floor, random, allowed, bear);
            // Recorded at the block under the air position, the nest's cell.
            WarrensCaptureCommand.record(bear ? "bear" : "den", floor.below());
            return true;
        }
        return false;
    }

    /** The den floor: a nest in the bowl, trodden runs off to the sides, and maybe a sleeping bear. */
    public static void furnish(WorldGenLevel level, BlockPos air, RandomSource random,
            Predicate<BlockPos> allowed, boolean bear) {
        // The given position is the air above the floor, so the bowl is the floor block itself.
        BlockPos bowl = air.below();
        if (WarrensGen.floorSpot(level, bowl)) {
            level.setBlock(bowl, ModR10Warrens.DEN_NEST.get().defaultBlockState(), 2);
        }

        // Each of the four sides gets a run with even odds, from 5 to 9 steps long.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (random.nextFloat() < 0.5f) {
                run(level, air, d, 5 + random.nextInt(5), random, allowed);
            }
        }

        // A bear needs two clear blocks above the bowl to lie in.
        if (bear && level.getBlockState(bowl.above()).isAir()
            && level.getBlockState(bowl.above(2)).isAir()) {
            CaveBear b = WarrensGen.resident(level,
                ModBeasts.CAVE_BEAR.get(), bowl, random);
            // The resident may not be spawned, so the result is checked before it is put to sleep.
            if (b != null) {
                b.setAsleep(true);
            }
        }
    }

    /**
     * A trodden run: earth laid along the floor leading away from the den, stepping
     * up or down a block where the floor does. Stops at a gap or outside the warrens;
     * bone breccia is left as it is.
     */
    static void run(WorldGenLevel level, BlockPos from, Direction d, int length,
            RandomSource random, Predicate<BlockPos> allowed) {
        BlockPos p = from;
        for (int i = 0; i < length; i++) {
            // Past the first few steps, sometimes veer sideways.
            p = p.relative(i > 2 && random.nextFloat() < 0.3f
                ? (random.nextBoolean() ? d.getClockWise() : d.getCounterClockWise()) : d);
            BlockPos floor = null;
            // Checks for floor one block above, level with, then one below the step, taking the
            // highest; a ground block with air over it counts.
            for (int dy = 1; dy >= -1 && floor == null; dy--) {
                // With p standing at air height, dy 1 tests the block at p's own level, dy 0 the
                // block below, dy -1 two below.
                BlockPos c = p.offset(0, dy - 1, 0);
                if (WarrensGen.ground(level.getBlockState(c))
                    && level.getBlockState(c.above()).isAir()) {
                    floor = c;
                }
            }
            if (floor == null || !allowed.test(floor)) {
                return;
            }
            if (!level.getBlockState(floor).is(ModCaveWorld.BONE_BRECCIA.get())) {
                level.setBlock(floor, ModR10Warrens.TRODDEN_DEN_EARTH.get().defaultBlockState(), 2);
            }
            // The next step starts from the air over the floor just laid, so the run follows the
            // floor up and down.
            p = floor.above();
        }
    }
}
