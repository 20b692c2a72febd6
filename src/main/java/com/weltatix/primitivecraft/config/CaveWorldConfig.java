/*
 * Holds twelve world-generation switches in one common spec: five for the Den Warrens and seven
 * for the glacier caves. Each switch is indexed by its bare key name so that callers and resource
 * conditions can look it up by string. The static block fills the name map through flag() while
 * building the spec, register() files the spec, and enabled() reads a switch by name.
 * glacierCaves() layers an in-memory override on top of the glacierCaves switch.
 */
package com.weltatix.primitivecraft.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * The cave-world switches: the Den Warrens features and the glacier caves,
 * looked up by name.
 */
public final class CaveWorldConfig {

    public static final ModConfigSpec SPEC;

    /**
     * Declared above the static block so it is initialized before flag() puts into it; placed
     * below, flag() would hit null. Keys are bare names without their section, so a repeated name
     * would replace the earlier entry. Insertion order is kept.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    /** When set, overrides the glacierCaves switch. */
    public static volatile @Nullable Boolean glacierOverride;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Layer 2, the Den Warrens (Y 0 to -32): the layer of the great beasts' dens.").push("denWarrens");
        flag(b, "denHollows", "Den hollows: cave-bear beds (bowls of trampled den earth) ringed by claw-marked walls, gnawed bones on the rim.");
        flag(b, "boneBreccia", "Bone-breccia floors (the hyena dens): an ore of bones on the cave floor, with gnawed bone piles.");
        flag(b, "guanoMounds", "Guano mounds under the high roosts of bat colonies (guano is a fertiliser, bone meal's equal).");
        flag(b, "crawlways", "Low, narrow crawlways (one block wide, two high) linking chambers through the rock.");
        flag(b, "trapShafts", "Natural trap caves: hidden shafts from the surface down into the Warrens, old bones at the bottom.");
        b.pop();

        b.comment("The glacier caves: layer 1 under glaciers and frozen peaks.").push("glacierCaves");
        flag(b, "glacierCaves", "Ice Age worlds: layer 1 under glaciers and frozen peaks becomes the glacier caves (primitivecraft:glacier_caves).",
                "Off: those caves keep the mountain biome above them, as before round 9.");
        flag(b, "iceWalls", "Blue-ice and packed-ice walls and vaults, snow floors, in the glacier caves.");
        flag(b, "icicles", "Ice stalactites and stalagmites (icicles and great ice cones) in the glacier caves.");
        flag(b, "hoarfrost", "Hoarfrost crystals on the ice walls and vaults of the glacier caves.");
        flag(b, "frozenFalls", "Frozen waterfalls down the walls of high glacier-cave chambers.");
        flag(b, "meltwaterPools", "Still meltwater pools rimmed with ice on glacier-cave floors.");
        flag(b, "frozenCarcasses", "Mammoths and woolly rhinos frozen in the ice walls; chip them out for ivory or horn, hide and meat.");
        b.pop();

        SPEC = b.build();
    }

    /**
     * The varargs comment becomes a multi-line TOML comment with one line per string, as with
     * glacierCaves, which passes two.
     */
    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-caveworld.toml");
    }

    public static Iterable<String> names() {
        // Returns the map's key set, so names come in definition order, from denHollows to
        // frozenCarcasses.
        return SWITCHES.keySet();
    }

    /** Whether the named switch is on; on before the spec loads. An unknown
     *  name throws. */
    public static boolean enabled(String name) {
        ModConfigSpec.BooleanValue value = SWITCHES.get(name);
        if (value == null) {
            throw new IllegalArgumentException("unknown caveworld config switch: " + name);
        }
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    public static boolean glacierCaves() {
        // The volatile field is read once into a local, so the null check and the returned value
        // see the same override. A null override falls through to the config switch.
        Boolean forced = glacierOverride;
        return forced != null ? forced : enabled("glacierCaves");
    }

    private CaveWorldConfig() {}
}
