/*
 * Lets a data resource load only when a named Depths switch is on. The name is decoded from a
 * string field called switch, and DepthsConfig.enabled is called at test time, which throws on an
 * unknown name.
 */
package com.weltatix.primitivecraft.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Resource condition: the named depths switch is on.
 */
public record DepthsEnabledCondition(String name) implements ICondition {

    public static final MapCodec<DepthsEnabledCondition> CODEC =
            Codec.STRING.fieldOf("switch").xmap(DepthsEnabledCondition::new, DepthsEnabledCondition::name);

    @Override
    public boolean test(ICondition.IContext context) {
        return DepthsConfig.enabled(name);
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
