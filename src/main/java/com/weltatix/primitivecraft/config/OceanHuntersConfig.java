/*
 * Builds one common config spec with three natural-spawn switches for the open-water hunters and
 * one boat-crushing switch, all defaulting to true, and registers it under its own file name.
 * Callers gate a spawn through allows. allows lets every spawn reason other than natural and
 * chunk-generation spawns through, and otherwise reads the flag via on. on falls back to the
 * flag's declared default until the spec has loaded. basilosaurusBreaksBoats lets the static
 * override win over the file value whenever the override is non-null.
 */
package com.weltatix.primitivecraft.config;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * Toggles for the open-water hunters: helicoprion, Xiphactinus and basilosaurus.
 */
public final class OceanHuntersConfig {
    public static final ModConfigSpec COMMON;

    public static final ModConfigSpec.BooleanValue HELICOPRION_SPAWNS;
    public static final ModConfigSpec.BooleanValue XIPHACTINUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue BASILOSAURUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue BASILOSAURUS_BREAKS_BOATS;

    /** When set, takes the place of the boat-breaking config value. */
    public static @Nullable Boolean breakBoatsOverride;

    static {
        // Everything is pushed under the oceanHunters section, so the keys sit at
        // oceanHunters.helicoprionSpawns and so on in the file; the pop before build closes that
        // section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 8: the open-water hunters of the old world's ocean.").push("oceanHunters");
        HELICOPRION_SPAWNS = b.comment("Helicoprion pods spawn naturally in the open and deep oceans (not frozen ones).")
                .define("helicoprionSpawns", true);
        XIPHACTINUS_SPAWNS = b.comment("Xiphactinus spawn naturally in dark ocean water (deep water by day, anywhere at night).")
                .define("xiphactinusSpawns", true);
        BASILOSAURUS_SPAWNS = b.comment("Basilosaurus spawn naturally along coasts and in cold and frozen oceans, after dark.")
                .define("basilosaurusSpawns", true);
        BASILOSAURUS_BREAKS_BOATS = b.comment(
                "A basilosaurus coiled round a boat crushes it (needs the mobGriefing gamerule too).",
                "Off: it capsizes the boat instead, and the boat survives.").define("basilosaurusBreaksBoats", true);
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON,
                        "primitivecraft-hunters.toml");
    }

    private static boolean on(ModConfigSpec.BooleanValue value) {
        // Before the spec loads, the declared default is returned, and that default is true for
        // every flag in this class.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static boolean allows(ModConfigSpec.BooleanValue value, EntitySpawnReason reason) {
        // Only natural and chunk-generation spawns can be refused; every other spawn reason passes
        // whatever the flag says.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        return on(value);
    }

    public static boolean basilosaurusBreaksBoats() {
        // Example: with the override set to false and the file set to true, this returns false;
        // with a null override it reads the file value, or true before loading.
        return breakBoatsOverride != null ? breakBoatsOverride : on(BASILOSAURUS_BREAKS_BOATS);
    }

    private OceanHuntersConfig() {}
}
