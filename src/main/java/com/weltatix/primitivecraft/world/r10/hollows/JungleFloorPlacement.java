package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Placement modifier that finds a floor inside a Root Hollows biome column and places
 * directly on top of it.
 *
 * <p>Cave-surface heightmaps do not exist underground, so this scans the column itself: walking
 * downward it counts consecutive air blocks above solid terrain, and at every floor with at least
 * {@code min_headroom} air blocks above it rolls once (reservoir sampling) so that a single floor
 * of the column is picked uniformly, or none at all. The {@code switch} field names a config
 * toggle; when it is disabled nothing is placed.
 */
public class JungleFloorPlacement extends PlacementModifier {
    /**
     * Headroom is limited to 2..64 when decoding.
     */
    public static final MapCodec<JungleFloorPlacement> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.intRange(2, 64).fieldOf("min_headroom").forGetter(f -> f.minHeadroom),
                    Codec.STRING.fieldOf("switch").forGetter(f -> f.toggle)
            ).apply(i, JungleFloorPlacement::new));

    private final int minHeadroom;
    private final String toggle;

    public JungleFloorPlacement(int minHeadroom, String toggle) {
        this.minHeadroom = minHeadroom;
        this.toggle = toggle;
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos origin) {
        if (!HollowsConfig.enabled(this.toggle)) {
            return Stream.empty();
        }
        int x = origin.getX();
        int z = origin.getZ();
        // Start the scan a few blocks below the worldgen ocean-floor height so surface floors are skipped.
        int top = context.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 6;
        // With a minimum build height of -64 the scan stops at -62. With an ocean-floor height of
        // 64 it starts at 58.
        int bottom = context.getMinY() + 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int run = 0;
        int candidates = 0;
        int chosen = -1;
        // Air above the start height is never counted, so a floor just below the start only
        // qualifies once enough air lies within the scan. If the start falls below the bottom, the
        // loop does not run and nothing is placed.
        for (int y = top; y >= bottom; y--) {
            BlockState state = context.getBlockState(pos.set(x, y, z));
            if (state.isAir()) {
                run++;
                continue;
            }
            // Only fluid-free, solid-rendering blocks count as a floor.
            if (run >= this.minHeadroom && state.getFluidState().isEmpty() && state.isSolidRender()) {
                // This reuses the mutable position; the next iteration sets it again before
                // reading.
                BlockPos air = pos.set(x, y + 1, z);
                // The biome is checked at the air block just above the floor.
                if (context.getLevel().getBiome(air).is(ModWorld.IS_ROOT_HOLLOWS)) {
                    candidates++;
                    // Reservoir sampling: keeps each qualifying floor with equal probability.
                    if (random.nextInt(candidates) == 0) {
                        // This is the first air block, so features sit on the floor and not inside
                        // it.
                        chosen = y + 1;
                    }
                }
            }
            // Any non-air block ends the air run, including water, leaves and floors that failed a
            // check, so headroom always counts unbroken air directly above the block.
            run = 0;
        }
        return candidates == 0 ? Stream.empty() : Stream.of(new BlockPos(x, chosen, z));
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Hollows.JUNGLE_FLOOR.get();
    }
}
