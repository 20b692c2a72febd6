/*
 * Item form of the glue cap. As an ArrowItem it becomes a GlueShot both when fired by a living
 * shooter and when launched from a bare position, each time carrying a single-count copy of the
 * stack as the projectile's ammo. Its tooltip adds one gray line from the translation key formed
 * by the item's description id plus ".desc".
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The spore-cap. As an {@link ArrowItem} it can be shot from a bow or a
 * dispenser, and flies as a {@link GlueShot}.
 */
public class HatThrowerCapItem extends ArrowItem {
	public HatThrowerCapItem(Properties properties) { super(properties); }

	@Override
	public AbstractArrow createArrow(Level level, ItemStack stack, LivingEntity owner, @Nullable ItemStack weapon) {
		// copyWithCount(1) makes the projectile carry one cap rather than the whole stack.
		return new GlueShot(level, owner, stack.copyWithCount(1), weapon);
	}

	@Override
	public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
		// This launch has no owner, so the GlueShot falls back to arrow damage with itself as the
		// attacker. The direction argument is not used here.
		return new GlueShot(level, pos.x(), pos.y(), pos.z(), stack.copyWithCount(1));
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
			Consumer<Component> builder, TooltipFlag flag) {
		// The gray description line is added to the tooltip regardless of the flag or display
		// settings.
		builder.accept(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
	}
}
