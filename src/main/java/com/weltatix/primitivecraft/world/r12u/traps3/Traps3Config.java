/*
 * Holds the NeoForge common config for the layer 3 traps: one boolean switch per trap or feature,
 * grouped under organisms and touchables, plus two rules for hurting players and scaling damage.
 * The static block builds the spec, and each switch is kept in an ordered map by name through
 * flag. register attaches the spec to the active mod container under its own file name. Until the
 * spec loads, queries return defaults: switches count as on unless forced off, players are hurt,
 * and the scale is 1.0. A concurrent set of forced-off names and a volatile force-awake flag hold
 * runtime state outside the file, and Enabled exposes the switch check as a load condition.
 */
package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Layer 3 organism traps, with live switches. A switch is on when the config allows it and it has
 * not been forced off at runtime; both are checked on every call.
 */
public final class Traps3Config {
    /**
     * These strings are both the config keys and the SWITCHES keys, so Enabled conditions and trap
     * blocks must pass exactly these values.
     */
    public static final String SNOTTITE = "snottite";
    public static final String STEAM_BLISTER = "steamBlister";
    public static final String RUST_FLOC = "rustFloc";
    public static final String FIREDAMP = "firedamp";
    public static final String GEYSERS = "geysers";
    public static final String HOT_SPRINGS = "hotSprings";
    public static final String FOSSILS = "fossilSlabs";
    /** The mineral bundle: pyrite blooms, Champagne sinter, selenite beams. */
    public static final String MINERALS = "minerals";

    public static final ModConfigSpec SPEC;

    /**
     * Insertion order is kept so names() lists the switches in the order flag registered them.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();
    private static final ModConfigSpec.BooleanValue HURT_PLAYERS;
    private static final ModConfigSpec.DoubleValue DAMAGE_SCALE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Layer 3, the Ancestral Depths: the living traps of the warm deep (microbes that bite back).").push("organisms");
        flag(b, SNOTTITE,
                "Snottites: acid slime of sulphur bacteria hanging from the vaults. Footsteps below make a drop swell and fall.");
        flag(b, STEAM_BLISTER,
                "Steam blisters: hot-acid algae crusts over fumaroles. Step on one and it swells, then bursts in a scalding jet.");
        flag(b, RUST_FLOC,
                "Rust floc: iron-bacteria gel on the wet floors. Wading stirs it: it clings and rusts iron gear.");
        flag(b, FIREDAMP,
                "Firedamp ooze: methane-making archaea in black mud. Stirred, it breathes out gas that flashes near any flame.");
        // pop must close organisms before touchables is pushed, or the next four switches would
        // nest inside it; every push here is matched before build.
        b.pop().comment("Round 13: the other things of the warm deep you can touch.").push("touchables");
        flag(b, GEYSERS,
                "Geysers: sinter cones that erupt on a rhythm while a player is near; ride the column up, the spray down.");
        flag(b, HOT_SPRINGS,
                "Hot-spring eyes in the pools: warm ones heal whatever soaks in them, boiling ones scald and cook food dropped in.");
        flag(b, FOSSILS,
                "Fossil slabs in the bone beds: brush them for bones, ivory, trilobites and the odd ammolite.");
        flag(b, MINERALS,
                "Layer 3's own minerals: pyrite blooms (flint and pyrite make fire), gold-bearing Champagne sinter at the pools,",
                "and pockets of giant selenite beams (window glass).");
        b.pop().push("rules");
        HURT_PLAYERS = b
                .comment("Whether the wild organisms catch players (they always catch monsters and animals). Never in Peaceful.")
                .define("hurtPlayers", true);
        // At 0.0 every scaled amount is zero, so Traps3Rules.hurt returns false without calling
        // hurtServer; at 3.0 a 2-damage strike becomes 6.
        DAMAGE_SCALE = b
                .comment("Multiplies every trap's damage (1.0 = as designed: 2-3 damage a strike, never more than 1.5 hearts).")
                .defineInRange("damageScale", 1.0, 0.0, 3.0);
        b.pop();
        SPEC = b.build();
    }

    /**
     * Each vararg becomes its own comment line in the file, and every switch defaults to true.
     * Reusing a name would replace the earlier map entry.
     */
    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    /** Runtime force-awake flag; not part of the config file. */
    private static volatile boolean forcedAwake;

    public static void forceAwake(boolean awake) {
        forcedAwake = awake;
    }

    public static boolean forcedAwake() {
        return forcedAwake;
    }

    /**
     * getActiveContainer reads the current loading context, so this must be called while the mod
     * is being constructed.
     */
    static void register() {
        ModLoadingContext.get().getActiveContainer().registerConfig(
                ModConfig.Type.COMMON, SPEC, "primitivecraft-r12u-traps3.toml");
    }

    public static Iterable<String> names() {
        return SWITCHES.keySet();
    }

    /**
     * An unknown name throws instead of returning false, so a mistyped condition fails loudly.
     * Forced-off wins over the file: after forceOff("geysers", true), enabled("geysers") is false
     * even if the file says true.
     */
    public static boolean enabled(String name) {
        ModConfigSpec.BooleanValue value = SWITCHES.get(name);
        if (value == null) {
            throw new IllegalArgumentException("unknown r12u-traps3 config switch: " + name);
        }
        return !FORCED_OFF.contains(name) && (!SPEC.isLoaded() || value.getAsBoolean());
    }

    public static boolean hurtPlayers() {
        return !SPEC.isLoaded() || HURT_PLAYERS.getAsBoolean();
    }

    /**
     * Before load the result is 1.0f, so damage passes through unchanged.
     */
    public static float damageScale() {
        return SPEC.isLoaded() ? ((Double) DAMAGE_SCALE.get()).floatValue() : 1.0f;
    }

    // ---- Runtime force-off ----

    /** Switches turned off at runtime, independent of the config file. */
    private static final Set<String> FORCED_OFF =
            ConcurrentHashMap.newKeySet();

    /**
     * Names are not checked against SWITCHES here; adding one twice or removing an absent one
     * leaves the set as it was.
     */
    public static void forceOff(String name, boolean off) {
        if (off) {
            FORCED_OFF.add(name);
        } else {
            FORCED_OFF.remove(name);
        }
    }

    /** Load condition that holds while the named switch is enabled. */
    public record Enabled(String name) implements ICondition {
        /**
         * Reads a JSON object such as {"switch": "geysers"} into an Enabled and writes it back the
         * same way.
         */
        public static final MapCodec<Enabled> CODEC =
                Codec.STRING.fieldOf("switch").xmap(Enabled::new, Enabled::name);

        @Override
        public boolean test(IContext context) {
            // The switch is read each time the condition is tested, so the result depends on
            // whether the config has loaded by then.
            return Traps3Config.enabled(name);
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }

    private Traps3Config() {
    }
}
