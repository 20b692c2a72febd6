package com.weltatix.primitivecraft.world.r16;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The config of life in the water, threats from above in layer 1 and the deep layers'
 * hunters, see {@code primitivecraft-r16.toml}. One named switch per
 * feature so every one can be turned off alone.
 */
public final class R16Config {

    /**
     * These names are the toml keys and also the arguments to on(); renaming one resets saved
     * settings.
     */
    public static final String WATER_LIFE = "waterLife";
    public static final String LIANAS = "stranglerLianas";
    public static final String LAYER_HUNTS = "layerHunts";

    public static final ModConfigSpec SPEC;
    /** How many water creatures per player the director keeps on (1.0 = about 40). */
    public static final ModConfigSpec.DoubleValue WATER_DENSITY;
    /**
     * LinkedHashMap keeps the switches in the order they are defined.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    /** Tests only: forces every switch for their duration, null in play. */
    public static Boolean forceAll;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 16: life in the water, threats from above in layer 1, and each deep layer's own hunters.")
                .push("r16");
        flag(b, WATER_LIFE,
                "Keeps the water round each player alive: shoals, pike and char in the lakes and rivers; herring, orca pods,",
                "bowhead whales, Steller's sea cows, Greenland sharks and lion's mane blooms in the cold seas; seals and walrus",
                "hauled out on the sea ice. Runs on top of natural spawning (the vanilla caps can't starve it).");
        // Range 0.1 to 3.0. For example, 0.5 keeps about 20 creatures within 64 blocks of a
        // player.
        WATER_DENSITY = b.comment("How much water life the director keeps round a player (1 = about 40 creatures within 64 blocks).")
                .defineInRange("waterLifeDensity", 1.0, 0.1, 3.0);
        flag(b, LIANAS,
                "Layer 1: strangler lianas hang from the roots overhead. Walk under one and it whips down, hauls you up and",
                "squeezes; cut it (hit it) or wait to drop. A blade cuts it fastest.");
        flag(b, LAYER_HUNTS,
                "Layers 2 and 3: every few minutes the layer's own big hunters come for you, with a warning first",
                "(layer 2: Homotherium, cave lions, a cave bear; layer 3: Wonambi, Megalania, Thylacoleo).");
        b.pop();
        SPEC = b.build();
    }

    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        // Each switch defaults to true.
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    /**
     * This needs an active mod container, so it must run during mod construction.
     */
    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r16.toml");
    }

    public static boolean on(String name) {
        // A non-null forceAll takes precedence over the config, and it also skips the check for an
        // unknown name.
        if (forceAll != null) return forceAll;
        var value = SWITCHES.get(name);
        // A misspelled name fails loudly here rather than quietly reading as off.
        if (value == null) throw new IllegalArgumentException("unknown r16 config switch: " + name);
        // Every switch is on until the config has loaded.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    public static double waterDensity() {
        // Before the config has loaded this returns the default (1.0) instead of reading an
        // unloaded value.
        return SPEC.isLoaded() ? WATER_DENSITY.getAsDouble() : WATER_DENSITY.getDefault();
    }

    private R16Config() {}
}
