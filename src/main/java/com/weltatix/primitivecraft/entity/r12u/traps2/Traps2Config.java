/*
 * Builds a NeoForge config spec with one boolean switch per Layer 2 family, each on by default, in
 * two TOML sections. Every switch is stored by name in an insertion-ordered map, so names() lists
 * them in the order they are defined. enabled() finds a switch by name, throws on an unknown name,
 * and counts a spec that has not loaded yet as on. register() attaches the spec as a common config
 * file to the mod container that is active at that moment.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Layer 2 on/off switches: one boolean per family, nothing finer. Each switch name is also
 * the key that {@link Traps2EnabledCondition} reads.
 */
public final class Traps2Config {

    /**
     * Assigned once, at the end of the static block, after every switch has been defined.
     */
    public static final ModConfigSpec SPEC;
    /**
     * This field is declared above the static block so it is already created when flag() runs
     * there; below the block, flag() would hit a null map.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    // ---- the switch names -----------------------------------------------------------------
    public static final String ZOMBIE_FUNGUS = "zombieFungus";
    public static final String STINKHORN = "veiledStinkhorn";
    public static final String SLIME = "manyHeadedSlime";
    public static final String RING_SNARE = "ringSnare";
    // ---- Layer 2's things you can touch ----------------------------------------------------
    public static final String BAT_ROOSTS = "batRoosts";
    public static final String GUANO_HEAPS = "guanoHeaps";
    public static final String BONE_PILES = "bonePiles";
    public static final String INK_CAPS = "inkCaps";
    public static final String CAVE_PEARLS = "cavePearls";
    public static final String BURROWS = "burrowMouths";
    public static final String DEEP_ROOTS = "deepRoots";

    static {
        // Every push needs its pop before build(), or later switches land in the wrong section.
        var b = new ModConfigSpec.Builder();
        b.comment("Layer 2, the Den Warrens: living things that bite back "
                + "(fungi and a slime mould; round 12).").push("denWarrensTraps");
        flag(b, ZOMBIE_FUNGUS,
                "Zombie fungus (Ophiocordyceps): husks clinging to low cave roofs whose "
                        + "spore heads swell, then burst over whatever walks beneath. Creatures "
                        + "caught stop hunting, climb and grip for a few seconds; players only "
                        + "cough and slow down.");
        flag(b, STINKHORN,
                "Veiled stinkhorn (Phallus indusiatus): an egg that hatches when something "
                        + "comes near and stinks of carrion for half a minute, pulling the "
                        + "warren's scavengers and monsters to feed on it.");
        flag(b, SLIME,
                "Many-headed slime (Physarum polycephalum): a yellow slime mould that creeps "
                        + "toward meat and carrion, slows and stings what stands in it and "
                        + "swallows small vermin. Light drives it off.");
        flag(b, RING_SNARE,
                "Ring-snare fungus (a nematode-trapping fungus): fields of hyphal rings on "
                        + "dung and den floors that snap shut round a foot for a few seconds, "
                        + "then re-set. Sneaking never trips them.");
        // Closing denWarrensTraps here lets the next push open a sibling section rather than a
        // nested one.
        b.pop();
        b.comment("Layer 2's things you can touch (round 13). Off: none generate in new "
                + "chunks and the ones in the world stay quiet.").push("denWarrensThings");
        flag(b, BAT_ROOSTS,
                "Bat roosts: clusters of hanging bats on the vaults. Walk under them "
                        + "unsneaking and they stir; come closer or hit them and the colony "
                        + "bursts into a cloud of bats. Their droppings build guano heaps on "
                        + "the floor below.");
        flag(b, GUANO_HEAPS,
                "Seething guano heaps: step on one and the beetles and crickets living in "
                        + "it boil out. Dig them for guano (a fertiliser).");
        flag(b, BONE_PILES,
                "Bone piles: hyena-den bone heaps. One that rattles as you come near hides a "
                        + "creature; search one for bones, flint and now and then a scrap of "
                        + "mammoth ivory.");
        flag(b, INK_CAPS,
                "Ink-cap patches on dung and den earth: pick them young for food, or late "
                        + "for black ink. Crickets and packrats graze them.");
        flag(b, CAVE_PEARLS,
                "Cave-pearl cups under drips: take the pearls (round sling stones); drips "
                        + "grow new ones.");
        flag(b, BURROWS,
                "Burrow mouths in the earth walls: packrats, crickets and centipedes dart "
                        + "out and bolt back in when threatened. Reach in, or bait them out "
                        + "with food.");
        flag(b, DEEP_ROOTS,
                "Deep roots: tree roots hanging through the vaults to the floor. Climb "
                        + "them; shears take them whole to hang your own.");
        b.pop();
        SPEC = b.build();
    }

    private static void flag(ModConfigSpec.Builder b, String name, String comment) {
        // The builder comment attaches to the next define, so it has to come first; a repeated
        // name would leave only the last value in the map.
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    static void register() {
        // Must be called while this mod's container is the active loading context.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON,
                        SPEC, "primitivecraft-r12u-traps2.toml");
    }

    /** The switch names, in definition order. */
    public static Iterable<String> names() {
        // The LinkedHashMap keeps insertion order, so this follows the order of the flag() calls.
        return SWITCHES.keySet();
    }

    /** True when the family is switched on (or the config is not loaded yet). Unknown names fail loudly. */
    public static boolean enabled(String name) {
        // The lookup comes before the loaded check, so an unknown name throws even before the
        // config has loaded.
        var value = SWITCHES.get(name);
        if (value == null) {
            throw new IllegalArgumentException("unknown r12u-traps2 config switch: " + name);
        }
        // For example, enabled("inkCaps") gives true before loading, and false once the loaded
        // file sets inkCaps to false.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    private Traps2Config() {
    }
}
