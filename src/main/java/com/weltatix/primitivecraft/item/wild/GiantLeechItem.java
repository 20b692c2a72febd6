/*
 * Releases a carried Giant Leech into water the way a fish bucket is emptied. use traces the
 * player's view ray to a water block and, on the server, calls release. release rechecks the
 * water, refuses in peaceful difficulty unless the entity type allows it, spawns the leech, marks
 * it persistent, plays the bucket-empty sound and shrinks the stack for non-creative users.
 * Clients report success without spawning.
 */
package com.weltatix.primitivecraft.item.wild;

import com.weltatix.primitivecraft.entity.wild.GiantLeech;
import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/**
 * A carried Giant Leech, released into water when used on it.
 */
public class GiantLeechItem extends Item {

	public GiantLeechItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		BlockHitResult hit = getPlayerPOVHitResult(level, player,
				// ANY so the ray stops at the water surface.
				ClipContext.Fluid.ANY);
		if (hit.getType() != HitResult.Type.BLOCK
				|| !level.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)) {
			// Aiming at air, or at a block holding no water, falls back to ordinary item use.
			return super.use(level, player, hand);
		}
		if (level instanceof ServerLevel server
				&& release(server, hit.getBlockPos(), player.getItemInHand(hand), player) == null) {
			// Only a failed release on the server gives FAIL.
			return InteractionResult.FAIL;
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Place a Giant Leech at {@code pos} out of {@code stack}, like
	 * emptying a bucket of fish.
	 *
	 * @return the placed leech, or null if the release was impossible
	 */
	@Nullable
	public static GiantLeech release(ServerLevel level, BlockPos pos, ItemStack stack,
	                                 @Nullable Player player) {
		// Reads as not water, or peaceful together with a type barred in peaceful: water in easy
		// difficulty passes, while water in peaceful passes only if the type allows it.
		if (!level.getFluidState(pos).is(FluidTags.WATER)
				|| level.getDifficulty() == Difficulty.PEACEFUL
				&& !GiantLeechModule.TYPE.get().isAllowedInPeaceful()) {
			return null;
		}

		GiantLeech leech = GiantLeechModule.TYPE.get().spawn(level, pos, EntitySpawnReason.BUCKET);
		if (leech == null) {
			return null;
		}
		// Persistence keeps the released leech from despawning the way a naturally spawned mob
		// can.
		leech.setPersistenceRequired();
		level.playSound(null, pos, SoundEvents.BUCKET_EMPTY_FISH, SoundSource.NEUTRAL, 0.7F, 1.4F);
		level.gameEvent(player, GameEvent.ENTITY_PLACE, pos);

		// The stack is shrunk only after a successful spawn, so every null return leaves the item
		// in hand.
		if (player == null || !player.isCreative()) {
			stack.shrink(1);
		}
		return leech;
	}
}
