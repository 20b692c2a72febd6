/*
 * Tries up to six columns near the origin, finds warren floor air with ground beneath, and piles
 * guano there, stopping at the first column where any block is placed. The mound is a disc of
 * radius 2 or 3, about two blocks high at the centre and thinning to nothing at the rim, with
 * random jitter on each cell.
 */
package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Guano mounds on the floor of the warrens.
 */
public class GuanoMoundFeature extends Feature<NoneFeatureConfiguration> {

    public static final int ROOST_HEIGHT = 6;

    public GuanoMoundFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        Predicate<BlockPos> allowed = CaveWorldGen.inWarrens(level);

        for (int t = 0; t < 6; t++) {
            BlockPos c = CaveWorldGen.column(origin, t, ctx.random());
            BlockPos air = CaveWorldGen.floor(level, c.getX(), c.getZ(), -78, 8,
                    6, ctx.random(), allowed, CaveWorldGen::ground);
            if (air != null && mound(level, air, ctx.random(), allowed) > 0) return true;
        }
        return false;
    }

    /** A tapering pile on the ground; returns blocks placed. */
    public static int mound(WorldGenLevel level, BlockPos air, RandomSource rnd, Predicate<BlockPos> allowed) {
        int r = 2 + rnd.nextInt(2); // radius 2-3
        BlockState guano = ModCaveWorld.GUANO_BLOCK.get().defaultBlockState();
        int used = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Dividing by r + 0.5 keeps the cells at exactly radius r inside: for r = 2, cell
                // (2, 0) gives 2 / 2.5 = 0.8.
                double d = Math.sqrt(dx * dx + dz * dz) / (r + 0.5);
                if (d > 1.0) continue;
                BlockPos c = air.offset(dx, 0, dz);
                if (!allowed.test(c) || !CaveWorldGen.air(level, c) || !CaveWorldGen.ground(level.getBlockState(c.below()))) continue;
                // At the centre, d = 0 gives 1.9 to just under 2.5, which rounds to 2. At d = 0.8
                // the value lies between 0.14 and 0.74, so the cell gets height 0 or 1.
                int h = (int) Math.round((1.0 - d) * 2.2 + rnd.nextFloat() * 0.6 - 0.3); // h <= 0: at most one block in the floor
                if (h <= 0) {
                    // Rim cells of height zero replace the ground block below half the time,
                    // flecking the floor instead of rising above it.
                    if (rnd.nextBoolean()) { level.setBlock(c.below(), guano, Block.UPDATE_CLIENTS); used++; }
                    continue;
                }
                // Stacking stops at the first non-air cell, so a low ceiling cuts a column short.
                for (int y = 0; y < h && CaveWorldGen.air(level, c.above(y)); y++) {
                    level.setBlock(c.above(y), guano, Block.UPDATE_CLIENTS);
                    used++;
                }
            }
        }
        return used;
    }
}
