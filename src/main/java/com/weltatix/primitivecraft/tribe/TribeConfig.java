/*
 * Builds one common-config spec holding two boolean flags that switch the villager and illager
 * reskins. Both flags default to true. The static block creates both values before calling
 * build(), so SPEC contains both of them. villagers() and illagers() read their flags through
 * read(), which falls back to the default before the config has loaded.
 */
package com.weltatix.primitivecraft.tribe;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common-config switches for the two reskins. Read via {@link #read} because a flag may be read
 * before the common config loads -- when it hasn't, the flag's default stands.
 */
public final class TribeConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue RESKIN_VILLAGERS;
    public static final ModConfigSpec.BooleanValue RESKIN_ILLAGERS;

    static {
        // A single builder collects both entries, so they land in the same spec and the same
        // config file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        RESKIN_VILLAGERS = b
                .comment("Villagers become Ice Age tribespeople: their look and names, the wandering trader, fevered villagers",
                        "(zombie villagers), the camp guardian (iron golem), amber (emerald), the job-site blocks and the",
                        "settlements (vanilla village structures, re-built). Trades, jobs, breeding, gossip and curing stay vanilla.")
                .define("reskinVillagers", true);
        RESKIN_ILLAGERS = b
                .comment("Illagers become the rival tribe: axe warriors, dart throwers, the rival shaman and its ravens and bone",
                        "spikes, the war rhino (ravager), the herb-woman (witch), the ancestor totem and the war camps",
                        "(pillager outposts). Raids, patrols and every number stay vanilla.")
                .define("reskinIllagers", true);
        // build() has to come after both define() calls, since an entry defined later would not be
        // part of SPEC.
        SPEC = b.build();
    }

    public static boolean villagers() {
        return read(RESKIN_VILLAGERS);
    }

    public static boolean illagers() {
        return read(RESKIN_ILLAGERS);
    }

    /**
     * Before loading, a false set by the player is not yet visible: getAsBoolean() throws, and the
     * caller gets the default of true instead.
     */
    private static boolean read(ModConfigSpec.BooleanValue value) {
        try {
            return value.getAsBoolean();
        } catch (IllegalStateException notLoaded) { // common config not loaded yet
            return value.getDefault();
        }
    }

    private TribeConfig() {}
}
