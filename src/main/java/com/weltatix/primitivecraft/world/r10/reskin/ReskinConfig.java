/*
 * Builds the startup config spec that holds the single world re-skin toggle, and offers a read
 * that treats a config that hasn't loaded yet as on.
 */
package com.weltatix.primitivecraft.world.r10.reskin;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The world re-skin switch. */
public final class ReskinConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue WORLD_RESKIN;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Places the key in a reskin section, so the file holds reskin.worldReskin; pop closes
        // that section before build.
        b.push("reskin");
        WORLD_RESKIN = b.comment(
                        "Show the Ice Age textures for the vanilla terrain (grass, dirt, stone, deepslate, ores, sand, gravel,",
                        "snow, ice, grass and ferns...): the built-in pack 'PrimitiveCraft: Ice Age Ground'. Off: the vanilla look.",
                        "Only textures change; every block, drop and recipe stays vanilla.")
                .define("worldReskin", true);
        b.pop();
        SPEC = b.build();
    }

    /** true when the config hasn't loaded yet: the default is on. */
    public static boolean worldReskin() {
        // Short-circuits before get() while the spec is unloaded; once it has loaded, the file's
        // value decides.
        return !SPEC.isLoaded() || WORLD_RESKIN.get();
    }

    private ReskinConfig() {}
}
