/*
 * Defines an arrow-style projectile whose three constructors all set base damage to 2.5. Its
 * fallback pickup item is a fresh atlatl dart stack.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** The atlatl's dart: an arrow-like projectile that drops back as an atlatl dart item. */
public class AtlatlDart extends AbstractArrow {

    public static final double BASE_DAMAGE = 2.5;

    /**
     * This is the entity type's factory constructor, used when the game creates the entity without
     * a shooter.
     */
    public AtlatlDart(EntityType<? extends AtlatlDart> type, Level level) {
        super(type, level);
        this.setBaseDamage(BASE_DAMAGE);
    }

    /**
     * pickupItem is the stack handed back when the dart is collected. firedFromWeapon may be null.
     */
    public AtlatlDart(Level level, LivingEntity shooter, ItemStack pickupItem, @Nullable ItemStack firedFromWeapon) {
        super(ModEntities.ATLATL_DART.get(), shooter, level, pickupItem, firedFromWeapon);
        this.setBaseDamage(BASE_DAMAGE);
    }

    public AtlatlDart(Level level, double x, double y, double z, ItemStack pickupItem, @Nullable ItemStack firedFromWeapon) {
        super(ModEntities.ATLATL_DART.get(), x, y, z, level, pickupItem, firedFromWeapon);
        this.setBaseDamage(BASE_DAMAGE);
    }

    /**
     * Supplies the pickup stack when none was provided, so a collected dart always turns back into
     * a dart item.
     */
    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.ATLATL_DART.get());
    }
}
