/*
 * Builds the COMMON config spec for the cave layers once, in its static initialiser. It holds
 * three boolean switches that default to on and a layer-1 density value, all under a caves
 * section. ModR15Caves.register calls register to attach the spec to the active mod container. on
 * and layer1Density read the values and fall back to defaults until the spec is loaded.
 */
package com.weltatix.primitivecraft.world.r15.caves;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The cave-world layering's own switches, plus the Root Hollows' pack density
 * ({@code layer1Density}).
 */
public final class R15CavesConfig {

    /**
     * These names are both the TOML keys and the lookup keys that on accepts.
     */
    public static final String TIERS = "depthTiers";
    public static final String SPORES = "guanoSpores";
    public static final String FOUL_AIR = "foulAir";

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue LAYER1_DENSITY;
    /**
     * Filled by flag in the static block, keeping the order in which the switches are defined.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 15: every cave layer is harder than the one above, and each has a danger of its own.")
            .push("caves");

        flag(b, TIERS, "Hunters born in layer 2 are tougher (+40% health, +30% bite, +2 armour); in layer 3 much tougher",
            "(double health, +60% bite, +4 armour, +2 toughness). Bosses and tamed animals are never changed.");
        flag(b, SPORES, "Layer 2: walking on bat guano raises its dust. Breathe it bare-faced for a while and you get cave fever",
            "(nausea, weakness, hunger), as cavers really catch histoplasmosis from guano. Any helmet keeps it out.");
        flag(b, FOUL_AIR, "Layer 3: the lowest 24 blocks of the world hold foul air (heavy carbon dioxide, as in real deep caves).",
            "You lose breath there as under water, and torches, campfires and candles will not light. A potion of water breathing",
            "lets you breathe; Respiration slows the loss.");

        // Defaults to 1.7 and must lie between 0.1 and 4.0.
        LAYER1_DENSITY = b.comment(
            "Layer 1 (the Root Hollows): how much more often its packs come, and how many may live near you,",
            "on top of the jungle director's own settings.")
            .defineInRange("layer1Density", 1.7, 0.1, 4.0);

        b.pop();
        SPEC = b.build();
    }

    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        // Every switch defines with a default of true.
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    static void register() {
        ModLoadingContext.get().getActiveContainer()
            .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r15-caves.toml");
    }

    public static boolean on(String name) {
        ModConfigSpec.BooleanValue value = SWITCHES.get(name);
        // An unknown name throws rather than silently reading as off.
        if (value == null) {
            throw new IllegalArgumentException("unknown r15-caves config switch: " + name);
        }
        // Before the file is loaded every switch reads as on, matching the defaults.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    public static double layer1Density() {
        // Before loading, the default of 1.7 is returned instead of the unloaded value.
        return SPEC.isLoaded() ? LAYER1_DENSITY.getAsDouble() : LAYER1_DENSITY.getDefault();
    }

    private R15CavesConfig() {
    }
}
