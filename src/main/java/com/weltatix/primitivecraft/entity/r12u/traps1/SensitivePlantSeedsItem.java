/*
 * Lets a player plant a sensitive plant sprout by using the item on the top face of suitable
 * ground. On the server, useOn spawns the sprout through plant and uses up one seed only if a
 * sprout was actually placed; on the client it just returns SUCCESS. plant centres the sprout on
 * the block, anchors it, records the player as planter and sets its growth to 0 before checking
 * for collisions and adding it to the world.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.item.DescribedItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/**
 * Seeds that plant a sensitive plant sprout on suitable ground, owned by
 * whoever planted them.
 */
public class SensitivePlantSeedsItem extends DescribedItem {

    public SensitivePlantSeedsItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos ground = context.getClickedPos();
        // Clicking a side or bottom face, or unsuitable ground, fails on both sides.
        if (context.getClickedFace() != Direction.UP || !canPlantOn(level, ground)) {
            return InteractionResult.FAIL;
        }
        if (level instanceof ServerLevel server) {
            if (plant(server, ground.above(), context.getPlayer()) == null) {
                return InteractionResult.FAIL;
            }
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }

    public static boolean canPlantOn(Level level, BlockPos ground) {
        BlockState state = level.getBlockState(ground);
        BlockState above = level.getBlockState(ground.above());
        // The ground must be in the tag and have a sturdy top, and the space above must be air or
        // replaceable with no fluid.
        return state.is(ModR12uTraps1.SENSITIVE_PLANT_GROUND)
                && state.isFaceSturdy(level, ground, Direction.UP)
                && (above.isAir() || above.canBeReplaced())
                && above.getFluidState().isEmpty();
    }

    /** Spawns a sprout at the given position, anchored there; null if it cannot be placed. */
    public static @Nullable SensitivePlant plant(ServerLevel level, BlockPos at, @Nullable Player planter) {
        SensitivePlant sprout = ModR12uTraps1.SENSITIVE_PLANT.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (sprout == null) {
            return null;
        }
        // The sprout is centred on the block with a random facing.
        sprout.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.getRandom().nextFloat() * 360.0f, 0.0f);
        sprout.setAnchor(at);
        sprout.setPlanter(planter == null ? null : planter.getUUID());
        // Growth is set before the collision check so that the sprout flag and refreshed hitbox
        // are the ones tested.
        sprout.setGrowth(0);
        if (!level.noCollision(sprout)) {
            // The entity is never added, so useOn fails and no seed is used.
            return null;
        }
        sprout.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.SPAWN_ITEM_USE, null);
        level.addFreshEntity(sprout);
        level.playSound(null, at, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1.0f, 0.8f);
        // A null planter is passed through as the event source.
        level.gameEvent(planter, GameEvent.ENTITY_PLACE, at);
        return sprout;
    }
}
