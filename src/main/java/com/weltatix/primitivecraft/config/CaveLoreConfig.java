/*
 * Builds two specs from separate builders. The common spec holds the title-card switch and three
 * lore-structure switches, and the client spec holds the three title-card presentation switches.
 * register() files each spec under its own TOML name on the active mod container. Every read goes
 * through on(), which picks the spec whose load state matters for the value passed and reports
 * true until that spec has loaded.
 */
package com.weltatix.primitivecraft.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The lore config: layer title cards and the lore structures (common),
 *  and the title card presentation (client). */
public final class CaveLoreConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue TITLE_CARDS;
    public static final ModConfigSpec.BooleanValue HAND_CAVES;
    public static final ModConfigSpec.BooleanValue STORY_ALCOVES;
    public static final ModConfigSpec.BooleanValue ANCESTOR_TOMBS;

    public static final ModConfigSpec CLIENT_SPEC;
    public static final ModConfigSpec.BooleanValue SHOW_TITLE_CARDS;
    public static final ModConfigSpec.BooleanValue TITLE_CARD_SOUND;
    public static final ModConfigSpec.BooleanValue TITLE_CARD_MUSIC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("titles");
        TITLE_CARDS = b.comment(
                        "The first time a player enters each underground layer in a world (Root Hollows, Den Warrens, Ancestral Depths,",
                        "glacier caves, and the Deep Dark while the Yeti replaces the Warden), its name and a line of lore fade in.",
                        "Off: no title cards, and layers are not marked as seen.")
                .define("layerTitleCards", true);
        // pop().push() closes the titles section and opens structures, so the three structure keys
        // land under structures.
        b.pop().push("structures");
        HAND_CAVES = b.comment(
                        "Hand Caves: rock shelters with hand stencils and the first verse, in forests, hills, steppe and tundra.")
                .define("handCaves", true);
        STORY_ALCOVES = b.comment(
                        "Story alcoves: a painted verse on a cave wall, in each underground layer.")
                .define("storyAlcoves", true);
        ANCESTOR_TOMBS = b.comment(
                        "Ancestor Tombs: rare ochre burial chambers in the Ancestral Depths (a dungeon chest's loot, the last verse).")
                .define("ancestorTombs", true);
        b.pop();
        SPEC = b.build();

        // A second builder keeps the client keys out of the common file. The section name titles
        // repeats, but it lives in the client file.
        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.push("titles");
        SHOW_TITLE_CARDS = c.comment("Show the layer title cards on this client.")
                .define("showTitleCards", true);
        TITLE_CARD_SOUND = c.comment("A distant horn sounds as a title card fades in.")
                .define("titleCardSound", true);
        TITLE_CARD_MUSIC = c.comment("If no music is playing, the layer's own music starts with its title card instead of after the usual wait.")
                .define("titleCardMusic", true);
        c.pop();
        CLIENT_SPEC = c.build();
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-cavelore.toml");
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC, "primitivecraft-cavelore-client.toml");
    }

    public static boolean on(ModConfigSpec.BooleanValue value) {
        // Chooses the spec by reference identity. The three client values map to CLIENT_SPEC, and
        // any other value, including one from another class, maps to SPEC. Before that spec loads,
        // the method returns true whatever the value's default is.
        var spec = (value == SHOW_TITLE_CARDS || value == TITLE_CARD_SOUND
                || value == TITLE_CARD_MUSIC) ? CLIENT_SPEC : SPEC;
        return !spec.isLoaded() || value.getAsBoolean();
    }

    private CaveLoreConfig() {}
}
