/*
 * Builds one common config spec in the static initializer, with three boolean spawn toggles in an
 * oddities section, all on by default, and registers it under its own file name. allowsSpawn
 * combines a toggle with the spawn reason, reading the toggle through on so that an unloaded
 * config falls back to the default.
 */
package com.weltatix.primitivecraft.entity.coal.oddities;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config with a spawn toggle for each oddity. While the config
 * is not loaded yet, the toggles read as their defaults.
 */
public final class CoalOdditiesConfig {
    public static final ModConfigSpec COMMON;

    public static final ModConfigSpec.BooleanValue OPHIDERPETON;
    public static final ModConfigSpec.BooleanValue WEIGELTISAURUS;
    public static final ModConfigSpec.BooleanValue AMPHIBAMUS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("The oddities of the Coal Forest Below "
                + "(round 11, cave layer 1).").push("oddities");

        OPHIDERPETON = builder.comment("Ophiderpeton, a legless amphibian, slithers through "
                        + "the pools and wet litter of the Root Hollows.")
                .define("ophiderpetonSpawns", true);
        WEIGELTISAURUS = builder.comment("Weigeltisaurus, the gliding reptile, lives on the "
                        + "giant trunks of the Root Hollows.")
                .define("weigeltisaurusSpawns", true);
        AMPHIBAMUS = builder.comment("Amphibamus, a small frog ancestor, sings in choruses at the "
                        + "pools of the Root Hollows.")
                .define("amphibamusSpawns", true);

        builder.pop();
        COMMON = builder.build();
    }

    /**
     * Relies on ModLoadingContext having an active mod container, as it does while
     * ModCoalOddities.register runs.
     */
    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON,
                        "primitivecraft-r11-oddities.toml");
    }

    private static boolean on(ModConfigSpec.BooleanValue value) {
        return COMMON.isLoaded() ? value.getAsBoolean() : (boolean) value.getDefault();
    }

    /**
     * Only natural and chunk-generation spawns obey the toggle; spawns
     * for any other reason are always allowed.
     */
    public static boolean allowsSpawn(ModConfigSpec.BooleanValue entry,
                                      EntitySpawnReason reason) {
        // && binds tighter than ||, so this reads as: the reason is neither NATURAL nor
        // CHUNK_GENERATION, or the toggle is on. A COMMAND spawn passes with the toggle off, while
        // a NATURAL spawn with the toggle off returns false.
        return reason != EntitySpawnReason.NATURAL
                && reason != EntitySpawnReason.CHUNK_GENERATION
                || on(entry);
    }

    private CoalOdditiesConfig() { }
}
