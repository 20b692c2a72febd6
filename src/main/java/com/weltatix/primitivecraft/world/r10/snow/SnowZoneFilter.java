/*
 * Placement filter that lets a feature through only where SnowGen.zone, computed from the world
 * seed and the block's x and z, falls in a configured set. The set is read from a "zones" list by
 * the codec and kept as an unmodifiable copy.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Placement filter that passes only where the snow zone at the origin is one of the
 * listed zones.
 */
public class SnowZoneFilter extends PlacementFilter {
    public static final MapCodec<SnowZoneFilter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            SnowGen.Zone.CODEC.listOf().fieldOf("zones")
                    .forGetter(f -> f.zones)).apply(i, SnowZoneFilter::new));

    private final List<SnowGen.Zone> zones;

    public SnowZoneFilter(List<SnowGen.Zone> zones) {
        // List.copyOf keeps the filter unaffected by later changes to the caller's list and throws
        // on null elements.
        this.zones = List.copyOf(zones);
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos) {
        // The zone depends only on the seed, x and z, so height and the random source play no
        // part.
        return zones.contains(SnowGen.zone(context.getLevel().getSeed(), pos.getX(), pos.getZ()).zone());
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Snow.ZONE.get();
    }
}
