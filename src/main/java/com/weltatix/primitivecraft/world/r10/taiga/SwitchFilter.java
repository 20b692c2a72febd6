/*
 * Keeps or drops a placement according to R10Config.enabled for the switch name it was decoded
 * with.
 */
package com.weltatix.primitivecraft.world.r10.taiga;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * A placement filter that lets a generation step be switched off by {@link R10Config}.
 * Serialized as one string field.
 */
public class SwitchFilter extends PlacementFilter {
    /**
     * Reads the name from a string field called switch and writes the key back out the same way.
     */
    public static final MapCodec<SwitchFilter> CODEC = Codec.STRING.fieldOf("switch")
            .xmap(SwitchFilter::new, f -> f.key);

    private final String key;

    public SwitchFilter(String key) {
        this.key = key;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        // Context, random and origin are ignored, so every position gets the same answer for a
        // given key.
        return R10Config.enabled(this.key);
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Taiga.SWITCH.get();
    }
}
