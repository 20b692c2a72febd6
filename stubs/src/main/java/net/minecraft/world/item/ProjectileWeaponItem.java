// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/** A weapon that shoots ammunition it draws from the shooter. */
public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("arrows")))
            || stack.getItem() instanceof ArrowItem;
    /**
     * Unlike Minecraft, where this predicate also accepts firework rockets, this stub makes it the
     * same as ARROW_ONLY, so fireworks never count as ammunition here.
     */
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY;

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public abstract int getDefaultProjectileRange();

    /** The ammo a creative player shoots when they carry none (NeoForge hook). */
    public ItemStack getDefaultCreativeAmmo(Player player, ItemStack weapon) {
        return new ItemStack(Items.ARROW);
    }

    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
            float inaccuracy, float angle, LivingEntity target);

    /** Fires each projectile stack (spread 10 degrees apart around the aim) and wears the weapon. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, List<ItemStack> projectiles,
            float velocity, float inaccuracy, boolean crit, LivingEntity target) {
        // This stub fans the shots over a fixed 20 degrees in total. Minecraft instead takes the
        // spread from the weapon's enchantment effects.
        float spread = projectiles.size() == 1 ? 0.0F : 20.0F / (projectiles.size() - 1);
        float start = (projectiles.size() - 1) % 2 * spread / 2.0F;
        float sign = 1.0F;
        for (int i = 0; i < projectiles.size(); i++) {
            ItemStack ammo = projectiles.get(i);
            if (ammo.isEmpty()) {
                continue;
            }
            float angle = start + sign * ((i + 1) / 2) * spread;
            sign = -sign;
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, crit);
            shootProjectile(shooter, projectile, i, velocity, inaccuracy, angle, target);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(getDurabilityUse(ammo), shooter, hand.asEquipmentSlot());
            if (weapon.isEmpty()) {
                break;
            }
        }
    }

    protected int getDurabilityUse(ItemStack ammo) {
        return 1;
    }

    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(level, ammo, shooter, weapon);
        if (crit) {
            arrow.setCritArrow(true);
        }
        return arrow;
    }

    /** The stacks one shot fires (1 plus 2 per Multishot level), taken from the ammo unless infinite. */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        if (ammo.isEmpty()) {
            return List.of();
        }
        int count = 1 + 2 * levelOf(weapon, Enchantments.MULTISHOT);
        List<ItemStack> out = new ArrayList<>(count);
        ItemStack source = ammo.copy();
        for (int i = 0; i < count; i++) {
            ItemStack one = useAmmo(weapon, i == 0 ? ammo : source, shooter, i > 0);
            if (!one.isEmpty()) {
                out.add(one);
            }
        }
        return out;
    }

    protected static ItemStack useAmmo(ItemStack weapon, ItemStack ammo, LivingEntity shooter, boolean intangible) {
        boolean infinite = !intangible && (shooter instanceof Player p && p.hasInfiniteMaterials()
                || ammo.getItem() instanceof ArrowItem arrow && arrow.isInfinite(ammo, weapon, shooter)
                || levelOf(weapon, Enchantments.INFINITY) > 0 && ammo.is(Items.ARROW));
        if (intangible || infinite) {
            return ammo.copyWithCount(1);
        }
        return ammo.split(1);
    }

    private static int levelOf(ItemStack stack, net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment> key) {
        for (var e : stack.getEnchantments().entrySet()) {
            if (e.getKey().is(key)) {
                return e.getValue();
            }
        }
        return 0;
    }
}
