/*
 * Gates feature placement on a config switch. shouldPlace ignores the position and the random
 * source, and returns R10Config.enabled for the key read from the "switch" field.
 */
package com.weltatix.primitivecraft.world.r10.wildwood;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Feature switch: passes only while the named
 * {@link com.weltatix.primitivecraft.world.r10.core.R10Config} key is enabled.
 */
public class WildwoodSwitchFilter extends PlacementFilter {
    /**
     * The codec maps the bare "switch" string straight to the key when decoding, and back again
     * when encoding.
     */
    public static final MapCodec<WildwoodSwitchFilter> CODEC = Codec.STRING.fieldOf("switch")
            .xmap(WildwoodSwitchFilter::new, (f) -> f.key);

    private final String key;

    public WildwoodSwitchFilter(String key) {
        this.key = key;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        // The lookup is repeated on every placement call rather than cached.
        return R10Config.enabled(this.key);
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR10Wildwood.SWITCH.get();
    }
}
