/*
 * Declares the herds' settings as one common ModConfigSpec under a herds section, builds it once
 * in the static initialiser and registers it under its own file name. Other code reads values
 * through on and num, which return each entry's default until the file has loaded. The allows
 * method gates natural and chunk-generation spawns of a species on that species' switch.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The herds' knobs, all in {@code primitivecraft-r12-herds.toml}.
 */
public final class HerdsConfig {
    private HerdsConfig() {
    }

    /**
     * Built in the static block after every entry below is defined. Its isLoaded state decides
     * whether readers get file values or defaults.
     */
    public static final ModConfigSpec COMMON;

    public static final ModConfigSpec.BooleanValue COLUMNS;
    public static final ModConfigSpec.DoubleValue TRAVEL_SCALE;
    public static final ModConfigSpec.BooleanValue SHADOWING;
    public static final ModConfigSpec.BooleanValue CARCASSES;
    public static final ModConfigSpec.IntValue CARCASS_MINUTES;

    public static final ModConfigSpec.BooleanValue IGNORE_CAP;
    public static final ModConfigSpec.IntValue MAX_BIG_NEAR;
    public static final ModConfigSpec.IntValue MIN_PLAYER_DISTANCE;

    public static final ModConfigSpec.BooleanValue POPULATION;
    public static final ModConfigSpec.DoubleValue HERD_CHANCE;
    public static final ModConfigSpec.DoubleValue CARCASS_CHANCE;
    public static final ModConfigSpec.DoubleValue PREDATOR_CHANCE;
    public static final ModConfigSpec.IntValue FAR_RENDER;

    public static final ModConfigSpec.BooleanValue WILD_HORSE_SPAWNS;
    public static final ModConfigSpec.BooleanValue REINDEER_SPAWNS;
    public static final ModConfigSpec.BooleanValue SAIGA_SPAWNS;

    static {
        // Entries defined between the push and the pop sit under the herds section of the file, so
        // new keys belong inside that span.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Round 12, lane r12s-herds: the big life you see from a hill.").push("herds");

        COLUMNS = b.comment("Herds graze, then travel together as a column toward a far point on open land (a herd of one is a",
                        "lone giant wandering far). Off: they only mill about as before.")
                .define("herdColumns", true);
        TRAVEL_SCALE = b.comment("Scales how long herds travel versus graze (1 = about 40% of daylight on the move).")
                .defineInRange("travelScale", 1.0, 0.1, 4.0);
        SHADOWING = b.comment("Cave lions, cave hyenas, dire wolves and wolves shadow a nearby herd by day, 14-26 blocks off.")
                .define("predatorShadowing", true);
        CARCASSES = b.comment("A big herd animal killed by anything but a player leaves a carcass holding its drops; scavengers",
                        "(hyenas, dire wolves, wolves) feed at it; right-click or hit it to butcher what is left.")
                .define("carcasses", true);
        CARCASS_MINUTES = b.comment("Minutes a carcass lies before it rots away (a picked-clean one goes in a quarter of that).")
                .defineInRange("carcassMinutes", 20, 1, 240);

        IGNORE_CAP = b.comment("Wild big-herd animals are left out of the vanilla creature cap (they never despawn anyway), so one",
                        "herd no longer blocks every other animal from spawning, and herds keep appearing in explored land;",
                        "the density check below keeps their numbers in bounds.")
                .define("ignoreCreatureCap", true);
        MAX_BIG_NEAR = b.comment("Natural (not worldgen) spawning of a big herd animal is refused if this many big herd animals are",
                        "already within 96 blocks of the spot, or one of the same species within 48.")
                .defineInRange("maxBigNear", 14, 0, 200);
        MIN_PLAYER_DISTANCE = b.comment("Natural spawning of a big herd animal is refused closer than this to a player (no pop-in).")
                .defineInRange("minPlayerDistance", 40, 0, 128);

        POPULATION = b.comment("As open-country chunks generate, place herds (in column formation), the odd predator group",
                        "shadowing them and carcasses with scavengers, from data/primitivecraft/surface_life/herds.json.",
                        "Follows the spawn_mobs game rule, like vanilla's own chunk-generation animals.")
                .define("population", true);
        // The chances are limited to 0 to 1. The default of 0.080 works out to about 8 herds per
        // 100 qualifying chunks, and the carcass default of 0.012 to about 12 scenes per 1000.
        HERD_CHANCE = b.comment("Chance per generated open-country chunk of a herd.")
                .defineInRange("herdChance", 0.080, 0.0, 1.0);
        CARCASS_CHANCE = b.comment("Chance per generated open-country chunk of a carcass with scavengers.")
                .defineInRange("carcassChance", 0.012, 0.0, 1.0);
        PREDATOR_CHANCE = b.comment("Chance that a placed herd has a predator group shadowing it.")
                .defineInRange("predatorChance", 0.200, 0.0, 1.0);

        FAR_RENDER = b.comment("Big herd animals and carcasses are drawn up to this many blocks away (vanilla: about 64 x their size,",
                        "70 blocks for a bison). Still limited by the server's entity tracking range and your view distance.")
                .defineInRange("farRenderBlocks", 160, 32, 512);

        WILD_HORSE_SPAWNS = b.comment("Wild horses (Equus ferus): bands on the mammoth steppe and parkland.")
                .define("wildHorseSpawns", true);
        REINDEER_SPAWNS = b.comment("Reindeer (Rangifer tarandus): herds on the tundra and the forest-tundra edge.")
                .define("reindeerSpawns", true);
        SAIGA_SPAWNS = b.comment("Saiga (Saiga tatarica): herds on the dry steppe and cold dunes.")
                .define("saigaSpawns", true);

        // The pop closes the herds section opened by the push, before the spec is built.
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        // Attaches the spec to whichever mod container is active in the loading context at the
        // time of the call, as a COMMON config with its own file name.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-r12-herds.toml");
    }

    /** Config value, falling back to the default before the config file is loaded. */
    public static boolean on(final ModConfigSpec.BooleanValue value) {
        // Until the spec is loaded, the default is returned without reading the value. For
        // example, CARCASS_MINUTES reads 20 until the file loads.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    /**
     * Same fallback for decimal entries.
     */
    public static double num(final ModConfigSpec.DoubleValue value) {
        return COMMON.isLoaded() ? value.getAsDouble() : value.getDefault();
    }

    /**
     * Same fallback for integer entries.
     */
    public static int num(final ModConfigSpec.IntValue value) {
        return COMMON.isLoaded() ? value.getAsInt() : value.getDefault();
    }

    /**
     * Whether a species may spawn for the given reason. Only natural and chunk-generation spawns are gated
     * by the species' switch; every other reason is allowed.
     */
    public static boolean allows(final ModConfigSpec.BooleanValue spawns, final EntitySpawnReason reason) {
        // Any other reason, such as a command, returns true whatever the switch says. With the
        // switch off, a natural or chunk-generation spawn returns false.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        return on(spawns);
    }
}
