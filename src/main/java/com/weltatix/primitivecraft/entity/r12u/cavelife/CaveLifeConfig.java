package com.weltatix.primitivecraft.entity.r12u.cavelife;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * Life in cave layers 2 (Den Warrens) and 3 (Ancestral Depths) and in the glacier caves.
 * All under {@code primitivecraft-r12u.toml} (the defaults apply until the config is loaded).
 */
public final class CaveLifeConfig {
    public static final ModConfigSpec COMMON;
    /** Master switch for the director (and, with {@link #TRIM_NATURAL}, the natural-spawn cut). */
    public static final ModConfigSpec.BooleanValue DIRECTOR;
    /** How many times more often packs come, and how many more creatures may be alive (0.25..4). */
    public static final ModConfigSpec.DoubleValue DENSITY;
    /** Hard cap of director creatures near one player, at density 1. */
    public static final ModConfigSpec.IntValue CAP;
    /** Gap bounds between packs for one player, in seconds, at density 1. */
    public static final ModConfigSpec.IntValue GAP_MIN;
    public static final ModConfigSpec.IntValue GAP_MAX;
    /** Per-layer switches for the director. */
    public static final ModConfigSpec.BooleanValue DEN_WARRENS;
    public static final ModConfigSpec.BooleanValue ANCESTRAL_DEPTHS;
    public static final ModConfigSpec.BooleanValue GLACIER_CAVES;
    /** The food web: hunters hunt prey now and then, prey flees, scavengers eat carcasses. */
    public static final ModConfigSpec.BooleanValue FOOD_WEB;
    /** A creature killed by a creature here leaves a remains block (draws scavengers, rots to bones). */
    public static final ModConfigSpec.BooleanValue KILL_REMAINS;
    /** The packrat spawns naturally in the Den Warrens (the director uses it either way). */
    public static final ModConfigSpec.BooleanValue PACKRAT_SPAWNS;
    /** Packrats carry small loose items to their midden. */
    public static final ModConfigSpec.BooleanValue PACKRAT_HOARDS;
    /**
     * Cuts the natural monster/animal/ambient spawns in the Den Warrens and the glacier caves while the
     * director runs (the director brings their life in, off the vanilla caps).
     */
    public static final ModConfigSpec.BooleanValue TRIM_NATURAL;

    /** Overrides of the config (null = the config value). */
    public static volatile @Nullable Boolean directorOverride;
    /**
     * Null means the config value; a set value wins without touching the file.
     */
    public static volatile @Nullable Integer capOverride;
    public static volatile @Nullable CaveLayer layerOverride;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 12: life in cave layers 2 (Den Warrens) and 3 (Ancestral Depths) and in the glacier caves.")
         .push("cave_life");

        DIRECTOR = b
                .comment("caveLifeDirector: every 12-24 s a pack of the layer's creatures (data/<ns>/cave_life/*.json) arrives 16-48 blocks",
                        "from each player in those layers, out of sight, with its own cap (the vanilla mob caps are shared with the surface",
                        "and the other layers, so they starve a cave). Off: natural spawns only.")
                .define("caveLifeDirector", true);
        // The range keeps density positive, so a gap or cap scaled by it stays positive: at 4, a
        // 12 s gap becomes 3 s.
        DENSITY = b
                .comment("Density: packs come this much more often and the cap grows with it. 0.5 = calmer, 2 = crowded.")
                .defineInRange("caveLifeDensity", 1.0D, 0.25D, 4.0D);
        // The 1..64 range bounds the cap before density scaling; it is not clamped again here.
        CAP = b
                .comment("How many director creatures may be alive within 48 blocks of one player (before the density). Never more than 64.")
                .defineInRange("caveLifeCap", 32, 1, 64);
        // GAP_MIN and GAP_MAX are bounded separately, so a file may set the minimum above the
        // maximum.
        GAP_MIN = b
                .comment("Shortest gap between packs for one player, seconds (before the density).")
                .defineInRange("caveLifeGapMinSeconds", 12, 3, 600);
        GAP_MAX = b
                .comment("Longest gap between packs for one player, seconds (before the density).")
                .defineInRange("caveLifeGapMaxSeconds", 24, 3, 600);

