package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A stagnant pool in a closed hollow - from a small lens to a winding channel.
 * Water over a peat bed, with peat banks and the odd plant at the waterline.
 */
public class BogWaterFeature extends Feature<NoneFeatureConfiguration> {

    public BogWaterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!HollowsConfig.enabled("bogWater")) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // The origin must be open air over a solid floor; the pool is sunk into that floor.
        if (!HollowsGen.open(level, origin) || !HollowsGen.solid(level, origin.below())) return false;
        // The pool surface sits one below the origin, in the floor block itself, so the water is
        // level with the surrounding ground.
        int y = origin.getY() - 1;

        Set<BlockPos> cells = new HashSet<>();

        // Three in ten pools are channels (rolls 7 to 9); the rest are lenses.
        if (random.nextInt(10) >= 7) {
            // channel: a winding line of cells, sometimes widened to the side
            float angle = random.nextFloat() * Mth.TWO_PI;
            float cx = origin.getX(), cz = origin.getZ();
            // Channel length is 10 to 28 steps of one block each.
            int length = 10 + random.nextInt(19);
            for (int step = 0; step < length; step++) {
                // The heading drifts by at most 0.35 radians either way per step, which keeps the
                // channel winding but not doubling back sharply.
                angle += (random.nextFloat() - 0.5F) * 0.7F;
                cx += Mth.cos(angle);
                cz += Mth.sin(angle);
                // The walk stops once it strays more than 13 blocks from the origin on either
                // axis, which keeps the pool within a fixed footprint around the origin.
                if (Math.abs(cx - origin.getX()) > 13 || Math.abs(cz - origin.getZ()) > 13) break;
                cells.add(new BlockPos(Math.round(cx), y, Math.round(cz)));
                if (random.nextInt(3) == 0) // a wandering channel has some body
                    cells.add(new BlockPos(Math.round(cx + Mth.sin(angle)), y, Math.round(cz - Mth.cos(angle))));
            }
        } else {
            // lens: one rough ellipse
            float rx = 2 + random.nextFloat() * 2.8F;
            float rz = 2 + random.nextFloat() * 2.8F;
            // Scan radius is the larger semi-axis rounded up; for example rx 3.2 and rz 4.1 give a
            // 9 by 9 scan.
            int r = (int) Math.ceil(Math.max(rx, rz));
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    float d = (dx * dx) / (rx * rx) + (dz * dz) / (rz * rz);
                    if (d <= 1.0F) cells.add(new BlockPos(origin.getX() + dx, y, origin.getZ() + dz));
                }
            }
        }

        // keep only cells that are solid floor, solid underneath and open above
        cells.removeIf(p -> !HollowsGen.open(level, p.above()) || !HollowsGen.solid(level, p) || !HollowsGen.solid(level, p.below()));
        // Removing a leaking cell can expose its neighbours, so the pass repeats until a full pass
        // removes nothing.
        boolean changed = true;
        while (changed) { // drop cells that would leak sideways until none do
            changed = false;
            List<BlockPos> leaking = new ArrayList<>();
            for (BlockPos p : cells) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos n = p.relative(d);
                    if (!cells.contains(n) && !HollowsGen.solid(level, n)) {
                        leaking.add(p);
                        break;
                    }
                }
            }
            changed = !leaking.isEmpty();
            // Removal happens after the scan so the set is not modified while it is being
            // iterated.
            leaking.forEach(cells::remove);
        }
        // Fewer than four surviving cells places nothing and reports failure.
        if (cells.size() < 4) return false;

        BlockState peat = ModWorld.PEAT.get().defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        for (BlockPos p : cells) {
            // Flag 18 is sent to clients without triggering neighbour updates, so water does not
            // start flowing during generation.
            level.setBlock(p, water, 18);
            // floor the pool with peat
            if (HollowsGen.coatable(level.getBlockState(p.below())) || level.getBlockState(p.below()).is(ModR10Hollows.HUMUS.get())) {
                level.setBlock(p.below(), peat, 18);
            }
        }
        // peat banks + the odd wet plant at the waterline
        for (BlockPos p : cells) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos bank = p.relative(d);
                // Cells that are themselves water, or banks with something solid on top, are
                // skipped for both peat and plants.
                if (cells.contains(bank) || !HollowsGen.open(level, bank.above())) continue;
                BlockState bankState = level.getBlockState(bank);
                if (HollowsGen.coatable(bankState) || bankState.is(ModR10Hollows.HUMUS.get())) {
                    level.setBlock(bank, peat, 18);
                }
                if (random.nextInt(3) == 0) HollowsGen.bankPlant(level, bank.above(), random);
            }
        }
        return true;
    }
}
