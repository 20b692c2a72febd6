package com.weltatix.primitivecraft.world.r14.forest;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The forests and wetlands config. */
public final class R14ForestConfig {

    public static final ModConfigSpec COMMON;
    /** <b>hazardAvoidance</b>: mobs path round dangers instead of walking into them. */
    public static final ModConfigSpec.BooleanValue HAZARD_AVOIDANCE;
    /** <b>canopyNooses</b>: noose roots hang from the crowns of the cold bog, the swamp and the dark/pale/old woods. */
    public static final ModConfigSpec.BooleanValue CANOPY_NOOSES;
    /** <b>orbWebs</b>: orb-weaver webs strung between trunks in the woods and wetlands. */
    public static final ModConfigSpec.BooleanValue ORB_WEBS;
    /** <b>orbWeaverDrops</b>: an orb weaver drops on its dragline onto a creature under its web. */
    public static final ModConfigSpec.BooleanValue ORB_WEAVER_DROPS;

    public static final ModConfigSpec CLIENT;
    /** <b>ambientInsects</b>: the zone's client-only insects round the player. */
    public static final ModConfigSpec.BooleanValue AMBIENT_INSECTS;
    /** <b>insectDensity</b>: multiplier on the data's counts. */
    public static final ModConfigSpec.DoubleValue INSECT_DENSITY;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 14, the forests and wetlands.").push("forest");
        HAZARD_AVOIDANCE = b.comment("hazardAvoidance: every mob paths round harmful plants (block tag primitivecraft:mob_hazards) and round",
                "the reach of rooted man-eating plants and orb-weaver webs, instead of walking into them. Off: vanilla pathing.").define("hazardAvoidance", true);
        CANOPY_NOOSES = b.comment("canopyNooses: noose roots hang from the tree crowns of the cold bog, the swamp and the dark, pale and",
                "old-growth woods (new chunks).").define("canopyNooses", true);
        ORB_WEBS = b.comment("orbWebs: orb-weaver webs strung between trunks in the woods and wetlands, each with its spider (new chunks).")
                .define("orbWebs", true);
        ORB_WEAVER_DROPS = b.comment("orbWeaverDrops: an orb weaver drops on its dragline onto a creature walking under its web.")
                .define("orbWeaverDrops", true);
        b.pop();
        COMMON = b.build();

        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.comment("Round 14, the forests and wetlands (client).").push("forest");
        AMBIENT_INSECTS = c.comment("ambientInsects: the zone's client-only insects round you (assets/*/r14_forest/*.json): trunk beetles,",
                "wood wasps, cockchafers, crane flies, moths, glow-worms, whirligigs, caddisflies, mosquitoes, horse flies.")
                .define("ambientInsects", true);
        // Kept in the range 0 to 4. At 0 no insects appear, and at 4 there are four times the
        // data's counts.
        INSECT_DENSITY = c.comment("How many of them, times the data's counts.").defineInRange("insectDensity", 1.0, 0.0, 4.0);
        c.pop();
        CLIENT = c.build();
    }

    public static void register() {
        // The common settings go in their own file, apart from the client's, so a server never
        // reads the client-only insect settings.
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, COMMON,
                "primitivecraft-r14-forest.toml");
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.CLIENT, CLIENT,
                "primitivecraft-r14-forest-client.toml");
    }

    public static boolean on(ModConfigSpec.BooleanValue v) {
        // Reading a value before its config file has loaded throws IllegalStateException. The
        // default is used then, so early callers still get an answer.
        try { return v.getAsBoolean(); } catch (IllegalStateException e) { return v.getDefault(); }
    }

    public static double number(ModConfigSpec.DoubleValue v) {
        // Same fallback as on, for numeric values.
        try { return v.getAsDouble(); } catch (IllegalStateException e) { return v.getDefault(); }
    }

    /** Looks up a toggle by its config key; unknown keys count as on. */
    public static boolean enabled(String key) {
        // Only three keys are known. orbWeaverDrops is not among them, so it comes back true here
        // whatever its setting.
        return switch (key) {
            case "hazardAvoidance" -> on(HAZARD_AVOIDANCE);
            case "canopyNooses" -> on(CANOPY_NOOSES);
            case "orbWebs" -> on(ORB_WEBS);
            default -> true;
        };
    }

    private R14ForestConfig() {}
}
