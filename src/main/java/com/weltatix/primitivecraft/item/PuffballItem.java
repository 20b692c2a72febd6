package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.ThrownPuffball;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
        // ThrownPuffball::new fits HandThrow.Factory. Its constructor therefore takes the level,
        // the x, y and z, and the one-item stack.
        return HandThrow.use(this, level, player, hand, SoundEvents.SNOWBALL_THROW, THROW_VELOCITY,
                ThrownPuffball::new);
    }
}
