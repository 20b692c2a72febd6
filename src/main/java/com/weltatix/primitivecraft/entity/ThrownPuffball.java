package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.block.PuffballBlock;
import com.weltatix.primitivecraft.registry.ModFlora;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A thrown puffball. Whatever it hits, it bursts there into a {@link SporeCloud}, as a
 *  ripe puffball does when something blunders into it. */
public class ThrownPuffball extends ThrowableItemProjectile {

    public ThrownPuffball(EntityType<? extends ThrownPuffball> type, Level level) {
        super(type, level);
    }

    public ThrownPuffball(Level level, double x, double y, double z, ItemStack stack) {
        super(ModFlora.THROWN_PUFFBALL.get(), x, y, z, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        // This item stands in when the projectile carries no stack.
        return ModFlora.PUFFBALL.get();
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Only the server releases the cloud and removes the projectile, so each hit spawns one
        // cloud. The client runs just the parent hit handling.
        if (level() instanceof ServerLevel serverLevel) {
            // The cloud is the same one a burst puffball block releases.
            SporeCloud.release(serverLevel, getX(), getY(), getZ(),
                    PuffballBlock.CLOUD_RADIUS, PuffballBlock.CLOUD_TICKS);
            // Discarded on every hit, whether entity or block, so the puffball never bounces or
            // bursts twice.
            discard();
        }
    }
}
