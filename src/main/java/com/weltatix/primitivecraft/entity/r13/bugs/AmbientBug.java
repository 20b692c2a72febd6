/*
 * Classifies biomes into habitats and sets how many of each ambient insect species a habitat
 * should hold. Each species carries its look, motion, size and activity period, and two static
 * tables give per-habitat headcounts by day and by night. A caller first maps a biome and position
 * to a Habitat with habitat(), then passes that habitat to target() for one species or total() for
 * all of them. Both tables are filled once when the class initialises and are only read
 * afterwards.
 */
package com.weltatix.primitivecraft.entity.r13.bugs;

/**
 * The ambient insect species: how each one looks, moves, how big it is and
 * when it is about, plus the per-habitat headcount tables and the biome
 * classifier that picks a habitat.
 */
public enum AmbientBug {
    // --- butterflies (day) ---
    BRIMSTONE     ("brimstone",      Look.WINGS, Motion.FLUTTER, 0.075f, Active.DAY),
    PEACOCK       ("peacock",        Look.WINGS, Motion.FLUTTER, 0.080f, Active.DAY),
    TORTOISESHELL ("tortoiseshell",  Look.WINGS, Motion.FLUTTER, 0.070f, Active.DAY),
    COMMON_BLUE   ("common_blue",    Look.WINGS, Motion.FLUTTER, 0.055f, Active.DAY),
    RINGLET       ("ringlet",        Look.WINGS, Motion.FLUTTER, 0.060f, Active.DAY),

    // --- moths (night) ---
    UNDERWING     ("underwing",      Look.WINGS, Motion.MOTH,    0.070f, Active.NIGHT),

    // --- other flyers (day) ---
    HOVERFLY      ("hoverfly",       Look.CARD,  Motion.HOVER,   0.050f, Active.DAY),
    DEMOISELLE    ("demoiselle",     Look.SIDE,  Motion.DAMSEL,  0.080f, Active.DAY),

    // --- crawlers ---
    LADYBIRD      ("ladybird",       Look.FLAT,  Motion.CRAWL,   0.050f, Active.DAY),
    /**
     * Species marked ANY, such as this one and the woodlouse, are listed in both the day and the
     * night rosters, so their headcount never drops to zero at dusk in a habitat that lists them.
     */
    GROUND_BEETLE ("ground_beetle",  Look.FLAT,  Motion.CRAWL,   0.070f, Active.ANY),
    WOODLOUSE     ("woodlouse",      Look.FLAT,  Motion.CRAWL,   0.050f, Active.ANY),
    PILL_MILLIPEDE("pill_millipede", Look.FLAT,  Motion.ROLLER,  0.050f, Active.ANY),

    // --- the hoppers ---
    GRASSHOPPER   ("grasshopper",    Look.SIDE,  Motion.HOP,     0.075f, Active.DAY),
    /**
     * Crickets appear only in the night rosters, so their day count is always zero; at dusk they
     * get half the night count, rounded up.
     */
    CRICKET       ("cricket",        Look.SIDE,  Motion.HOP,     0.070f, Active.NIGHT);

    /** How the bug is drawn. */
    public enum Look {
        WINGS,
        CARD,
        FLAT,
        SIDE
    }

    /** How the bug moves. */
    public enum Motion {
        FLUTTER,
        MOTH,
        HOVER,
        DAMSEL,
        CRAWL,
        ROLLER,
        HOP
    }

    /** When the species is about. */
    public enum Active { DAY, NIGHT, ANY }

    /**
     * Suffix of the particle id: particleName() prefixes it with "r13bug_".
     */
    public final String id;
    public final Look look;
    public final Motion motion;
    /** Visual body size. */
    public final float size;
    public final Active active;

    AmbientBug(String id, Look look, Motion motion, float size, Active active) {
        this.id = id; this.look = look; this.motion = motion; this.size = size; this.active = active;
    }

    /** Its particle id. */
    public String particleName() { return "r13bug_" + id; }

    /** Whether it moves as a flyer rather than on the ground. */
    public boolean flies() {
        // Four of the seven motions count as flying; CRAWL, ROLLER and HOP count as ground
        // motions, and target() checks HOP separately when it is raining.
        return motion == Motion.FLUTTER || motion == Motion.MOTH || motion == Motion.HOVER || motion == Motion.DAMSEL;
    }

    // ================================================================
    // The rosters: per-habitat headcounts by day and by night.
    // ================================================================

    private static final java.util.Map<Habitat, java.util.Map<AmbientBug, Integer>> DAY = new java.util.EnumMap<>(
            Habitat.class);
    /**
     * Outer EnumMap keyed by habitat, inner EnumMap keyed by species. A species or habitat missing
     * from a table reads as a count of zero in target().
     */
    private static final java.util.Map<Habitat, java.util.Map<AmbientBug, Integer>> NIGHT = new java.util.EnumMap<>(
            Habitat.class);

