package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.ThrownPuffball;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A cut puffball. It places no block; it is thrown like a snowball, as a
 * {@link ThrownPuffball} that bursts into a spore cloud where it lands.
 */
public class PuffballItem extends Item {

    /** The speed a puffball leaves the hand with, the same as a snowball's. */
    public static final float THROW_VELOCITY = 1.5f;

    public PuffballItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS, 0.5f, 0.4f / (level.getRandom().nextFloat() * 0.4f + 0.8f));
        if (level instanceof ServerLevel serverLevel) {
            // The puffball starts at the thrower's eyes and flies along the look; the thrower owns
            // it, so it never bursts on them on the way out.
            ThrownPuffball puffball = new ThrownPuffball(serverLevel, player.getX(), player.getEyeY() - 0.1,
                    player.getZ(), stack.copyWithCount(1));
            puffball.setOwner(player);
            puffball.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, THROW_VELOCITY, 1.0f);
            serverLevel.addFreshEntity(puffball);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        stack.consume(1, player); // consume() leaves creative stacks alone
        return InteractionResult.SUCCESS;
    }
}
