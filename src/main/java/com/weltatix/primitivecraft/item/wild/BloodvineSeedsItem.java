/*
 * Turns a right-click on the top face of a bloodvine-ground block into a new Bloodvine entity
 * rooted in the space above. useOn screens the click and that space, then on the server hands off
 * to plant, which builds the entity, centers it, tests for room and only then adds it, plays a
 * sound and raises a placement event. One seed is consumed only after plant returns a head, while
 * clients stop after the screening and report success without spawning.
 */
package com.weltatix.primitivecraft.item.wild;

import com.weltatix.primitivecraft.block.wild.BloodvineStrandBlock;
import com.weltatix.primitivecraft.entity.plant.Bloodvine;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.wild.BloodvineModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/**
 * Seeds that root a new bloodvine head on top of bloodvine ground.
 */
public class BloodvineSeedsItem extends DescribedItem {

	public BloodvineSeedsItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos ground = context.getClickedPos();
		// Side faces, the underside and non-ground blocks return PASS rather than FAIL.
		if (context.getClickedFace() != Direction.UP
				|| !level.getBlockState(ground).is(BloodvineStrandBlock.GROUND)) {
			return InteractionResult.PASS;
		}
		BlockPos spot = ground.above();
		// The space above must be replaceable and hold no fluid, so a head never roots into a
		// solid block or water.
		if (!level.getBlockState(spot).canBeReplaced()
				|| !level.getFluidState(spot).isEmpty()) {
			return InteractionResult.PASS;
		}
		if (level instanceof ServerLevel server) {
			Bloodvine heart = plant(server, spot, context.getPlayer());
			// A null head becomes FAIL with the stack untouched.
			if (heart == null) {
				return InteractionResult.FAIL;
			}
			context.getItemInHand().consume(1, context.getPlayer());
			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}

	/** Root a new bloodvine head at {@code spot}; null when blocked. */
	@Nullable
	public static Bloodvine plant(ServerLevel level, BlockPos spot, @Nullable Player planter) {
		Bloodvine heart = BloodvineModule.TYPE.get()
				.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		if (heart == null) {
			return null;
		}
		// Half-block offsets center the head, so spot (10, 64, -3) puts it at (10.5, 64, -2.5),
		// with a random yaw in [0, 360).
		heart.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
				level.getRandom().nextFloat() * 360.0F, 0.0F);
		heart.setAnchor(spot);
		// The collision test runs after snapTo so it checks the box at its final position; a
		// blocked spot returns null before anything is added.
		if (!level.noCollision(heart)) {
			return null;
		}
		if (planter != null) {
			heart.setOwner(planter.getUUID());
		}
		heart.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
				EntitySpawnReason.SPAWN_ITEM_USE, null);
		level.addFreshEntity(heart);
		level.playSound(null, spot, SoundEvents.CAVE_VINES_PLACE,
				SoundSource.BLOCKS, 1.0F, 0.9F);
		level.gameEvent(planter, GameEvent.ENTITY_PLACE, spot);
		return heart;
	}
}
