package com.weltatix.primitivecraft.world.wild;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.wild.BogGulperModule;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

import org.jspecify.annotations.Nullable;

/**
 * Plants bog gulpers in still-water pools: the pool must stand on the
 * configured ground and its depth must lie within the configured window.
 */
public class BogGulperPoolFeature extends Feature<BogGulperPoolConfiguration> {

    public BogGulperPoolFeature(Codec<BogGulperPoolConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<BogGulperPoolConfiguration> context) {
        if (!WildsConfig.enabled("bog_gulper")) return false;
        BogGulperPoolConfiguration config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        int count = config.count().sample(random);
        int placed = 0;
        // Stops at tries attempts even when fewer than count pools were planted, so a sparse chunk
        // costs at most tries column scans.
        for (int i = 0; i < config.tries() && placed < count; i++) {
            int spreadXz = config.spreadXz();
            // A spread of 0 skips the random call, keeping every site on the origin column and
            // consuming no randomness for the offset.
            BlockPos pos = context.origin().offset(spreadXz == 0 ? 0 : random.nextIntBetweenInclusive(-spreadXz, spreadXz), 0,
                    spreadXz == 0 ? 0 : random.nextIntBetweenInclusive(-spreadXz, spreadXz));
            BlockPos floor = findPoolFloor(level, config, pos);
            // The floor is the bottom water cell, so the gulper is spawned inside the water,
            // standing on the ground block.
            if (floor != null && RootedPlantFeature.spawn(level, BogGulperModule.TYPE.get(), floor, random)) placed++;
        }
        return placed > 0;
    }

    /// Finds the bottom water cell of a still-water pool at `pos`, or null. Drops through open cells to the water,
    /// or climbs to its open surface, then descends to the bottom; the depth must be within the window and the water
    /// must rest on the ground tag.
    public static @Nullable BlockPos findPoolFloor(WorldGenLevel level, BogGulperPoolConfiguration config, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        if (!still(level, cursor)) {
            // Drop through open cells until the water is reached.
            int scan = 0;
            // Each step down must pass through an open cell; hitting a solid non-water block ends
            // the search with null instead of tunnelling through.
            while (!still(level, cursor)) {
                // scan counts the cells left above the water. With scan 3, water up to three cells
                // below pos is reached and a fourth open cell fails.
                if (++scan > config.scan() || !open(level, cursor)) return null;
                cursor.move(Direction.DOWN);
            }
        } else {
            int scan = 0;
            // Started inside water: climb to the top source cell. A column taller than maxDepth
            // cannot be a valid pool, so the climb stops early.
            while (still(level, cursor.above())) {
                if (++scan > config.maxDepth()) return null;
                cursor.move(Direction.UP);
            }
            // The surface must open to air, a lily pad or a non-colliding dry block; water sealed
            // under a solid block is not a pool.
            if (!open(level, cursor.above())) return null;
        }
        // The cursor now sits on the top water cell, which counts as depth 1. With three source
        // cells stacked, depth ends at 3.
        int depth = 1;
        while (still(level, cursor.below())) {
            if (++depth > config.maxDepth()) return null;
            cursor.move(Direction.DOWN);
        }
        // The block under the bottom source cell must be in the ground tag; a pool over other
        // blocks is rejected whatever its depth.
        if (depth < config.minDepth() || !level.getBlockState(cursor.below()).is(config.ground())) return null;
        return cursor.immutable();
    }

    private static boolean still(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Only source water counts, so flowing water at the edge of a stream or waterfall never
        // forms part of a pool.
        return state.is(Blocks.WATER) && state.getFluidState().isSource();
    }

    private static boolean open(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The && binds tighter than ||, so this reads as air, a lily pad, or a block that is both
        // dry and without collision, such as grass.
        return state.isAir() || state.is(Blocks.LILY_PAD)
                || state.getFluidState().isEmpty() && state.getCollisionShape(level, pos).isEmpty();
    }
}
