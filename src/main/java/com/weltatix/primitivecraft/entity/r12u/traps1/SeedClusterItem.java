package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.item.HandThrow;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
        // ThrownSeedCluster::new is the constructor that takes the level, a position and the
        // thrown stack.
        return HandThrow.use(this, level, player, hand, SoundEvents.SNOWBALL_THROW, THROW_VELOCITY,
                ThrownSeedCluster::new);
    }
}
