/*
 * Builds a NeoForge common config spec with a denWarrens section holding one boolean switch per
 * Den Warrens feature, each defaulting to on. The switch handles are kept in an insertion-ordered
 * map keyed by switch name. register attaches the spec to the active mod container under its own
 * file name, enabled looks a switch up by name, and names lists the keys. The static initialiser
 * fills the map while defining the spec, so a name constant is known to enabled only if it passes
 * through flag.
 */
package com.weltatix.primitivecraft.world.r10.warrens;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The Den Warrens feature switches: one boolean per feature in the common config, read by
 * {@link WarrensEnabledCondition}. {@link #names()} lists them in declaration order.
 */
public final class WarrensConfig {
    /** The common config spec holding the Den Warrens switches. */
    public static final ModConfigSpec SPEC;

    /**
     * LinkedHashMap keeps the order of the flag calls below, so names follows that order (MIDDENS
     * before KILLS).
     */
    private static final java.util.Map<String, ModConfigSpec.BooleanValue> SWITCHES =
        new java.util.LinkedHashMap<>();

    /**
     * Each value is both the map key and the key written in the TOML file, so renaming one changes
     * which config entry is read.
     */
    public static final String SKIN = "lairWalls";
    public static final String SPAWNS = "lairSpawns";
    public static final String BURROWS = "burrowWalls";
    public static final String TUNNELS = "burrowTunnels";
    public static final String SILK = "silkGalleries";
    public static final String GLOWWORMS = "glowwormCeilings";
    public static final String CARCASSES = "carcassCaches";
    public static final String DENS = "bearDens";
    public static final String LITTER = "denLitter";
    public static final String RESIDENTS = "lairResidents";

    // The pools, the roosts and the living middens.
    public static final String POOLS = "stillPools";
    public static final String ROOSTS = "owlRoosts";
    public static final String KILLS = "lairKills";
    public static final String MIDDENS = "packratMiddens";

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // push opens the denWarrens section; every switch defined before pop lands inside it.
        b.comment("Layer 2, the Den Warrens (Y 0 to -32): the lair layer.").push("denWarrens");
        flag(b, SKIN, "Earth- and bone-walled warrens: the cave walls, floors and vaults you can see become packed den earth, den earth, trodden runs, bone breccia, guano and insect-bored earth. Deepslate and every ore stay behind the walls.");
        flag(b, SPAWNS, "The lair's own monsters: no creepers, witches or zombie villagers; zombies, skeletons, spiders and slimes thinned to a third of the monster weight; giant centipedes, whip spiders, wolf spiders and vampire bats carry the rest; cave crickets thick.");
        flag(b, BURROWS, "Warren walls: chamber walls honeycombed with burrows, with nests, bones and egg sacs inside.");
        flag(b, TUNNELS, "Extra low burrow tunnels carved through the Warrens.");
        flag(b, SILK, "Silk galleries: chambers sheeted in cave-spider silk, with cobwebs and hanging egg sacs (break one and the spiderlings come out).");
        flag(b, GLOWWORMS, "Glow-worm ceilings: vaults hung with the glowing threads of fungus-gnat larvae.");
        flag(b, CARCASSES, "Carcass caches: the picked skeletons of mammoths and woolly rhinos in hyena dens, with the hyenas at home.");
        flag(b, DENS, "Bear dens: cave-bear hollows with bedding and trodden runs, a cave bear asleep in some.");
        flag(b, LITTER, "Den litter: gnawed bones and bedding on the floors of the bone and den zones.");
        flag(b, RESIDENTS, "Lair residents, placed when a lair generates: cave bears asleep in their dens, hyena clans at the carcass caches, giant centipedes in the insect galleries, a wolf spider mother in each silk gallery. They stay (they never despawn).");
        flag(b, POOLS, "Round 12: still pools sunk in chamber floors, clay and gravel bottoms, a giant salamander (Andrias) lurking in most.");
        flag(b, ROOSTS, "Round 12: owl roosts: a high ledge over a chamber, the pellet bones heaped under it, the giant cave owl at home.");
        flag(b, MIDDENS, "Round 12: packrat middens in the nooks: sticks, bones and finds glazed with amberat, a packrat at home (more come out of it).");
        flag(b, KILLS, "Round 12: lairs hold their kills: remains by the hyena clans at the carcass caches and under the owl roosts.");
        b.pop();
        // Built only after all switches are defined, since a value added after build would not
        // belong to SPEC.
        SPEC = b.build();
    }

    private WarrensConfig() {}

    private static void flag(ModConfigSpec.Builder b, String name, String comment) {
        // The comment is attached before define, because the builder applies the pending comment
        // to the next value defined.
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    /**
     * Needs an active mod container, so it has to run during mod loading.
     */
    static void register() {
        ModLoadingContext.get().getActiveContainer()
            .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r10-warrens.toml");
    }

    /** The declared switch names, in declaration order. */
    public static Iterable<String> names() {
        return SWITCHES.keySet();
    }

    /** Whether the named switch is on; unknown names are rejected. */
    public static boolean enabled(String name) {
        // Throws IllegalArgumentException for any name that flag never registered.
        ModConfigSpec.BooleanValue value = SWITCHES.get(name);
        if (value == null) throw new IllegalArgumentException("unknown r10-warrens config switch: " + name);
        // Before the config loads, every switch counts as on.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }
}
