/*
 * Holds the deferred register for mob effects; ENTANGLED exists only after EFFECTS is attached to
 * a bus and its registry event fires.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.effect.EntangledEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mob effects.
 */
public final class ModEffects {

    /**
     * Entries take the primitivecraft namespace, so the effect id is primitivecraft:entangled.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(Registries.MOB_EFFECT, "primitivecraft");

    /**
     * See {@link EntangledEffect}.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ENTANGLED =
            EFFECTS.register("entangled", EntangledEffect::new);

    private ModEffects() {
    }
}
