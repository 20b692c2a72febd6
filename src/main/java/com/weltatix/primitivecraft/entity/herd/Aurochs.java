/*
 * Cattle-like herd mob whose synced bull flag splits its behaviour: grown bulls fight back and
 * charge attackers, while cows and calves panic. The flag is rolled at spawn and for each bred
 * calf, saved under "Bull", and read by the goal gates, fightsBack and the voice pitch. On the
 * server, a hit from a living attacker or the hurt-by-target goal starting sets a 600-tick anger
 * timer, and aiStep counts it down to drop the target. Each melee strike broadcasts an event so
 * clients play a ten-tick head swing, and client ticks also ease a lean-forward value and advance
 * the gait tracker.
 */
package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.entity.herd.gait.AurochsGait;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsFarRender;
import com.weltatix.primitivecraft.registry.ModHerds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.cow.AbstractCow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class Aurochs extends AbstractCow implements HerdAnimal {
  public static final float BULL_DAMAGE = 3.0F;
  /**
   * Length of the aggro window in ticks, which is 30 seconds at 20 ticks per second; it is
   * refilled on every qualifying hit rather than added to.
   */
  private static final int ANGER_TICKS = 600;
  /**
   * Entity event id sent from doHurtTarget; handleEntityEvent consumes it before the parent
   * handler sees it.
   */
  private static final byte EVENT_BUTT = 4;
  /**
   * Defined as false in defineSynchedData, so every aurochs starts as a cow until finalizeSpawn,
   * breeding or save data sets it.
   */
  private static final EntityDataAccessor<Boolean> DATA_BULL =
      SynchedEntityData.defineId(Aurochs.class, EntityDataSerializers.BOOLEAN);

  /**
   * Per-entity gait state, advanced only on the client in tick.
   */
  private final GaitTracker gait = new GaitTracker(AurochsGait.SPEC);
  /** Server: ticks of aggro left. */
  private int angerTicks;

  /** Client: drives the charge head-swing. */
  private int buttTicks;

  /**
   * Client lean value that moves toward 1 while aggressive and toward 0 otherwise; angerAnimO
   * keeps last tick's value for interpolation.
   */
  private float angerAnim;
  private float angerAnimO;

  public Aurochs(EntityType<? extends Aurochs> type, Level level) {
    super(type, level);
  }

  public static AttributeSupplier.Builder createAttributes() {
    return AbstractCow.createAttributes()
        .add(Attributes.ATTACK_DAMAGE, BULL_DAMAGE)
        .add(Attributes.ATTACK_KNOCKBACK, 0.6);
  }

  @Override
  protected void registerGoals() {
    this.goalSelector.addGoal(0, new FloatGoal(this));
    // Panic and melee share priority 1 but are gated by opposite fightsBack results, so for any
    // given entity state only one of them can start.
    this.goalSelector.addGoal(
        1,
        new PanicGoal(this, 2.0) {
          @Override
          public boolean canUse() {
            // Bulls stand and fight — only cows and calves panic.
            return !Aurochs.this.fightsBack() && super.canUse();
          }
        });
    // Speed 1.6 for the charge, and the true flag keeps chasing a target that is out of sight.
    this.goalSelector.addGoal(
        1,
        new MeleeAttackGoal(this, 1.6, true) {
          @Override
          public boolean canUse() {
            return Aurochs.this.fightsBack() && super.canUse();
          }
        });
    this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
    this.goalSelector.addGoal(
        3, new TemptGoal(this, 1.25, stack -> stack.is(ItemTags.COW_FOOD), false));
    this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.25));
    this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
    this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
    this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

    // Bulls charge whatever hits them.
    this.targetSelector.addGoal(
        1,
        new HurtByTargetGoal(this) {
          @Override
          public boolean canUse() {
            return Aurochs.this.fightsBack() && super.canUse();
          }

          // Refilling the timer here matters because aiStep decrements it as soon as a target
          // exists, and a zero timer would drop the new target on the next step.
          @Override
          public void start() {
            super.start();
            Aurochs.this.angerTicks = ANGER_TICKS;
          }
        });
  }

  /** Only grown bulls lower their head and charge. */
  public boolean fightsBack() {
    // A calf flagged as a bull keeps panicking until it grows up.
    return this.isBull() && !this.isBaby();
  }

  public boolean isBull() {
    return this.entityData.get(DATA_BULL);
  }

  public void setBull(boolean bull) {
    this.entityData.set(DATA_BULL, bull);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(DATA_BULL, false);
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
    super.addAdditionalSaveData(output);
    output.putBoolean("Bull", this.isBull());
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {
    super.readAdditionalSaveData(input);
    // A save without the key loads as a cow.
    this.setBull(input.getBooleanOr("Bull", false));
  }

  @Override
  public @Nullable SpawnGroupData finalizeSpawn(
      ServerLevelAccessor level,
      DifficultyInstance difficulty,
      EntitySpawnReason reason,
      @Nullable SpawnGroupData spawnGroupData) {
    // Roughly half are bulls.
    this.setBull(this.random.nextBoolean());
    // The roll runs for every spawn reason that reaches finalizeSpawn, before the parent logic,
    // while reloaded entities restore the flag from save data instead.
    return super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
  }

  @Override
  public @Nullable Aurochs getBreedOffspring(ServerLevel level, AgeableMob partner) {
    // The calf's sex comes from this parent's random and ignores the partner; if create returns
    // null, no calf is produced.
    Aurochs calf = ModHerds.AUROCHS.get().create(level, EntitySpawnReason.BREEDING);
    if (calf != null) {
      calf.setBull(this.random.nextBoolean());
    }
    return calf;
  }

  @Override
  public EntityDimensions getDefaultDimensions(Pose pose) {
    EntityDimensions base = this.getType().getDimensions();
    // A calf is half the type's box and eye height, so an eye height of 1.3 becomes 0.65.
    return this.isBaby() ? base.scale(0.5F).withEyeHeight(base.eyeHeight() * 0.5F) : base;
  }

  @Override
  public boolean doHurtTarget(ServerLevel level, Entity target) {
    // The swing starts and is broadcast even when the hit then fails, so clients animate every
    // attempt.
    this.buttTicks = 10;
    level.broadcastEntityEvent(this, EVENT_BUTT);
    boolean hurt = super.doHurtTarget(level, target);
    if (hurt) {
      // Toss the target with the head strike.
      target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.3, 0.0));
      // Marks the velocity change for syncing to clients so the toss is visible.
      target.hurtMarked = true;
    }
    return hurt;
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    boolean hurt = super.hurtServer(level, source, amount);
    // Only a living causing entity counts (the shooter for a projectile), and only grown bulls
    // store anger.
    if (hurt && this.fightsBack() && source.getEntity() instanceof LivingEntity) {
      this.angerTicks = ANGER_TICKS;
    }
    return hurt;
  }

  @Override
  public void aiStep() {
    super.aiStep();

    // Calm down once the anger runs out or the target is dead or far away.
    LivingEntity target = this.getTarget();
    if (!this.level().isClientSide() && target != null) {
      // The timer only ticks while a target exists, and 24 * 24 = 576 squared distance means more
      // than 24 blocks away; a cow given a target elsewhere has no anger, so it loses that target
      // here.
      if (--this.angerTicks <= 0 || !target.isAlive() || this.distanceToSqr(target) > 24 * 24) {
        this.setTarget(null);
      }
    }
  }

  @Override
  public void tick() {
    super.tick();
    // Counts down on both sides, so the server value and the client copy set by the event expire
    // together.
    if (this.buttTicks > 0) {
      this.buttTicks--;
    }
    if (this.level().isClientSide()) {
      this.angerAnimO = this.angerAnim;
      // Each step moves at most 0.1, so going from calm to fully aggressive takes 10 ticks: 0.1,
      // 0.2 … 1.0.
      this.angerAnim += Mth.clamp((this.isAggressive() ? 1.0F : 0.0F) - this.angerAnim, -0.1F, 0.1F);
      // Gait advances only on the client, which is why the tracker's values are render-side.
      HerdAnimal.tickGait(this);
    }
  }

  @Override
  public void handleEntityEvent(byte id) {
    if (id == EVENT_BUTT) {
      this.buttTicks = 10;
    } else {
      super.handleEntityEvent(id);
    }
  }

  /** Client: how much of the head swing for a butt is left, 1 to 0. */
  public float getButtAnim(float partialTick) {
    // With buttTicks 10 and partialTick 0.5 this gives 0.95; once the counter reaches 0 it clamps
    // to 0.
    return Math.max(0.0F, this.buttTicks - partialTick) / 10.0F;
  }

  /** Client: lean forward when aggressive, eased over a few ticks. */
  public float getAngerAnim(float partialTick) {
    return Mth.lerp(partialTick, this.angerAnimO, this.angerAnim);
  }

  @Override
  public float getVoicePitch() {
    // Bulls sound deeper.
    float pitch = super.getVoicePitch();
    // Uses the same grown-bull test as fightsBack, so calves and cows keep the normal pitch.
    return this.isBull() && !this.isBaby() ? pitch * 0.8F : pitch;
  }

  @Override
  public void playAmbientSound() {
    super.playAmbientSound();
    // Layers a low bellow on the normal ambient sound at 0.4 volume and 1.4 pitch while
    // aggressive.
    if (this.isAggressive()) {
      // Ravager step as a grumbling bellow.
      this.playSound(SoundEvents.RAVAGER_STEP, 0.4F, 1.4F);
    }
  }

  @Override
  public GaitTracker gait() {
    return this.gait;
  }

  @Override
  public float meshScale() {
    // Grown animals use full size, and calves use the gait spec's young factor.
    return this.isBaby() ? AurochsGait.SPEC.youngScale() : 1.0F;
  }

  @Override
  public boolean shouldRenderAtSqrDistance(double distance) {
    return HerdsFarRender.shouldRender(this, distance);
  }
}
