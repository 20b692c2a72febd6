/*
 * Turns a right-click on the top face of overworld substrate into a Dewlash entity rooted in the
 * space above, facing whoever planted it. useOn checks the clicked face and ground through
 * canRootIn, then the space above, and on the server calls plant. plant builds the entity, aligns
 * its body and head yaw, tests for room and adds it with two placement sounds and a game event.
 * The stack shrinks by one only after a successful plant, and only for a missing player or one
 * without instant building.
 */
package com.weltatix.primitivecraft.item.wild;

import com.weltatix.primitivecraft.entity.plant.Dewlash;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.wild.DewlashModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/**
 * Seeds that root a Dewlash on top of the ground they are used on.
 */
public class DewlashSeedsItem extends DescribedItem {

	public DewlashSeedsItem(Properties properties) {
		super(properties);
	}

	/** The ground that can bear a planting: the overworld substrate tag. */
	public static boolean canRootIn(BlockState ground) {
		return ground.is(BlockTags.SUBSTRATE_OVERWORLD);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (context.getClickedFace() != Direction.UP
				|| !canRootIn(context.getLevel().getBlockState(context.getClickedPos()))) {
			return InteractionResult.PASS;
		}

		Level level = context.getLevel();
		BlockPos spot = context.getClickedPos().above();
		BlockState space = level.getBlockState(spot);
		// Unlike the face and ground checks, a blocked or flooded space returns FAIL rather than
		// PASS.
		if (!space.canBeReplaced() || !space.getFluidState().isEmpty()) {
			return InteractionResult.FAIL;
		}

		if (level instanceof ServerLevel server) {
			Player player = context.getPlayer();
			Dewlash plant = plant(server, spot, player);
			// No entity or no room means FAIL and the seed is kept.
			if (plant == null) {
				return InteractionResult.FAIL;
			}
			ItemStack stack = context.getItemInHand();
			// A null player still costs a seed; players with instant building keep theirs.
			if (player == null || !player.getAbilities().instabuild) {
				stack.shrink(1);
			}
		}
		// Clients return SUCCESS without spawning; the server reaches here only after planting.
		return InteractionResult.SUCCESS;
	}

	/**
	 * Root a Dewlash at {@code spot}, planted by
	 * {@code planter} (null when none).
	 *
	 * @return the rooted plant, or null if there was no room
	 */
	@Nullable
	public static Dewlash plant(ServerLevel level, BlockPos spot, @Nullable Player planter) {
		Dewlash plant = DewlashModule.TYPE.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		if (plant == null) {
			return null;
		}
		// Root it facing the planter, or in a random direction without one.
		float yaw = planter != null ? planter.getYRot() + 180.0F
				: level.getRandom().nextFloat() * 360.0F;
		// Yaw plus 180 turns the plant toward the planter: a planter at yaw 30 gives 210.
		plant.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, yaw, 0.0F);
		// Body and head rotation take the same yaw so the whole plant starts aligned with the
		// chosen facing.
		plant.setYBodyRot(yaw);
		plant.setYHeadRot(yaw);
		plant.setAnchor(spot);
		// Tested after snapTo so the box is at its final position; no room returns null before the
		// planter is recorded or the entity added.
		if (!level.noCollision(plant)) {
			return null;
		}
		plant.setPlanter(planter == null ? null : planter.getUUID());
		plant.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
				EntitySpawnReason.SPAWN_ITEM_USE, null);
		level.addFreshEntity(plant);

		level.playSound(null, spot, SoundEvents.BIG_DRIPLEAF_PLACE, SoundSource.BLOCKS, 1.0F, 0.9F);
		level.playSound(null, spot, SoundEvents.MOSS_PLACE, SoundSource.BLOCKS, 0.8F, 1.0F);
		level.gameEvent(planter, GameEvent.ENTITY_PLACE, spot);
		return plant;
	}
}
