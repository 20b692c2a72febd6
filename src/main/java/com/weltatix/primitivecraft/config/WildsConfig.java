/*
 * Generates one boolean toggle per id in ANIMALS and PLANTS, keyed in the file by the camelCase
 * form of the id, plus two plant rules, then registers the spec under its own file. The flags are
 * also kept in a map from snake_case id to flag. Callers ask by snake_case id: enabled looks the
 * id up and rejects unknown ones, and allowsSpawn applies the toggle only to natural and
 * chunk-generation spawns. Before the spec loads, every boolean read is on and the wake range is
 * 48.
 */
package com.weltatix.primitivecraft.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Where each of the twenty new creatures may appear on its own, and how the plants behave.
 *
 * <p>Each creature id gets a flag keyed by its camelCase name. Before {@link #SPEC} has loaded,
 * the flags read as on.
 */
public final class WildsConfig {
    /**
     * The order of this list fixes the order of keys in the animals section, since the loop
     * defines them one by one.
     */
    public static final List<String> ANIMALS = List.of(
            "steppe_bison", "wolverine", "lemming", "adder", "wolf_spider",
            "wood_ant", "hornet", "mosquito_swarm", "giant_leech", "lynx");
    public static final List<String> PLANTS = List.of(
            "snapjaw", "dewlash", "bog_gulper", "lashbriar", "cannon_gorse",
            "gluewort", "bloodvine", "noose_root", "tumble_thistle", "pit_maw");

    public static final String TOGGLE_PREFIX = "wilds:";
    public static final ModConfigSpec SPEC;
    /**
     * Static initializers run in textual order, so this map exists before the static block below
     * fills it. Insertion order is kept, with the ten animals first and then the ten plants.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> CREATURES = new LinkedHashMap<>();

    public static final ModConfigSpec.BooleanValue PLANTS_ATTACK_PLAYERS;
    public static final ModConfigSpec.IntValue PLANT_WAKE_RANGE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The ten Ice Age animals: each one spawns naturally in its biomes. Off: it never spawns on its own",
                "(the spawn egg and the showcase still work).").push("animals");
        for (String id : ANIMALS) {
            // Example: mosquito_swarm is written as the key animals.mosquitoSwarm, while the map
            // keeps the snake_case id for lookups.
            CREATURES.put(id, b.define(camel(id), true));
        }
        // pop returns the builder to the top level, so the comment attaches to the new plants
        // section and not to the last animal key.
        b.pop().comment("The ten man-eating plants: each one is placed by worldgen in its biomes. Off: it never generates",
                "(the spawn egg, the planted item and the showcase still work).").push("plants");
        for (String id : PLANTS) {
            CREATURES.put(id, b.define(camel(id), true));
        }
        b.pop().push("plantRules");
        PLANTS_ATTACK_PLAYERS = b.comment(
                "Man-eating plants grab and hurt players (never in Peaceful, never in creative or spectator).",
                "Off: plants still take animals and monsters, but players walk past them like scenery.")
                .define("plantsAttackPlayers", true);
        // The spec holds the file value to the range 16 to 128 with a default of 48;
        // plantWakeRange repeats that 48 for its pre-load fallback.
        PLANT_WAKE_RANGE = b.comment(
                "A plant only thinks (scans for prey, winds up) while a player is within this many blocks;",
                "otherwise it sleeps and costs almost nothing. Holds always finish, whoever is near.")
                .defineInRange("plantWakeRange", 48, 16, 128);
        b.pop();
        SPEC = b.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC,
                        "primitivecraft-wilds.toml");
    }

    /** True while the creature's toggle is on, or while the config has not loaded yet. */
    public static boolean enabled(String creature) {
        // The unknown-id check comes before the load check, so a misspelt id throws even before
        // the spec loads instead of reading as on.
        ModConfigSpec.BooleanValue flag = CREATURES.get(creature);
        if (flag == null) {
            throw new IllegalArgumentException("unknown wilds creature: " + creature);
        }
        return !SPEC.isLoaded() || flag.getAsBoolean();
    }

    /**
     * Only worldgen and natural spawns are refused, and only while the creature's toggle is off.
     */
    public static boolean allowsSpawn(String creature, EntitySpawnReason reason) {
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        return enabled(creature);
    }

    /** Reads as on before the config has loaded. */
    public static boolean plantsAttackPlayers() {
        return !SPEC.isLoaded() || PLANTS_ATTACK_PLAYERS.getAsBoolean();
    }

    public static int plantWakeRange() {
        // 48 matches the defineInRange default; changing one without the other would make pre-load
        // reads and default reads differ.
        return SPEC.isLoaded() ? PLANT_WAKE_RANGE.getAsInt() : 48;
    }

    /**
     * Drops each underscore and upper-cases the character after it. Example: tumble_thistle gives
     * tumbleThistle; a trailing underscore is simply dropped, and two underscores in a row act
     * like one.
     */
    static String camel(String snake) {
        StringBuilder out = new StringBuilder();
        boolean up = false;
        for (char c : snake.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                out.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return out.toString();
    }

    private WildsConfig() {}
}
