package com.weltatix.primitivecraft.world.r14.cold;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;

/**
 * Life counts in the cold zone: surface-life targets are scaled per
 * tier by configurable factors while the player stands in a zone biome.
 */
public final class ColdLife {

    /**
     * Zone membership for life counts is set by this biome tag, separate from the falling-icicles
     * tag.
     */
    public static final TagKey<Biome> ZONE =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("r14_cold/zone"));

    /** Count override for the player's surroundings. */
    public static int target(ServerLevel level, Player player,
                             SurfaceLifeData.Tier tier, int target) {
        // Counts stay unchanged when the life-shift switch is off or the player stands outside the
        // zone.
        if (!ColdConfig.on(ColdConfig.LIFE_SHIFT)) return target;
        if (!level.getBiome(player.blockPosition()).is(ZONE)) return target;
        return shift(tier, target);
    }

    /** The pure factor application. */
    public static int shift(SurfaceLifeData.Tier tier, int target) {
        double f = switch (tier) {
            case SKY -> ColdConfig.doubleValue(ColdConfig.SKY_FACTOR);
            case GROUND -> ColdConfig.doubleValue(ColdConfig.GROUND_FACTOR);
            case BIG -> ColdConfig.doubleValue(ColdConfig.BIG_FACTOR);
        };
        // Rounds to the nearest count, so a target of 10 with a factor of 0.35 gives 4.
        return (int) Math.round(target * f);
    }

    private ColdLife() {}
}
