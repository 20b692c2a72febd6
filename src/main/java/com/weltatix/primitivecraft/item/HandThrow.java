package com.weltatix.primitivecraft.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An item thrown from the hand as a snowball or an egg is: one of the stack flies from the
 * thrower's eyes along its look, with the throw sound.
 */
public final class HandThrow {
    /**
     * Static helpers only, so the class has no instances.
     */
    private HandThrow() {}

    /** Builds the thrown entity at a point, carrying the one item thrown. */
    @FunctionalInterface
    public interface Factory {
        /**
         * HandThrow calls this only on the server, with the server level and a one-item copy of
         * the held stack.
         */
        ThrowableItemProjectile create(Level level, double x, double y, double z, ItemStack stack);
    }

    /** The whole of an item's {@code use}: throws one of the stack in {@code hand}. */
    public static InteractionResult use(Item item, Level level, Player player, InteractionHand hand,
                                        SoundEvent sound, float velocity, Factory factory) {
        ItemStack stack = player.getItemInHand(hand);
        // The throw sound, pitched a little at random around 0.4 to 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), sound,
                SoundSource.PLAYERS, 0.5f, 0.4f / (level.getRandom().nextFloat() * 0.4f + 0.8f));
        // Only the server builds the entity. Both sides award the stat, shrink the stack and
        // return SUCCESS, so their counts agree. The copy is taken before consume, so it holds one
        // item even when the stack held its last.
        if (level instanceof ServerLevel serverLevel) {
            // It starts at the thrower's eyes and flies along the look, with an inaccuracy of 1.0;
            // the thrower owns it, so it never hits them on the way out.
            ThrowableItemProjectile thrown = factory.create(serverLevel, player.getX(), player.getEyeY() - 0.1,
                    player.getZ(), stack.copyWithCount(1));
            thrown.setOwner(player);
            // The 0.0f is the extra pitch. The velocity comes from the caller, for example 1.5 for
            // a puffball.
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, velocity, 1.0f);
            serverLevel.addFreshEntity(thrown);
        }
        player.awardStat(Stats.ITEM_USED.get(item));
        stack.consume(1, player); // consume() leaves creative stacks alone
        return InteractionResult.SUCCESS;
    }
}
