/*
 * Builds a common config spec with one upper section of five on/off switches and an icicle damage
 * cap, and exposes them through static getters. Every on/off getter passes through on, where
 * forceAll wins when set and every switch reads as on until the spec is loaded. register attaches
 * the spec to the active mod container under its own file name.
 */
package com.weltatix.primitivecraft.world.r14.upper;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Upper-layer settings: danger and life from above in cave layer 1 (the Coal Forest Below),
 * the glacier caves and the cave mouths; each effect can be turned off.
 *
 * The `forceAll` switch, when set, overrides every on/off setting.
 */
public final class UpperConfig {
    /**
     * Assigned last in the static block, after every value has been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.BooleanValue ICICLE_FALLS;
    private static final ModConfigSpec.IntValue ICICLE_DAMAGE;
    private static final ModConfigSpec.BooleanValue CEILING_AMBUSH;
    private static final ModConfigSpec.BooleanValue GLOWWORM_SNARES;
    private static final ModConfigSpec.BooleanValue BAT_ROOSTS;
    private static final ModConfigSpec.BooleanValue CAVE_MOUTHS;

    /** null = use the config; otherwise every on/off setting returns this value. Not in the TOML. */
    public static Boolean forceAll = null;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // push and pop enclose all six values in the upper section of the file.
        b.comment("Round 14: danger and life from above in cave layer 1 (the Coal Forest Below), the glacier caves and the cave mouths.")
                .push("upper");
        ICICLE_FALLS = b.comment("Icicles in the glacier caves crack (a sound and a puff of ice dust) and fall on whoever stands under them.",
                "About seven in ten are brittle. Off: icicles never fall.").define("icicleFalls", true);
        // Bounded 0 to 40, default 8.
        ICICLE_DAMAGE = b.comment("Most damage a falling icicle does (1 per block it falls, as a falling block; a helmet takes some).")
                .defineInRange("icicleMaxDamage", 8, 0, 40);
        CEILING_AMBUSH = b.comment("Giant centipedes cling to the ceilings of layer 1 (as Scolopendra gigantea hangs from cave roofs to catch bats)",
                "and drop on whoever passes under them. Off: none cling (the layer's director sends no ceiling packs).")
                .define("ceilingAmbush", true);
        GLOWWORM_SNARES = b.comment("The glowworm threads of layer 1 are sticky: they catch fliers (griffinflies, bats, swarms) and slow walkers.",
                "Off: they are only lights, as before round 14.").define("glowwormSnares", true);
        BAT_ROOSTS = b.comment("Bat roosts on the ceilings of the glacier caves and the cave mouths: the colony bursts out when someone comes close",
                "(sneak to pass quietly) and at dusk; it comes back later. Off: roosts stay still and no new ones are placed.")
                .define("batRoosts", true);
        CAVE_MOUTHS = b.comment("Life at the cave mouths, the shallow caves just under the surface: herald moths on the walls, cave orb-weaver webs,",
                "bat roosts, the bones of a den, icicles in the cold, and the draught of air breathing out of the cave.")
                .define("caveMouths", true);
        b.pop();
        SPEC = b.build();
    }

    /**
     * Package-private; it needs an active mod container from ModLoadingContext when called.
     */
    static void register() {
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r14-upper.toml");
    }

    private static boolean on(ModConfigSpec.BooleanValue v) {
        if (forceAll != null) return forceAll;
        // Before loading, every switch reads as on, which matches their defaults of true.
        return !SPEC.isLoaded() || v.getAsBoolean();
    }

    public static boolean icicleFalls() { return on(ICICLE_FALLS); }
    /**
     * The cap ignores forceAll and falls back to 8 before loading, the same as its defined
     * default.
     */
    public static int icicleDamage() { return SPEC.isLoaded() ? ICICLE_DAMAGE.getAsInt() : 8; }
    public static boolean ceilingAmbush() { return on(CEILING_AMBUSH); }
    public static boolean glowwormSnares() { return on(GLOWWORM_SNARES); }
    public static boolean batRoosts() { return on(BAT_ROOSTS); }
    public static boolean caveMouths() { return on(CAVE_MOUTHS); }

    private UpperConfig() {}
}