    static {
        // --- day ---
        day(Habitat.FOREST,   BRIMSTONE, 5, PEACOCK, 4, TORTOISESHELL, 3, HOVERFLY, 6, LADYBIRD, 6,
                                 GROUND_BEETLE, 3, WOODLOUSE, 4, PILL_MILLIPEDE, 4, GRASSHOPPER, 2);
        day(Habitat.CONIFER,  RINGLET, 4, TORTOISESHELL, 3, BRIMSTONE, 2, HOVERFLY, 5, GROUND_BEETLE, 4,
                                 WOODLOUSE, 4, PILL_MILLIPEDE, 3, LADYBIRD, 2);
        day(Habitat.JUNGLE,   PEACOCK, 5, BRIMSTONE, 4, COMMON_BLUE, 3, HOVERFLY, 7, DEMOISELLE, 3,
                                 LADYBIRD, 4, GROUND_BEETLE, 4, WOODLOUSE, 3, PILL_MILLIPEDE, 3, GRASSHOPPER, 3);
        day(Habitat.MEADOW,   BRIMSTONE, 3, PEACOCK, 3, TORTOISESHELL, 4, COMMON_BLUE, 5, HOVERFLY, 6,
                                 LADYBIRD, 6, GRASSHOPPER, 10, GROUND_BEETLE, 2);
        day(Habitat.STEPPE,   COMMON_BLUE, 4, TORTOISESHELL, 2, HOVERFLY, 2, GRASSHOPPER, 14, GROUND_BEETLE, 3,
                                 LADYBIRD, 2);
        day(Habitat.WARM,     GRASSHOPPER, 8, GROUND_BEETLE, 3, COMMON_BLUE, 1);
        day(Habitat.WETLAND, DEMOISELLE, 6, HOVERFLY, 4, BRIMSTONE, 2, LADYBIRD, 3, GROUND_BEETLE, 2, WOODLOUSE, 2);
        day(Habitat.TUNDRA,   RINGLET, 5, GROUND_BEETLE, 3, HOVERFLY, 2);
        // --- night ---
        night(Habitat.FOREST,  UNDERWING, 6, CRICKET, 5, GROUND_BEETLE, 5, WOODLOUSE, 5, PILL_MILLIPEDE, 3);
        night(Habitat.CONIFER, UNDERWING, 4, GROUND_BEETLE, 5, WOODLOUSE, 4, PILL_MILLIPEDE, 2);
        night(Habitat.JUNGLE,  UNDERWING, 7, CRICKET, 8, GROUND_BEETLE, 5, WOODLOUSE, 4, PILL_MILLIPEDE, 3);
        night(Habitat.MEADOW,  UNDERWING, 5, CRICKET, 12, GROUND_BEETLE, 4);
        night(Habitat.STEPPE,  UNDERWING, 3, CRICKET, 12, GROUND_BEETLE, 4);
        night(Habitat.WARM,            CRICKET, 6, GROUND_BEETLE, 3);
        night(Habitat.WETLAND,  UNDERWING, 5, CRICKET, 4, GROUND_BEETLE, 3, WOODLOUSE, 3);
        night(Habitat.TUNDRA,  UNDERWING, 2, GROUND_BEETLE, 2);
    }

    /**
     * Both helpers write into their own table through put(), so the static block lists only
     * habitat-specific pairs.
     */
    private static void day(Habitat h, Object... kv) { put(DAY, h, kv); }
    private static void night(Habitat h, Object... kv) { put(NIGHT, h, kv); }
    /**
     * kv must alternate species and Integer count. An odd length throws
     * ArrayIndexOutOfBoundsException, and a misplaced type throws ClassCastException during class
     * initialisation. A second call for the same habitat replaces its whole roster rather than
     * merging.
     */
    private static void put(java.util.Map<Habitat, java.util.Map<AmbientBug, Integer>> t, Habitat h, Object... kv) {
        java.util.Map<AmbientBug, Integer> m = new java.util.EnumMap<>(AmbientBug.class);
        for (int i = 0; i < kv.length; i += 2) {
            AmbientBug b = (AmbientBug) kv[i];
            m.put(b, (Integer) kv[i + 1]);
        }
        t.put(h, m);
    }

    /** This species' headcount: the day or night roster, or at dusk the
     *  rounded-up average of both. In rain, flyers and hoppers drop to zero and
     *  the rest to three fifths. */
    public int target(Habitat habitat, boolean day, boolean dusk, boolean rain) {
        // SNOW and NONE have no entry, so the empty Map.of() fallback makes every species 0 there;
        // the same happens for any species a roster leaves out.
        int d = DAY.getOrDefault(habitat, java.util.Map.of()).getOrDefault(this, 0);
        int n = NIGHT.getOrDefault(habitat, java.util.Map.of()).getOrDefault(this, 0);
        int base;
        // The dusk flag overrides day. For example, a MEADOW grasshopper has d=10 and n=0, so
        // (10+0+1)/2 gives 5. A MEADOW cricket has d=0 and n=12, so (0+12+1)/2 gives 6.
        if (dusk) {
            base = (d + n + 1) / 2;
        } else {
            base = day ? d : n;
        }
        // The multiply runs before the divide so the integer maths does not collapse 3/5 to zero.
        // For example, a FOREST woodlouse at night gives 5*3/5 = 3, and a base of 4 gives 12/5 = 2
        // because the result rounds down.
        if (rain) return (flies() || motion == Motion.HOP) ? 0 : base * 3 / 5;
        return base;
    }

