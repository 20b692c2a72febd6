/*
 * Declares a common config spec with two boolean entries in a "strata" section, built once in the
 * static initializer. register attaches the spec to the active mod container under a fixed file
 * name. The two getters return true until the spec reports itself loaded, and read the stored
 * values after that.
 */
package com.weltatix.primitivecraft.world.r12u.strata;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Terrain toggles for the Deep Ice Age worlds' cave geometry: the descents through the seals and
 * the repair of seals opened by carvers. Both are on until the config has loaded.
 */
public final class StrataConfig {
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.BooleanValue DESCENTS;
    private static final ModConfigSpec.BooleanValue SEAL_REPAIR;

    static {
        var b = new ModConfigSpec.Builder();

        b.comment("Deep Ice Age worlds (bottom at Y -192): solid seals of rock between the three cave layers.")
                .push("strata");
        DESCENTS = b.comment("Descents through the seals: a shaft with a spiral stair, one per seal per ~192 x 192 blocks",
                        "(root stairs from the Root Hollows down, bone chutes from the Den Warrens down).",
                        "Off: no new descents; the layers then meet only where a mineshaft or stronghold happens to cross a seal.")
                .define("descents", true);
        SEAL_REPAIR = b.comment("Close what the carvers (worm caves, canyons, other mods' carvers) open inside a seal's core.",
                        "Off: carvers cut through the seals as they do anywhere, so layers meet wherever one crosses.")
                .define("sealRepair", true);
        // pop closes the "strata" section opened by push, so build sees a balanced section stack.
        b.pop();

        SPEC = b.build();
    }

    /**
     * Registers with whatever container the loading context reports as active when it is called.
     */
    static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r12u-strata.toml");
    }

    /**
     * While the spec is unloaded the short-circuit returns true without touching DESCENTS; once
     * loaded, the stored value decides.
     */
    public static boolean descents() {
        return !SPEC.isLoaded() || DESCENTS.getAsBoolean();
    }

    /**
     * Same loaded check as descents, applied to the sealRepair entry.
     */
    public static boolean sealRepair() {
        return !SPEC.isLoaded() || SEAL_REPAIR.getAsBoolean();
    }

    private StrataConfig() {
    }
}
