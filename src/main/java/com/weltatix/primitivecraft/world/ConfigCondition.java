package com.weltatix.primitivecraft.world;

import com.weltatix.primitivecraft.config.WorldConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Resource condition: the named world option (one of {@link WorldConfig#OPTIONS}) is on.
 */
public record ConfigCondition(String name) implements ICondition {

    /**
     * Serialised as {"switch": name}; the name is checked only when test runs, where an unknown
     * one throws.
     */
    public static final MapCodec<ConfigCondition> CODEC =
            Codec.STRING.fieldOf("switch").xmap(ConfigCondition::new, ConfigCondition::name);

    /**
     * The result is taken at the moment data loads, so it follows the option as it stands then.
     */
    @Override
    public boolean test(ICondition.IContext context) {
        // Falls back to the option's default while the config file is not loaded.
        return WorldConfig.option(name).getAsBoolean();
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        // The shared CODEC writes the condition back in the same {"switch": name} form it was read
        // from.
        return CODEC;
    }
}
