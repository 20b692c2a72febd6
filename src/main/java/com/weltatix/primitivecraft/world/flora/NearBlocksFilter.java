/*
 * A placement filter that keeps a candidate position only if one of the configured blocks lies
 * close to it. near does the search and is public and static, so the same test can run outside a
 * placement chain. The codec bounds radius to 1 to 12 and height to 0 to 8, with height defaulting
 * to 2.
 */
package com.weltatix.primitivecraft.world.flora;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Keeps a position only when a block from the set lies within a square
 * horizontal radius and a vertical range of it, searching nearest rings first.
 */
public class NearBlocksFilter extends PlacementFilter {

    /**
     * "blocks" is read as a registry list of blocks, given either as a tag or as explicit ids.
     */
    public static final MapCodec<NearBlocksFilter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            RegistryCodecs.homogeneousList(Registries.BLOCK)
                    .fieldOf("blocks").forGetter(f -> f.blocks),
            Codec.intRange(1, 12).fieldOf("radius").forGetter(f -> f.radius),
            Codec.intRange(0, 8).optionalFieldOf("height", 2)
                    .forGetter(f -> f.height)
    ).apply(i, NearBlocksFilter::new));

    private final HolderSet<Block> blocks;
    private final int radius;
    private final int height;

    public NearBlocksFilter(final HolderSet<Block> blocks, final int radius, final int height) {
        this.blocks = blocks;
        this.radius = radius;
        this.height = height;
    }

    @Override
    protected boolean shouldPlace(final PlacementContext context, final RandomSource random,
            final BlockPos origin) {
        return near(context.getLevel(), origin, this.blocks, this.radius, this.height);
    }

    public static boolean near(final WorldGenLevel level, final BlockPos origin,
            final HolderSet<Block> blocks, final int radius, final int height) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Ring r holds the columns at Chebyshev distance r. Ring 0 is the origin column alone and
        // ring r has 8r columns. The search returns at the first hit, so nearer rings are read
        // first.
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    // Each column is checked from height below to height above the origin. With
                    // height 2 that is five blocks, so radius 4 reads at most 81 columns and 405
                    // blocks.
                    for (int dy = -height; dy <= height; dy++) {
                        pos.setWithOffset(origin, dx, dy, dz);
                        if (level.getBlockState(pos).is(blocks)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModFlora.NEAR_BLOCKS_FILTER.get();
    }
}
