package com.weltatix.primitivecraft.tribe;

import com.weltatix.primitivecraft.registry.ModTribe;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.LevelReader;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * The lands' two runtime entry points -- the join event stamping illagers with their land, the
 * structure-spawn finalize re-typing generated villagers from their biome.
 */
public final class TribeLands {

    /**
     * Stamps a server-side illager once with the land it first joins in, on the
     * {@link ModTribe#RIVAL_BAND} attachment; an illager that already carries it is left alone.
     */
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (event.getLevel().isClientSide()) return;
        // The config flag is read per join, so illagers joining while the reskin is off are never
        // stamped and can be stamped on a later join once it is on.
        if (entity instanceof AbstractIllager illager && TribeConfig.illagers()) {
            // The first stamp sticks, so an illager keeps its original land after moving or
            // reloading.
            if (!illager.hasData(ModTribe.RIVAL_BAND)) {
                illager.setData(ModTribe.RIVAL_BAND,
                        TribeLand.at(event.getLevel(), illager.blockPosition()));
            }
        }
    }

    /**
     * Re-types villagers spawned with a structure to the villager type of their biome's land;
     * biomes with no land leave the type untouched.
     */
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Only structure spawns are re-typed; villagers bred, summoned or spawned by eggs keep the
        // type they came with.
        if (event.getSpawnType() != EntitySpawnReason.STRUCTURE) return;
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (TribeConfig.villagers()) {
            LevelReader level = event.getLevel();
            BlockPos pos = villager.blockPosition();
            // Reads the biome at the villager's own position only, unlike TribeLand.at, so a
            // villager in a biome with no land keeps its type instead of falling back to the
            // steppe.
            TribeLand land = TribeLand.ofBiome(level.getBiome(pos));
            if (land != null) {
                villager.setVillagerData(villager.getVillagerData()
                        .withType(event.getLevel().registryAccess(), land.villagerType()));
            }
        }
    }

    private TribeLands() {}
}
