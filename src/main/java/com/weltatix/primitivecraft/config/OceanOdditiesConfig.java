/*
 * Declares a common config spec with two sections, both registered under their own file: a
 * spawning section of three natural-spawn flags and a behaviour section of two player-interaction
 * flags, all defaulting to true. allowsSpawn passes every spawn reason other than natural and
 * chunk-generation straight through, and otherwise consults the flag. The two behaviour accessors
 * read their flags the same way. All reads go through on, which treats an unloaded spec as every
 * flag on rather than asking each flag for its default.
 */
package com.weltatix.primitivecraft.config;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Where the three oddities of the deep may appear, and what each one does to a player who meets it.
 *
 * <p>Before {@link #SPEC} has loaded, every flag reads as on.
 */
public final class OceanOdditiesConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ANOMALOCARIS;
    public static final ModConfigSpec.BooleanValue GIANT_AMMONITE;
    public static final ModConfigSpec.BooleanValue TULLIMONSTRUM;
    public static final ModConfigSpec.BooleanValue ANOMALOCARIS_GRABS_PLAYERS;
    public static final ModConfigSpec.BooleanValue TULLIMONSTRUM_STEALS_CATCHES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Natural spawning of the three oddities. Off: it never spawns on its own "
                + "(the spawn egg and the showcase still work).").push("spawning");
        ANOMALOCARIS = builder.comment("Anomalocaris: shallow coasts, reefs and lukewarm or warm ocean.")
                .define("anomalocaris", true);
        GIANT_AMMONITE = builder.comment("Giant Ammonite: open and deep ocean, frozen ocean too.")
                .define("giantAmmonite", true);
        TULLIMONSTRUM = builder.comment("Tullimonstrum: the murky water of swamps, mangroves and cold bogs.")
                .define("tullimonstrum", true);
        // pop closes the spawning section and returns the builder, so the behaviour keys land in a
        // sibling section rather than nested under spawning.
        builder.pop().push("behaviour");
        ANOMALOCARIS_GRABS_PLAYERS = builder.comment(
                "The Anomalocaris grabs players who swim within its reach (never in Peaceful, creative or spectator).",
                "Off: it still hunts fish and squid, and players only meet it when they hit it.")
                .define("anomalocarisGrabsPlayers", true);
        TULLIMONSTRUM_STEALS_CATCHES = builder.comment(
                "A Tullimonstrum lurking at your bobber snatches the catch off your line as you reel in (kill it to get",
                "the catch back). Off: it still lurks and mouths the bait, and can still be hooked.")
                .define("tullimonstrumStealsCatches", true);
        builder.pop();
        SPEC = builder.build();
    }

    public static void register() {
        // Uses its own file name, so these two sections are stored apart from the other configs
        // registered in this package.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC,
                        "primitivecraft-ocean-oddities.toml");
    }

    private static boolean on(ModConfigSpec.BooleanValue value) {
        // Short-circuits to true before loading without touching the value; once loaded, the
        // stored setting decides. Every flag here defaults to true, so this gives the same result
        // as a default-based fallback, but a flag added later with a false default would still
        // read true until load.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    /** Non-natural spawns are always allowed; natural and worldgen spawns only while the flag is on. */
    public static boolean allowsSpawn(ModConfigSpec.BooleanValue flag, EntitySpawnReason reason) {
        // Example: a NATURAL spawn with ANOMALOCARIS off returns false, while the same creature
        // spawned for any other reason returns true.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        return on(flag);
    }

    public static boolean anomalocarisGrabsPlayers() {
        // Nothing is cached here; each call reads the flag anew through on.
        return on(ANOMALOCARIS_GRABS_PLAYERS);
    }

    public static boolean tullimonstrumStealsCatches() {
        return on(TULLIMONSTRUM_STEALS_CATCHES);
    }

    private OceanOdditiesConfig() {}
}
