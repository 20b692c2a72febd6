package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.entity.AtlatlDart;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Atlatl ammo, fired as an {@link AtlatlDart}. Being an {@link ArrowItem}, it is found and
 * used up by the atlatl the way arrows are by a bow, and dispensers can shoot it.
 */
public class AtlatlDartItem extends ArrowItem {

    public AtlatlDartItem(final Properties properties) {
        super(properties);
    }

    /**
     * The atlatl finds and fires darts through this, the way a bow does arrows. weaponItem may be
     * null and is passed on as it is.
     */
    @Override
    public AbstractArrow createArrow(final Level level, final ItemStack itemStack, final LivingEntity shooter,
            @Nullable final ItemStack weaponItem) {
        // Each dart carries one item copied from the stack, plus the weapon that threw it.
        return new AtlatlDart(level, shooter, itemStack.copyWithCount(1), weaponItem);
    }

    /**
     * The dispenser's facing direction is not read here.
     */
    @Override
    public Projectile asProjectile(final Level level, final Position pos, final ItemStack stack,
            final Direction direction) {
        // A dispensed dart has no weapon behind it.
        return new AtlatlDart(level, pos.x(), pos.y(), pos.z(), stack.copyWithCount(1), null);
    }
}
