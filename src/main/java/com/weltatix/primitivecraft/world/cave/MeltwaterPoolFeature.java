package com.weltatix.primitivecraft.world.cave;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A small meltwater pool on the floor of the glacier caves: a round basin of
 * water sunk into frozen ground, lined and rimmed with packed ice, sometimes
 * skinned with ice on top.
 *
 * The largest basin (radius 3 down to 1) that the floor fully supports is
 * placed; if none fits, nothing is changed.
 */
public class MeltwaterPoolFeature extends Feature<NoneFeatureConfiguration> {
    public MeltwaterPoolFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        Predicate<BlockPos> inRange = CaveWorldGen.inGlacierCaves(level);

        // the open cell just above the cave floor under the attempt point
        BlockPos floor = CaveWorldGen.floor(level, origin.getX(), origin.getZ(),
                -14, CaveWorldGen.glacierTop(level, origin.getX(), origin.getZ()),
                3, random, inRange, CaveWorldGen::frozenGround);
        if (floor == null) return false;

        // the biggest basin the floor allows
        for (int r = 3; r >= 1; r--) {
            if (pool(level, floor.below(), random, r, inRange)) return true;
        }
        return false;
    }

    /**
     * Places a round basin of horizontal radius rh at the given floor level, but only
     * if every column is in range, open above and frozen ground down to its depth, and
     * every rim cell is frozen ground or air standing on frozen ground. Columns near the
     * centre are two deep (when rh > 1), the rest one deep; the rim and the bottom are
     * sealed with packed ice.
     */
    public static boolean pool(WorldGenLevel level, BlockPos floor, RandomSource random, int rh,
                                Predicate<BlockPos> inRange) {
        Map<BlockPos, Integer> cells = new LinkedHashMap<>();  // fill height per column

        for (int dx = -rh; dx <= rh; dx++) {
            for (int dz = -rh; dz <= rh; dz++) {
                // Integer division would be avoided here: with rh = 3, a cell at (1,1) gives 2/9 ≈
                // 0.22, under the 0.3 cut, so it is two deep; (2,0) gives 0.44, so it is one deep.
                double d = (double) (dx * dx + dz * dz) / (rh * rh);
                if (d <= 1.0) {
                    // the edges hold little; the middle holds the depth
                    BlockPos col = floor.offset(dx, 0, dz);
                    // Radius 1 never gets a two-deep centre, because every radius-1 cell would
                    // otherwise qualify for the 0.3 cut through the centre alone.
                    cells.put(col, d < 0.3 && rh > 1 ? 2 : 1);
                }
            }
        }

        // the ring of cells horizontally adjacent to the basin
        List<BlockPos> rim = new ArrayList<>();
        for (BlockPos c : cells.keySet()) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos n = c.relative(dir);
                // The containsKey test keeps basin cells out of the rim, and the contains test
                // drops neighbours shared by two cells; this is a linear list scan, which is cheap
                // at radius 3.
                if (!cells.containsKey(n) && !rim.contains(n)) rim.add(n);
            }
        }
        // All of the checks finish before any block is set, so a refused basin leaves the world
        // untouched and place() can try the next smaller radius.
        for (Map.Entry<BlockPos, Integer> e : cells.entrySet()) {
            BlockPos col = e.getKey();
            if (!inRange.test(col) || !level.getBlockState(col.above()).isAir()) return false;
            // The loop is inclusive: dy runs through the fill height, so the cell that will hold
            // the packed-ice bottom must also be frozen ground.
            for (int dy = 0; dy <= e.getValue(); dy++) {
                if (!CaveWorldGen.frozenGround(level.getBlockState(col.below(dy)))) return false;
            }
        }
        for (BlockPos c : rim) {
            BlockState s = level.getBlockState(c);
            if (!inRange.test(c) || !(CaveWorldGen.frozenGround(s)
                    || (s.isAir() && CaveWorldGen.frozenGround(level.getBlockState(c.below()))))) {
                return false;
            }
        }

        BlockState rimBlock = Blocks.PACKED_ICE.defaultBlockState();
        // The rim goes down first, so water set afterwards is already walled in on every side.
        for (BlockPos c : rim) level.setBlock(c, rimBlock, 2);
        for (Map.Entry<BlockPos, Integer> e : cells.entrySet()) {
            BlockPos col = e.getKey();
            for (int dy = 0; dy < e.getValue(); dy++) {
                level.setBlock(col.below(dy), Blocks.WATER.defaultBlockState(), 2);
            }
            // This is the cell just below the water, sealed with packed ice, and it is the same
            // cell checked as frozen ground above.
            level.setBlock(col.below(e.getValue()), rimBlock, 2);
            // now and then a skin of ice on the surface
            if (random.nextFloat() < 0.3F) level.setBlock(col, Blocks.ICE.defaultBlockState(), 2);
        }
        return true;
    }
}
