/*
 * Holds one common switch that decides whether the ocean monument's guards are replaced, and
 * register() files it as its own TOML file. replaceGuardians() resolves it in order: the volatile
 * override if set, then the loaded config value, then the defined default while the spec is
 * unloaded.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * The ocean monument's guards.
 * Read through a volatile override first, then the common config value.
 */
public final class GuardiansConfig {

    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue REPLACE_GUARDIANS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The ocean monument's guards (round 8).").push("guardians");
        REPLACE_GUARDIANS = b.comment(
                        "The ocean monument's own mobs come as living fossils: its Guardians (the monument's spawns) as the",
                        "Dunkleosteus, an armoured Devonian fish, and the Elder Guardians placed when a monument generates as the Cameroceras,",
                        "a giant shelled cephalopod. Same numbers as the vanilla mobs. Off: the vanilla Guardians come back (monuments already",
                        "generated keep the Cameroceras they got). Guardians from /summon, spawn eggs and other mods are never replaced.")
                .define("replaceGuardians", true);
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-guardians.toml");
    }

    /** When set, overrides the config value; null otherwise (the spec value
     *  applies). */
    public static volatile @Nullable Boolean replaceGuardiansOverride;

    public static boolean replaceGuardians() {
        // The volatile field is read once, so the check and the return use one snapshot even if
        // another thread changes the field in between.
        Boolean forced = replaceGuardiansOverride;
        if (forced != null) return forced;
        // Before loading, getDefault() returns true, the value defined above.
        return COMMON.isLoaded() ? REPLACE_GUARDIANS.getAsBoolean()
                : REPLACE_GUARDIANS.getDefault();
    }

    private GuardiansConfig() {}
}
