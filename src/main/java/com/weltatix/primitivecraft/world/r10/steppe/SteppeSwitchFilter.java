/*
 * Lets a placement go ahead only while the config switch named in the "switch" field is on; the
 * codec maps that field to and from the stored key.
 */
package com.weltatix.primitivecraft.world.r10.steppe;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/** Placement filter gating a steppe landform on a named config switch. */
public class SteppeSwitchFilter extends PlacementFilter {

    /**
     * Decoding passes the string to the constructor and encoding returns the stored key, so a
     * round trip keeps the name unchanged.
     */
    public static final MapCodec<SteppeSwitchFilter> CODEC = Codec.STRING.fieldOf("switch")
            .xmap(SteppeSwitchFilter::new, f -> f.key);

    private final String key;

    public SteppeSwitchFilter(String key) { this.key = key; }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        // The switch is looked up on every placement call, not read once when the filter is built.
        return R10Config.enabled(key);
    }

    @Override
    public PlacementModifierType<?> type() { return ModR10Steppe.SWITCH.get(); }
}
