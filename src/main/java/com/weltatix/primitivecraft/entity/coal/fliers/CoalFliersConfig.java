/*
 * Builds one common config spec for the Coal Forest fliers, with five boolean toggles that all
 * default to true and sit under the "coalFliers" section. register() attaches the spec to a file.
 * on() and allowsSpawn() read a toggle and fall back to its default until that file is loaded.
 * Spawn rules call allowsSpawn(), and behaviour code calls on().
 */
package com.weltatix.primitivecraft.entity.coal.fliers;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Common-config toggles for the Coal Forest's small fliers. */
public final class CoalFliersConfig {

    /**
     * Assigned last in the static block, after every toggle is defined on the same builder; on()
     * checks its loaded state for all five toggles.
     */
    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue MAZOTHAIROS_SPAWNS;
    public static final ModConfigSpec.BooleanValue BOJOPHLEBIA_SPAWNS;
    public static final ModConfigSpec.BooleanValue GERARUS_SPAWNS;
    public static final ModConfigSpec.BooleanValue GERARUS_EATS_CONES;
    public static final ModConfigSpec.BooleanValue MAZOTHAIROS_TAPS_SAP;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Every define() between this push and the pop below is keyed under coalFliers, for
        // example coalFliers.gerarusSpawns.
        b.comment("The small fliers of the Coal Forest Below (round 11b, cave layer 1).").push("coalFliers");
        MAZOTHAIROS_SPAWNS = b.comment("Mazothairos (giant palaeodictyopteran) drink sap on the giant trunks of the Root Hollows.")
                .define("mazothairosSpawns", true);
        BOJOPHLEBIA_SPAWNS = b.comment("Bojophlebia (giant mayflies) hatch in swarms over the pools of the Root Hollows, dance, and die.")
                .define("bojophlebiaSpawns", true);
        GERARUS_SPAWNS = b.comment("Gerarus (spiny-headed protorthopterans) run and hop in groups through the undergrowth of the Root Hollows.")
                .define("gerarusSpawns", true);
        GERARUS_EATS_CONES = b.comment("Gerarus eat ripe spore cones (each one puffs its spores); also needs the mobGriefing gamerule.")
                .define("gerarusEatsCones", true);
        MAZOTHAIROS_TAPS_SAP = b.comment("A Mazothairos that has fed on a trunk leaves a bead of amber resin at the bark.")
                .define("mazothairosTapsSap", true);
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        // Attaches the spec to whichever mod container is active when this is called, so the call
        // has to happen while that container is loading.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-coal-fliers.toml");
    }

    /** Whether a per-fauna toggle is on; loaded value, else the spec default. */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        // Before the file loads, a toggle reads its default, which is true for every toggle here;
        // afterwards it reads the value from the file.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    /** The toggle only gates natural and chunk-generation spawns; any other spawn reason is always allowed. */
    public static boolean allowsSpawn(ModConfigSpec.BooleanValue value, EntitySpawnReason reason) {
        // Example: a NATURAL spawn with gerarusSpawns off gives false, while a BREEDING or
        // spawn-egg spawn gives true whatever the toggle says.
        return (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) || on(value);
    }

    private CoalFliersConfig() {
    }
}
