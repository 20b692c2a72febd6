/*
 * Places at most one hornet nest per call. Up to sixteen random columns near the origin are tried,
 * and each is scanned down from the motion-blocking surface for a leaf block with empty space
 * under it. The first column whose drop under the leaves ends on a suitable floor gets the nest,
 * hung directly beneath the leaves, with two or three hornets spawned just below it and tied to
 * its position. Nothing happens when the hornet entry is off in the wilds config.
 */
package com.weltatix.primitivecraft.world.wild;

import com.weltatix.primitivecraft.block.wild.HornetNestBlock;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.wild.Hornet;
import com.weltatix.primitivecraft.registry.wild.HornetModule;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Hangs a {@link HornetNestBlock} nest under a leaf canopy and spawns a few hornets around it.
 * The drop from the nest to the first non-empty block must be at least {@link #MIN_GAP MIN_GAP}
 * and at most {@link #MAX_GAP MAX_GAP} cells, and that floor must be sturdy, dry and not leaves.
 */
public class HornetNestFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Number of random columns tried per call; the loop ends at the first usable one, so one call
     * places at most one nest.
     */
    public static final int TRIES = 16;
    /**
     * Gap bounds count empty cells starting at the nest cell itself: leaves at y=70 with air at
     * 69, 68 and 67 over stone at 66 give a gap of 3.
     */
    public static final int MIN_GAP = 2;
    public static final int MAX_GAP = 5;

    public HornetNestFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WildsConfig.enabled("hornet")) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        for (int i = 0; i < TRIES; i++) {
            // nextInt(9) - 4 spreads each axis over -4..4 around the origin.
            int x = origin.getX() + random.nextInt(9) - 4;
            int z = origin.getZ() + random.nextInt(9) - 4;
            // The motion-blocking heightmap counts leaves, so the start is the cell just above the
            // canopy top and y=1 in findSpot is the topmost block itself.
            BlockPos spot = findSpot(level, new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z));
            if (spot == null) continue;
            place(level, spot, random);
            return true;
        }
        return false;
    }

    public static @Nullable BlockPos findSpot(LevelReader level, BlockPos start) {
        // First leaf cell going down that has air beneath it.
        BlockPos leaves = null;
        // Only 24 cells below the start are scanned; a column with no leaves over empty space in
        // that range yields null.
        for (int y = 1; y <= 24; y++) {
            BlockPos p = start.below(y);
            if (level.getBlockState(p).is(BlockTags.LEAVES) && level.isEmptyBlock(p.below())) {
                leaves = p;
                break;
            }
        }
        if (leaves == null) return null;
        int gap = 0;
        BlockPos floor = leaves.below();
        // The walk stops once gap reaches MAX_GAP + 1, so a longer drop is rejected below without
        // reaching its bottom.
        while (gap <= MAX_GAP && level.isEmptyBlock(floor)) {
            gap++;
            floor = floor.below();
        }
        BlockState state = level.getBlockState(floor);
        if (gap < MIN_GAP || gap > MAX_GAP) return null;
        if (state.is(BlockTags.LEAVES) || !state.isFaceSturdy(level, floor, Direction.UP)
                || !state.getFluidState().isEmpty()) return null;
        // The nest goes in the empty cell directly under the leaves, not on the floor.
        return leaves.below();
    }

    public static void place(WorldGenLevel level, BlockPos pos, RandomSource random) {
        // COMB gets a random value 0..3; UPDATE_CLIENTS sends the change to clients without
        // neighbour updates.
        level.setBlock(pos, HornetModule.NEST.get().defaultBlockState()
                .setValue(HornetNestBlock.COMB, random.nextInt(4)), Block.UPDATE_CLIENTS);
        int hornets = 2 + random.nextInt(2);
        for (int i = 0; i < hornets; i++) {
            Hornet hornet = HornetModule.TYPE.get().create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            if (hornet == null) continue;
            // Each hornet starts within 0.6 of the nest centre horizontally and 0.9 below the nest
            // cell's base, with a random yaw.
            hornet.snapTo(
                    pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 1.2,
                    pos.getY() - 0.9,
                    pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 1.2,
                    random.nextFloat() * 360.0F, 0.0F);
            hornet.setNestPos(pos);
            // A hornet that would collide is dropped rather than moved, so fewer than rolled may
            // spawn while the nest stays.
            if (!level.noCollision(hornet)) continue;
            hornet.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.CHUNK_GENERATION, null);
            level.addFreshEntityWithPassengers(hornet);
        }
    }
}
