/*
 * Builds one NeoForge common config spec in a static initializer: named feature switches, each
 * defaulting to true, plus a natural-spawn share between 0 and 1. The switches are kept in a map
 * keyed by their config names, and enabled reads that map. allowsSpawn and the Enabled load
 * condition both answer through enabled. register attaches the spec to whichever mod container is
 * active when it is called.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Common config for the Ancestral Depths: one boolean switch per feature plus
 * the natural-spawn share. {@link #enabled} is what the gates and conditions
 * read.
 */
public final class R12uDepthsConfig {

    public static final ModConfigSpec SPEC;

    /**
     * Only flag writes to this map, and only during the static block, so every lookup after class
     * initialisation sees all five names; the linked order follows definition order.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    /** The depths' share of vanilla's natural spawning (see the spec below). */
    public static final ModConfigSpec.DoubleValue NATURAL_SHARE;

    static {
        // All entries sit inside the ancestralDepthsLife section opened by push; pop must come
        // before build so that the section is closed.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 12: Layer 3, the Ancestral Depths, alive (the warm deep's own ecosystem).")
                .push("ancestralDepthsLife");
        flag(b, "residents", "Chunk-generation residents (vanilla does this only on the surface): megalania lairs with their kills,",
                "vampire-bat and oilbird roosts over guano, salamanders and cavefish in the hot pools, crickets on the vent mats,",
                "a marsupial lion on a ledge. They are placed once per chunk, never despawn, and are not counted by the mob caps.");
        flag(b, "sights",
                "Round 13: the warm deep's sights: stromatolite reefs, Prototaxites groves with foxfire, giant fossil skeletons, and",
                "a landmark about every 200 blocks (the Great Spring, a reef lake, a giant grove, a bone hall, a magma heart).");
        flag(b, "lairWarnings",
                "Round 13: a megalania at its lair warns first (it rises, hisses, the stench of its kill hangs round it) and",
                "attacks only if you come on, stay, or strike it.");
        flag(b, "oilbirdSpawns", "Oilbirds (Steatornis) spawn naturally in the dark of the Ancestral Depths, in screaming colonies.");
        flag(b, "cavefishSpawns", "Blind cavefish (Astyanax) spawn naturally in the underground pools.");
        // Defaults to 0.25, and the spec bounds it to the range 0.0 to 1.0.
        NATURAL_SHARE = b.comment("naturalSpawnShare: the share of vanilla's natural spawns the Ancestral Depths keeps (0-1). Vanilla's monster,",
                "ambient and fish caps are per player and count every height within 128 blocks, so mobs spawned in the cave layers starve",
                "the surface of night monsters, bats and fish. The layer's life comes from its residents and the cave-life director",
                "(neither counted by the caps); natural spawning keeps only this share. 1 = vanilla's full rate, 0 = none.")
                .defineInRange("naturalSpawnShare", 0.25, 0.0, 1.0);
        b.pop();
        SPEC = b.build();
    }

    /**
     * The map key and the config key are the same string, so a caller's name must match the TOML
     * key exactly or enabled throws.
     */
    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r12u-depths.toml");
    }

    /** Reads a switch; before the config is loaded every switch reads as on.
     *  Unknown names throw. */
    public static boolean enabled(String name) {
        ModConfigSpec.BooleanValue value = SWITCHES.get(name);
        if (value == null) throw new IllegalArgumentException("unknown r12u-depths config switch: " + name);
        // Before the spec is loaded, this returns true without reading the value, so early callers
        // see every feature as on.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    /** Natural and chunk-generation spawning gate on the switch; every other
     *  spawn reason always goes through. */
    public static boolean allowsSpawn(String name, EntitySpawnReason reason) {
        // The && binds tighter than ||. For a spawn-egg reason the first part is true, so the
        // result is true and enabled is never called, not even for an unknown name. For NATURAL
        // the first part is false, so the result is whatever enabled(name) returns.
        return reason != EntitySpawnReason.NATURAL
                        && reason != EntitySpawnReason.CHUNK_GENERATION
                || enabled(name);
    }

    /** A load condition that tests a switch by name. */
    public record Enabled(String name) implements ICondition {

        /**
         * Data files name the switch in a "switch" string field, which maps straight to the
         * record's name.
         */
        public static final MapCodec<Enabled> CODEC =
                Codec.STRING.fieldOf("switch").xmap(Enabled::new, Enabled::name);

        @Override
        public boolean test(ICondition.IContext context) {
            // A name in a data file that is not one of the defined switches makes enabled throw
            // instead of returning false.
            return enabled(name);
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }

    private R12uDepthsConfig() {}
}
