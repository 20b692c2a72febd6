/*
 * Defines six world-feature toggles at the top level of a common config spec, all defaulting to
 * true. It exposes them both as fields and through OPTIONS, keyed by the same names they have in
 * the file. register attaches the spec to the container whose id is primitivecraft, and does
 * nothing if no such container is found. on reads an option, using the declared default before
 * load. option turns a key into a supplier that calls on each time it is asked, so a caller
 * holding the supplier gets a fresh read on every call.
 */
package com.weltatix.primitivecraft.config;

import java.util.Map;
import java.util.function.BooleanSupplier;

import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Toggles for the umbrella's world work. Everything defaults to on.
 */
public final class WorldConfig {
    /**
     * Shared by the field initializers below, which run in textual order, so every define happens
     * before SPEC is built from this builder.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue REINTERPRET_VANILLA_BIOMES = BUILDER
            .comment("Vanilla biomes get their fiercer ancient look: colours, giant trees, deadfall, snags, undergrowth.")
            .define("reinterpretVanillaBiomes", true);
    public static final ModConfigSpec.BooleanValue REMOVE_GOLD_AND_DIAMOND_ORES = BUILDER
            .comment("No gold or diamond ore in the overworld (panning and mammoth ivory replace them).")
            .define("removeGoldAndDiamondOres", true);
    public static final ModConfigSpec.BooleanValue ICE_AGE_LANDFORMS = BUILDER
            .comment("Tar pits, hot springs, moraines and bone fields, also in vanilla biomes.")
            .define("iceAgeLandforms", true);
    public static final ModConfigSpec.BooleanValue ROOT_HOLLOWS_REPLACE_LUSH_CAVES = BUILDER
            .comment("In Ice Age worlds, Root Hollows take the place of vanilla lush caves.")
            .define("rootHollowsReplaceLushCaves", true);
    public static final ModConfigSpec.BooleanValue HOT_SPRINGS_HEAL = BUILDER
            .comment("Bathing in a hot spring slowly heals and thaws you.").define("hotSpringsHeal", true);
    public static final ModConfigSpec.BooleanValue GROUND_TINT = BUILDER
            .comment("Client: grass is greener in hollows and by water, tawnier on ridges.")
            .define("moistureGrassTint", true);

    /**
     * Placed after all six defines so that each of them is part of the built spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The keys repeat the define names by hand, so renaming a key in one place but not the other
     * would make option throw for it. Map.of gives no iteration order.
     */
    public static final Map<String, ModConfigSpec.BooleanValue> OPTIONS = Map.of(
            "reinterpretVanillaBiomes", REINTERPRET_VANILLA_BIOMES,
            "removeGoldAndDiamondOres", REMOVE_GOLD_AND_DIAMOND_ORES,
            "iceAgeLandforms", ICE_AGE_LANDFORMS,
            "rootHollowsReplaceLushCaves", ROOT_HOLLOWS_REPLACE_LUSH_CAVES,
            "hotSpringsHeal", HOT_SPRINGS_HEAL,
            "moistureGrassTint", GROUND_TINT);

    public static void register() {
        // Looks the container up by id rather than using whichever container is active; if there
        // is no such container, the spec stays unregistered and on keeps returning defaults.
        ModList.get().getModContainerById("primitivecraft").ifPresent(c ->
                c.registerConfig(ModConfig.Type.COMMON, SPEC,
                        "primitivecraft-world.toml"));
    }

    /** Falls back to the option's default while the file is not loaded. */
    public static boolean on(ModConfigSpec.BooleanValue option) {
        return SPEC.isLoaded() ? option.getAsBoolean() : option.getDefault();
    }

    /** A supplier that re-reads the named option each time it is asked. */
    public static BooleanSupplier option(String key) {
        ModConfigSpec.BooleanValue option = OPTIONS.get(key);
        // The key is checked when the supplier is made, so a bad key fails at setup rather than on
        // first use. Example: option("hotSpringsHeal") returns a supplier that reads
        // HOT_SPRINGS_HEAL.
        if (option == null) throw new IllegalArgumentException("unknown primitivecraft world option " + key);
        return () -> on(option);
    }

    private WorldConfig() {}
}
