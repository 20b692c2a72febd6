/*
 * Placement filter that lets a feature place only while a named R10Config switch is enabled. CODEC
 * reads the switch name from placement data, and type() links instances to the registered modifier
 * type.
 */
package com.weltatix.primitivecraft.world.r10.refuge;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Placement filter that lets a feature place only while the named R10Config switch is enabled.
 */
public class RefugeSwitchFilter extends PlacementFilter {

    /**
     * Reads and writes one string field, "switch", holding the key.
     */
    public static final MapCodec<RefugeSwitchFilter> CODEC =
            Codec.STRING.fieldOf("switch").xmap(RefugeSwitchFilter::new, f -> f.key);

    private final String key;

    public RefugeSwitchFilter(String key) {
        this.key = key;
    }

    /**
     * Context, random source and origin are ignored, so every candidate position gets the same
     * answer while the switch holds.
     */
    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        return R10Config.enabled(key);
    }

    @Override
    public PlacementModifierType<?> type() {
        // Returns the registered SWITCH_FILTER type, which links this filter to CODEC.
        return ModR10Refuge.SWITCH_FILTER.get();
    }
}
