/*
 * Gates feature placement on a named config switch: shouldPlace ignores the position and the
 * random source and returns R14ForestConfig.enabled for the string read from the "switch" field.
 */
package com.weltatix.primitivecraft.world.r14.forest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Placement filter that lets a feature place only while the R14ForestConfig switch named by its
 * {@code switch} key is enabled.
 */
public class R14SwitchFilter extends PlacementFilter
{
    /**
     * The codec reads and writes a single "switch" string, built through the constructor and
     * written back from key.
     */
    public static final MapCodec<R14SwitchFilter> CODEC = Codec.STRING.fieldOf("switch")
            .xmap(R14SwitchFilter::new, f -> f.key);

    private final String key;

    public R14SwitchFilter(String key)
    {
        this.key = key;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin)
    {
        // Gives the same answer for every origin, so while the switch is off no position passes.
        return R14ForestConfig.enabled(key);
    }

    @Override
    public PlacementModifierType<?> type()
    {
        return ModR14Forest.SWITCH.get();
    }
}
