/*
 * Two clicks make a throw, and the CHARGED_PROJECTILES component on the stack is the only state
 * carried between them. The first use, with a dart available, starts a use that runs until
 * released. On the server, onUseTick counts the elapsed ticks, plays a draw sound, and once the
 * charge time is reached moves the drawn darts into that component. Releasing the button throws
 * nothing. The next use sees the stack is loaded and calls performThrow, which empties the
 * component and launches the darts through the inherited shoot, which aims each one with
 * shootProjectile.
 */
package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * The atlatl: a spear-thrower loaded like a crossbow — holding use draws a dart into the CHARGED_PROJECTILES component once the charge time has
 * passed, and using it again while loaded throws the dart through ProjectileWeaponItem.shoot.
 */
public class AtlatlItem extends ProjectileWeaponItem {

    /**
     * getChargeDuration turns this into ticks: unenchanted, 1.25 × 20 = 25 ticks.
     */
    public static final float CHARGE_SECONDS = 1.25f;
    /**
     * Passed to shoot as the dart's velocity.
     */
    public static final float THROW_POWER = 3.15f;

    public AtlatlItem(Item.Properties props) {
        super(props);
    }

    public static boolean isLoaded(ItemStack stack) {
        // A stack without the component reads as the empty default, so it counts as unloaded.
        return !stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).isEmpty();
    }

    /** Charge time in ticks, modified by the crossbow charging-time enchantment hook. */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        // The enchantment hook may change the seconds before they are converted, and the floor
        // drops fractions: 0.9 s gives 18 ticks.
        return Mth.floor(EnchantmentHelper.modifyCrossbowChargingTime(stack, shooter, CHARGE_SECONDS) * 20.0f);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checked first, so a loaded atlatl throws even when no darts are left to draw.
        if (isLoaded(stack)) {
            performThrow(level, player, hand, stack);
            return InteractionResult.CONSUME;
        }
        // Darts are recognised through getAllSupportedProjectiles.
        if (!player.getProjectile(stack).isEmpty()) {
            player.startUsingItem(hand); // start drawing a dart
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL; // no dart to draw
    }

    /** Server only: plays the draw sound early on and loads the dart once the charge time is reached. */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (level.isClientSide()) {
            return;
        }
        // Remaining time counts down from getUseDuration's 72,000, so 71,975 remaining means 25
        // ticks have passed.
        int progress = getUseDuration(stack, entity) - remainingUseDuration;
        int forCharge = getChargeDuration(stack, entity);
        // The equality test plays the sound once: at tick 5 for a 25-tick charge. max(1, …) keeps
        // it at tick 1 or later when a short charge divides down to 0.
        if (progress == Math.max(1, forCharge / 5)) { // sound a fifth of the way into the charge
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.6f, 1.2f);
        }
        // The use goes on after the charge, so the loaded check stops a fresh draw on every later
        // tick.
        if (progress >= forCharge && !isLoaded(stack)) {
            List<ItemStack> projectiles = draw(stack, entity.getProjectile(stack), entity);
            // If nothing was drawn, the atlatl stays unloaded and no loading sound plays.
            if (!projectiles.isEmpty()) {
                stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.ofNonEmpty(projectiles));
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.7f, 0.7f);
            }
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        // Release never throws; throwing takes a second use while loaded.
        return isLoaded(stack);
    }

    /** The throw — the dart flies on the server; the sound and swing run on both sides. */
    public void performThrow(Level level, LivingEntity shooter, InteractionHand hand, ItemStack stack) {
        // Only the server launches the dart.
        if (level instanceof ServerLevel serverLevel) {
            // A negative result from the event cancels the throw before the component is touched.
            if (shooter instanceof Player player && EventHooks.onArrowLoose(stack, level, player, 1, true) < 0) {
                return; // the dart stays loaded
            }
            // set hands back the old value, so the atlatl is emptied and its darts are taken in
            // one step, and a dart can't be thrown twice.
            ChargedProjectiles charged = stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
            if (charged != null && !charged.isEmpty()) {
                // The arguments are one inaccuracy, a critical flag set only for players, and no
                // target.
                shoot(serverLevel, shooter, hand, stack, charged.itemCopies(), THROW_POWER, 1, shooter instanceof Player, null);
                if (shooter instanceof Player player) {
                    player.awardStat(Stats.ITEM_USED.get(this));
                }
            }
        }
        // The client still plays this when the server returns early on a cancelled event.
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0f, 1.1f);
        shooter.swing(hand, true);
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                   float inaccuracy, float angle, @Nullable LivingEntity target) {
        // Aims along the shooter's pitch, and along its yaw plus the spread angle shoot passes in.
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot() + angle, 0f, velocity, inaccuracy);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        // This test decides what counts as a dart for use's check and for the draw.
        return stack -> stack.is(ModItems.ATLATL_DART.get());
    }

    @Override
    public ItemStack getDefaultCreativeAmmo(@Nullable Player player, ItemStack projectileWeaponStack) {
        return new ItemStack(ModItems.ATLATL_DART.get());
    }

    @Override
    public int getDefaultProjectileRange() {
        return 8;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Makes the use last until release, and gives onUseTick a fixed start to measure progress
        // from.
        return 72_000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }
}
