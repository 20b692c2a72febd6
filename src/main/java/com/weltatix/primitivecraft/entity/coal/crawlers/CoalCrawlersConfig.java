/*
 * Defines a common-type config spec, built once in a static block, with three per-species
 * natural-spawn toggles in a spawning section and one roachoid behaviour toggle in a behaviour
 * section. Spawn code asks allows whether a spawn may go ahead; it only vetoes natural and
 * chunk-generation spawns of the three crawler types. The on helper reads a toggle but treats
 * every toggle as enabled until the spec has been loaded. register must run for the file to be
 * attached to the mod container.
 */
package com.weltatix.primitivecraft.entity.coal.crawlers;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config of the crawlers: one natural-spawn toggle per species,
 * checked through {@link #allows}, and the roachoid's drop-eating toggle.
 */
public final class CoalCrawlersConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ROACHOID;
    public static final ModConfigSpec.BooleanValue EUPHOBERIA;
    public static final ModConfigSpec.BooleanValue EOPHRYNUS;
    /** Roachoids eat dropped meat and leave frass. */
    public static final ModConfigSpec.BooleanValue ROACHOID_EATS_DROPS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Push opens a section, and each define after it lands inside that section until the
        // matching pop.
        b.comment("Natural spawning in the Coal Forest Below (cave layer 1). Off: it never spawns on its own (eggs and the showcase still work).")
                .push("spawning");
        ROACHOID = b
                .comment("Roachoid swarms (the silverfish's rung) on the forest floor.")
                .define("roachoid", true);
        EUPHOBERIA = b
                .comment("Euphoberia, the spined millipede (the armadillo's rung): herds on the hall floors.")
                .define("euphoberia", true);
        EOPHRYNUS = b
                .comment("Eophrynus, the armoured trigonotarbid (the cave spider's rung): ambushers in the litter.")
                .define("eophrynus", true);
        // Closes the spawning section before the behaviour toggle, so it is written under its own
        // heading.
        b.pop().push("behaviour");
        ROACHOID_EATS_DROPS = b
                .comment("Roachoids eat meat, fish and rotten flesh lying on the ground and leave frass (also needs the", "mobGriefing gamerule). Off: they only forage for show.")
                .define("roachoidEatsDrops", true);
        // Every push is popped before build, leaving the builder back at the top level.
        b.pop();
        SPEC = b.build();
    }

    /**
     * Attaches the spec to whichever mod container is active at call time, so it must be called
     * during that mod's loading.
     */
    static void register() {
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON,
                SPEC, "primitivecraft-coal-crawlers.toml");
    }

    /** Until the config is loaded, every toggle counts as on. */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        // While the spec is unloaded, the value is never read and the result is true.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    /** Veto for natural and chunk-generation spawns of the crawlers; every
     * other spawn reason and entity type passes. */
    public static boolean allows(EntityType<?> type, EntitySpawnReason reason) {
        // Any other reason passes straight through, such as COMMAND from the test commands or the
        // herd feature's CHUNK_GENERATION check, which does reach the toggles.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        if (type == ModCoalCrawlers.ROACHOID.get()) {
            return on(ROACHOID);
        }
        if (type == ModCoalCrawlers.EUPHOBERIA.get()) {
            return on(EUPHOBERIA);
        }
        if (type == ModCoalCrawlers.EOPHRYNUS.get()) {
            return on(EOPHRYNUS);
        }
        // Types outside the family are never vetoed here.
        return true;
    }

    private CoalCrawlersConfig() {
    }
}
