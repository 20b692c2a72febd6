/*
 * Defines the layer's boolean switches in a NeoForge common config and exposes them by name to
 * data conditions. The static block builds SPEC and fills SWITCHES through flag in the same pass,
 * so both exist once the class initialises; register hands SPEC to the mod container, while
 * enabled and Enabled read the values live.
 */
package com.weltatix.primitivecraft.world.r10.depths;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.conditions.ICondition;

/// Config switches for layer 3: the Ancestral Depths and the vanilla dripstone
/// caves dressed as flowstone galleries. Every switch defaults on.
public final class R10DepthsConfig {
    public static final ModConfigSpec SPEC;

    /**
     * Insertion order keeps names() in declaration order; keys are bare names without their
     * section path, so a repeated name would replace the earlier entry.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push nests the following switches under this section in the TOML until pop.
        b.comment("Layer 3, the Ancestral Depths (Y -32 to bedrock): the warm sacred deep.")
            .push("ancestralDepths");
        // Each extra string passed to flag becomes another line of the switch's comment.
        flag(b, "depthsWalls", "Coat the exposed cave rock of the Ancestral Depths with its own warm minerals (scoria, iron flowstone,",
            "travertine floors, fossil bonebed seams). Only the 1-2 blocks next to the air: the deepslate and its ores stay behind.");
        flag(b, "depthsTerraces", "Travertine terraces: stepped hot pools down the cave floors, fed by steam vents.");
        flag(b, "depthsPillars", "Great flowstone columns from floor to vault, banded in the layer's minerals.");
        flag(b, "depthsVents", "Steam-vent fields ringed with sulphur crust.");
        flag(b, "depthsSpawns", "Ancestral Depths spawns, settled after every other mod's additions (round 12): no creepers, witches or cave owls;",
            "the vanilla cave monsters under a third of the weight; whip spiders, vampire bats and megalania in packs, oilbird colonies",
            "and cave crickets, giant salamanders and blind cavefish in the pools. Off: other mods' additions stay as they come.");
        b.pop();

        b.comment("Vanilla dripstone caves, re-told as flowstone galleries.").push("dripstoneGalleries");
        flag(b, "galleryWalls", "Coat the exposed rock of dripstone caves with cream-and-amber flowstone (the dripstone itself stays).");
        flag(b, "galleryPools", "Rimstone pools on the gallery floors and great flowstone columns.");
        flag(b, "gallerySpawns", "No creepers in dripstone caves (they still spawn on the surface at night).");
        b.pop();

        SPEC = b.build();
    }

    private static void flag(ModConfigSpec.Builder b, String name, String... comment) {
        // Every switch defaults to true; the BooleanValue handle is kept for later live reads.
        SWITCHES.put(name, b.comment(comment).define(name, true));
    }

    /// Registers the common config file `primitivecraft-r10-depths.toml`.
    static void register() {
        // Registers against whichever mod container is active when this is called.
        ModLoadingContext.get().getActiveContainer()
            .registerConfig(ModConfig.Type.COMMON, SPEC, "primitivecraft-r10-depths.toml");
    }

    public static Iterable<String> names() {
        // Returns the map's key view in declaration order.
        return SWITCHES.keySet();
    }

    /// Live read of a switch by name, for the data sockets' config conditions.
    /// Unknown names throw; before the config is loaded every switch reads as on.
    public static boolean enabled(String name) {
        ModConfigSpec.BooleanValue value = SWITCHES.get(name);
        if (value == null) {
            throw new IllegalArgumentException("unknown r10-depths config switch: " + name);
        }
        return !SPEC.isLoaded() || value.getAsBoolean();
    }

    /// A data condition, `{"switch": "name"}`, that holds while that switch is on.
    public record Enabled(String name) implements ICondition {
        /**
         * Maps the single "switch" string field to the record and back; an unknown name parses
         * fine and only throws when test runs.
         */
        public static final MapCodec<Enabled> CODEC = Codec.STRING.fieldOf("switch")
            .xmap(Enabled::new, Enabled::name);

        @Override
        public boolean test(IContext context) {
            // The context is unused; the result is the switch's current value.
            return enabled(name);
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }

    private R10DepthsConfig() {
    }
}
