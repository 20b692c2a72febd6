/*
 * Defines the common config for the cave creatures: five spawn switches and one switch for bats
 * feeding on sleeping players. The static block builds them into one spec under the cavefauna
 * section, and register() hands that spec to the active mod container as its own TOML file.
 * Callers then read the switches through allowsSpawn and batsFeedOnSleepers. Both of these go
 * through on(), so each switch reports its default until the file has loaded.
 */
package com.weltatix.primitivecraft.config;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The cave fauna (the beasts the dark kept).
 */
public final class CaveFaunaConfig {

    public static final ModConfigSpec COMMON;

    public static final ModConfigSpec.BooleanValue GIANT_VAMPIRE_BAT_SPAWNS;
    public static final ModConfigSpec.BooleanValue GIANT_SALAMANDER_SPAWNS;
    public static final ModConfigSpec.BooleanValue MARSUPIAL_LION_SPAWNS;
    public static final ModConfigSpec.BooleanValue GIANT_CAVE_OWL_SPAWNS;
    public static final ModConfigSpec.BooleanValue GIANT_WHIP_SPIDER_SPAWNS;
    public static final ModConfigSpec.BooleanValue BATS_FEED_ON_SLEEPERS;

    static {
        // All six switches sit in one pushed section, so pop() has to run before build() to close
        // it.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("The cave fauna of round 9 (the beasts the dark kept).").push("cavefauna");
        GIANT_VAMPIRE_BAT_SPAWNS = b
                .comment("Giant vampire bats (Desmodus draculae) roost in colonies in the cave layers and dripstone caves.")
                .define("giantVampireBatSpawns", true);
        GIANT_SALAMANDER_SPAWNS = b
                .comment("Giant salamanders (Andrias scheuchzeri) lie in underground pools and rivers of the cave layers.")
                .define("giantSalamanderSpawns", true);
        MARSUPIAL_LION_SPAWNS = b
                .comment("Marsupial lions (Thylacoleo), rare, hunt from ledges in the Den Warrens, the Ancestral Depths and dripstone caves.")
                .define("marsupialLionSpawns", true);
        GIANT_CAVE_OWL_SPAWNS = b
                .comment("Giant cave owls (Ornimegalonyx) roost in high chambers of the cave layers and dripstone caves.")
                .define("giantCaveOwlSpawns", true);
        GIANT_WHIP_SPIDER_SPAWNS = b
                .comment("Giant whip spiders (Amblypygi) hunt by touch in the cave layers and dripstone caves.")
                .define("giantWhipSpiderSpawns", true);
        BATS_FEED_ON_SLEEPERS = b
                .comment("Giant vampire bats may land on a player sleeping in the dark and nick them (it wakes them). Off: only livestock.")
                .define("batsFeedOnSleepers", true);
        b.pop();
        COMMON = b.build();
    }

    /**
     * Registers on whichever container ModLoadingContext reports as active, so it has to run while
     * this mod's container is the one being loaded.
     */
    public static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-cavefauna.toml");
    }

    /**
     * While the spec is not loaded this returns the defined default, which is true for every
     * switch here.
     */
    private static boolean on(ModConfigSpec.BooleanValue value) {
        return COMMON.isLoaded() ? value.getAsBoolean() : value.getDefault();
    }

    /** Spawn gate for natural and chunk-generation placements only; other reasons always pass. */
    public static boolean allowsSpawn(ModConfigSpec.BooleanValue value, EntitySpawnReason reason) {
        // && binds tighter than ||, so the switch is consulted only for NATURAL and
        // CHUNK_GENERATION. A spawn-egg placement returns true even with the switch off, while a
        // NATURAL spawn with the switch off returns false.
        return reason != EntitySpawnReason.NATURAL
                && reason != EntitySpawnReason.CHUNK_GENERATION
                || on(value);
    }

    public static boolean batsFeedOnSleepers() {
        return on(BATS_FEED_ON_SLEEPERS);
    }

    private CaveFaunaConfig() {}
}
