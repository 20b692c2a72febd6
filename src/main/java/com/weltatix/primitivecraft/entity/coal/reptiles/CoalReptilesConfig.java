/*
 * Builds one common config spec in the static initializer, with a "coalReptiles" section holding
 * three per-species spawn switches, a forest-population switch and a population chance. register
 * attaches that spec to the active mod container under its own file name. on and chance return the
 * loaded values, or the declared defaults before loading, and allows uses on to gate only natural
 * and chunk-generation spawns.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config for the three coal reptiles: per-species spawn switches and
 * group placement as Root Hollows chunks generate.
 */
public final class CoalReptilesConfig {
    /**
     * Built last, after every value has been defined between the push and the pop.
     */
    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue HYLONOMUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue PETROLACOSAURUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue IANTHASAURUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue FOREST_POPULATION;
    public static final ModConfigSpec.DoubleValue POPULATION_CHANCE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Opens the coalReptiles section that builder.pop() later closes. All values defined
        // between the two live under it in the file.
        builder.comment("Round 11b: the small reptiles of the Coal Forest Below"
                        + " (cave layer 1, primitivecraft:root_hollows).")
                .push("coalReptiles");
        HYLONOMUS_SPAWNS = builder
                .comment("Hylonomus, the earliest reptile (the rabbit's rung):"
                        + " small groups by the giant trunks it hides in.")
                .define("hylonomusSpawns", true);
        PETROLACOSAURUS_SPAWNS = builder
                .comment("Petrolacosaurus, the first diapsid (the cat's rung):"
                        + " a fast hunter of insects and small reptiles.")
                .define("petrolacosaurusSpawns", true);
        IANTHASAURUS_SPAWNS = builder
                .comment("Ianthasaurus, a small sail-back (the cow's rung):"
                        + " basks under the glowcaps, flashes its sail at threats.")
                .define("ianthasaurusSpawns", true);
        // comment takes several strings, and each becomes its own comment line in the file.
        FOREST_POPULATION = builder
                .comment("Place small groups of them on the layer's floors as its"
                        + " chunks generate (natural creature spawning",
                        "underground is mostly blocked by the surface herds filling"
                        + " the creature cap). Off: natural spawns only.")
                .define("forestPopulation", true);
        // Accepted values run from 0.0 to 1.0, with a default of 0.25.
        POPULATION_CHANCE = builder
                .comment("Chance that a generating Root Hollows chunk with a floor"
                        + " gets one group (0-1).")
                .defineInRange("populationChance", 0.25, 0.0, 1.0);
        builder.pop();
        COMMON = builder.build();
    }

    /**
     * Registers the common config.
     */
    public static void register() {
        // The spec is attached to whichever container the loading context reports as active, so
        // this must run while the mod is being loaded.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-coal-reptiles.toml");
    }

    public static boolean on(ModConfigSpec.BooleanValue value) {
        // Returns the declared default until the spec has loaded, so callers can read the switch
        // at any time.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static double chance() {
        return COMMON.isLoaded() ? POPULATION_CHANCE.getAsDouble() : POPULATION_CHANCE.getDefault();
    }

    /**
     * Spawn gate: natural and chunk-generation spawns need the species'
     * switch; every other reason passes.
     */
    public static boolean allows(ModConfigSpec.BooleanValue spawns, EntitySpawnReason reason) {
        // With the switch off, NATURAL and CHUNK_GENERATION return false, while COMMAND, as used
        // by the command's put, still returns true.
        return (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION)
                || on(spawns);
    }

    private CoalReptilesConfig() {
    }
}
