package com.weltatix.primitivecraft.world.r10.taiga;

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
 * Placement filter admitting a spot only where the surrounding ground relief falls in
 * [{@code min}, {@code max}]: relief is the mean ocean-floor height on a ring at
 * {@code radius} (default 10 blocks) around the origin, minus the origin height. Positive
 * values mean a hollow, negative values a rise, values near zero level ground.
 */
public class ReliefFilter extends PlacementFilter {

    public static final MapCodec<ReliefFilter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(2, 14).optionalFieldOf("radius", 10).forGetter(f -> f.radius),
            Codec.floatRange(-64F, 64F).optionalFieldOf("min", -64F).forGetter(f -> f.min),
            Codec.floatRange(-64F, 64F).optionalFieldOf("max", 64F).forGetter(f -> f.max)
    ).apply(i, ReliefFilter::new));

    private final int radius;
    private final float min;
    private final float max;

    public ReliefFilter(int radius, float min, float max) {
        this.radius = radius;
        this.min = min;
        this.max = max;
    }

    /**
     * Mean height over an 8-point ring at {@code radius} around (x, z), minus the height
     * at (x, z) itself. Public so other code can measure relief the same way.
     */
    public static double relief(PlacementContext context, int x, int z, int radius) {
        // The _WG map is used even after generation, so relief is measured from worldgen heights
        // and ignores blocks placed later.
        Heightmap.Types map = Heightmap.Types.OCEAN_FLOOR_WG; // ignores standing water
        int base = context.getHeight(map, x, z);
        // 0.7071 is 1/sqrt(2), so the diagonal points sit about radius blocks out. Example: radius
        // 10 gives d = 7, a distance of about 9.9.
        int d = Math.round(radius * 0.7071F);
        int[][] ring = {{radius, 0}, {-radius, 0}, {0, radius}, {0, -radius},
                {d, d}, {d, -d}, {-d, d}, {-d, -d}};
        double acc = 0;
        for (int[] o : ring) {
            acc += context.getHeight(map, x + o[0], z + o[1]);
        }
        // Relief is a mean of eight heights minus the origin height. Example: a ring averaging 70
        // around a base of 66 gives +4, a hollow.
        return acc / ring.length - base;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos) {
        double r = relief(context, pos.getX(), pos.getZ(), radius);
        // Both bounds are inclusive; with the defaults (-64, 64) nearly any spot passes.
        return r >= min && r <= max;
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Taiga.RELIEF.get();
    }
}
