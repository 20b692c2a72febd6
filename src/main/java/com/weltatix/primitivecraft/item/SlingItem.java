/*
 * A bow-style weapon that accepts only items tagged as sling ammo and gives creative players a
 * sling stone when they have none. releaseUsing follows the bow flow: find ammo, pass the held
 * ticks through the NeoForge arrow-loose event, which may change or cancel them, turn them into
 * power, draw the projectiles and shoot them on the server. Sound, swing and the usage stat follow
 * every successful release on both sides.
 */
package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * The leather sling: charge like a bow, fire sling ammo such as the
 * {@link SlingShotItem sling shots}.
 */
public class SlingItem extends BowItem {

    public SlingItem(final Properties properties) {
        super(properties);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        // Ammo search goes by the sling ammo tag, so regular arrows are never used.
        return stack -> stack.is(ModGear.SLING_AMMO);
    }

    @Override
    public ItemStack getDefaultCreativeAmmo(@Nullable final Player player, final ItemStack projectileItem) {
        // Always a fresh sling stone, whatever projectile item was asked about.
        return new ItemStack(ModItems.SLING_STONE.get());
    }

    @Override
    public boolean releaseUsing(final ItemStack weapon, final Level level, final LivingEntity shooter,
            final int timeLeft) {
        if (!(shooter instanceof final Player player)) {
            return false;
        }
        // An empty result means no usable ammo, and the release does nothing.
        final ItemStack ammo = player.getProjectile(weapon);
        if (ammo.isEmpty()) {
            return false;
        }
        final int charge = EventHooks.onArrowLoose(weapon, level, player,
                this.getUseDuration(weapon, shooter) - timeLeft, true);
        // A negative charge means the event cancelled the shot.
        if (charge < 0) {
            return false;
        }
        // Bow power curve; 2 ticks give about 0.07 and are rejected, 3 ticks give about 0.11, 20
        // or more give 1.0.
        final float power = getPowerForTime(charge);
        if (power < 0.1F) {
            return false;
        }
        final List<ItemStack> projectiles = draw(weapon, ammo, player);
        if (level instanceof final ServerLevel serverLevel && !projectiles.isEmpty()) {
            // Speed is triple the power, 3.0 at full charge, inaccuracy 1.0, and a critical shot
            // only at full power.
            this.shoot(
                    serverLevel, player, player.getUsedItemHand(), weapon, projectiles, power * 3.0F, 1.0F,
                    power == 1.0F, null);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS,
                0.8F, 0.6F + power * 0.4F);
        player.swing(player.getUsedItemHand(), true);
        player.awardStat(Stats.ITEM_USED.get(this));
        return true;
    }

    @Override
    public ItemUseAnimation getUseAnimation(final ItemStack stack) {
        return ItemUseAnimation.NONE;
    }
}
