package com.weltatix.primitivecraft.world.r10.depths;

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
 * Placement modifier that finds a cave floor in the column and places on the first air block
 * above it.
 *
 * <p>Heightmaps do not see cave floors, so the column is scanned downward from below the
 * worldgen ocean floor, counting unbroken air above {@link #solid} ground; every floor with at
 * least {@code min_headroom} air above it is a candidate, and one is picked uniformly
 * (reservoir sampling). The {@code switch} field names an {@link R10DepthsConfig} switch; when it
 * is off nothing is placed.
 */
public class CaveSurfacePlacement extends PlacementModifier {
    /**
     * Headroom is limited to 1..64 when decoding.
     */
    public static final MapCodec<CaveSurfacePlacement> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.intRange(1, 64).fieldOf("min_headroom").forGetter(f -> f.minHeadroom),
                    Codec.STRING.fieldOf("switch").forGetter(f -> f.toggle)
            ).apply(i, CaveSurfacePlacement::new));

    private final int minHeadroom;
    private final String toggle;

    public CaveSurfacePlacement(int minHeadroom, String toggle) {
        this.minHeadroom = minHeadroom;
        this.toggle = toggle;
    }

    /** Ground a cave floor is made of: a dry block that fills its cell. */
    public static boolean solid(BlockState s) {
        return !s.isAir() && s.getFluidState().isEmpty() && s.canOcclude();
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos origin) {
        if (!R10DepthsConfig.enabled(this.toggle)) {
            return Stream.empty();
        }
        int x = origin.getX();
        int z = origin.getZ();
        // Starting a few blocks under the worldgen ocean floor skips the surface itself.
        int top = context.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 6;
        // The scan stops one layer above the world's minimum, so the bottommost layer is never
        // read and cannot be a floor.
        int bottom = context.getMinY() + 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int run = 0;
        int candidates = 0;
        // chosen is always y + 1 of a real floor, so it can never equal this value; keeping it
        // means nothing qualified.
        int chosen = Integer.MIN_VALUE;
        // Going down, run holds the air just above y. Air above top is never counted, so a floor
        // right at top starts with run 0. If top is below bottom, nothing is scanned.
        for (int y = top; y >= bottom; y--) {
            BlockState state = context.getBlockState(pos.set(x, y, z));
            if (state.isAir()) {
                run++;
                continue;
            }
            // With min_headroom 3, air at 20, 19 and 18 over stone at 17 gives run 3 and the spot
            // 18. Water or a non-occluding block under the air is not a floor.
            if (run >= this.minHeadroom && solid(state)) {
                candidates++;
                // Reservoir sampling: each qualifying floor is kept with equal probability.
                if (random.nextInt(candidates) == 0) {
                    chosen = y + 1;
                }
            }
            // Anything that is not air ends the run, so headroom is always unbroken air.
            run = 0;
        }
        return chosen == Integer.MIN_VALUE ? Stream.empty() : Stream.of(new BlockPos(x, chosen, z));
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Depths.CAVE_SURFACE.get();
    }
}
