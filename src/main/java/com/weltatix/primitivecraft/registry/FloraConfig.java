package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.config.WorldConfig;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Worldgen gates for this mod's flora and flora-shaped features. Both toggles default on.
 */
public final class FloraConfig {

    /**
     * Both toggles must be defined on this builder before the spec is built below.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DANGEROUS_FLORA = BUILDER.comment(
            "Strangler vines, thorn thickets, pitcher plants, puffballs, baneberries, stinging nettles, water hemlock",
            "(with its double, the wild carrot), giant hogweed and maneater groves grow in the wild.",
            "Off: none of them generate (the blocks and items still exist and can be planted).")
            .define("dangerousFloraInWorldgen", true);

    public static final ModConfigSpec.BooleanValue ROOT_HOLLOWS = BUILDER.comment(
            "Layer 1 (surface down to Y 0) is decorated as the Root Hollows: great roots, hanging roots, foxfire, light shafts.")
            .define("rootHollowsInWorldgen", true);

    /**
     * Building the spec freezes the option list; options defined after this line would not be part
     * of it.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    static void register() {
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, SPEC,
                "primitivecraft-flora.toml");
    }

    /**
     * Whether a tagged feature may generate. Names prefixed with {@code wilds:} are answered by
     * {@link WildsConfig}; {@code root_hollows_replace_lush_caves} by {@link #replaceLushCaves()};
     * {@code dangerous_flora} and {@code root_hollows} by this file's toggles. Unknown names, or
     * any name before the config is loaded, are allowed.
     */
    public static boolean enabled(String name) {
        // The prefix is removed before delegating, so the wilds config sees the bare name.
        if (name.startsWith("wilds:")) {
            return WildsConfig.enabled(name.substring("wilds:".length()));
        }
        // This name is answered by the world config, not by this file's spec, so it does not
        // depend on this spec being loaded.
        if (name.equals("root_hollows_replace_lush_caves")) {
            return replaceLushCaves();
        }
        var option = switch (name) {
            case "dangerous_flora" -> DANGEROUS_FLORA;
            case "root_hollows" -> ROOT_HOLLOWS;
            default -> null;
        };
        // Until the spec is loaded, reading an option's value is not possible, so features are
        // allowed rather than blocked.
        return option == null || !SPEC.isLoaded() || option.getAsBoolean();
    }

    /**
     * Whether the Root Hollows replace lush caves, as set in the world config.
     */
    public static boolean replaceLushCaves() {
        return WorldConfig.on(WorldConfig.ROOT_HOLLOWS_REPLACE_LUSH_CAVES);
    }

    private FloraConfig() {}
}
