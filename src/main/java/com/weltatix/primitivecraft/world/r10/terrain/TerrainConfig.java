/*
 * Builds a common config spec holding one boolean under a "terrain" section and reads it back with
 * a fallback. register attaches the spec to the mod container that is active at that moment, under
 * its own file name, so it has to run during mod loading. iceAgeTerrain may be called at any time,
 * even before the file is read.
 */
package com.weltatix.primitivecraft.world.r10.terrain;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The terrain config.
 *
 * <p>{@code iceAgeTerrain} switches the Ice Age presets between their own terrain shape and
 * vanilla's. Until the config is loaded, its default applies.
 */
public final class TerrainConfig {

    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue ICE_AGE_TERRAIN;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("The Ice Age world's own terrain (round 10).").push("terrain");
        ICE_AGE_TERRAIN = builder.comment(
                "Ice Age worlds get soft, designed land: broad swells on the steppe and tundra, drumlin fields,",
                "eskers and kettle hollows on the cold lowlands, wide U-shaped glacial valleys in the mountains, and calmer",
                "ground inside each biome. Off: the Ice Age presets keep vanilla's terrain shape (biomes, caves, ores and",
                "structures are the same either way). Applies to chunks generated after the next world load.")
            .define("iceAgeTerrain", true);
        // Popping closes the "terrain" section before build, so the value's key is
        // terrain.iceAgeTerrain.
        builder.pop();
        COMMON = builder.build();
    }

    static void register() {
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-terrain.toml");
    }

    public static boolean iceAgeTerrain() {
        // Before the file loads, the declared default (true) is returned instead of the live
        // value.
        return COMMON.isLoaded() ? ICE_AGE_TERRAIN.getAsBoolean() : ICE_AGE_TERRAIN.getDefault();
    }

    private TerrainConfig() {
    }
}
