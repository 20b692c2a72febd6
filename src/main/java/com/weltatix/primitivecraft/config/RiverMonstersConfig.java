/*
 * Declares the rivers section of a common config spec and registers it under its own file; the
 * section holds two natural-spawn flags, a boat-snatching flag and a beaver-avoidance flag, all
 * defaulting to true. Unlike its sibling configs it has no spawn-reason helper:
 * jaekelopterusSpawns and hyneriaSpawns return the flag alone, so any filtering by spawn reason is
 * left to callers. Every accessor reads through on, which falls back to the declared default
 * before load. hyneriaSnatchesFromBoats lets the volatile boatsOverride win when it is set.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * Toggles for the river and shore monsters: Jaekelopterus and Hyneria.
 */
public final class RiverMonstersConfig {
    public static final ModConfigSpec COMMON;

    public static final ModConfigSpec.BooleanValue JAEKELOPTERUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue HYNERIA_SPAWNS;
    public static final ModConfigSpec.BooleanValue HYNERIA_SNATCHES_FROM_BOATS;
    public static final ModConfigSpec.BooleanValue BEAVERS_AVOID;

    /** When set, takes the place of the boat-snatching config value. */
    public static volatile @Nullable Boolean boatsOverride;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The river and shore monsters of round 8 (the ocean of the old world).").push("rivers");
        JAEKELOPTERUS_SPAWNS = b.comment("Jaekelopterus, the giant sea scorpion (the drowned's rung), spawns in rivers, swamps and cold bogs at night.")
                .define("jaekelopterusSpawns", true);
        HYNERIA_SPAWNS = b.comment("Hyneria, the giant lobe-finned river fish (the guardian's rung), spawns in rivers, swamps and cold bogs at night.")
                .define("hyneriaSpawns", true);
        HYNERIA_SNATCHES_FROM_BOATS = b.comment("A lunging Hyneria can seize a rider and pull it out of its boat. Off: riders in boats are safe from it.")
                .define("hyneriaSnatchesFromBoats", true);
        // The tag named in the comment text is only documentation for the file; no code here reads
        // it.
        BEAVERS_AVOID = b.comment("Giant beavers keep out of water where a Jaekelopterus or a Hyneria is "
                + "(#primitivecraft:giant_beaver_avoids).").define("beaversAvoidRiverMonsters", true);
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON,
                        "primitivecraft-rivers.toml");
    }

    private static boolean on(ModConfigSpec.BooleanValue value) {
        // Before load, this returns getDefault, which is true for all four flags here.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static boolean jaekelopterusSpawns() {
        // Returns the flag whatever the reason for a spawn; the caller decides which spawns it
        // applies to.
        return on(JAEKELOPTERUS_SPAWNS);
    }

    public static boolean hyneriaSpawns() {
        return on(HYNERIA_SPAWNS);
    }

    public static boolean hyneriaSnatchesFromBoats() {
        // A single read of the volatile field keeps the null check and the result consistent.
        // Example: an override of TRUE returns true even when the file turns snatching off.
        Boolean forced = boatsOverride;
        return forced != null ? forced : on(HYNERIA_SNATCHES_FROM_BOATS);
    }

    public static boolean beaversAvoid() {
        return on(BEAVERS_AVOID);
    }

    private RiverMonstersConfig() {}
}
