package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.config.GreatTeratornConfig;
import com.weltatix.primitivecraft.registry.ModBosses;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Replaces a freshly summoned vanilla Wither with a {@link GreatTeratorn}, carrying
 * over its facing, name and position.
 */
public final class GreatTeratornSummon {

    /** Cancel the wither spawn and put a Great Teratorn in its place. */
    public static void onJoin(EntityJoinLevelEvent event) {
        // Withers loaded from a save stay as they are; only new spawns are swapped.
        if (event.loadedFromDisk()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof WitherBoss wither)) return;
        // A fresh summon still has invulnerable ticks, which tells it apart from a wither that has
        // already been fighting.
        if (wither.getInvulnerableTicks() <= 0 || !GreatTeratornConfig.replaceWither()) return;

        final var bird = ModBosses.GREAT_TERATORN.get().create(level, EntitySpawnReason.TRIGGERED);
        // If the bird cannot be created, the wither spawn goes ahead uncancelled.
        if (bird == null) return;

        // Cancelled only after the bird exists, so a summon never yields nothing.
        event.setCanceled(true);
        bird.setYRot(wither.getYRot());
        bird.yBodyRot = wither.yBodyRot;
        if (wither.hasCustomName()) bird.setCustomName(wither.getCustomName());
        // Position goes in through beginEntrance rather than a plain move, so the entrance starts
        // from the wither's spot.
        bird.beginEntrance(new Vec3(wither.getX(), wither.getY(), wither.getZ()));
        level.addFreshEntity(bird);
    }

    private GreatTeratornSummon() {}
}
