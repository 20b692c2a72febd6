package com.weltatix.primitivecraft.world.r14.cold;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config keys of the cold zone; falls back to the defaults while the config is not loaded.
 */
public final class ColdConfig {

    public static final ModConfigSpec COMMON;

    /** Shift surface life between director tiers inside the cold zone (fewer sky, more ground). */
    public static final ModConfigSpec.BooleanValue LIFE_SHIFT;
    public static final ModConfigSpec.DoubleValue SKY_FACTOR;
    public static final ModConfigSpec.DoubleValue GROUND_FACTOR;
    public static final ModConfigSpec.DoubleValue BIG_FACTOR;
    /** Snowy owls and arctic skuas strike at a player near their nest. */
    public static final ModConfigSpec.BooleanValue NEST_DIVES;
    /** Lammergeiers drop bones on the rock below. */
    public static final ModConfigSpec.BooleanValue BONE_DROPS;
    /** Reindeer bot fly swarms keep to the nearest reindeer. */
    public static final ModConfigSpec.BooleanValue BOTFLIES_FOLLOW;
    /** Hanging icicles break loose over open ground when a player walks under them. */
    public static final ModConfigSpec.BooleanValue FALLING_ICICLES;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Everything between push and pop lands under the [cold] section of the file, so the keys
        // read as cold.lifeShift and so on.
        b.comment("Round 14, zone cold: the snow and ice country (snowy plains, ice spikes, snowy taiga and grove, snowy slopes,",
                        "frozen and jagged peaks, the glacier, snowy beach, frozen rivers and oceans, lichen tundra, meltwater rivers).")
                .push("cold");

        LIFE_SHIFT = b.comment("In the cold zone the surface life director keeps fewer flocks in the sky and more life on the ground",
                        "(snow country lives on the ground: herds, hares, ptarmigan, foxes, lemmings). The total stays about the same.")
                .define("lifeShift", true);
        // With the defaults, a sky target of 10 becomes 6 and a ground target of 10 becomes 13,
        // keeping the total near 20 as the lifeShift comment says.
        SKY_FACTOR = b.comment("The sky tier's target in the cold zone, times this.")
                .defineInRange("skyFactor", 0.6, 0.0, 2.0);
        GROUND_FACTOR = b.comment("The ground tier's target in the cold zone, times this.")
                .defineInRange("groundFactor", 1.3, 0.0, 3.0);
        // The big tier is raised too, so with all three defaults the total is not held exactly
        // equal.
        BIG_FACTOR = b.comment("The big tier's target in the cold zone, times this.")
                .defineInRange("bigFactor", 1.15, 0.0, 3.0);
        NEST_DIVES = b.comment("Snowy owls and arctic skuas dive at a player who walks near their nest spot (2 damage a strike, at most",
                        "3 strikes). Face the bird with a stick, spear or torch in hand, or block with a shield, and it strikes that instead.")
                .define("nestDives", true);
        BONE_DROPS = b.comment("Lammergeiers drop bones on the rock near a player below them (4 damage on a hit; a shield blocks it).")
                .define("boneDrops", true);
        BOTFLIES_FOLLOW = b.comment("Reindeer bot fly swarms keep to the nearest reindeer.")
                .define("botfliesFollowHerds", true);
        FALLING_ICICLES = b.comment("Hanging icicles over open ground in the cold zone crack and fall on a player who walks under them",
                        "(not one who sneaks); a thrown snowball, arrow or other projectile knocks them down first.")
                .define("fallingIcicles", true);

        // The pop must come before build so the section closes; removing it leaves the spec
        // unbalanced.
        b.pop();
        COMMON = b.build();
    }

    public static void register() {
        // This must run during mod construction while a container is active; the COMMON type makes
        // the file apply on both client and server.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-r14-cold.toml");
    }

    public static boolean on(ModConfigSpec.BooleanValue value) {
        // Before the config file is loaded, reading a value would fail, so callers get the
        // default; this lets cold zone code run early without guarding each read.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    public static double doubleValue(ModConfigSpec.DoubleValue value) {
        // Same fallback as on, for the multiplier values; a loaded value is always within its
        // defined range.
        return COMMON.isLoaded() ? value.getAsDouble() : value.getDefault();
    }

    private ColdConfig() {
    }
}
