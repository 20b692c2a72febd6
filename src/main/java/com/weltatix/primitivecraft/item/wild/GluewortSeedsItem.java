/*
 * Plants a Gluewort entity in the replaceable, dry space above a block in the gluewort-ground tag
 * when its top face is clicked. useOn screens face, ground and space; on the server, plant builds
 * the entity at the block center with random yaw, checks for room, records the planter as owner,
 * finalizes and adds it, then plays a placement sound and raises a game event. A seed is consumed
 * only after plant succeeds, and clients return SUCCESS without spawning.
 */
package com.weltatix.primitivecraft.item.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.Gluewort;
import com.weltatix.primitivecraft.registry.wild.GluewortModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Seeds that root a new gluewort on top of gluewort ground.
 */
public class GluewortSeedsItem extends Item {

	/** The blocks a gluewort can be planted on. Datapack-tunable. */
	public static final TagKey<Block> GROUND = TagKey.create(Registries.BLOCK,
			PrimitiveCraft.id("gluewort_ground"));

	public GluewortSeedsItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos ground = context.getClickedPos();
		if (context.getClickedFace() != Direction.UP
				|| !level.getBlockState(ground).is(GROUND)) {
			return InteractionResult.PASS;
		}
		BlockPos spot = ground.above();
		if (!level.getBlockState(spot).canBeReplaced()
				|| !level.getFluidState(spot).isEmpty()) {
			return InteractionResult.PASS;
		}
		// Only the server plants; a null from plant becomes FAIL and keeps the seed.
		if (level instanceof ServerLevel server) {
			Gluewort plant = plant(server, spot, context.getPlayer());
			if (plant == null) {
				return InteractionResult.FAIL;
			}
			context.getItemInHand().consume(1, context.getPlayer());
			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}

	/** Root a new gluewort clump at {@code spot}; null when blocked. */
	public static Gluewort plant(ServerLevel level, BlockPos spot, Player planter) {
		Gluewort plant = GluewortModule.TYPE.get()
				.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		if (plant == null) {
			return null;
		}
		// Half-block offsets center the clump: spot (4, 70, 8) gives (4.5, 70, 8.5).
		plant.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
				level.getRandom().nextFloat() * 360.0F, 0.0F);
		plant.setAnchor(spot);
		// Checked after snapTo so the box is at its final position; a blocked spot returns null
		// before an owner is set or the entity added.
		if (!level.noCollision(plant)) {
			return null;
		}
		// Owner is recorded only when a planter is present.
		if (planter != null) {
			plant.setOwner(planter.getUUID());
		}
		plant.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
				EntitySpawnReason.SPAWN_ITEM_USE, null);
		level.addFreshEntity(plant);
		level.playSound(null, spot, SoundEvents.BIG_DRIPLEAF_PLACE, SoundSource.BLOCKS,
				1.0F, 0.9F);
		level.gameEvent(planter, GameEvent.ENTITY_PLACE, spot);
		return plant;
	}
}
