package com.weltatix.primitivecraft.entity.jungle;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/** The Coal Forest Below as a busy combat level, and its featured creatures. */
public final class JungleConfig {
    public static final ModConfigSpec COMMON;

    /** Every 20-40 s, a pack of the layer's creatures arrives near each player. Own cap, own timer. */
    public static final ModConfigSpec.BooleanValue DIRECTOR;
    /** Multiplier over the director's rate and cap (0.5 = calmer, 2 = frantic). */
    public static final ModConfigSpec.DoubleValue DENSITY;
    /** How many director creatures may stand within 48 blocks of one player, before the density multiplier. */
    public static final ModConfigSpec.IntValue CAP;
    /** Shortest and longest gap between packs for one player, seconds, before the density multiplier. */
    public static final ModConfigSpec.IntValue GAP_MIN, GAP_MAX;
    /** The layer's creatures fight each other in the Root Hollows. */
    public static final ModConfigSpec.BooleanValue RIVALRIES;
    /** The insect drone and chitter of the caves, vanilla sounds only. */
    public static final ModConfigSpec.BooleanValue CHORUS;

    public static final ModConfigSpec.BooleanValue
            HOLLOWS_WARM,
            MEGANEURA_SPAWNS,
            PULMONOSCORPIUS_SPAWNS,
            ERYOPS_SPAWNS;

    /**
     * Runtime overrides; null follows the config. `/primitivecraft jungle director` sets
     * directorOverride, held until the server stops.
     */
    public static volatile @Nullable Boolean hollowsOverride, directorOverride;
    /** Cap override: null follows the config. */
    public static volatile @Nullable Integer capOverride;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 11: the Coal Forest Below (cave layer 1, the Root Hollows) as a busy combat level.")
                .push("jungle");
        DIRECTOR = b.comment(
                        "jungleDirector: every 20-40 s, a pack of the layer's creatures arrives near each player in the Root Hollows,",
                        "out of sight, on top of natural spawning (its own cap, so the monster cap can't starve the layer). Off: natural spawns only.")
                .define("jungleDirector", true);
        DENSITY = b.comment(
                        "Density multiplier for the director: packs come this much more often and its cap grows with it. 0.5 = calmer, 2 = frantic.")
                .defineInRange("directorDensity", 1.0, 0.1, 4.0);
        // Range 1 to 64, so a player can always get at least one director creature.
        CAP = b.comment(
                        "How many director creatures may be alive within 48 blocks of one player (before the density multiplier).")
                .defineInRange("directorCap", 12, 1, 64);
        // GAP_MIN and GAP_MAX are checked separately, so a configured minimum may exceed the
        // maximum.
        GAP_MIN = b.comment(
                        "Shortest gap between packs for one player, seconds (before the density multiplier).")
                .defineInRange("directorGapMinSeconds", 20, 5, 600);
        GAP_MAX = b.comment(
                        "Longest gap between packs for one player, seconds (before the density multiplier).")
                .defineInRange("directorGapMaxSeconds", 40, 5, 600);
        RIVALRIES = b.comment(
                        "In the Root Hollows the creatures fight each other (predator and prey, rival pairs), so a chamber is busy even without you.")
                .define("rivalries", true);
        CHORUS = b.comment(
                        "The chorus: insect drone, croaks, wingbeats and chitter in the dark of the Root Hollows (vanilla sounds, never quiet).")
                .define("chorus", true);
        HOLLOWS_WARM = b.comment(
                        "The Root Hollows count as warm for the heat-loving refuge giants (Titanoboa, Megalania...): the ground heat of the coal forest.")
                .define("hollowsCountAsWarm", true);
        MEGANEURA_SPAWNS = b.comment(
                        "Meganeura, the giant griffinfly (the phantom's rung), spawns in flights in the Root Hollows.")
                .define("meganeuraSpawns", true);
        PULMONOSCORPIUS_SPAWNS = b.comment(
                        "Pulmonoscorpius, the giant scorpion (the hoglin's rung), lies in ambush on the Root Hollows floor.")
                .define("pulmonoscorpiusSpawns", true);
        ERYOPS_SPAWNS = b.comment(
                        "Eryops, the heavy amphibian (the ravager's rung), waits in the pools of the Root Hollows.")
                .define("eryopsSpawns", true);
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        ModLoadingContext.get()
                .getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-r11.toml");
    }

    public static boolean on(ModConfigSpec.BooleanValue v) {
        // Before the config loads, fall back to the default.
        return COMMON.isLoaded() ? v.getAsBoolean() : v.getDefault();
    }

    public static boolean director() {
        // The override wins over the config whenever set; it is never written to disk.
        Boolean forced = directorOverride;
        return forced != null ? forced : on(DIRECTOR);
    }

    public static double density() {
        return COMMON.isLoaded() ? DENSITY.getAsDouble() : DENSITY.getDefault();
    }

    public static int intValue(ModConfigSpec.IntValue v) {
        return COMMON.isLoaded() ? v.getAsInt() : v.getDefault();
    }

    /** Natural and chunk-generation spawns follow the toggle; every other spawn reason is allowed. */
    public static boolean allows(ModConfigSpec.BooleanValue toggle, EntitySpawnReason reason) {
        // Only natural and chunk-generation spawns are gated; commands, spawn eggs and the
        // director always pass.
        return reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION || on(toggle);
    }

    private JungleConfig() {}
}
