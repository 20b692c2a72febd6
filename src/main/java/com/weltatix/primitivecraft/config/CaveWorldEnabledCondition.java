/*
 * Lets a data resource load only when a named cave-world switch is on. The name is decoded from a
 * string field called switch, and CaveWorldConfig.enabled is asked at test time; an unknown name
 * throws instead of failing the condition.
 */
package com.weltatix.primitivecraft.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Resource condition: the named cave-world switch is on.
 */
public record CaveWorldEnabledCondition(String name) implements ICondition {

    public static final MapCodec<CaveWorldEnabledCondition> CODEC =
            Codec.STRING.fieldOf("switch").xmap(CaveWorldEnabledCondition::new, CaveWorldEnabledCondition::name);

    @Override
    public boolean test(ICondition.IContext context) {
        return CaveWorldConfig.enabled(name);
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
