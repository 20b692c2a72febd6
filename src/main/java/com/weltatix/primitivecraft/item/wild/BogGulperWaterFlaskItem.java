package com.weltatix.primitivecraft.item.wild;

import com.weltatix.primitivecraft.registry.wild.BogGulperModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * The full bladder flask, a water bottle of the Bog Gulper's making. Drinking it is set up by
 * its components in {@link BogGulperModule} and leaves the empty flask; poured onto dirt it
 * makes mud and is empty again.
 */
public class BogGulperWaterFlaskItem extends Item {

	public BogGulperWaterFlaskItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		// getPlayer can return null. Such a use is passed, since the stat and the hand swap below
		// need a player.
		Player player = context.getPlayer();
		// Pouring from below does nothing, and only ground that water turns into mud takes it.
		if (player == null || context.getClickedFace() == Direction.DOWN
				|| !level.getBlockState(pos).is(BlockTags.CONVERTABLE_TO_MUD)) {
			return InteractionResult.PASS;
		}
		ItemStack held = context.getItemInHand();
		// The splash sound has no excluded player, so the user hears it from the server as well.
		level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 1.0F, 1.0F);
		player.awardStat(Stats.ITEM_USED.get(this));
		// The flask is emptied in the hand, or the empty one goes to the inventory from a stack.
		player.setItemInHand(context.getHand(), ItemUtils.createFilledResult(held, player,
				new ItemStack(BogGulperModule.FLASK.get())));
		if (level instanceof ServerLevel server) {
			// A few splashes scattered over the top of the block.
			for (int i = 0; i < 5; i++) {
				// Each splash lands at a random x and z inside the block, at y + 1 on its top
				// face. It is one particle with no spread and speed 1.0.
				server.sendParticles(ParticleTypes.SPLASH, pos.getX() + server.getRandom().nextDouble(),
						pos.getY() + 1, pos.getZ() + server.getRandom().nextDouble(), 1, 0.0, 0.0, 0.0, 1.0);
			}
		}
		level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
		level.gameEvent(null, GameEvent.FLUID_PLACE, pos);
		// The block turns to mud last, after the flask has been swapped. The tag check above keeps
		// every other block unchanged.
		level.setBlockAndUpdate(pos, Blocks.MUD.defaultBlockState());
		return InteractionResult.SUCCESS;
	}
}
