package com.weltatix.primitivecraft.world.r10.warrens;

import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Glowworms on chamber ceilings: over a round patch around a chamber floor, columns
 * with enough headroom hang 1-3 {@link GlowwormStrandBlock}s from the ceiling.
 */
public class GlowwormCeilingFeature extends Feature<NoneFeatureConfiguration> {
    /** Radius of the patch hung in one pass. */
    public static final int RADIUS = 9;

    public GlowwormCeilingFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        long t0 = System.nanoTime();
        boolean placed = placeOnce(context);
        WarrensCaptureCommand.time("glowworm_ceiling", System.nanoTime() - t0, placed ? 1 : 0);
        return placed;
    }

    private boolean placeOnce(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        Predicate<BlockPos> allowed = WarrensGen.inWarrens(level);
        BlockPos floor = WarrensGen.chamber(level, ChunkPos.containing(context.origin()),
            context.random(), 6, 40, allowed);
        // A chamber with no strands hung is not recorded and reports no placement.
        if (floor != null && hang(level, floor, RADIUS, 0.3f, context.random(), allowed) != 0) {
            WarrensCaptureCommand.record("glow", floor);
            return true;
        }
        return false;
    }

    /**
     * Hangs strands over a round patch around the given floor position, trying each
     * column with the given density.
     *
     * @return columns hung
     */
    public static int hang(WorldGenLevel level, BlockPos floor, int radius, float density,
            RandomSource random, Predicate<BlockPos> allowed) {
        GlowwormStrandBlock block = (GlowwormStrandBlock) ModR10Warrens.GLOWWORM_STRAND.get();
        int hung = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // A column is skipped outside the disc or when its roll fails, so density is the
                // share of columns tried.
                if (dx * dx + dz * dz > radius * radius || random.nextFloat() >= density) {
                    continue;
                }
                at.setWithOffset(floor, dx, 0, dz);
                int room = 0;
                // Climbs from the floor through air up to 18 blocks; at ends on the first non-air
                // block.
                while (room < 18 && level.getBlockState(at).isAir()) {
                    at.move(0, 1, 0);
                    room++;
                }
                // Needs at least 4 blocks of headroom and a ceiling within 18.
                if (room < 4 || room >= 18) {
                    continue;
                }
                // top is the highest air cell, just under the ceiling.
                BlockPos top = at.below().immutable();
                if (!allowed.test(top) || !WarrensGen.ceilingSpot(level, top)) {
                    continue;
                }
                // Half are single blocks; the rest hang up to 3, cut short by
                // anything in the way or by water.
                int length = random.nextFloat() < 0.5f ? 1 : 1 + random.nextInt(Math.min(3, room - 2));
                for (int i = 0; i < length; i++) {
                    BlockPos p = top.below(i);
                    // The top cell is checked only by ceilingSpot; lower cells must be dry air or
                    // the strand is cut short there.
                    if (i > 0 && (!level.getBlockState(p).isAir() || !WarrensGen.dry(level, p))) {
                        length = i;
                        break;
                    }
                }
                for (int i = 0; i < length; i++) {
                    BlockState s = block.defaultBlockState()
                        .setValue(GlowwormStrandBlock.TIP, i == length - 1);
                    level.setBlock(top.below(i), s, 2);
                }
                hung++;
            }
        }
        return hung;
    }
}
