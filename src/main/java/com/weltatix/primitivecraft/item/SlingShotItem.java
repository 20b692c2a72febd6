/*
 * Sling ammo item tied to one Kind, which fixes a base damage and a recover chance that other code
 * reads through kind(). createArrow builds the SlingStone that the sling fires, asProjectile
 * builds one launched from a position with no shooter, and isInfinite lets Infinity spare only
 * stone ammo.
 */
package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.SlingStone;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Sling ammo, fired as a {@link SlingStone}. One item class, four kinds that carry a
 * base damage and a recover chance. Only the stone counts as infinite with Infinity.
 */
public class SlingShotItem extends ArrowItem {

    /**
     * FLINT has the highest damage, 2.5; STONE alone has a nonzero recover chance, 0.5.
     */
    public enum Kind {
        STONE(2.0D, 0.5F),
        FLINT(2.5D, 0.0F),
        FIRE_CLAY(2.0D, 0.0F),
        OCHRE(2.0D, 0.0F);

        private final double baseDamage;
        private final float recoverChance;

        Kind(final double baseDamage, final float recoverChance) {
            this.baseDamage = baseDamage;
            this.recoverChance = recoverChance;
        }

        public double baseDamage() {
            return this.baseDamage;
        }

        public float recoverChance() {
            return this.recoverChance;
        }
    }

    /**
     * Fixed at construction, so every stack of this item shares one kind.
     */
    private final Kind kind;

    public SlingShotItem(final Kind kind, final Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public AbstractArrow createArrow(final Level level, final ItemStack itemStack, final LivingEntity shooter,
            @Nullable final ItemStack weaponItem) {
        // Gives the entity its own one-item copy and passes the weapon through, which may be null.
        return new SlingStone(level, shooter, itemStack.copyWithCount(1), weaponItem);
    }

    @Override
    public Projectile asProjectile(final Level level, final Position pos, final ItemStack stack,
            final Direction direction) {
        // No weapon is attached, and anyone may pick the stone up.
        final SlingStone stone = new SlingStone(level, pos.x(), pos.y(), pos.z(), stack.copyWithCount(1), null);
        stone.pickup = AbstractArrow.Pickup.ALLOWED;
        return stone;
    }

    @Override
    public boolean isInfinite(final ItemStack ammo, final ItemStack sling, final LivingEntity shooter) {
        // Only stone ammo is spared by an Infinity-enchanted sling.
        return this.kind == Kind.STONE && shooter.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.INFINITY)
                .map(infinity -> EnchantmentHelper.getItemEnchantmentLevel(infinity, sling) > 0)
                .orElse(false);
    }
}
