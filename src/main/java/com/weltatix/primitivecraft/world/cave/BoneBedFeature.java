/*
 * Lays a bone bed on a warrens cave floor. place tries up to TRIES columns, asking
 * CaveWorldGen.floor for a ground-backed air cell with two blocks of headroom inside the warrens Y
 * band and biome. The first column where bed lays any breccia ends the search. bed walks a
 * jittered ellipse around the ground under that cell, finds a surface block within one block up or
 * down, and turns it to breccia or gravel, sometimes deepening it and topping it with bones.
 */
package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Old bones on earth floor, pressed into the ground: a rotting bone bed.
 */
public class BoneBedFeature extends Feature<NoneFeatureConfiguration> {

    public BoneBedFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        Predicate<BlockPos> warrens = CaveWorldGen.inWarrens(level);

        for (int i = 0; i < CaveWorldGen.TRIES; i++) {
            BlockPos c = CaveWorldGen.column(origin, i, context.random());
            // The result is the air cell above solid ground, picked at random among the qualifying
            // heights; null skips this column.
            BlockPos floor = CaveWorldGen.floor(level, c.getX(), c.getZ(), CaveWorldGen.WARRENS_MIN,
                    CaveWorldGen.WARRENS_MAX, 2, context.random(), warrens, CaveWorldGen::ground);
            if (floor == null) continue;

            // floor is the air cell, so the ground block beneath it becomes the bed center.
            BlockPos center = floor.below();
            // A bed that laid only gravel returns 0 and counts as a miss, but blocks it already
            // changed stay in place.
            if (bed(level, center, context.random(), warrens) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Scatters the breccia bed and its bones around the center block; returns the breccia blocks laid. */
    public static int bed(WorldGenLevel level, BlockPos center, RandomSource random, Predicate<BlockPos> allowed) {
        // Half-widths run 2 to 4 on each axis, so the bed spans 5 to 9 blocks each way.
        int hx = 2 + random.nextInt(3);
        int hz = 2 + random.nextInt(3);
        BlockState breccia = ModCaveWorld.BONE_BRECCIA.get().defaultBlockState();
        BlockState bones = ModCaveWorld.GNAWED_BONES.get().defaultBlockState();
        int placed = 0;

        for (int dx = -hx; dx <= hx; dx++) {
            for (int dz = -hz; dz <= hz; dz++) {
                // Normalized ellipse distance; for example hx=2, hz=4, dx=1, dz=2 gives
                // 0.25+0.25=0.5.
                double d = (double) (dx * dx) / (hx * hx) + (double) (dz * dz) / (hz * hz);
                // The cutoff varies from 1.0 to 1.3 per cell, roughening the edge.
                if (d > 1.0 + random.nextFloat() * 0.3) continue;

                BlockPos spot = null;
                // Trying dy = 1, 0, -1 lets the bed follow a floor that steps by one block; the
                // highest ground with air above wins.
                for (int dy = 1; dy >= -1; dy--) {
                    BlockPos p = center.offset(dx, dy, dz);
                    if (CaveWorldGen.ground(level.getBlockState(p)) && CaveWorldGen.air(level, p.above())) {
                        spot = p;
                        break;
                    }
                }
                if (spot == null || !allowed.test(spot)) continue;

                // occasionally gravel instead of breccia, where there is ground beneath
                boolean underGravel = random.nextFloat() >= 0.8f;
                BlockPos under = spot.below();
                // Gravel replaces the surface block only on a 20% roll and only where there is
                // ground below; otherwise breccia is laid.
                boolean base = underGravel && CaveWorldGen.ground(level.getBlockState(under));
                level.setBlock(spot, base ? Blocks.GRAVEL.defaultBlockState() : breccia, 2);
                // Gravel is not counted, so the return value is breccia only.
                placed += base ? 0 : 1;

                // Inner cells with d < 0.5 get a second breccia layer half the time, which is also
                // counted.
                if (d < 0.5 && random.nextFloat() < 0.5f && CaveWorldGen.ground(level.getBlockState(under))) {
                    level.setBlock(under, breccia, 2);
                    placed++;
                }

                // bones: mostly loose remains, occasionally a bone block side-lying
                float r = random.nextFloat();
                // 22% of cells get loose bones, 3% a bone block lying along X or Z, and the rest
                // nothing.
                if (r < 0.22f) {
                    level.setBlock(spot.above(), bones, 2);
                } else if (r < 0.25f) {
                    level.setBlock(spot.above(), Blocks.BONE_BLOCK.defaultBlockState().setValue(
                            RotatedPillarBlock.AXIS,
                            random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z), 2);
                }
            }
        }
        return placed;
    }
}