    /** The sum of every species' target. */
    public static int total(Habitat habitat, boolean day, boolean dusk, boolean rain) {
        int t = 0;
        // The result is the sum across every constant in declaration order. It is 0 for SNOW and
        // NONE, and 0 for any habitat in rain except for crawlers and rollers.
        for (AmbientBug b : values()) t += b.target(habitat, day, dusk, rain);
        return t;
    }

    // ================================================================
    // The biome classifier.
    // ================================================================

    private static net.minecraft.tags.TagKey<net.minecraft.world.level.biome.Biome> ours(String path) {
        // Builds a biome tag in the mod's own namespace through PrimitiveCraft.id.
        return net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BIOME, com.weltatix.primitivecraft.PrimitiveCraft.id(path));
    }
    private static net.minecraft.tags.TagKey<net.minecraft.world.level.biome.Biome> c(String path) {
        // Builds a biome tag in the shared "c" namespace used for cross-mod conventions.
        return net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.Identifier.fromNamespaceAndPath("c", path));
    }

    /** The habitats the rosters are keyed by; SNOW and NONE have no rosters. */
    public enum Habitat { FOREST, CONIFER, JUNGLE, MEADOW, STEPPE, WARM, WETLAND, TUNDRA, SNOW, NONE }

    /** Biome -> habitat, checked in priority order. */
    public static Habitat habitat(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome,
            net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        // These checks come first, so an underground biome is never classified by climate or by
        // surface tags.
        if (biome.is(ours("is_ice_age_underground")) || biome.is(ours("is_root_hollows"))
                || biome.is(ours("is_den_warrens"))) return Habitat.NONE; // underground biomes get no bugs
        // This is an exact biome key, not a tag. It is checked before the snow test, so
        // lichen_tundra stays TUNDRA even where it is cold enough to snow.
        if (biome.is(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.BIOME,
                com.weltatix.primitivecraft.PrimitiveCraft.id("lichen_tundra")))) return Habitat.TUNDRA;
        // climate before flavour: anything cold enough to snow is SNOW
        if (biome.value()
                .coldEnoughToSnow(pos, level.getSeaLevel())
                || biome.is(c("is_snowy")) || biome.is(ours("is_glacial"))) return Habitat.SNOW;
        // Jungle is tested before wetland, so a mangrove swamp resolves to JUNGLE whichever
        // wetland tags it may also carry.
        if (biome.is(net.minecraft.tags.BiomeTags.IS_JUNGLE)
                || biome.is(net.minecraft.world.level.biome.Biomes.MANGROVE_SWAMP)) return Habitat.JUNGLE;
        // Rivers land here before the ocean exclusion, so they get wetland bugs rather than none.
        if (biome.is(c("is_swamp")) || biome.is(ours("is_cold_wetland"))
                || biome.is(net.minecraft.tags.BiomeTags.IS_RIVER)) return Habitat.WETLAND;
        // conifer is checked before forest
        if (biome.is(net.minecraft.tags.BiomeTags.IS_TAIGA)
                || biome.is(ours("is_boreal_forest"))) return Habitat.CONIFER;
        // Cherry grove and pale garden are named one by one as biome keys alongside the forest
        // tag, so they get the FOREST roster.
        if (biome.is(net.minecraft.tags.BiomeTags.IS_FOREST)
                || biome.is(net.minecraft.world.level.biome.Biomes.CHERRY_GROVE)
                || biome.is(net.minecraft.world.level.biome.Biomes.PALE_GARDEN)) return Habitat.FOREST;
        // Badlands and desert share the sparse WARM roster of mostly grasshoppers and crickets.
        if (biome.is(net.minecraft.tags.BiomeTags.IS_BADLANDS)
                || biome.is(net.minecraft.world.level.biome.Biomes.DESERT)) return Habitat.WARM;
        if (biome.is(net.minecraft.tags.BiomeTags.IS_SAVANNA)
                || biome.is(ours("is_mammoth_steppe"))) return Habitat.STEPPE;
        // tundra is checked before the ocean exclusion
        if (biome.is(ours("is_tundra"))) return Habitat.TUNDRA;
        // oceans and beaches get no bugs
        if (biome.is(net.minecraft.tags.BiomeTags.IS_OCEAN)
                || biome.is(net.minecraft.tags.BiomeTags.IS_BEACH)
                || biome.is(net.minecraft.tags.BiomeTags.IS_DEEP_OCEAN)) return Habitat.NONE;
        // Any biome that no earlier check matches falls back to the MEADOW roster, which is one of
        // the busiest.
        return Habitat.MEADOW; // everything else
    }
}
