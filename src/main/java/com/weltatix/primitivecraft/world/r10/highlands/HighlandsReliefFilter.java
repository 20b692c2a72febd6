/*
 * Keeps a placement only where the ground around it has the wanted relief. It reads the worldgen
 * ocean-floor heightmap at the candidate column and at eight points on a ring around it, and
 * passes the position when the ring's mean minus the middle height falls inside [min, max]. The
 * codec defaults to radius 10 and the full -64..64 window, so a filter with no fields set passes
 * every position.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Keeps a placement only where the relief of the ground around it, measured on a ring
 * of the given radius, lies between min and max.
 */
public class HighlandsReliefFilter extends PlacementFilter {
    public static final MapCodec<HighlandsReliefFilter> CODEC = RecordCodecBuilder.mapCodec(
            i -> i.group(
                    Codec.intRange(2, 14).optionalFieldOf("radius", 10).forGetter(f -> f.radius),
                    Codec.floatRange(-64.0f, 64.0f).optionalFieldOf("min", -64.0f).forGetter(f -> f.min),
                    Codec.floatRange(-64.0f, 64.0f).optionalFieldOf("max", 64.0f).forGetter(f -> f.max)
            ).apply(i, HighlandsReliefFilter::new));

    private final int radius;
    private final float min;
    private final float max;

    public HighlandsReliefFilter(int radius, float min, float max) {
        this.radius = radius;
        this.min = min;
        this.max = max;
    }

    /** Mean ocean-floor height of eight points on the ring minus the middle: positive in a hollow, negative on a crest. */
    public static double relief(PlacementContext context, int x, int z, int radius) {
        Heightmap.Types ocean = Heightmap.Types.OCEAN_FLOOR_WG;
        int middle = context.getHeight(ocean, x, z);
        // 0.7071 is about 1/√2, so the diagonal points sit about as far out as the axis points.
        // For radius 10, round(7.071) gives 7, and (7,7) lies about 9.9 blocks from the middle.
        int diagonal = Math.round(radius * 0.7071f);
        int[][] offsets = {{radius, 0}, {-radius, 0}, {0, radius}, {0, -radius}, {diagonal, diagonal}, {diagonal, -diagonal}, {-diagonal, diagonal}, {-diagonal, -diagonal}};
        double sum = 0.0;
        for (int[] o : offsets) {
            sum += context.getHeight(ocean, x + o[0], z + o[1]);
        }
        // Worked example: with a middle height of 80 and ring heights summing to 680, the relief
        // is 680/8 - 80 = 5, which is a hollow.
        return sum / offsets.length - middle;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos) {
        double relief = relief(context, pos.getX(), pos.getZ(), radius);
        // Both bounds are inclusive. If min is greater than max, no position passes.
        return relief >= min && relief <= max;
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Highlands.RELIEF.get();
    }
}
