/*
 * Builds one common spec with two ritual switches and two Depths switches. Each switch is exposed
 * as a public field and also registered by name in FLAGS through flag(). enabled() resolves a name
 * to its stored supplier, which reads the switch at call time and reports true while the spec is
 * not loaded.
 */
package com.weltatix.primitivecraft.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The Depths and the ritual switches, also looked up by name.
 */
public final class DepthsConfig {

    public static final ModConfigSpec SPEC;

    /**
     * Has to stay above the static block so that flag() finds it initialized. The values are
     * suppliers rather than the config values themselves, so the loaded-state check travels with
     * each entry.
     */
    private static final Map<String, BooleanSupplier> FLAGS = new LinkedHashMap<>();

    public static final ModConfigSpec.BooleanValue RITUAL_RESKIN;
    public static final ModConfigSpec.BooleanValue CLOSE_VANILLA_ENCHANTING_TABLE;
    public static final ModConfigSpec.BooleanValue FOSSIL_IVORY_BEDS;
    public static final ModConfigSpec.BooleanValue ANCESTRAL_DEPTHS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("ritual");
        RITUAL_RESKIN = flag(b, "reskinEnchanting",
                "Re-skin the enchanting table as the ritual stone and lapis lazuli as azurite (names, block, item and floating hide). Off: vanilla look.");
        CLOSE_VANILLA_ENCHANTING_TABLE = flag(b, "closeVanillaEnchantingTableRecipe",
                "Turn off the vanilla diamond recipe for the enchanting table (the ritual-stone recipe with mammoth ivory always works).");
        b.pop();

        b.push("depths");
        FOSSIL_IVORY_BEDS = flag(b, "fossilIvoryBeds",
                "Generate fossil ivory beds where vanilla generates diamond ore (same heights, counts and vein sizes).");
        ANCESTRAL_DEPTHS = flag(b, "ancestralDepths",
                "Fill Layer 3 (Y -32 to bedrock) with the Ancestral Depths features and painted halls.");
        b.pop();

        SPEC = b.build();
    }

    /** Defines the switch and registers a supplier that reads it, on before
     *  the spec loads. */
    private static ModConfigSpec.BooleanValue flag(ModConfigSpec.Builder b, String name, String comment) {
        ModConfigSpec.BooleanValue value = b.comment(comment).define(name, true);
        // The lambda reads SPEC when it is called, not when it is created, so SPEC being
        // unassigned at this point does not matter.
        FLAGS.put(name, () -> !SPEC.isLoaded() || value.get());
        return value;
    }

    /** Whether the named switch is on; a name without a switch throws. */
    public static boolean enabled(String name) {
        BooleanSupplier flag = FLAGS.get(name);
        if (flag == null) throw new IllegalArgumentException("unknown depths config switch: " + name);
        return flag.getAsBoolean();
    }

    private DepthsConfig() {}
}
