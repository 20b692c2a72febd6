/*
 * Builds a common spec with the Wither-replacement switch and a client spec with boss music and
 * ground shadow, and register() files them under separate TOML names. replaceWither() checks the
 * in-memory replaceOverride first and otherwise the common switch, while the other two accessors
 * read the client spec. All reads go through on(), which yields each switch's default until its
 * spec has loaded.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * The Great Teratorn, the third boss.
 * Whether it replaces the Wither summon is common, with an in-memory
 * override; boss music and the ground shadow are client effects.
 */
public final class GreatTeratornConfig {

    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue REPLACE_WITHER;

    public static final ModConfigSpec CLIENT;
    public static final ModConfigSpec.BooleanValue BOSS_MUSIC;
    public static final ModConfigSpec.BooleanValue GROUND_SHADOW;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The Great Teratorn, the third boss.").push("greatTeratorn");
        REPLACE_WITHER = b.comment(
                        "The vanilla Wither summon (soul sand or soul soil T and three wither skeleton skulls) brings the Great",
                        "Teratorn instead of the Wither. Off: the vanilla Wither comes back. Spawn eggs and /summon are never changed.")
                .define("replaceWither", true);
        b.pop();
        COMMON = b.build();

        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.comment("Client effects of the Great Teratorn.").push("greatTeratorn");
        BOSS_MUSIC = c.comment("Boss music plays while a Great Teratorn is near.")
                .define("bossMusic", true);
        GROUND_SHADOW = c.comment("Its shadow sweeps the ground under it while it flies.")
                .define("groundShadow", true);
        c.pop();
        CLIENT = c.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-teratorn.toml");
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.CLIENT, CLIENT, "primitivecraft-teratorn-client.toml");
    }

    /**
     * Returns the defined default, which is true for all three switches here, until the given spec
     * is loaded.
     */
    private static boolean on(ModConfigSpec spec, ModConfigSpec.BooleanValue value) {
        return spec.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    /** When set, overrides the replaceWither config value. */
    public static @Nullable Boolean replaceOverride;

    public static boolean replaceWither() {
        // A non-null override wins and is unboxed, while null leaves the decision to the config,
        // so setting the override back to null restores the file's value. For example, an override
        // of false with the file saying true returns false.
        return replaceOverride != null ? replaceOverride : on(COMMON, REPLACE_WITHER);
    }

    public static boolean bossMusic() {
        return on(CLIENT, BOSS_MUSIC);
    }

    public static boolean groundShadow() {
        return on(CLIENT, GROUND_SHADOW);
    }

    private GreatTeratornConfig() {}
}
