package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Resource condition for the Layer 2 switches: {@code "switch": "zombieFungus"} holds
 * when that switch in {@link Traps2Config} is on.
 */
public record Traps2EnabledCondition(String name) implements ICondition {

    /**
     * JSON form is {"switch": "<name>"}; the name is only checked when test() runs.
     */
    public static final MapCodec<Traps2EnabledCondition> CODEC =
            Codec.STRING.fieldOf("switch").xmap(Traps2EnabledCondition::new, Traps2EnabledCondition::name);

    @Override
    public boolean test(IContext context) {
        // An unknown switch name throws here instead of evaluating to false.
        return Traps2Config.enabled(name);
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
