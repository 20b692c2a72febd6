/*
 * Lets a placed feature place only while the config switch named in its data is enabled.
 */
package com.weltatix.primitivecraft.world.r10.wetlands;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Placement filter that lets a feature place only while its named config switch is enabled.
 */
public class WetlandsSwitchFilter extends PlacementFilter {
    /**
     * Stored as a map with one string field, switch, mapped to and from the key.
     */
    public static final MapCodec<WetlandsSwitchFilter> CODEC = Codec.STRING
        .fieldOf("switch")
        .xmap(WetlandsSwitchFilter::new, f -> f.key);

    private final String key;

    public WetlandsSwitchFilter(String key) {
        this.key = key;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        // The random source and origin are ignored, so every origin gets the same answer for the
        // current switch value.
        return R10Config.enabled(key);
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Wetlands.SWITCH.get();
    }
}
