/*
 * A throwable that is itself the thrown object, so use needs no ammo check and starts the whirl at
 * once. On release, the ticks held are turned into a 0–1 power that sets the throw's speed and the
 * pitch of its sound. The server then spawns a ThrownBola, and the player swings, gets the stat
 * and any cooldown, and loses one bola. asProjectile gives dispensers a ThrownBola at a given
 * position, without the whirl.
 */
package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.ThrownBola;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.level.Level;

/**
 * A bola: held to whirl, and releasing throws it as a {@link ThrownBola}, faster the longer it was whirled.
 */
public class BolaItem extends Item implements ProjectileItem {

    /** Ticks of whirling for a full-power throw. */
    public static final int FULL_WHIRL_TICKS = 12;
    /**
     * The speed of a throw released at once; MAX_VELOCITY is the speed at full power.
     */
    public static final float MIN_VELOCITY = 0.9f;
    public static final float MAX_VELOCITY = 1.8f;

    public BolaItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        if (entity instanceof Player player) {
            // Example: 6 ticks held gives 6 / 12 = 0.5, or 1.35 velocity; anything from 12 ticks
            // up is capped at 1.0, or 1.8.
            float power = Math.min(1.0f, (getUseDuration(stack, entity) - remainingUseDuration) / (float) FULL_WHIRL_TICKS);
            // the throw sound, pitched up with power
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                    SoundSource.PLAYERS, 0.7f, 0.4f + 0.2f * power);
            // Only the server spawns the entity; sound, swing and consumption run on both sides.
            if (level instanceof ServerLevel serverLevel) {
                // Velocity runs linearly from MIN_VELOCITY to MAX_VELOCITY with power, with an
                // inaccuracy of 1.
                Projectile.spawnProjectileFromRotation(ThrownBola::new, serverLevel, stack, player, 0, MIN_VELOCITY + (MAX_VELOCITY - MIN_VELOCITY) * power, 1.0f);
            }
            player.swing(player.getUsedItemHand(), true);
            player.awardStat(Stats.ITEM_USED.get(this));
            // Applied only when the stack has a use-cooldown component.
            UseCooldown cooldown = stack.get(DataComponents.USE_COOLDOWN);
            if (cooldown != null) {
                cooldown.apply(stack, player);
            }
            stack.consume(1, player); // consume() leaves creative stacks alone
            return true;
        }
        // A non-player releasing it throws nothing, and the stack is kept.
        return false;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // The use lasts until release, and the whirl time is measured from this start.
        return 72_000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    // ProjectileItem — used by dispensers
    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        return new ThrownBola(level, pos.x(), pos.y(), pos.z(), stack);
    }
}
