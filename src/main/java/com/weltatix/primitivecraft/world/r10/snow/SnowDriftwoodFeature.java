/*
 * Lays short logs along frozen shorelines. place scans the chunk for shore cells and tries to lay
 * a few spaced-out logs, each built by log. A shore cell is dry ground within two blocks of sea
 * level, in a configured biome, with a horizontal neighbour whose top surface block is no higher
 * and is ice, packed ice or water. Logs run parallel to the shore one block above the start cell's
 * soil. Gravel patches weak footing, and snow or a second log may go on top.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.weltatix.primitivecraft.world.r10.tundra.TundraGen;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/** Logs beached along frozen shores: spruce, birch and larch. */
public class SnowDriftwoodFeature extends Feature<SnowGen.Config> {

    public SnowDriftwoodFeature(Codec<SnowGen.Config> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> ctx) {
        if (!ModR10Snow.on(ModR10Snow.DRIFTWOOD)) return false;
        long t0 = System.nanoTime();
        WorldGenLevel level = ctx.level();
        RandomSource rng = ctx.random();
        // This is the chunk corner. The scan covers only columns 1 to 14, so every neighbour it
        // tests lies inside the same chunk.
        int x0 = ctx.origin().getX() & ~15;
        int z0 = ctx.origin().getZ() & ~15;
        if (SnowGen.surfaceStructure(level, x0 >> 4, z0 >> 4)) return false;

        // Shoreline cells: dry land near sea level, inside the configured
        // biomes, right next to ice, packed ice or water.
        int sea = level.getSeaLevel();
        // The biome test is cached per holder, compared by identity, so config().in runs once per
        // distinct biome.
        Map<Holder<Biome>, Boolean> inside = new IdentityHashMap<>();
        List<int[]> shore = new ArrayList<>(); // {x, y, z, alongX}
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = 1; dx < 15; dx++) for (int dz = 1; dz < 15; dz++) {
            int x = x0 + dx, z = z0 + dz;
            int s = SnowGen.soil(level, x, z);
            if (s < sea - 2 || s > sea + 2) continue;
            if (!SnowGen.ground(level.getBlockState(p.set(x, s, z)))
                    || !level.getFluidState(p.set(x, s + 1, z)).isEmpty()) continue;
            if (!inside.computeIfAbsent(level.getBiome(p.set(x, s + 1, z)), ctx.config()::in)) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int top = level.getHeight(SnowGen.surface(level), x + d.getStepX(), z + d.getStepZ()) - 1;
                BlockState at = level.getBlockState(p.set(x + d.getStepX(), top, z + d.getStepZ()));
                // The neighbour's top surface block is tested, not the block at soil height, and
                // it must be no higher than this cell's soil.
                if (top <= s && (at.is(Blocks.ICE) || at.is(Blocks.PACKED_ICE)
                        || level.getFluidState(p).is(FluidTags.WATER))) {
                    // The flag is 1 when the ice or water lies east or west. The break keeps each
                    // cell to one entry.
                    shore.add(new int[]{x, s, z, d.getAxis() == Direction.Axis.X ? 1 : 0});
                    break;
                }
            }
        }
        if (shore.size() < 3) return false;

        // The cap is one log per six shore cells plus one, so 20 cells cap the config's sample at
        // 4.
        int pieces = Math.min(ctx.config().sample(rng), 1 + shore.size() / 6);
        int done = 0;
        List<int[]> chosen = new ArrayList<>();
        // Each wanted log gets four draws. A draw within five blocks (Manhattan) of a placed log
        // is skipped, and that includes the same cell drawn again. A failed log also uses up a
        // draw.
        for (int tries = 0; tries < pieces * 4 && done < pieces; tries++) {
            int[] at = shore.get(rng.nextInt(shore.size()));
            // spread out: no two logs within five blocks
            boolean apart = true;
            for (int[] q : chosen) apart &= Math.abs(q[0] - at[0]) + Math.abs(q[2] - at[2]) > 5;
            // Flag 1 lays the log along Z, parallel to a shore whose water is east or west.
            Direction.Axis axis = at[3] == 1 ? Direction.Axis.Z : Direction.Axis.X;
            // Length is 2 to 5 cells, and only a log that fits at least two of them is counted.
            if (apart && log(level, rng, at[0], at[1], at[2], axis, 2 + rng.nextInt(4))) {
                done++;
                chosen.add(at);
            }
        }
        SnowGen.time("snow_driftwood", System.nanoTime() - t0);
        return done > 0;
    }

    /** A beached log: cells along the axis one above the start height,
     *  stopping at the first unfit cell so it never hangs at a cliff. */
    public static boolean log(WorldGenLevel level, RandomSource rng, int x, int y, int z,
                              Direction.Axis axis, int length) {
        // Six wood states with equal odds; the larch ones come from ModR10Core registry entries.
        BlockState log = switch (rng.nextInt(6)) {
            case 0 -> Blocks.SPRUCE_LOG.defaultBlockState();
            case 1 -> Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
            case 2 -> Blocks.BIRCH_LOG.defaultBlockState();
            case 3 -> Blocks.STRIPPED_BIRCH_LOG.defaultBlockState();
            case 4 -> ModR10Core.LARCH.log.get().defaultBlockState();
            default -> ModR10Core.LARCH.strippedLog.get().defaultBlockState();
        };
        log = log.setValue(RotatedPillarBlock.AXIS, axis);
        int sx = axis == Direction.Axis.X ? 1 : 0, sz = axis == Direction.Axis.Z ? 1 : 0;

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        List<BlockPos> cells = new ArrayList<>();
        for (int k = 0; k < length; k++) {
            int cx = x + sx * k, cz = z + sz * k;
            if (!SnowGen.inReach(level, cx, cz)) break;
            int s = SnowGen.soil(level, cx, cz);
            // A cell is fit when its soil is within one block of y, has a sturdy top face and no
            // fluid over it, and the cell at y + 1 is air, snow or buriable.
            if (Math.abs(s - y) > 1
                    || !level.getBlockState(p.set(cx, s, cz)).isFaceSturdy(level, p, Direction.UP)
                    || !level.getFluidState(p.set(cx, s + 1, cz)).isEmpty()) break;
            BlockState at = level.getBlockState(p.set(cx, y + 1, cz));
            if (!at.isAir() && !SnowGen.snow(at) && !SnowGen.buriable(at)) break;
            cells.add(new BlockPos(cx, y + 1, cz));
        }
        // Nothing has been written yet, so a rejected log leaves the world untouched.
        if (cells.size() < 2) return false;
        for (BlockPos cell : cells) {
            BlockState under = level.getBlockState(cell.below());
            // Where a column's soil is a block below y, the block under the log may be air or not
            // sturdy, so gravel is put there to carry it.
            if (!under.isFaceSturdy(level, cell.below(), Direction.UP)) {
                level.setBlock(cell.below(), Blocks.GRAVEL.defaultBlockState(), 2);
            }
            level.setBlock(cell, log, 2);
            if (SnowGen.snow(level.getBlockState(cell.above()))) {
                level.setBlock(cell.above(), Blocks.AIR.defaultBlockState(), 2);
            }
        }
        // Snow plastered over the log, and sometimes a stacked log up top (the
        // piece that actually stands out as >1 tall on flat land).
        boolean stacked = cells.size() >= 3 && rng.nextInt(4) == 0;
        for (int i = 0; i < cells.size(); i++) {
            BlockPos up = cells.get(i).above();
            // The second log goes only on interior cells, so with three cells only the middle one
            // is stacked. Otherwise half the cells with air above get one or two snow layers.
            if (stacked && i > 0 && i < cells.size() - 1 && level.getBlockState(up).isAir()) {
                level.setBlock(up, log, 2);
            } else if (rng.nextBoolean() && level.getBlockState(up).isAir()) {
                level.setBlock(up, Blocks.SNOW.defaultBlockState()
                        .setValue(SnowLayerBlock.LAYERS, 1 + rng.nextInt(2)), 2);
            }
        }
        return true;
    }

    static long hash(int x, int z, long seed) { return TundraGen.hash(x, z, seed); }
}
