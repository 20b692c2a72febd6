package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.item.DescribedItem;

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
 * A cluster of the birdcatcher tree's sticky seeds, thrown like a snowball as a
 * {@link ThrownSeedCluster}.
 */
public class SeedClusterItem extends DescribedItem {

    /** The speed a cluster leaves the hand with, the same as a snowball's. */
    public static final float THROW_VELOCITY = 1.5f;

    public SeedClusterItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS, 0.5f, 0.4f / (level.getRandom().nextFloat() * 0.4f + 0.8f));
        if (level instanceof ServerLevel serverLevel) {
            // It starts at the thrower's eyes and flies along the look; the thrower owns it.
            ThrownSeedCluster thrown = new ThrownSeedCluster(serverLevel, player.getX(), player.getEyeY() - 0.1,
                    player.getZ(), stack.copyWithCount(1));
            thrown.setOwner(player);
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, THROW_VELOCITY, 1.0f);
            serverLevel.addFreshEntity(thrown);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
