/*
 * Defines a NeoForge common config of on/off switches, every one defaulting to true, grouped into
 * three TOML sections. The static block builds the spec and, through flag, records each switch
 * under its key in an insertion-ordered map. Callers such as the coat feature ask enabled with the
 * key constants, which reads true until the config file has loaded. register must run during mod
 * loading to attach the spec; set changes a loaded switch at runtime.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The layer-1 switches: the Root Hollows feature parts plus the Coal Forest parts, each
 * its own off-switch. All switches govern chunks generated AFTER the change. With every Coal
 * Forest switch off, layer 1 is the Root Hollows.
 */
public final class HollowsConfig {

    private HollowsConfig() {
    }

    /**
     * Each constant is both the map key and the TOML key, so renaming one renames the entry in the
     * config file too.
     */
    public static final String COAT = "rootCoat";
    public static final String COLUMNS = "rootColumns";
    public static final String CURTAINS = "rootCurtains";
    public static final String FUNGI = "bracketFungi";
    public static final String BOGS = "bogWater";
    public static final String LUSH_POCKETS = "lushPockets";
    public static final String SETTLE = "settle";

    public static final String JUNGLE_HALLS = "jungleHalls";
    public static final String JUNGLE_SKIN = "jungleSkin";
    public static final String JUNGLE_GIANTS = "jungleGiants";
    public static final String JUNGLE_UNDERSTOREY = "jungleUnderstorey";
    public static final String JUNGLE_DRESS = "jungleDress";
    public static final String JUNGLE_HAZARDS = "jungleHazards";

    /** The lanes keep the great halls crossable; the vine cap keeps hanging growth
     *  above head height in the wide halls. Both default on. */
    public static final String JUNGLE_LANES = "jungleLanes";

    public static final String VINE_CAP = "vineCap";

    /** The Coal Forest switches. */
    public static final List<String> COAL_FOREST = List.of(JUNGLE_HALLS, JUNGLE_SKIN, JUNGLE_GIANTS,
            JUNGLE_UNDERSTOREY, JUNGLE_DRESS, JUNGLE_HAZARDS);

    /** The open-hall parts of the Coal Forest. */
    public static final List<String> OPEN_HALLS = List.of(JUNGLE_LANES, VINE_CAP);

    /**
     * Assigned once, at the end of the static block, after every switch has been defined.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Declared above the static block because static initializers run in textual order: placed
     * below it, this map would still be null when flag runs. Insertion order makes names() list
     * the switches section by section.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    /**
     * Every switch defaults to true. Defining the same name twice would replace the earlier map
     * entry.
     */
    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Each push opens a TOML section named by its argument and is closed by the matching pop,
        // so the switches defined between them live under that section.
        b.comment("Layer 1, the Root Hollows (the surface down to Y 0): the underworld of the forest above.")
                .push("rootHollows");
        flag(b, COAT, "The cave skin of layer 1 is the forest's underside: root-veined stone walls, root-mat ceilings, humus floors.",
                "Off: the bare vanilla stone shows, as before round 10.");
        flag(b, COLUMNS, "Giant roots: braided root columns from ceiling to floor, and root bundles hanging through the vaults.");
        flag(b, CURTAINS, "Root curtains: a great root along the ceiling with a curtain of hanging roots under it.");
        flag(b, FUNGI, "Giant bracket fungi (tinder fungus) in tiers on the cave walls and roots.");
        flag(b, BOGS, "Bog pools and still underground streams in the cave floors, banked with peat and sedge.");
        flag(b, LUSH_POCKETS, "Vanilla lush-cave growth (moss, glow berries, dripleaf, azalea, spore blossoms) only in mossy grotto pockets.",
                "Off: it grows all through layer 1, as before round 10.");
        flag(b, SETTLE, "A last pass that removes plants the water is about to wash away, so no loose items litter the caves.");
        b.pop();
        // The coal forest switches are defined here in the same order as the COAL_FOREST list
        // above.
        b.comment("Round 11: layer 1 becomes the Coal Forest Below, a green, giant, cluttered relict jungle of the Carboniferous.",
                        "Every switch applies to chunks generated afterwards. With all of them off, layer 1 is the round-10 Root Hollows.")
                .push("coalForest");
        flag(b, JUNGLE_HALLS, "Giant halls (up to ~60 wide and ~45 tall) carved into layer 1, joined by wide tunnels, with ledges and sunken floors.");
        flag(b, JUNGLE_SKIN, "Green skin: spikemoss turf floors, liverwort-stone walls, epiphyte-mat ceilings.",
                "Off: the round-10 skin (humus, root-veined stone, root mat).");
        flag(b, JUNGLE_GIANTS, "Giant scale trees, Sigillaria and Calamites from the floor to the roof of the halls.");
        flag(b, JUNGLE_UNDERSTOREY, "Tree ferns, young scale-tree poles and giant horsetail brakes under the giants.");
        flag(b, JUNGLE_DRESS, "Lianas, climbing ferns, ferns and undergrowth, and the glowing fungi, mosses and glowworms that light the halls.");
        flag(b, JUNGLE_HAZARDS, "The annoying plants: rattan whips that snag, tangle roots that trip, spore cones that puff, amber resin that sticks.");
        b.pop();
        b.comment("Round 12: the great halls stay readable and crossable; the jungle stays busy at their rims, in the alcoves and passages.",
                        "Every switch applies to chunks generated afterwards. With both off, layer 1 is the round-11 Coal Forest.")
                .push("openHalls");
        flag(b, JUNGLE_LANES, "Walkable lanes across every great hall (its long axis and the lines to its tunnels): no trunks, undergrowth, thickets or terrace cliffs on them, and thinner undergrowth in the middle of the hall; the clutter moves to the rims.");
        flag(b, VINE_CAP, "Hanging growth (lianas, rattan whips, glowworm threads, cave vines, root strands, tree drapes) is as long as the space allows: in a wide hall at most a third of the height and never below head height; in narrow passages long and dense.");
        b.pop();
        // Built only after the last flag call; a switch defined after build would not be part of
        // SPEC.
        SPEC = b.build();
    }

    /**
     * Reads the container of the mod currently being loaded, so this only works while mod loading
     * is in progress. The spec is registered as a COMMON config under a fixed file name.
     */
    static void register() {
        var ctx = ModLoadingContext.get().getActiveContainer();
        ctx.registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r10-hollows.toml");
    }

    public static Iterable<String> names() {
        // The key set of the insertion-ordered map, in definition order.
        return SWITCHES.keySet();
    }

    /** The switch's current value; true before the config is loaded. */
    public static boolean enabled(String name) {
        // An unknown name throws here, whereas set ignores it.
        var value = SWITCHES.get(name);
        if (value == null) {
            throw new IllegalArgumentException("unknown r10-hollows config switch: " + name);
        }
        // Before the file is loaded every switch reads true, which matches its default, so a
        // caller asking early still gets the default behaviour.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    public static void set(String name, boolean on) {
        var value = SWITCHES.get(name);
        // Does nothing for an unknown name or before the spec is loaded; otherwise it changes the
        // in-memory value that enabled reads.
        if (value != null && SPEC.isLoaded()) {
            value.set(on);
        }
    }
}
