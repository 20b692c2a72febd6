/*
 * Turns the held item back into a live bug: on the server it spawns this item's bug type beside
 * the clicked face, marks it persistent and spends one item unless the player is in creative mode.
 */
package com.weltatix.primitivecraft.entity.r13.bugs;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Item form of a caught bug: using it on a block releases a persistent bug next to the
 * clicked face.
 */
public class BugItem extends Item {
	private final Supplier<EntityType<BugCritter>> type;

	public BugItem(Supplier<EntityType<BugCritter>> type, Properties properties) {
		super(properties);
		this.type = type;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		// The client only reports success; the spawn and the stack change happen on the server
		// alone.
		if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;

		// Clicking the top face of a block at y 64 places the bug at y 65.
		BlockPos at = context.getClickedPos().relative(context.getClickedFace());
		BugCritter bug = type.get().spawn(level, context.getItemInHand(), context.getPlayer(),
			at, EntitySpawnReason.SPAWN_ITEM_USE, true, false);
		// When no entity is created, the stack is left untouched.
		if (bug == null) return InteractionResult.FAIL;
		// Keeps a released bug from despawning like a wild ambient mob.
		bug.setPersistenceRequired();

		// With no player attached to the use, the item is still consumed.
		if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
			context.getItemInHand().shrink(1);
		}
		return InteractionResult.SUCCESS;
	}
}
