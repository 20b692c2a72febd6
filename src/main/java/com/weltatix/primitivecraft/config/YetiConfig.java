/*
 * Builds two NeoForge config specs, a common one holding the switch that swaps the Warden for the
 * Yeti and a client one holding the screen shake and boss music switches, each under a "yeti"
 * section. register() attaches both to the active mod container as separate TOML files. The
 * getters read a value only once its spec has loaded and fall back to the declared default before
 * that. replaceWarden() also lets a non-null runtime override win over the file.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/** The Yeti's dials: whether it answers the Warden's call, and screen shake + boss music. */
public final class YetiConfig {
    public static final ModConfigSpec COMMON;
    public static final ModConfigSpec.BooleanValue REPLACE_WARDEN;
    public static final ModConfigSpec CLIENT;
    public static final ModConfigSpec.BooleanValue SCREEN_SHAKE;
    public static final ModConfigSpec.BooleanValue BOSS_MUSIC;

    // Takes precedence over the config value when set. Null = use config file.
    public static volatile @Nullable Boolean replaceWardenOverride = null;

    static {
        // Each spec gets its own builder because they are registered under different config types
        // and files.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The Yeti, the second boss.").push("yeti");
        REPLACE_WARDEN = b
            .comment(
                "When the sculk shriekers of the Deep Dark and the Ancient City would summon the Warden, the Yeti comes",
                "instead (it drops from the roof or climbs up out of a chasm). Off: the vanilla Warden comes back. Wardens from",
                "/summon and spawn eggs are never replaced.")
            .define("replaceWarden", true);
        // pop closes the "yeti" section before build, so later keys would not nest under it.
        b.pop();
        COMMON = b.build();

        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.comment("Client effects of the Yeti.").push("yeti");
        SCREEN_SHAKE = c
            .comment("The screen shakes a little at its knuckle footfalls and drumming, and hard when it drops or lands.")
            .define("screenShake", true);
        BOSS_MUSIC = c
            .comment("Vanilla's boss music plays while it hunts you (its boss bar is on screen).")
            .define("bossMusic", true);
        c.pop();
        CLIENT = c.build();
    }

    /**
     * Relies on getActiveContainer, so it has to run while the mod's container is the active
     * loading context.
     */
    public static void register() {
        ModLoadingContext.get().getActiveContainer()
            .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-yeti.toml");
        ModLoadingContext.get().getActiveContainer()
            .registerConfig(ModConfig.Type.CLIENT, CLIENT, "primitivecraft-yeti-client.toml");
    }

    private static boolean on(ModConfigSpec spec, ModConfigSpec.BooleanValue value) {
        // Before the file is read, this returns the default, so replaceWarden() gives true and
        // both client switches give true at that point.
        return spec.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static boolean replaceWarden() {
        // The volatile field is read once into a local, so the null check and the returned value
        // see the same value even if another thread changes the override in between.
        Boolean forced = replaceWardenOverride;
        return forced != null ? forced : on(COMMON, REPLACE_WARDEN);
    }

    public static boolean screenShake() {
        return on(CLIENT, SCREEN_SHAKE);
    }

    public static boolean bossMusic() {
        return on(CLIENT, BOSS_MUSIC);
    }

    private YetiConfig() {}
}
