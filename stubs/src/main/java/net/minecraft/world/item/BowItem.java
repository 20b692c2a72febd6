// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public static final int MAX_DRAW_DURATION = 20;
    public static final int DEFAULT_RANGE = 15;

    public BowItem(Properties properties) {
        super(properties);
    }

    /** Draw power from ticks drawn: (t^2 + 2t) / 3 with t = ticks / 20, capped at 1. */
    public static float getPowerForTime(int ticks) {
        float t = ticks / 20.0F;
        t = (t * t + t * 2.0F) / 3.0F;
        return Math.min(t, 1.0F);
    }

    @Override
    public boolean releaseUsing(ItemStack weapon, Level level, LivingEntity shooter, int timeLeft) {
        if (!(shooter instanceof Player player)) {
            return false;
        }
        ItemStack ammo = player.getProjectile(weapon);
        if (ammo.isEmpty()) {
            return false;
        }
        float power = getPowerForTime(getUseDuration(weapon, shooter) - timeLeft);
        if (power < 0.1F) {
            return false;
        }
        List<ItemStack> projectiles = draw(weapon, ammo, player);
        if (level instanceof ServerLevel server && !projectiles.isEmpty()) {
            shoot(server, player, player.getUsedItemHand(), weapon, projectiles, power * 3.0F, 1.0F, power == 1.0F, null);
        }
        // Unlike the host, no shot sound plays and no use statistic is awarded.
        return true;
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity, float inaccuracy,
            float angle, LivingEntity target) {
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot() + angle, 0.0F, velocity, inaccuracy);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack weapon = player.getItemInHand(hand);
        if (player.getProjectile(weapon).isEmpty() && !player.hasInfiniteMaterials()) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }

    @Override
    public int getDefaultProjectileRange() {
        return DEFAULT_RANGE;
    }
}
