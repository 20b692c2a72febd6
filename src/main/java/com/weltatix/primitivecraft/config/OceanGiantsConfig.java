/*
 * Holds four common switches for the deep-ocean giants in one spec: two spawn switches, the
 * rivalry and the boss bar. register() files the spec as its own TOML file. Each accessor reads
 * its switch through on(), so callers get the defined default, true for all four, until the file
 * has loaded, and the loaded value afterwards.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The deep-ocean giants: the megalodon and the livyatan.
 */
public final class OceanGiantsConfig {

    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue MEGALODON_SPAWNS;
    public static final ModConfigSpec.BooleanValue LIVYATAN_SPAWNS;
    public static final ModConfigSpec.BooleanValue RIVALRY;
    public static final ModConfigSpec.BooleanValue BOSS_BAR;

    static {
        // All four switches share one oceanGiants section. The 128, 32 and 48 block figures appear
        // only in the comment text, not in any value read here.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The deep-ocean giants: the megalodon and the livyatan.").push("oceanGiants");
        MEGALODON_SPAWNS = b.comment(
                        "Megalodons spawn, very rarely, in deep oceans (never two giants within 128 blocks).",
                        "Off: no natural spawns (the spawn egg and /primitivecraft showcase megalodon still work).")
                .define("megalodonSpawns", true);
        LIVYATAN_SPAWNS = b.comment(
                        "Livyatans spawn, very rarely, in deep oceans (never two giants within 128 blocks).",
                        "Off: no natural spawns (the spawn egg and /primitivecraft showcase livyatan still work).")
                .define("livyatanSpawns", true);
        RIVALRY = b.comment(
                        "A megalodon and a livyatan that meet within 32 blocks fight; the winner feeds.")
                .define("rivalry", true);
        BOSS_BAR = b.comment(
                        "A giant hunting a player shows its boss bar to players within 48 blocks.")
                .define("bossBar", true);
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-giants.toml");
    }

    private static boolean on(ModConfigSpec.BooleanValue value) {
        // Checks COMMON's load state rather than one tied to the value, which works because every
        // switch here was built into COMMON.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static boolean megalodonSpawns() {
        return on(MEGALODON_SPAWNS);
    }

    public static boolean livyatanSpawns() {
        return on(LIVYATAN_SPAWNS);
    }

    public static boolean rivalry() {
        return on(RIVALRY);
    }

    public static boolean bossBar() {
        return on(BOSS_BAR);
    }

    private OceanGiantsConfig() {}
}
