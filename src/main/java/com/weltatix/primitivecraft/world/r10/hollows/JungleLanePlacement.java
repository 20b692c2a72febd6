/*
 * Filters feature placement origins against a HallPlan built around the origin's column. The codec
 * reads a clearance distance and a keep chance. shouldPlace asks the plan for the Spot at the
 * origin, rejects lane and trail spots, and thins inner spots. type() links the filter back to the
 * registered JUNGLE_LANE type that carries the same codec.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Keeps placements out of a jungle hall's lane and trail, per the shared {@link HallPlan}. In the
 * hall's inner part only a fraction ({@link #innerKeep}) is kept. Where there is no plan it passes.
 */
public class JungleLanePlacement extends PlacementFilter {
    /**
     * Decoding fails when clear falls outside 0 to 16 or inner_keep falls outside 0 to 1, so a
     * constructed filter always holds values in those ranges.
     */
    public static final MapCodec<JungleLanePlacement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.doubleRange(0, 16).fieldOf("clear").forGetter(f -> f.clear),
            Codec.floatRange(0, 1).fieldOf("inner_keep").forGetter(f -> f.innerKeep)
    ).apply(i, JungleLanePlacement::new));

    private final double clear;
    private final float innerKeep;

    public JungleLanePlacement(double clear, float innerKeep) {
        this.clear = clear;
        this.innerKeep = innerKeep;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        HallPlan plan = HallPlan.around(context.getLevel(), origin.getX(), origin.getZ(),
                origin.getX(), origin.getZ());
        if (plan == null) {
            return true;
        } else {
            HallPlan.Spot spot = plan.spot(origin.getX(), origin.getZ());
            // The clear value is the distance handed to inLane. A trail spot is rejected whatever
            // that distance is.
            if (spot.inLane(clear) || spot.onTrail()) return false;
            // Spots that are not inner always pass. Since nextFloat is below 1, inner_keep 1 keeps
            // every inner spot, 0 drops all of them, and 0.25 keeps about one in four.
            return !spot.inner() || random.nextFloat() < innerKeep;
        }
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Hollows.JUNGLE_LANE.get();
    }
}
