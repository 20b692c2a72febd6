/*
 * Places at most one groundwater pool per chunk in the warrens. place() samples up to ten columns,
 * takes each column's warrens span, finds a floor inside it and hands that floor to pool(). pool()
 * gathers a jittered disc of surface cells plus an inner deeper layer and prunes cells until every
 * one is enclosed. It writes water with a clay or gravel bed only if at least eight surface cells
 * survive. The first pool that succeeds is recorded, may get a salamander, and ends the search.
 */
package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.weltatix.primitivecraft.world.cave.CaveWorldGen;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Groundwater pools in the warrens, sometimes with a giant salamander resident. */
public class WarrensPoolFeature extends Feature<NoneFeatureConfiguration> {
    public static final float RESIDENT_CHANCE = 0.65F;

    public WarrensPoolFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Predicate<BlockPos> allowed = WarrensGen.inWarrens(level);
        ChunkPos chunk = ChunkPos.containing(context.origin());
        for (int roll = 0; roll < 10; roll++) {
            // Offsets run 3..12 from the chunk's minimum corner, so each sampled column sits at
            // least three blocks inside the chunk.
            int x = chunk.getMinBlockX() + 3 + random.nextInt(10);
            int z = chunk.getMinBlockZ() + 3 + random.nextInt(10);
            int[] span = WarrensSpan.span(level, x, z);
            if (span == null) {
                continue;
            }
            BlockPos pit = CaveWorldGen.floor(level, x, z, span[0], span[1], 3, random, allowed, WarrensGen::ground);
            // Openness counts air on a 5x5x4 probe grid (100 samples), so 40 asks for a fairly
            // roomy spot.
            if (pit == null || WarrensGen.openness(level, pit) < 40) {
                continue;
            }
            // A null from pool() leaves the level unchanged, so the loop can simply try another
            // column.
            BlockPos gwait = pool(level, pit, random, allowed);
            if (gwait != null) {
                WarrensCaptureCommand.record("pool", gwait);
                if (random.nextFloat() < RESIDENT_CHANCE && WarrensConfig.enabled("lairResidents")) {
                    // The salamander is placed one block below the returned water block.
                    WarrensGen.resident(level, ModCaveFauna.GIANT_SALAMANDER.get(), gwait.below(), random);
                }
                return true;
            }
        }
        return false;
    }

    /** One small pool sunk into the floor below {@code pit}, or null when its rim does not hold water.
     *  Returns the water block at the pool's centre. */
    public static BlockPos pool(WorldGenLevel level, BlockPos pit, RandomSource random, Predicate<BlockPos> ground) {
        // The radius is either 2 or 3.
        int r = 2 + random.nextInt(2);
        int y = pit.getY() - 1;
        Set<BlockPos> top = new HashSet<>();
        Set<BlockPos> deep = new HashSet<>();
        // Jittered round rim; cells well inside it get a second, deeper layer.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Jitter adds 0 to 0.5 to the true distance. With r=2, the cell at (2,0) is kept
                // only when its jitter is at most 0.2. Deep cells need d < r-1, so for r=2 only
                // the centre cell can qualify (its d is below 0.5, while (1,0) already has d of at
                // least 1).
                double d = Math.sqrt(dx * dx + dz * dz) + random.nextFloat() * 0.5;
                if (d > r + 0.2) {
                    continue;
                }
                BlockPos floor = new BlockPos(pit.getX() + dx, y, pit.getZ() + dz);
                if (WarrensGen.ground(level.getBlockState(floor))
                    && level.getBlockState(floor.above()).isAir()
                    && ground.test(floor.above())
                    && !CaveWorldGen.fluidNear(level, floor)) {
                    top.add(floor);
                    if (d < r - 1) {
                        deep.add(floor.below());
                    }
                }
            }
        }
        // This first count is an early exit before any pruning.
        if (top.size() < 8) {
            return null;
        }
        // Drop cells whose sides are not enclosed by ground or other water cells, until nothing changes.
        boolean changed = true;
        // Removing one cell can expose its neighbours, so passes repeat until a full pass removes
        // nothing. A top cell takes the deep cell beneath it along with it. A deep cell also needs
        // a top cell above it and ground at and below its own position.
        while (changed) {
            changed = false;
            // The loop walks a copy so that cells can be removed from the set during iteration.
            for (BlockPos entry : new ArrayList<>(top)) {
                if (!held(level, entry, top)) {
                    top.remove(entry);
                    deep.remove(entry.below());
                    changed = true;
                }
            }
            for (BlockPos entry : new ArrayList<>(deep)) {
                if (!top.contains(entry.above()) || !held(level, entry, deep)
                    || !WarrensGen.ground(level.getBlockState(entry)) || !WarrensGen.ground(level.getBlockState(entry.below()))) {
                    deep.remove(entry);
                    changed = true;
                }
            }
        }
        if (top.size() < 8) {
            return null;
        }
        // Every surface cell must rest on ground or on deeper water.
        for (BlockPos rim : top) {
            if (!deep.contains(rim.below()) && !WarrensGen.ground(level.getBlockState(rim.below()))) {
                return null;
            }
        }
        BlockState water = Blocks.WATER.defaultBlockState();
        // Flag 2 sends the change to clients without neighbour updates. Beds under deep water are
        // an even clay/gravel split, while beds under shallow cells are 60% gravel.
        for (BlockPos gwait : deep) {
            level.setBlock(gwait, water, 2);
            level.setBlock(gwait.below(), random.nextBoolean()
                ? Blocks.CLAY.defaultBlockState() : Blocks.GRAVEL.defaultBlockState(), 2);
        }
        for (BlockPos rim : top) {
            level.setBlock(rim, water, 2);
            if (!deep.contains(rim.below())) {
                level.setBlock(rim.below(), random.nextFloat() < 0.6F
                    ? Blocks.GRAVEL.defaultBlockState() : Blocks.CLAY.defaultBlockState(), 2);
            }
        }
        BlockPos centre = null;
        for (BlockPos gwait : deep) {
            if (centre == null || gwait.distSqr(pit) < centre.distSqr(pit)) {
                centre = gwait;
            }
        }
        // The deep cell nearest the pit is chosen, and the water block directly above it is
        // returned. With no deep cells, pit.below() is returned instead.
        return centre != null ? centre.above() : pit.below();
    }

    /**
     * Tests only the four horizontal neighbours: each must be in the set or be ground.
     */
    private static boolean held(WorldGenLevel level, BlockPos entry, Set<BlockPos> cells) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = entry.relative(dir);
            if (!cells.contains(neighbour) && !WarrensGen.ground(level.getBlockState(neighbour))) {
                return false;
            }
        }
        return true;
    }

    /** The water blocks inside the box between {@code a} and {@code b}. */
    public static List<BlockPos> water(WorldGenLevel level, BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(a, b)) {
            if (level.getBlockState(pos).is(Blocks.WATER)) {
                // The copy is needed because betweenClosed yields one reused mutable position.
                out.add(pos.immutable());
            }
        }
        return out;
    }
}
