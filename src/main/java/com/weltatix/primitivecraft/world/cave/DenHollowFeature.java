package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The den bowl: a dish of earth floor low in the warrens, with bones on its rim and claw marks
 * scored into the surrounding walls. Also hosts the claw-marking pass.
 */
public class DenHollowFeature extends Feature<NoneFeatureConfiguration> {

    public DenHollowFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        Predicate<BlockPos> warrens = CaveWorldGen.inWarrens(level);

        for (int i = 0; i < CaveWorldGen.TRIES; i++) {
            BlockPos c = CaveWorldGen.column(origin, i, context.random());
            BlockPos floor = CaveWorldGen.floor(level, c.getX(), c.getZ(), CaveWorldGen.WARRENS_MIN,
                    CaveWorldGen.WARRENS_MAX, 3, context.random(), warrens, CaveWorldGen::ground);
            if (floor == null) continue;

            if (den(level, floor, context.random(), warrens)) {
                return true;
            }
        }
        return false;
    }

    public static boolean den(WorldGenLevel level, BlockPos floor, RandomSource random, Predicate<BlockPos> allowed) {
        // The ground under the standing cell becomes the earth floor.
        BlockPos center = floor.below(); // the ground beneath the standing spot becomes the earth floor
        int radius = 2 + random.nextInt(2); // radius 2 or 3
        List<BlockPos> interior = new ArrayList<>();
        int candidates = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The +1 widens the disc slightly: with radius 2, cells at distance squared 5,
                // such as (1,2), are kept.
                if (dx * dx + dz * dz > radius * radius + 1) continue;
                candidates++;
                BlockPos cell = center.offset(dx, 0, dz);
                if (!allowed.test(cell) || !CaveWorldGen.ground(level.getBlockState(cell))
                        || !CaveWorldGen.air(level, cell.above()) || !CaveWorldGen.air(level, cell.above(2))) {
                    continue; // ledge / overhang / edge: leave it as found
                }
                interior.add(cell);
            }
        }
        // at least 70% of the disc must be usable floor
        if (interior.size() < candidates * 0.7) {
            return false;
        }

        // bowl the floor: sunk center, raised rim
        BlockState earth = ModCaveWorld.DEN_EARTH.get().defaultBlockState();
        List<BlockPos> rim = new ArrayList<>();
        for (BlockPos cell : interior) {
            double norm = ((double) ((cell.getX() - center.getX()) * (cell.getX() - center.getX())
                    + (cell.getZ() - center.getZ()) * (cell.getZ() - center.getZ()))) / (radius * radius);
            // Inner cells are dug out one layer with earth below; cells with no ground beneath
            // stay at rim height.
            if (norm < 0.45 && CaveWorldGen.ground(level.getBlockState(cell.below()))) {
                level.setBlock(cell, Blocks.CAVE_AIR.defaultBlockState(), 2);
                level.setBlock(cell.below(), earth, 2);
            } else {
                level.setBlock(cell, earth, 2);
                rim.add(cell);
            }
        }

        // a few bone scatters on the rim
        BlockState bones = ModCaveWorld.GNAWED_BONES.get().defaultBlockState();
        int scatters = 2 + random.nextInt(3);
        // Each scatter removes its rim cell so no cell gets bones twice; stops early if the rim
        // runs out.
        for (int i = 0; i < scatters && !rim.isEmpty(); i++) {
            BlockPos cell = rim.remove(random.nextInt(rim.size()));
            level.setBlock(cell.above(), bones, 2);
        }

        // claw marks on the surrounding walls
        clawWalls(level, floor, radius + 4, 3, random, 0.55f, allowed);
        return true;
    }

    /**
     * Claw-marks rock that has a horizontal air neighbour in the box around `center`; deepslate-class
     * stone gets the deepslate variant. Returns the number of blocks marked.
     */
    public static int clawWalls(WorldGenLevel level, BlockPos center, int radius, int height,
                                RandomSource random, float density, Predicate<BlockPos> allowed) {
        int marked = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, 0, -radius),
                center.offset(radius, height, radius))) {
            BlockState state = level.getBlockState(pos);
            // The density roll comes before the neighbour check, so each rock cell rolls once
            // whether or not it faces air.
            if (!CaveWorldGen.rock(state) || random.nextFloat() >= density || !allowed.test(pos)) continue;
            boolean nearVoid = false;
            // Only horizontal neighbours count, so floors and ceilings are never marked from above
            // or below.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(dir)).isAir()) {
                    nearVoid = true;
                    break;
                }
            }
            if (!nearVoid) continue;
            Block mark = (CaveWorldGen.deep(state)
                    ? ModCaveWorld.CLAW_MARKED_DEEPSLATE
                    : ModCaveWorld.CLAW_MARKED_STONE).get();
            level.setBlock(pos, mark.defaultBlockState(), 2);
            marked++;
        }
        return marked;
    }
}
