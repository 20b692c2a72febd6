/*
 * Plants a Snapjaw sprout above tagged ground when the top face is clicked, and gives the seedling
 * a gray description line in its tooltip. useOn relies on canPlantOn, which requires the tagged
 * block to have a sturdy top face and the space above to be air or replaceable and fluid-free. The
 * server then calls plant, which sets position, facing, anchor, planter and zero growth before the
 * room check, then finalizes and adds the sprout. The seedling is consumed only after plant
 * returns a sprout.
 */
package com.weltatix.primitivecraft.item.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.Snapjaw;
import com.weltatix.primitivecraft.registry.wild.SnapjawModule;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/**
 * A seedling that plants a new Snapjaw sprout on snapjaw ground.
 */
public class SnapjawSeedlingItem extends Item {

	/** The blocks a snapjaw can be planted on. */
	public static final TagKey<Block> GROUND = TagKey.create(
			Registries.BLOCK, PrimitiveCraft.id("snapjaw_ground"));

	public SnapjawSeedlingItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos ground = context.getClickedPos();
		// A wrong face or unplantable spot returns FAIL rather than PASS.
		if (context.getClickedFace() != Direction.UP || !canPlantOn(level, ground)) {
			return InteractionResult.FAIL;
		}
		// Clients stop here with SUCCESS; only the server spawns.
		if (!(level instanceof ServerLevel server)) {
			return InteractionResult.SUCCESS;
		}
		// The sprout goes one block above the clicked ground, the same space canPlantOn checked.
		Snapjaw sprout = plant(server, ground.above(), context.getPlayer());
		if (sprout == null) {
			return InteractionResult.FAIL;
		}
		context.getItemInHand().consume(1, context.getPlayer());
		return InteractionResult.SUCCESS;
	}

	/** The plantable test: sturdy tagged ground below, replaceable dry space above. */
	public static boolean canPlantOn(Level level, BlockPos ground) {
		BlockState state = level.getBlockState(ground);
		BlockState above = level.getBlockState(ground.above());
		// All four conditions must hold: the ground is tagged, its upward face is sturdy, the
		// space above is air or replaceable, and that space holds no fluid.
		return state.is(GROUND) && state.isFaceSturdy(level, ground, Direction.UP)
				&& (above.isAir() || above.canBeReplaced())
				&& above.getFluidState().isEmpty();
	}

	/** Place a new sprout at {@code at}: the space above the ground it will stand on. */
	@Nullable
	public static Snapjaw plant(ServerLevel level, BlockPos at, @Nullable Player planter) {
		Snapjaw sprout = SnapjawModule.TYPE.get()
				.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		if (sprout == null) {
			return null;
		}
		// With no planter the yaw is random in [0, 360); otherwise it is the planter's yaw plus
		// 180 so the sprout faces them, e.g. 90 becomes 270.
		sprout.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
				planter == null ? level.getRandom().nextFloat() * 360.0F
						: planter.getYRot() + 180.0F, 0.0F);
		sprout.setAnchor(at);
		// Planter and growth are set before the room check, so a blocked spot discards an entity
		// that already carries them, and nothing is added to the level.
		sprout.setPlanter(planter == null ? null : planter.getUUID());
		sprout.setGrowth(0);
		// Tested after snapTo so the box sits at its final position.
		if (!level.noCollision(sprout)) {
			return null;
		}
		sprout.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
				EntitySpawnReason.SPAWN_ITEM_USE, null);
		level.addFreshEntity(sprout);
		level.playSound(null, at, SoundEvents.CROP_PLANTED,
				SoundSource.BLOCKS, 1.0F, 0.8F);
		level.gameEvent(planter, GameEvent.ENTITY_PLACE, at);
		return sprout;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
								TooltipDisplay display,
								Consumer<Component> builder, TooltipFlag flag) {
		// The key is the item's description id plus ".desc", so an id X reads the translation
		// X.desc.
		builder.accept(Component.translatable(getDescriptionId() + ".desc")
				.withStyle(ChatFormatting.GRAY));
	}
}
