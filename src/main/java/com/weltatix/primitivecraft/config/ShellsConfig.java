/*
 * Holds a common config spec and registers it under its own file; every flag in it defaults to
 * true. A spawning section has five natural-spawn flags and a behaviour section has one
 * chest-raiding flag. Callers pass one of the public flags to on. There is no spawn-reason helper
 * here, so the calling code decides which spawn reasons the flags govern.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Where the five shells may appear on their own, and whether the coconut crab may raid your
 * chests.
 *
 * <p>Before {@link #SPEC} has loaded, every flag reads as on.
 */
public final class ShellsConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue COCONUT_CRAB;
    public static final ModConfigSpec.BooleanValue SPIDER_CRAB;
    public static final ModConfigSpec.BooleanValue NEOGLYPHEA;
    public static final ModConfigSpec.BooleanValue ISOTELUS;
    public static final ModConfigSpec.BooleanValue ARTHROPLEURA;
    public static final ModConfigSpec.BooleanValue COCONUT_CRAB_RAIDS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The comment is set before push, so it is written above the spawning section header
        // rather than above a single key.
        b.comment("Natural spawning of the five shelled animals. Off: it never spawns on its own "
                + "(the spawn egg and the showcase still work).").push("spawning");
        COCONUT_CRAB = b.comment("Coconut crab: beaches, shores and jungle edges, on land.")
                .define("coconutCrab", true);
        SPIDER_CRAB = b.comment("Japanese spider crab: the dark floors of deep and cold oceans.")
                .define("spiderCrab", true);
        NEOGLYPHEA = b.comment("Neoglyphea, the Lazarus lobster: the floors of deep, lukewarm and warm oceans.")
                .define("neoglyphea", true);
        ISOTELUS = b.comment("Isotelus: the floors of shallow warm, lukewarm and temperate seas.")
                .define("isotelus", true);
        ARTHROPLEURA = b.comment("Arthropleura: the jungle floor, swamps and mangroves (rare).")
                .define("arthropleura", true);
        // pop leaves spawning before behaviour is pushed, so COCONUT_CRAB_RAIDS sits at
        // behaviour.coconutCrabRaids as a sibling section rather than nested.
        b.pop().push("behaviour");
        COCONUT_CRAB_RAIDS = b.comment(
                "At night a coconut crab opens chests and barrels it can reach and takes one shiny (else food) stack,",
                "then carries it up a tree (also needs the mobGriefing gamerule). Off: it only picks things up off the ground.")
                .define("coconutCrabRaids", true);
        b.pop();
        SPEC = b.build();
    }

    public static void register() {
        // Registers with the mod container that is active at the time of the call.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC,
                        "primitivecraft-shells.toml");
    }

    /** True while the flag is on, or while the config has not loaded yet. */
    public static boolean on(ModConfigSpec.BooleanValue flag) {
        // Example: before loading, on(ISOTELUS) is true even if the file sets it false; after
        // loading it returns the stored false. The fallback ignores each flag's declared default.
        return !SPEC.isLoaded() || flag.getAsBoolean();
    }

    private ShellsConfig() {}
}
