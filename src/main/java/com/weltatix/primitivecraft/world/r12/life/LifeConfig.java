/*
 * Defines the common config for the surface-life system, registered under its own TOML file, plus
 * the accessors the rest of the code reads it through. Each accessor returns the loaded value, or
 * the spec default before the file has loaded. The volatile overrides, set by the life commands,
 * take priority over the file for the director and plumbing switches until the server stops. Audit
 * logging is on when either the config value or LifeAudit.forced is true.
 */
package com.weltatix.primitivecraft.world.r12.life;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * The surface is alive. A per-player ecosystem director keeps
 * fliers, small critters and big herds in view around every player on the
 * surface, from the data in {@code data/<namespace>/surface_life/*.json}.
 */
public final class LifeConfig {
    /**
     * Built once in the static block below; every value field here is bound to this spec.
     */
    public static final ModConfigSpec COMMON;

    public static final ModConfigSpec.BooleanValue DIRECTOR;
    public static final ModConfigSpec.DoubleValue DENSITY;
    public static final ModConfigSpec.IntValue HARD_CAP;
    public static final ModConfigSpec.IntValue SKY_TARGET;
    public static final ModConfigSpec.IntValue GROUND_TARGET;
    public static final ModConfigSpec.IntValue BIG_TARGET;
    public static final ModConfigSpec.IntValue MIN_DIST;
    public static final ModConfigSpec.IntValue MAX_DIST;
    public static final ModConfigSpec.IntValue GROUND_MIN_DIST;
    public static final ModConfigSpec.IntValue GROUND_MAX_DIST;
    public static final ModConfigSpec.BooleanValue BIG_COUNTS_ALL;
    public static final ModConfigSpec.IntValue BIG_COUNT_RADIUS;
    public static final ModConfigSpec.IntValue DESPAWN_DIST;
    public static final ModConfigSpec.DoubleValue NIGHT_FACTOR;
    public static final ModConfigSpec.DoubleValue RAIN_SKY_FACTOR;

    public static final ModConfigSpec.BooleanValue WIDER_GROUND;
    public static final ModConfigSpec.BooleanValue NEST_HORNETS_OFF_CAP;

    public static final ModConfigSpec.BooleanValue AUDIT_LOG;

    static {
        // push and pop nest the keys: what follows sits under the director section until the pop,
        // then under plumbing.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Round 12: the surface is alive. A per-player ecosystem director keeps fliers, small critters and big herds in view",
                "around every player on the surface, from the data in data/<namespace>/surface_life/*.json.")
                .push("director");
        DIRECTOR = b.comment("surfaceDirector: keep life around each player on the surface (out of sight, 24-96 blocks away, removed again far away).",
                        "Its creatures never count toward the vanilla mob caps. Off: natural spawning only.")
                .define("surfaceDirector", true);
        DENSITY = b.comment("Density multiplier for every tier's target. 0.5 = calmer, 2 = teeming.")
                .defineInRange("density", 1.0, 0.0, 4.0);
        // The cap takes 0 to 200; density is bounded at 4.0, so the tier targets alone cannot ask
        // for limitless life.
        HARD_CAP = b.comment("THE BUDGET: never more director life than this many units within 128 blocks of one player (a flock entity is",
                        "one unit), whatever the density. 60 is the round-12 default; 120 makes the land teem (about twice the tick cost).")
                .defineInRange("hardCapPerPlayer", 60, 0, 200);
        SKY_TARGET = b.comment("Sky tier (flocks, fliers): units kept around each player in daylight, before the density.")
                .defineInRange("skyTarget", 16, 0, 100);
        GROUND_TARGET = b.comment("Ground tier (small critters): units kept around each player, before the density.")
                .defineInRange("groundTarget", 24, 0, 100);
        BIG_TARGET = b.comment("Big tier (herds, giants, big predators): units kept around each player, before the density.")
                .defineInRange("bigTarget", 20, 0, 100);
        // The spread bounds are separate ranges: the minimum may be up to 96 and the maximum as
        // low as 16, so nothing here keeps min below max.
        MIN_DIST = b.comment("Closest a director group appears to a player, blocks.")
                .defineInRange("minDistance", 24, 8, 96);
        MAX_DIST = b.comment("Farthest a director group appears from a player, blocks.")
                .defineInRange("maxDistance", 72, 16, 128);
        GROUND_MIN_DIST = b.comment("Closest small ground critters appear to a player, blocks (still out of sight: behind, beside or behind cover).")
                .defineInRange("groundMinDistance", 12, 4, 64);
        GROUND_MAX_DIST = b.comment("Farthest small ground critters appear from a player, blocks (they are too small to see much farther).")
                .defineInRange("groundMaxDistance", 32, 8, 128);
        BIG_COUNTS_ALL = b.comment("One shared target for big animals: the big tier counts every big animal near the player (herds from world",
                        "generation, natural spawns, other lanes' spawners), not only its own, before it adds more.")
                .define("bigCountsAll", true);
        BIG_COUNT_RADIUS = b.comment("How far round the player the big tier counts the big animals that are not its own, blocks.")
                .defineInRange("bigCountRadius", 96, 32, 160);
        DESPAWN_DIST = b.comment("Director life with no player within this many blocks is removed.")
                .defineInRange("despawnDistance", 128, 48, 256);
        NIGHT_FACTOR = b.comment("At night every tier's target is multiplied by this (entries marked night or any still come).")
                .defineInRange("nightFactor", 0.6, 0.0, 2.0);
        RAIN_SKY_FACTOR = b.comment("While it rains or snows the sky tier's target is multiplied by this.")
                .defineInRange("rainSkyFactor", 0.5, 0.0, 2.0);
        // Closes the director section before the plumbing section opens.
        b.pop();

        b.comment("The spawn plumbing: why the natural spawns stayed thin (see .lanes/r12s-life/R12_REPORT.md).")
                .push("plumbing");
        WIDER_GROUND = b.comment("The Ice Age herds and critters whose natural spawn rule is 'the right ground and daylight' also spawn on the",
                        "Ice Age ground they were missing (moss, lichen turf, permafrost, peat, podzol, snow...), on the surface only.")
                .define("widerGround", true);
        NEST_HORNETS_OFF_CAP = b.comment("Hornets that belong to a nest no longer count toward the vanilla animal cap (like the mound wood ants),",
                        "so a hornet nest no longer stops every other animal spawning nearby.")
                .define("nestHornetsOffCap", true);

        // auditLog is defined before the final pop, so its key sits inside the plumbing section.
        AUDIT_LOG = b.comment("Write the spawn audit (spawn-rule results, natural spawns, censuses) to primitivecraft_life/audit.jsonl in the game folder.",
                "Off by default: it is a measuring tool.").define("auditLog", false);
        b.pop();

        COMMON = b.build();
    }

    /**
     * Relies on an active mod container, so it has to run while the mod is being constructed.
     */
    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-r12-life.toml");
    }

    /**
     * Falls back to the spec default while COMMON is not loaded, so code running before the file
     * loads still gets a value.
     */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static int intValue(ModConfigSpec.IntValue value) {
        return COMMON.isLoaded() ? value.getAsInt() : value.getDefault();
    }

    public static double doubleValue(ModConfigSpec.DoubleValue value) {
        return COMMON.isLoaded() ? value.getAsDouble() : value.getDefault();
    }

    // ---- Live overrides (/primitivecraft life ...): until the server stops ----

    public static volatile @Nullable Boolean directorOverride;
    /**
     * A null override means the config value applies. plumbingOverride governs both plumbing
     * switches at once.
     */
    public static volatile @Nullable Boolean plumbingOverride;
    public static volatile @Nullable Integer hardCapOverride;
    public static volatile @Nullable Boolean surfaceOverride;

    public static boolean director() {
        // The volatile field is read into a local once, so the null check and the returned value
        // come from the same read.
        Boolean o = directorOverride;
        return o != null ? o : on(DIRECTOR);
    }

    public static boolean widerGround() {
        Boolean o = plumbingOverride;
        return o != null ? o : on(WIDER_GROUND);
    }

    public static boolean nestHornetsOffCap() {
        Boolean o = plumbingOverride;
        return o != null ? o : on(NEST_HORNETS_OFF_CAP);
    }

    /**
     * The audit is on when either the config flag or the command-set LifeAudit.forced is true, so
     * turning the command off cannot silence a configured log.
     */
    public static boolean auditLog() {
        return on(AUDIT_LOG) || LifeAudit.forced;
    }

    private LifeConfig() {
    }
}
