/*
 * The filter decides from two global values alone, the bench flag and one named config switch, and
 * ignores position and randomness. As a result, every placement of a feature that carries it
 * passes or stops together.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Per-feature switch for forest life: places only while the keyed config
 * switch is on and {@link ModR10Forestlife#benchOff} is not set.
 */
public class ForestlifeSwitchFilter extends PlacementFilter {

    /**
     * The filter is serialized as a map with a single string field named switch, whose value
     * becomes key; encoding writes key back into that field.
     */
    public static final MapCodec<ForestlifeSwitchFilter> CODEC =
            Codec.STRING.fieldOf("switch").xmap(ForestlifeSwitchFilter::new, f -> f.key);

    private final String key;

    public ForestlifeSwitchFilter(String key) {
        this.key = key;
    }

    @Override
    protected boolean shouldPlace(
            PlacementContext context, RandomSource random, BlockPos origin) {
        // benchOff is checked first, so R10Config.enabled is never consulted while that flag is
        // set.
        return !ModR10Forestlife.benchOff && R10Config.enabled(key);
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Forestlife.SWITCH.get();
    }
}
