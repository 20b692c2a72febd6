/*
 * Builds the ground critters' common config spec once, in a static initializer: a "ground" section
 * holding a nested "spawns" section with one boolean per GroundKind, followed by the top-up
 * spawner's settings and the behaviour switches. register() binds that spec to its own toml file
 * through the active mod container. on() and get() read values, falling back to the declared
 * defaults while the spec is not loaded. spawns() and allows() build on them to gate natural and
 * chunk-generation placement per kind.
 */
package com.weltatix.primitivecraft.entity.r12.ground;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The small ground life's common config: natural spawning per critter, the top-up
 * spawner, and a few behaviour switches.
 */
public final class GroundConfig {

    /**
     * Assigned only after every value has been defined and both sections have been popped, so it
     * holds the complete layout.
     */
    public static final ModConfigSpec COMMON;

    /**
     * Gets one entry per kind in the static block, so looking up any GroundKind finds a value.
     */
    public static final Map<GroundKind, ModConfigSpec.BooleanValue> SPAWNS = new EnumMap<>(GroundKind.class);
    public static final ModConfigSpec.BooleanValue TOP_UP, STAND_DOWN, STOAT_HUNTS, LIZARD_TAILS;
    public static final ModConfigSpec.IntValue TOP_UP_TARGET, TOP_UP_INTERVAL;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 12: the small life underfoot (hares, pikas, ground squirrels,"
                + " voles, shrews, hedgehogs, stoats, toads,",
                "lizards, tortoises,"
                + " dung beetles, snails). All are AMBIENT mobs: they never take the"
                + " vanilla creature cap.")
            .push("ground");
        b.comment("Natural spawning per critter (the biome lists, and the"
                + " top-up spawner below).")
            .push("spawns");
        // Each kind's id becomes its toml key under ground.spawns, and every kind defaults to
        // spawning.
        for (GroundKind k : GroundKind.values()) {
            SPAWNS.put(k, b.define(k.id, true));
        }
        // Closes "spawns", so the following values sit directly under "ground".
        b.pop();
        TOP_UP = b.comment("Keep a few critters round each player on the surface"
                + " (spawned 16-40 blocks away, mostly behind the player, left out of",
                "every vanilla mob cap, gone again when nobody is within 96"
                + " blocks). It counts every ground critter, the",
                "surface life director's too, so with the director on it only fills"
                + " in where the floor is still empty.")
            .define("topUp", true);
        STAND_DOWN = b.comment("While the surface life director"
                + " (primitivecraft-r12-life.toml, surfaceDirector) is on, the top-up spawner rests"
                + " and",
                "the director fills the floor from the same ground.json (no"
                + " double counting). The top-up is the fallback with the director off.")
            .define("standDownForDirector", true);
        TOP_UP_TARGET = b.comment("Ground critters wanted within 48 blocks of each"
                + " player before the top-up spawner adds more.")
            .defineInRange("topUpTarget", 16, 0, 40);
        // Kept between 20 and 1200 ticks; the default of 60 is three seconds at the usual 20 ticks
        // per second.
        TOP_UP_INTERVAL = b.comment("Ticks between two top-up tries for one player.")
            .defineInRange("topUpInterval", 60, 20, 1200);
        STOAT_HUNTS = b.comment("Stoats hunt voles, lemmings, pikas, ground"
                + " squirrels, hares, shrews and snow grouse.")
            .define("stoatHunts", true);
        LIZARD_TAILS = b.comment("A hurt lizard sheds its tail (fishing bait)"
                + " once, and regrows it in ten minutes.")
            .define("lizardTails", true);
        // Closes "ground" before building, so the builder's push and pop calls are balanced.
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
            .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-r12-ground.toml");
    }

    /**
     * Returns the declared default until the file is loaded, so callers get a usable answer early
     * in startup.
     */
    public static boolean on(ModConfigSpec.BooleanValue v) {
        return COMMON.isLoaded() ? v.getAsBoolean() : v.getDefault();
    }

    public static int get(ModConfigSpec.IntValue v) {
        return COMMON.isLoaded() ? v.getAsInt() : v.getDefault();
    }

    /** Does this kind show up from its biome list at all. */
    public static boolean spawns(GroundKind kind) {
        return on(SPAWNS.get(kind));
    }

    /**
     * The spawn gate for natural and generated placement of our entities:
     * a disabled kind places nothing in any of its biomes. Every other
     * reason (eggs, commands, spawners) always passes.
     */
    public static boolean allows(GroundKind kind, EntitySpawnReason reason) {
        // Because && binds tighter than ||, this reads (not NATURAL and not CHUNK_GENERATION) or
        // spawns(kind). A disabled kind with NATURAL gives false, while the same kind with COMMAND
        // gives true.
        return reason != EntitySpawnReason.NATURAL
            && reason != EntitySpawnReason.CHUNK_GENERATION
            || spawns(kind);
    }

    private GroundConfig() {}
}
