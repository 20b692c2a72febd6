/*
 * Decides what happens when a charged harpoon is released: after at least 10 ticks of use it
 * either throws a ThrownHarpoon or, when the stack has a riptide spin strength, launches the
 * player in a spin attack. releaseUsing checks the holder, the charge time, the surroundings and
 * the durability before any effect happens. The throw path runs only on a server level. The spin
 * path is not gated by side. asProjectile builds a harpoon at a given position for launches that
 * have no throwing player.
 */
package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.ThrownHarpoon;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Bone Harpoon. Thrown like a trident as a {@link ThrownHarpoon}; with riptide it
 * spins the player instead while in water or rain.
 */
public class BoneHarpoonItem extends TridentItem {

    public BoneHarpoonItem(final Properties properties) {
        super(properties);
    }

    @Override
    public boolean releaseUsing(final ItemStack heldItem, final Level level, final LivingEntity entity,
            final int timeCharged) {
        if (!(entity instanceof final Player player)) {
            return false;
        }
        // Ticks actually held, because the duration minus the remaining ticks is the elapsed use;
        // for example, with a duration of 72000 and 71995 ticks left, usage is 5 and the release
        // does nothing.
        final int usage = this.getUseDuration(heldItem, entity) - timeCharged;
        if (usage < 10) {
            return false;
        }
        final float spinAttackStrength = EnchantmentHelper.getTridentSpinAttackStrength(heldItem, player);
        // Refuses a riptide release on dry land without rain or while riding, and refuses any
        // release when one more point of damage would break the stack, so neither path can destroy
        // the item.
        if ((spinAttackStrength > 0.0F && (!player.isInWaterOrRain() || player.isPassenger()))
                || heldItem.nextDamageWillBreak()) {
            return false;
        }

        // Uses the trident sound from the highest-level enchantment that supplies one, otherwise
        // the plain trident throw sound; both branches play it.
        final Holder<SoundEvent> holder = EnchantmentHelper
                .pickHighestLevel(heldItem, EnchantmentEffectComponents.TRIDENT_SOUND)
                .orElse(SoundEvents.TRIDENT_THROW);
        player.awardStat(Stats.ITEM_USED.get(this));
        // Damage and spawning happen only on the server; on the client a non-riptide release falls
        // through to return false.
        if (level instanceof final ServerLevel serverLevel) {
            // Damage is applied before the split below, so the thrown copy already carries the
            // lost durability.
            heldItem.hurtWithoutBreaking(1, player);
            if (spinAttackStrength == 0.0F) {
                // Splits one item off the held stack; the harpoon entity carries that item, so
                // picking it up returns the same damaged harpoon.
                final ItemStack projectileStack = heldItem.consumeAndReturn(1, player);
                // Spawned along the player's view with speed 2.5 and inaccuracy 1.0.
                final ThrownHarpoon thrown = Projectile.spawnProjectileFromRotation(ThrownHarpoon::new, serverLevel,
                        projectileStack, player, 0.0F, 2.5F, 1.0F);
                // For players with infinite materials only creative players may pick it back up,
                // so no extra harpoon is gained.
                if (player.hasInfiniteMaterials()) {
                    thrown.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                }
                level.playSound(null, thrown, holder.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
                player.swing(player.getUsedItemHand(), true);
                return true;
            }
        }

        if (spinAttackStrength > 0.0F) {
            final float yRot = player.getYRot();
            final float xRot = player.getXRot();
            // Unit look vector from yaw and pitch in degrees; yaw 0 and pitch 0 give (0, 0, 1),
            // and pitch 90 gives (0, -1, 0).
            float xd = -Mth.sin(yRot * (float) (Math.PI / 180.0)) * Mth.cos(xRot * (float) (Math.PI / 180.0));
            float yd = -Mth.sin(xRot * (float) (Math.PI / 180.0));
            float zd = Mth.cos(yRot * (float) (Math.PI / 180.0)) * Mth.cos(xRot * (float) (Math.PI / 180.0));
            // Dividing by the length keeps the push magnitude equal to the spin strength even with
            // float rounding.
            final float sqrt = Mth.sqrt(xd * xd + yd * yd + zd * zd);
            player.push(xd * spinAttackStrength / sqrt, yd * spinAttackStrength / sqrt,
                    zd * spinAttackStrength / sqrt);
            // 20 ticks of spin attack dealing 8.0 damage to entities hit.
            player.startAutoSpinAttack(20, 8.0F, heldItem);
            if (player.onGround()) {
                // Lifts a grounded player by 1.2 blocks so the push is not absorbed by the ground
                // at once.
                player.move(MoverType.SELF, new Vec3(0.0, 1.2F, 0.0));
            }
            level.playSound(null, player, holder.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            return true;
        }
        return false;
    }

    @Override
    public ItemUseAnimation getUseAnimation(final ItemStack stack) {
        // No hold animation while charging.
        return ItemUseAnimation.NONE;
    }

    @Override
    public Projectile asProjectile(final Level level, final Position pos, final ItemStack stack,
            final Direction direction) {
        // Copies a single item so the harpoon does not share the caller's stack, and allows anyone
        // to pick it up.
        final ThrownHarpoon harpoon = new ThrownHarpoon(level, pos.x(), pos.y(), pos.z(), stack.copyWithCount(1));
        harpoon.pickup = AbstractArrow.Pickup.ALLOWED;
        return harpoon;
    }
}
