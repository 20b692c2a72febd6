/*
 * Plants an organism when the item is used on the configured face of a block that carries the
 * GROUND tag and is sturdy on that face. useOn validates the clicked block and the free
 * neighbouring spot, then on the server calls plant and consumes one item only if plant returns an
 * organism. The client returns SUCCESS without running plant. plant sets the owner and runs the
 * per-item setup consumer before finalizeSpawn and before adding the entity. It then plays a sound
 * and emits an ENTITY_PLACE game event.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/** Plants an organism on the matching sturdy face of a ground-tagged block. */
public class Traps2SeedItem extends Item {

  /**
   * The supplier is resolved on every plant call rather than at construction.
   */
  private final Supplier<? extends EntityType<? extends Traps2Organism>> type;
  /**
   * This direction is both the face that must be clicked and the offset from the clicked block to
   * the spot. UP plants on top of a block, DOWN plants under it.
   */
  private final Direction face;
  private final Consumer<Traps2Organism> setup;

  public Traps2SeedItem(Item.Properties properties,
      Supplier<? extends EntityType<? extends Traps2Organism>> type, Direction face,
      Consumer<Traps2Organism> setup) {
    super(properties);
    this.type = type;
    this.face = face;
    this.setup = setup;
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    Level level = context.getLevel();
    BlockPos ground = context.getClickedPos();
    if (context.getClickedFace() != this.face
        || !level.getBlockState(ground).is(Traps2Tags.GROUND)
        || !level.getBlockState(ground).isFaceSturdy(level, ground, this.face))
      return InteractionResult.PASS;
    BlockPos spot = ground.relative(this.face);
    // The spot must be replaceable and free of fluid, so waterlogged positions are refused.
    if (!level.getBlockState(spot).canBeReplaced() || !level.getFluidState(spot).isEmpty())
      return InteractionResult.PASS;
    if (level instanceof ServerLevel server) {
      Traps2Organism organism = this.plant(server, spot, context.getPlayer());
      // A failed creation or a collision returns FAIL and leaves the stack untouched.
      if (organism == null) return InteractionResult.FAIL;
      // The player passed here may be null when there is no player.
      context.getItemInHand().consume(1, context.getPlayer());
      return InteractionResult.SUCCESS_SERVER;
    }
    return InteractionResult.SUCCESS;
  }

  /** Creates and places the organism at the spot; null if it can't be created or doesn't fit. */
  public @Nullable Traps2Organism plant(ServerLevel level, BlockPos spot, @Nullable Player planter) {
    Traps2Organism organism = this.type.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
    if (organism == null) return null;
    organism.snapTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D,
        level.getRandom().nextFloat() * 360.0F, 0.0F);
    organism.setAnchor(spot);
    // Returning null here means the organism is never added, so useOn consumes nothing.
    if (!level.noCollision(organism)) return null;
    if (planter != null) organism.setOwner(planter.getUUID());
    // Setup sees the organism with its position, anchor and owner already set, but before
    // finalizeSpawn.
    this.setup.accept(organism);
    organism.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
        EntitySpawnReason.SPAWN_ITEM_USE, null);
    level.addFreshEntity(organism);
    level.playSound(null, spot, SoundEvents.FUNGUS_PLACE, SoundSource.BLOCKS, 1.0F, 0.8F);
    // A null planter still emits the event, just with no source entity.
    level.gameEvent(planter, GameEvent.ENTITY_PLACE, spot);
    return organism;
  }
}
