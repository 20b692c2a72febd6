package com.weltatix.primitivecraft.world.r10.warrens;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Gates warrens content behind one {@link WarrensConfig} switch, named by the "switch" field
 * (see {@link WarrensConfig#enabled}).
 */
public record WarrensEnabledCondition(String name) implements ICondition {

    /**
     * JSON field is "switch" while the record component is name; the xmap maps one to the other.
     */
    public static final MapCodec<WarrensEnabledCondition> CODEC = Codec.STRING.fieldOf("switch")
        .xmap(WarrensEnabledCondition::new, WarrensEnabledCondition::name);

    @Override
    public boolean test(IContext context) {
        // Unknown names throw here, so a bad switch in data fails when the condition is tested.
        return WarrensConfig.enabled(name);
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
