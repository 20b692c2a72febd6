package com.weltatix.primitivecraft.world.r10.steppe;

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
 * Keeps a placement only where the terrain is a hollow: the rim, sampled at {@code radius}, averages
 * at least {@code depth} blocks above the centre. When water lies on the rim, {@code water} decides.
 */
public class SteppeHollowFilter extends PlacementFilter {
    /**
     * Radius is capped at 15 so samples stay within the neighbouring chunks a placement may read;
     * defaults are radius 10, depth 2, wet rim accepted.
     */
    public static final MapCodec<SteppeHollowFilter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(2, 15).optionalFieldOf("radius", 10).forGetter(f -> f.radius),
            Codec.intRange(0, 32).optionalFieldOf("depth", 2).forGetter(f -> f.depth),
            Codec.BOOL.optionalFieldOf("water", true).forGetter(f -> f.water)
    ).apply(i, SteppeHollowFilter::new));

    private final int radius;
    private final int depth;
    private final boolean water;

    public SteppeHollowFilter(int radius, int depth, boolean water) {
        this.radius = radius;
        this.depth = depth;
        this.water = water;
    }

    /**
     * Average rim OCEAN_FLOOR_WG minus the centre's, from eight samples on a circle of
     * {@code radius}. NaN when any rim sample has something above its floor, i.e. the rim is wet.
     */
    public static double sink(PlacementContext context, int x, int z, int radius) {
        int here = context.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
        int sum = 0;
        boolean wet = false;
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4.0;
            // Eight directions at 45° steps; diagonals round to about 0.707·radius on each axis,
            // e.g. 7,7 for radius 10.
            int sx = x + (int) Math.round(Math.cos(a) * radius);
            int sz = z + (int) Math.round(Math.sin(a) * radius);
            int floor = context.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, sx, sz);
            // WORLD_SURFACE_WG above OCEAN_FLOOR_WG means fluid or other non-blocking matter sits
            // on that sample.
            wet |= context.getHeight(Heightmap.Types.WORLD_SURFACE_WG, sx, sz) > floor;
            sum += floor;
        }
        // Integer sum over eight samples cannot overflow for world heights; the division keeps
        // fractions, so depth 2 needs an average at least 2.0 above centre.
        return wet ? Double.NaN : sum / 8.0 - here;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        double sink = sink(context, origin.getX(), origin.getZ(), radius);
        // A wet rim gives no reading; the water flag decides.
        return Double.isNaN(sink) ? water : sink >= depth;
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Steppe.HOLLOW.get();
    }
}
