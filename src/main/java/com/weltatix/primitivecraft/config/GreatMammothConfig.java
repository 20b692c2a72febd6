/*
 * Builds a common spec for the lair and guard switches and a client spec for screen shake and boss
 * music, both under a greatMammoth section. register() files them as two TOML files on the active
 * mod container. Each public accessor pairs its value with the spec that owns it and asks on(),
 * which returns the defined default until that spec loads.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The Great Mammoth, the first boss.
 * The lair and guard switches are common; screen shake and music are client.
 */
public final class GreatMammothConfig {

    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue LAIR;
    public static final ModConfigSpec.BooleanValue GUARDS;

    public static final ModConfigSpec CLIENT;
    public static final ModConfigSpec.BooleanValue SCREEN_SHAKE;
    public static final ModConfigSpec.BooleanValue BOSS_MUSIC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The Great Mammoth, the first boss.").push("greatMammoth");
        LAIR = b.comment(
                        "Tusk Graveyards (its lair, with salt pillars and a sleeping Great Mammoth) generate in the mammoth steppe and",
                        "tundra. Off: no new lairs (the spawn egg and /primitivecraft showcase boss still work).")
                .define("tuskGraveyard", true);
        GUARDS = b.comment(
                        "Below half health it trumpets once and up to three wild mammoths come to guard it.")
                .define("callGuards", true);
        b.pop();
        COMMON = b.build();

        // A separate builder keeps the client-only effects out of the common file, so the repeated
        // section name does not clash.
        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.comment("Client effects of the bosses.").push("greatMammoth");
        SCREEN_SHAKE = c.comment(
                        "The screen shakes a little when it walks near you, and hard when it stamps or falls.")
                .define("screenShake", true);
        BOSS_MUSIC = c.comment(
                        "Vanilla's boss music plays while its boss bar is on screen.")
                .define("bossMusic", true);
        c.pop();
        CLIENT = c.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-bosses.toml");
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.CLIENT, CLIENT, "primitivecraft-bosses-client.toml");
    }

    /**
     * The spec argument has to be the one the value was built in; passing the other spec would
     * check the wrong file's load state. Before loading, the default is returned, which is true
     * for all four switches.
     */
    private static boolean on(ModConfigSpec spec, ModConfigSpec.BooleanValue value) {
        return spec.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static boolean lairEnabled() {
        return on(COMMON, LAIR);
    }

    public static boolean guardsEnabled() {
        return on(COMMON, GUARDS);
    }

    /**
     * Read from the client spec, so the value is set per client.
     */
    public static boolean screenShake() {
        return on(CLIENT, SCREEN_SHAKE);
    }

    public static boolean bossMusic() {
        return on(CLIENT, BOSS_MUSIC);
    }

    private GreatMammothConfig() {}
}
