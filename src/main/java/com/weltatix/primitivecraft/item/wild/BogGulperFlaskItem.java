package com.weltatix.primitivecraft.item.wild;

import com.weltatix.primitivecraft.registry.wild.BogGulperModule;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The empty bladder flask, a glass bottle of the Bog Gulper's making: used on a water source
 * it fills, one flask at a time from a stack. The cauldron exchanges live in
 * {@link BogGulperModule}.
 */
public class BogGulperFlaskItem extends Item {

	public BogGulperFlaskItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// SOURCE_ONLY so the ray stops only at a water source, as a glass bottle's does.
		BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
		// A miss, or a hit on anything but a block, leaves the use unhandled.
		if (hit.getType() != HitResult.Type.BLOCK) {
			return InteractionResult.PASS;
		}
		BlockPos pos = hit.getBlockPos();
		// A source-only ray also stops at a lava source, so the water check is still needed.
		// mayInteract refuses positions the player may not change.
		if (!level.mayInteract(player, pos) || !level.getFluidState(pos).is(FluidTags.WATER)) {
			return InteractionResult.PASS;
		}
		ItemStack held = player.getItemInHand(hand);
		// The player is given as the sound's source. The server then leaves that player out,
		// because their own client plays the sound.
		level.playSound(player, player.getX(), player.getY(), player.getZ(), SoundEvents.BOTTLE_FILL,
				SoundSource.NEUTRAL, 1.0F, 1.0F);
		// Sculk sensors and other game-event listeners hear the fill through this event.
		level.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
		player.awardStat(Stats.ITEM_USED.get(this));
		// Shrinks the held stack by one and hands back a full flask, into the hand if the stack
		// was one, else into the inventory.
		player.setItemInHand(hand, ItemUtils.createFilledResult(held, player,
				new ItemStack(BogGulperModule.WATER_FLASK.get())));
		return InteractionResult.SUCCESS;
	}
}
