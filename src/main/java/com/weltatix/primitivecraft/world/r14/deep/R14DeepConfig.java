package com.weltatix.primitivecraft.world.r14.deep;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * The switches for the deep layers:
 * <ul>
 *   <li>{@code deepHalls} -- great halls in layers 2 and 3, joined by tunnels;</li>
 *   <li>{@code hallSpeleothems} -- the halls' stone: stalactites/stalagmites, giant flowstone
 *       columns, the glow-worm vaults of layer 2;</li>
 *   <li>{@code fallingStalactites} -- a stalactite over a crack shakes loose and falls when
 *       something walks under it;</li>
 *   <li>{@code glowwormSnares} -- sticky glow-worm threads that hold small fliers and
 *       slow what walks through them;</li>
 *   <li>{@code caveRacerStrikes} -- cave racers strike down from the vault;</li>
 *   <li>{@code caveInsectMotes} (client) -- the cave insects too small to be creatures.</li>
 * </ul>
 * All feature switches default true and are readable without a loaded config.
 */
public final class R14DeepConfig {

    public static final String HALLS = "deepHalls";
    public static final String DRESS = "hallSpeleothems";
    public static final String STALACTITES = "fallingStalactites";
    public static final String SNARES = "glowwormSnares";
    public static final String RACERS = "caveRacerStrikes";
    public static final String MOTES = "caveInsectMotes";

    public static final ModConfigSpec SPEC;
    /**
     * Insertion order keeps switches in the order flag() added them; on() rejects any name not put
     * in here.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Round 14: the deep layers (2, the Den Warrens, and 3, the Ancestral Depths): great halls, life overhead, insects.")
                .push("deep");
        // Each string passed becomes one comment line in the config file.
        flag(b, HALLS, "Great halls in deep worlds: den halls in layer 2 (26-46 blocks across) and great halls in layer 3 (48-90 across,",
                "30-64 high), joined by tunnels. They keep clear of the seals, the deep dark (ancient cities) and trial chambers.");
        flag(b, DRESS, "The halls' stone: stalactites and stalagmites, giant flowstone columns, and the starry glow-worm vaults of layer 2.");
        flag(b, STALACTITES, "Cracked vaults: a stalactite over a crack shakes loose when something walks under it (dust and a creak first,",
                "about 1.5 s; sneaking never wakes it). It falls as vanilla's falling stalactite does.");
        flag(b, SNARES, "Glow-worm threads are sticky: they hold small fliers (bats, moths) and slow what walks through them.");
        flag(b, RACERS, "Cave racers strike down from the vault at what passes under them (a hiss and a sway first).");
        flag(b, MOTES, "Client: the cave insects too small to be creatures (springtails, fungus gnats, guano mites) in layers 2 and 3.");
        b.pop();
        SPEC = b.build();
    }

    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        // Every switch defaults to true.
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    /**
     * Registered as common, so the file is read on both client and server.
     */
    static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r14-deep.toml");
    }

    /**
     * A name that was never defined throws rather than reading as off, so a misspelt name in code
     * or a datapack fails loudly.
     */
    public static boolean on(String name) {
        ModConfigSpec.BooleanValue value = SWITCHES.get(name);
        if (value == null) {
            throw new IllegalArgumentException("unknown r14-deep config switch: " + name);
        }
        // Before the config loads, every switch reads as on, matching its default; this lets early
        // callers such as datapack conditions run safely.
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    /** Datapack condition that holds while the named switch is on. */
    public record Enabled(String name) implements ICondition {

        /**
         * In JSON the condition reads its switch name from a field called "switch".
         */
        public static final MapCodec<Enabled> CODEC =
                Codec.STRING.fieldOf("switch").xmap(Enabled::new, Enabled::name);

        @Override
        public boolean test(IContext context) {
            return R14DeepConfig.on(name);
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }

    private R14DeepConfig() {
    }
}
