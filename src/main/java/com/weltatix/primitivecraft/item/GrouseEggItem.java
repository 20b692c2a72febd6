package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.herd.ThrownGrouseEgg;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.Level;

/**
 * A snow grouse egg: thrown like a chicken egg, as a {@link ThrownGrouseEgg} that may hatch
 * grouse chicks where it breaks. Dispensers throw it too.
 */
public class GrouseEggItem extends Item implements ProjectileItem {

    /** The speed an egg leaves the hand with, the same as a chicken egg's. */
    public static final float THROW_VELOCITY = 1.5f;

    public GrouseEggItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // HandThrow does the throw itself; the constructor reference is how it makes each egg.
        return HandThrow.use(this, level, player, hand, SoundEvents.EGG_THROW, THROW_VELOCITY, ThrownGrouseEgg::new);
    }

    // ProjectileItem — used by dispensers
    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // The dispenser's facing direction is not read here. The egg gets the stack exactly as
        // passed in.
        return new ThrownGrouseEgg(level, pos.x(), pos.y(), pos.z(), stack);
    }
}