        DEN_WARRENS = b.comment("The director works in layer 2, the Den Warrens.").define("denWarrens", true);
        ANCESTRAL_DEPTHS = b.comment("The director works in layer 3, the Ancestral Depths.").define("ancestralDepths", true);
        GLACIER_CAVES = b.comment("The director works in the glacier caves.").define("glacierCaves", true);

        FOOD_WEB = b
                .comment("The food web in those layers: hunters stalk smaller prey now and then, prey flees and hides, scavengers go to",
                        "carcasses and feed. Applied to the director's creatures and to the cave_life/hunters|prey|scavengers entity tags.")
                .define("foodWeb", true);
        KILL_REMAINS = b
                .comment("A creature killed by another creature in those layers leaves its remains (a block that rots to bones and",
                        "draws scavengers).")
                .define("killRemains", true);
        PACKRAT_SPAWNS = b
                .comment("The packrat spawns naturally in the Den Warrens (the director and middens bring it either way).")
                .define("packratSpawns", true);
        PACKRAT_HOARDS = b
                .comment("Packrats pick up small loose items (bones, sticks, flint, shiny things) and carry them to their midden.")
                .define("packratHoards", true);
        TRIM_NATURAL = b
                .comment("trimNaturalSpawns: while the director is on, natural monster, animal and ambient spawning is cut in the Den",
                        "Warrens and the glacier caves (the director brings their life instead, off the caps). The vanilla caps count every",
                        "height within 8 chunks of a player, so cave spawns used to fill them and starve the surface of night monsters and bats.",
                        "Read when the world loads. Off (or the director off): the layers keep their natural spawn lists.")
                .define("trimNaturalSpawns", true);

        b.pop();
        // Building closes the spec; every value must be defined before this line.
        COMMON = b.build();
    }

    public static void register() {
        // The active container is only right while this mod is being constructed, so call this
        // from the mod constructor.
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-r12u.toml");
    }

    /** A value, reading safely before the config file is loaded (the defaults apply then). */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        // Before the file is loaded the spec holds only defaults, and reading the live value would
        // fail, so the default is read instead; the cast matches the define(..., true) above.
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault().booleanValue();
    }

    /** The director switch, honoring the override. */
    public static boolean director() {
        // Read the volatile once, so a change from another thread between the null check and the
        // unboxing cannot slip in.
        Boolean forced = directorOverride;
        return forced != null ? forced.booleanValue() : on(DIRECTOR);
    }

    public static double density() {
        // Same pre-load fallback as on(); the default is 1.0, inside the 0.25..4 range.
        return COMMON.isLoaded() ? DENSITY.getAsDouble() : DENSITY.getDefault().doubleValue();
    }

    public static int intValue(ModConfigSpec.IntValue value) {
        // Same pre-load fallback; the defaults (32, 12, 24) already lie within their ranges.
        return COMMON.isLoaded() ? value.getAsInt() : value.getDefault().intValue();
    }

    /** Whether natural monster/animal/ambient spawns are trimmed in the director layers (needs the director too). */
    public static boolean trimNatural() {
        // This reads DIRECTOR directly rather than director(), so directorOverride does not affect
        // the trim; the trim is only read as the world loads.
        return on(DIRECTOR) && on(TRIM_NATURAL);
    }

    /** Whether the director works in this layer. Root hollows never. */
    public static boolean layer(CaveLayer layer) {
        // The switch covers every layer without a default, so a new CaveLayer constant will not
        // compile until it is given a case here.
        return switch (layer) {
            case DEN_WARRENS -> on(DEN_WARRENS);
            case ANCESTRAL_DEPTHS -> on(ANCESTRAL_DEPTHS);
            case GLACIER_CAVES -> on(GLACIER_CAVES);
            // Root hollows are never directed, whatever the config says.
            case ROOT_HOLLOWS -> false;
        };
    }

    private CaveLifeConfig() {
    }
}
