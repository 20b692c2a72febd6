/*
 * Larger wolf variant that also hunts animals in a prey tag, never breeds, and can be tamed only
 * as a calm pup fed a bone, turning into a separate dog entity. Natural and chunk-generation
 * spawns in groups larger than two make the extra members pups, so pups come from spawning alone.
 * Taming uses up one bone per try on the server with a one-in-three chance, and becomeDog then
 * swaps this entity for a tamed, sitting dog. Dimensions and mesh scale come from this type's own
 * size rather than the vanilla wolf's.
 */
package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.entity.herd.gait.IceAgeDogGait;
import com.weltatix.primitivecraft.registry.ModHerds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.target.NonTameRandomTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

public class DireWolf extends Wolf implements HerdAnimal {
  /** How many adults count as one pack; any bigger group adds young wolves. */
  public static final int ADULTS_PER_PACK = 2;

  /**
   * Multiplier in meshScale for both adults and pups.
   */
  public static final float SCALE = 1.15F;

  private final GaitTracker gait = new GaitTracker(IceAgeDogGait.SPEC);

  public DireWolf(EntityType<? extends DireWolf> type, Level level) {
    super(type, level);
  }

  @Override
  protected void registerGoals() {
    // Keeps every parent wolf goal and adds prey hunting at target priority 5 for untamed wolves.
    super.registerGoals();
    // Also hunts the animals tagged as dire wolf prey.
    this.targetSelector.addGoal(
        5,
        new NonTameRandomTargetGoal<>(
            this,
            Animal.class,
            false,
            (target, level) -> target.is(ModHerds.DIRE_WOLF_PREY)));
  }

  @Override
  public @Nullable SpawnGroupData finalizeSpawn(
      ServerLevelAccessor level,
      DifficultyInstance difficulty,
      EntitySpawnReason reason,
      @Nullable SpawnGroupData spawnGroupData) {
    // A fit pack wants two grown wolves; any bigger group is rounded out with pups.
    spawnGroupData = super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
    // Spawn eggs, commands and other reasons always produce adults.
    boolean natural =
        reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
    if (natural
        && spawnGroupData instanceof AgeableMob.AgeableMobGroupData group
        && group.getGroupSize() > ADULTS_PER_PACK) {
      // The size is read after the parent has handled the group data, so a group reporting size 3
      // turns this wolf into a pup while sizes 1 and 2 stay adult.
      this.setAge(AgeableMob.BABY_START_AGE);
    }
    return spawnGroupData;
  }

  @Override
  public InteractionResult mobInteract(Player player, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    // Any other item, and any interaction with an already tamed wolf, falls back to normal wolf
    // handling.
    if (!stack.is(Items.BONE) || this.isTame()) {
      return super.mobInteract(player, hand);
    }
    // Adults and angry pups reject the bone without consuming it.
    if (!this.isBaby() || this.isAngry()) {
      // Only calm pups can be tamed.
      return InteractionResult.PASS;
    }
    // The client returns SUCCESS without consuming or rolling; the server makes the real attempt.
    if (this.level() instanceof ServerLevel) {
      stack.consume(1, player);
      // Passes one time in three unless the tame event cancels it, and the bone is used up either
      // way.
      if (this.random.nextInt(3) == 0 && !EventHooks.onAnimalTame(this, player)) {
        this.becomeDog(player);
      } else {
        this.level().broadcastEntityEvent(this, EntityEvent.TAMING_FAILED);
      }
    }
    return InteractionResult.SUCCESS;
  }

  /** Turns this wolf into an ice age dog, tamed by the owner and sitting. */
  public @Nullable IceAgeDog becomeDog(Player owner) {
    // The callback runs on the new dog, and the result is null if the conversion does not happen.
    return this.convertTo(
        ModHerds.ICE_AGE_DOG.get(),
        ConversionParams.single(this, false, false),
        converted -> {
          converted.tame(owner);
          // Sitting, a stopped path and a cleared target leave the fresh dog still and passive
          // beside its owner.
          converted.setOrderedToSit(true);
          converted.getNavigation().stop();
          converted.setTarget(null);
          converted.level().broadcastEntityEvent(converted, EntityEvent.TAMING_SUCCEEDED);
        });
  }

  @Override
  public boolean canMate(Animal partner) {
    // Together with the null offspring below, this makes dire wolves unbreedable, so pups come
    // only from spawning.
    return false;
  }

  @Override
  public @Nullable DireWolf getBreedOffspring(ServerLevel level, AgeableMob partner) {
    return null;
  }

  @Override
  public EntityDimensions getDefaultDimensions(Pose pose) {
    EntityDimensions base = this.getType().getDimensions();
    // Baby is scaled from our size, not vanilla's wolf-pup size.
    return this.isBaby() ? base.scale(0.5F).withEyeHeight(base.eyeHeight() * 0.5F) : base;
  }

  @Override
  public float getVoicePitch() {
    // Adults sound deeper.
    return super.getVoicePitch() * (this.isBaby() ? 1.0F : 0.8F);
  }

  @Override
  public void tick() {
    super.tick();
    // The gait step is called on both sides with no side check here.
    HerdAnimal.tickGait(this);
  }

  @Override
  public GaitTracker gait() {
    return this.gait;
  }

  @Override
  public float meshScale() {
    // An adult scales to 1.15, and a pup to 1.15 times the dog gait's young factor.
    return SCALE * (this.isBaby() ? IceAgeDogGait.SPEC.youngScale() : 1.0F);
  }
}
