/*
 * Lays a winding lava channel one block below a floor found near the origin. `place` searches for
 * that floor, picks a length and hands off to `river`. `river` first walks a drifting heading and
 * collects the channel cells, writing nothing. Only if enough cells are gathered does it lay the
 * lava, the obsidian bed and the cleared space above. A second pass then walls the channel.
 */
package com.weltatix.primitivecraft.world.feature;

import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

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
 * A short, winding lava channel laid over an obsidian bed and walled with
 * obsidian.
 */
public class LavaRiverFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * The default reach `place` passes to `river`, measured on x and z from the start block.
     */
    public static final int REACH = 13;

    public LavaRiverFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // A null result means no floor was found within the search range of 16, and nothing is
        // placed.
        BlockPos air = HotSpringFeature.findFloor(context.level(), context.origin(), 16);
        if (air == null) {
            return false;
        }
        // Lava lies one block below the position found; the length is 16 to 29 steps.
        return river(context.level(), air.below(), context.random(),
                16 + context.random().nextInt(14), REACH, HotSpringFeature.inLayer3(context.level()));
    }

    /**
     * Walks a wandering channel from {@code floor}, at most {@code reach} blocks
     * out, and fills it with lava over an obsidian bed.
     *
     * @return whether lava was actually laid
     */
    public static boolean river(WorldGenLevel level, BlockPos floor, RandomSource random,
            int length, int reach, java.util.function.Predicate<BlockPos> allowed) {
        int y = floor.getY();
        float angle = random.nextFloat() * (float) (Math.PI * 2.0);
        // Half-width is 0.6 to 1.4, so each disc radius r below is 1 or 2.
        float half = 0.6f + random.nextFloat() * 0.8f;
        float x = floor.getX() + 0.5f;
        float z = floor.getZ() + 0.5f;

        // Insertion order is kept, and the overlapping discs of consecutive steps add each cell
        // only once.
        Set<BlockPos> channel = new LinkedHashSet<>();
        for (int step = 0; step < length; step++) {
            BlockPos centre = BlockPos.containing(x, y, z);
            // The walk ends at the first centre that fails, so a channel never skips across a gap.
            if (!fits(level, centre) || !allowed.test(centre)) {
                break;
            }
            int r = net.minecraft.util.Mth.ceil(half);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos c = centre.offset(dx, 0, dz);
                    // The extra 0.25 widens the disc slightly. At half 0.6 the limit is 0.61,
                    // which admits only the centre cell. At half 1.4 it is 2.21, which admits the
                    // full 3×3 square, since a diagonal scores 2, but not (2,0).
                    if (dx * dx + dz * dz <= half * half + 0.25f
                            && Math.abs(c.getX() - floor.getX()) <= reach
                            && Math.abs(c.getZ() - floor.getZ()) <= reach
                            && fits(level, c) && allowed.test(c)) {
                        channel.add(c);
                    }
                }
            }
            // The channel wanders rather than runs straight.
            angle += (random.nextFloat() - 0.5f) * 0.7f;
            x += net.minecraft.util.Mth.cos(angle);
            z += net.minecraft.util.Mth.sin(angle);
            // The walk stops once the heading drifts more than reach minus one from the start on
            // either axis.
            if (Math.abs(x - floor.getX()) > reach - 1 || Math.abs(z - floor.getZ()) > reach - 1) {
                break;
            }
        }
        // Fewer than 8 cells writes nothing and reports failure.
        if (channel.size() < 8) {
            return false;
        }

        BlockState lava = Blocks.LAVA.defaultBlockState();
        BlockState glass = Blocks.OBSIDIAN.defaultBlockState();
        BlockState air = Blocks.CAVE_AIR.defaultBlockState();
        // Every cell is filled before walling, so the wall pass below can tell channel cells from
        // banks.
        for (BlockPos c : channel) {
            level.setBlock(c, lava, Block.UPDATE_CLIENTS);
            level.setBlock(c.below(), glass, Block.UPDATE_CLIENTS);
            if (!level.getBlockState(c.above()).isAir()) {
                level.setBlock(c.above(), air, Block.UPDATE_CLIENTS);
            }
        }
        // Wall the channel with obsidian so the lava cannot spill out.
        for (BlockPos c : channel) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos bank = c.relative(side);
                // Banks already of obsidian are skipped. Cells inside the channel are never walled
                // over.
                if (!channel.contains(bank) && !level.getBlockState(bank).is(Blocks.OBSIDIAN)) {
                    level.setBlock(bank, glass, Block.UPDATE_CLIENTS);
                    // An air gap under a bank is also filled, so the wall does not hang over an
                    // opening.
                    if (level.getBlockState(bank.below()).isAir()) {
                        level.setBlock(bank.below(), glass, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        return true;
    }

    /**
     * A cell fits if it is rock or air, with rock one or two below, air one or two above, and no
     * fluid directly above.
     */
    private static boolean fits(WorldGenLevel level, BlockPos c) {
        BlockState at = level.getBlockState(c);
        if (!HotSpringFeature.rock(at) && !at.isAir()) {
            return false;
        }
        // Rock within two blocks below, air within two above, and no fluid directly above.
        boolean ground = HotSpringFeature.rock(level.getBlockState(c.below()))
                || HotSpringFeature.rock(level.getBlockState(c.below(2)));
        boolean open = level.getBlockState(c.above()).isAir()
                || level.getBlockState(c.above(2)).isAir();
        return ground && open && level.getFluidState(c.above()).isEmpty();
    }
}
