/*
 * Builds two config specs when the class loads and registers them under separate files: a common
 * spec with the catching and dung-trail switches, and a client spec with the ambient switch and
 * density. Code reads the values through `on` and `density`. Both return defaults when a value
 * cannot be read yet, so code that runs before the config is loaded gets default behaviour.
 */
package com.weltatix.primitivecraft.entity.r13.bugs;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Insect settings: catching and the dung-beetle trail (common), the ambient insects and
 * their density (client).
 */
public final class BugsConfig {

    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue CATCHING;
    public static final ModConfigSpec.BooleanValue DUNG_TRAIL;

    public static final ModConfigSpec CLIENT;
    public static final ModConfigSpec.BooleanValue AMBIENT;
    public static final ModConfigSpec.DoubleValue DENSITY;

    static {
        // Each builder pushes one table and pops it before building, so the keys sit under `bugs`
        // and `ambientBugs` respectively.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 13: insects underfoot.").push("bugs");
        CATCHING = b.comment("Catch stag beetles, locusts, water striders and silkmoth larvae"
                + " with an empty hand (right-click).").define("catching", true);
        DUNG_TRAIL = b.comment("Dung beetles walk after the nearest herd animal (mammoth, bison,"
                        + " horse, reindeer...) within 24 blocks.")
                .define("dungBeetlesTrailHerds", true);
        b.pop();
        COMMON = b.build();

        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.comment("Round 13: the ambient insect carpet (client only, no server cost).")
                .push("ambientBugs");
        AMBIENT = c.comment("Butterflies, moths, hoverflies, damselflies, ladybirds, beetles,"
                        + " woodlice, pill millipedes, grasshoppers and",
                        "crickets round you, by habitat, time of day and weather.")
                .define("ambientBugs", true);
        // The range runs from 0 to 3 with a default of 1, so 0 is a legal setting.
        DENSITY = c.comment("How many (1 = the tuned amount; 0.5 half; 2 double).")
                .defineInRange("density", 1.0, 0.0, 3.0);
        c.pop();
        CLIENT = c.build();
    }

    public static void register() {
        // Registration needs an active mod loading context, because it goes through
        // `getActiveContainer`.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON,
                        "primitivecraft-r13-bugs.toml");
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.CLIENT, CLIENT,
                        "primitivecraft-r13-bugs-client.toml");
    }

    /**
     * Any switch whose read throws `IllegalStateException` falls back to its default value instead
     * of failing the caller.
     */
    public static boolean on(ModConfigSpec.BooleanValue v) {
        try {
            return v.getAsBoolean();
        } catch (IllegalStateException e) {
            return v.getDefault();
        }
    }

    public static double density() {
        try {
            // Checks `isLoaded` first and keeps the catch as a second guard, so an unloaded client
            // spec or a failed read both give the default density.
            return CLIENT.isLoaded() ? DENSITY.getAsDouble() : DENSITY.getDefault();
        } catch (IllegalStateException e) {
            return DENSITY.getDefault();
        }
    }

    private BugsConfig() {
    }
}
