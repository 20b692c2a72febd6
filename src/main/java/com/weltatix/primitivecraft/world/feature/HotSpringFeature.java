package com.weltatix.primitivecraft.world.feature;

import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.depths.ModR10Depths;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A hot spring on a cave floor in the ancestral depths: a shallow water basin rimmed and floored with travertine, with
 * steam vents on its bottom under rising bubble columns.
 * <p>
 * Refuses to be placed anywhere the basin and its rim aren't set in solid rock.
 */
public class HotSpringFeature extends Feature<NoneFeatureConfiguration> {
    /** How far to scan down from the roll for the first floor. */
    static final int SCAN = 16;

    public HotSpringFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /** Floor rock: overworld base stone or the depths' own rock. */
    static boolean rock(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(ModR10Depths.OUR_ROCK);
    }

    /** Allows only positions whose biome belongs to the ancestral depths. */
    public static Predicate<BlockPos> inLayer3(WorldGenLevel level) {
        return pos -> level.getBiome(pos).is(ModWorld.IS_ANCESTRAL_DEPTHS);
    }

    /** The AIR cell to found the spring in: the first air at-or-below {@code origin} whose resting place is walkable rock. */
    static BlockPos findFloor(WorldGenLevel level, BlockPos origin, int scan) {
        // A non-air origin is rejected outright, so the roll must land in open cave space.
        if (!level.getBlockState(origin).isAir()) return null;
        BlockPos.MutableBlockPos at = origin.mutable();
        // The scan stops two blocks above the world's minimum Y so the basin's downward checks
        // stay inside the world.
        for (int i = 0; i < scan && at.getY() > level.getMinY() + 2; i++) {
            // The returned cell is the air above the rock; callers take below() of it as the basin
            // floor.
            if (rock(level.getBlockState(at.below()))) return at.immutable();
            if (!level.getBlockState(at.below()).isAir()) return null; // something other than rock in the way; not a basin
            at.move(0, -1, 0);
        }
        return null;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();

        BlockPos air = findFloor(level, context.origin(), SCAN);
        if (air == null) return false;

        // Try the full design first, then smaller. Good spot, small basin beats no spring.
        int rx = 2 + random.nextInt(3);
        int rz = 2 + random.nextInt(3);
        // Both radii shrink together, so an uneven design keeps its difference; e.g. 4 by 2 tries
        // 4x2, then 3x1, then stops.
        for (; rx >= 1 && rz >= 1; rx--, rz--) {
            if (spring(level, air.below(), random, rx, rz, inLayer3(level))) return true;
        }
        return false;
    }

    /**
     * Tries to sink a basin of the given radii into {@code floor}, the rock under the found air cell, with its rim
     * limited to positions {@code allowed} accepts. Returns whether the basin was placed.
     */
    public static boolean spring(WorldGenLevel level, BlockPos floor, RandomSource random, int rx, int rz,
                           Predicate<BlockPos> allowed) {
        int y = floor.getY();
        // cells of the ellipse with their water depth: two near the middle, one further out
        Map<BlockPos, Integer> basin = new LinkedHashMap<>();
        for (int dx = -rx; dx <= rx; dx++) {
            for (int dz = -rz; dz <= rz; dz++) {
                double d = (double) (dx * dx) / (rx * rx) + (double) (dz * dz) / (rz * rz);
                if (d <= 1.0) {
                    // Cells with d below 0.35 get depth two; with rx = rz = 1 only the center
                    // qualifies, since the edge cells have d = 1.
                    basin.put(new BlockPos(floor.getX() + dx, y, floor.getZ() + dz), d < 0.35 ? 2 : 1);
                }
            }
        }

        // the rim is every cell next to the basin that isn't part of it
        List<BlockPos> rim = new ArrayList<>();
        for (BlockPos cell : basin.keySet()) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos n = cell.offset(dx, 0, dz);
                    // Diagonal neighbours count, so the rim also closes the corners of the
                    // ellipse.
                    if (!basin.containsKey(n) && !rim.contains(n)) rim.add(n);
                }
            }
        }

        // check everything before setting any block: the basin must be solid rock down to below its bottom
        for (Map.Entry<BlockPos, Integer> e : basin.entrySet()) {
            BlockPos c = e.getKey();
            for (int dy = 0; dy <= e.getValue(); dy++) {
                if (!rock(level.getBlockState(c.below(dy)))) return false;
            }
        }

        // Two blocks of air above the floor are required so the spring opens into the cave rather
        // than under a ledge.
        if (!level.getBlockState(floor.above()).isAir() || !level.getBlockState(floor.above(2)).isAir()) return false;
        for (BlockPos c : rim) {
            // Only rim cells go through the predicate; basin cells are trusted to sit among them.
            if (!allowed.test(c)) return false;
            BlockState at = level.getBlockState(c);
            // A rim cell may be rock already or air resting on rock, so the rim may rise one step
            // above a slope.
            if (!(rock(at) || at.isAir() && rock(level.getBlockState(c.below())))) return false;
            if (!rock(level.getBlockState(c.below())) && !rock(level.getBlockState(c.below(2)))) return false;
        }

        BlockState calcite = ModWorld.TRAVERTINE.get().defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        for (BlockPos c : rim) {
            // Every rim cell and the block under it become travertine, so the water is walled even
            // where the rim stood on air.
            level.setBlock(c, calcite, 2);
            level.setBlock(c.below(), calcite, 2);
        }
        List<BlockPos> deep = new ArrayList<>();
        for (Map.Entry<BlockPos, Integer> e : basin.entrySet()) {
            BlockPos c = e.getKey();
            int depth = e.getValue();
            // the water, then the bank under it: the floor is always travertine
            for (int dy = 0; dy < depth; dy++) level.setBlock(c.below(dy), water, 2);
            level.setBlock(c.below(depth), calcite, 2);
            if (depth == 2) deep.add(c);
        }
        // With no depth-two cells the vents fall back to depth-one cells, so at least one vent is
        // always placed.
        if (deep.isEmpty()) deep.addAll(basin.keySet()); // no deep cells: vents may go anywhere in the basin

        // steam vents on the basin floor, each under a column of rising bubbles
        BlockState vent = ModDepths.STEAM_VENT.get().defaultBlockState();
        BlockState bubbles = Blocks.BUBBLE_COLUMN.defaultBlockState().setValue(BubbleColumnBlock.DRAG_DOWN, false);
        // One to three vents, capped by the candidate count; the same cell may be picked twice,
        // which simply rewrites it.
        int vents = 1 + random.nextInt(Math.min(3, deep.size()));
        for (int i = 0; i < vents; i++) {
            BlockPos c = deep.get(random.nextInt(deep.size()));
            int depth = basin.get(c);
            level.setBlock(c.below(depth), vent, 2); // the column's root on the floor
            // The bubble column replaces the water in that cell down to the vent, and its upward
            // drag depends on the vent below it.
            for (int dy = 0; dy < depth; dy++) level.setBlock(c.below(dy), bubbles, 2);
        }
        return true;
    }
}
