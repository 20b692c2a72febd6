package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.herd.ThrownGrouseEgg;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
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
        ItemStack stack = player.getItemInHand(hand);
        // The egg-throw sound, pitched a little at random around 0.4 to 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EGG_THROW,
                SoundSource.PLAYERS, 0.5f, 0.4f / (level.getRandom().nextFloat() * 0.4f + 0.8f));
        if (level instanceof ServerLevel serverLevel) {
            // The egg starts at the thrower's eyes and flies along the look, with an inaccuracy
            // of 1.0; the thrower owns it, so the egg never hits them on the way out.
            ThrownGrouseEgg egg = new ThrownGrouseEgg(serverLevel, player.getX(), player.getEyeY() - 0.1,
                    player.getZ(), stack.copyWithCount(1));
            egg.setOwner(player);
            egg.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, THROW_VELOCITY, 1.0f);
            serverLevel.addFreshEntity(egg);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        stack.consume(1, player); // consume() leaves creative stacks alone
        return InteractionResult.SUCCESS;
    }

    // ProjectileItem — used by dispensers
    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        return new ThrownGrouseEgg(level, pos.x(), pos.y(), pos.z(), stack);
    }
}
