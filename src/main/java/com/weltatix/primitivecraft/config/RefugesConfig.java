/*
 * Builds one common config spec under the refuges section and registers it under its own file; it
 * holds five natural-spawn flags and four behaviour flags, all defaulting to true. Reads go
 * through the public on, which returns each flag's declared default until the spec has loaded.
 * allows gates a spawn by letting any reason other than natural and chunk generation through, and
 * otherwise checking the flag. capsizesBoats gives the volatile boatsOverride precedence over the
 * file value.
 */
package com.weltatix.primitivecraft.config;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * Toggles for the five creatures of the warm refuges.
 */
public final class RefugesConfig {
    public static final ModConfigSpec COMMON;

    public static final ModConfigSpec.BooleanValue TITANOBOA_SPAWNS;
    public static final ModConfigSpec.BooleanValue PURUSSAURUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue STUPENDEMYS_SPAWNS;
    public static final ModConfigSpec.BooleanValue MEGALANIA_SPAWNS;
    public static final ModConfigSpec.BooleanValue TERROR_BIRD_SPAWNS;
    public static final ModConfigSpec.BooleanValue NEED_WARMTH;
    public static final ModConfigSpec.BooleanValue TITANOBOA_SWALLOWS;
    public static final ModConfigSpec.BooleanValue PURUSSAURUS_CAPSIZES_BOATS;
    public static final ModConfigSpec.BooleanValue STUPENDEMYS_SHEDS;

    /** When set, takes the place of the boat-capsizing config value. */
    public static volatile @Nullable Boolean boatsOverride;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // All nine keys share this one section with no nested push, so each sits directly at
        // refuges.<key> in the file.
        b.comment("The warm refuges of round 9: the heat-loving giants of the old warm world, round the hot springs.").push("refuges");
        TITANOBOA_SPAWNS = b.comment("Titanoboa, the 13 m giant snake (the ravager's rung), spawns rarely in jungle, mangrove and swamp water at night.").define("titanoboaSpawns", true);
        PURUSSAURUS_SPAWNS = b.comment("Purussaurus, the giant Amazon caiman (the ravager's rung), spawns rarely in jungle, mangrove and swamp water at night.").define("purussaurusSpawns", true);
        STUPENDEMYS_SPAWNS = b.comment("Stupendemys, the giant river turtle (the polar bear's rung), spawns by the water in jungles, mangroves and swamps.").define("stupendemysSpawns", true);
        MEGALANIA_SPAWNS = b.comment("Megalania, the giant monitor lizard (the hoglin's rung), spawns on the jungle floor at night.").define("megalaniaSpawns", true);
        TERROR_BIRD_SPAWNS = b.comment("The terror bird, Kelenken (the vindicator's rung), spawns on the jungle floor at night.").define("terrorBirdSpawns", true);
        // The two strings become two comment lines above the key in the file; the temperature
        // threshold they mention is only documentation, and nothing here reads a temperature.
        NEED_WARMTH = b.comment("They need the warmth: in a biome colder than 0.8 (vanilla temperature) away from a hot spring, or on snow,",
                "they slow, drop their prey and head back to the warm. Off: they go anywhere.").define("refugeCreaturesNeedWarmth", true);
        TITANOBOA_SWALLOWS = b.comment("An animal the Titanoboa kills in its coil is swallowed whole (no drops); it then rests for 2 minutes. Never players.").define("titanoboaSwallowsPrey", true);
        PURUSSAURUS_CAPSIZES_BOATS = b.comment("A Purussaurus can ram a small boat from below and tip its riders into the water. Off: boats are safe from it.").define("purussaurusCapsizesBoats", true);
        STUPENDEMYS_SHEDS = b.comment("Grown Stupendemys shed a scute every 5-10 minutes (the armadillo's rate); brushing one gives a scute too.").define("stupendemysShedsScutes", true);
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON,
                        "primitivecraft-refuges.toml");
    }

    /**
     * Public, so other code can read any of the nine flags with the same pre-load fallback to the
     * flag's declared default.
     */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static boolean allows(ModConfigSpec.BooleanValue spawns, EntitySpawnReason reason) {
        // && binds tighter than ||, so this reads as (not natural and not chunk generation) or the
        // flag; because || short-circuits, the flag is only read for natural and chunk-generation
        // spawns.
        return reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION || on(spawns);
    }

    public static boolean capsizesBoats() {
        // Copying the volatile field into a local once means the null check and the returned value
        // come from the same read of the field.
        Boolean forced = boatsOverride;
        // Example: with boatsOverride set to Boolean.FALSE this returns false even when the file
        // has capsizing on; null falls through to the file, or to true before loading.
        return forced != null ? forced : on(PURUSSAURUS_CAPSIZES_BOATS);
    }

    private RefugesConfig() {}
}
