package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import java.util.EnumSet;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A small predatory bug bound to a {@link Gluewort} plant: it attacks the plant's targets and crawls back home when idle.
 * Once its plant is gone it scatters away and burrows out of the world.
 */
public class GluewortAssassinBug extends Monster {
   public static final String ID = "gluewort_assassin_bug";
   public static final MobCategory CATEGORY = MobCategory.MONSTER;
   /** Render scale of the model. */
   public static final float MESH_SCALE = 0.5f;

   public static final int SCATTER_TICKS = 100;
   /** Idle ticks before an untargeted bug crawls home. */
   public static final int IDLE_BEFORE_HOME = 20;
   public static final double HOME_REACH = 0.8;
   /** Re-acquire the home plant's target every 4th tick. */
   public static final int TARGET_INTERVAL = 4;
   /** Give up heading home after this many ticks and crawl in regardless. */
   public static final int HOME_GIVE_UP = 200;

   private @Nullable UUID homeId;
   private @Nullable Gluewort home;
   /** Last known home position; the scatter crawl moves away from it. */
   private @Nullable Vec3 homePos;
   /** Scatter counter: -1 = bound to the plant; >= 0 = counting up toward the burrow despawn. */
   private int scatterTicks = -1;
   private int idle;
   /** Ticks spent heading home. */
   private int homeward;
   /** Set when this bug leaves the world by design, so {@link #remove} does not report it as lost. */
   private boolean leaving;
   /** Leg gait tracker, ticked on the client only. */
   private final InsectGait.Tracker gait = new InsectGait.Tracker(GluewortAssassinBugGait.SPEC);

   public GluewortAssassinBug(EntityType<? extends GluewortAssassinBug> type, Level level) {
      super(type, level);
   }

   public static EntityType.Builder<GluewortAssassinBug> configure(EntityType.Builder<GluewortAssassinBug> builder) {
      return builder.sized(0.4f, 0.3f)
         .eyeHeight(0.13f)
         .passengerAttachments(0.2375f)
         .clientTrackingRange(8)
         .notInPeaceful();
   }

   public static AttributeSupplier.Builder createAttributes() {
      return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ATTACK_DAMAGE, 1.0);
   }

   @Override
   protected void registerGoals() {
      // Lower numbers take priority: attacking comes before scattering, and scattering before
      // going home. ScatterGoal and GoHomeGoal share the MOVE flag and their conditions exclude
      // each other anyway.
      this.goalSelector.addGoal(1, new FloatGoal(this));
      this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
      this.goalSelector.addGoal(3, new ScatterGoal());
      this.goalSelector.addGoal(4, new GoHomeGoal());
      this.targetSelector.addGoal(1, new PreyGoal());
   }

   /** Binds this bug to its home plant and clears any scattering. */
   public void setHome(Gluewort plant) {
      this.home = plant;
      this.homeId = plant.getUUID();
      this.homePos = plant.position();
      // Rebinding cancels any scatter already in progress, but scatterTicks goes back to -1 only
      // through this call.
      this.scatterTicks = -1;
   }

   public @Nullable Gluewort getHome() {
      // A removed or dead plant reference is dropped first, so the UUID lookup below can find a
      // live entity with that id.
      if (this.home != null && (this.home.isRemoved() || !this.home.isAlive())) {
         this.home = null;
      }

      // The lookup by UUID only works on the server, so on the client getHome returns only a
      // reference that was already cached.
      if (this.home == null && this.homeId != null && this.level() instanceof ServerLevel sl && sl.getEntity(this.homeId) instanceof Gluewort g && g.isAlive()) {
         this.home = g;
      }

      return this.home;
   }

   public boolean isScattering() {
      return this.scatterTicks >= 0;
   }

   /** Drops the home and starts scattering; the bug burrows away after {@value #SCATTER_TICKS} ticks. */
   public void scatter() {
      // Idempotent: once scattering has started, further calls do not reset the counter. homePos
      // is kept so that ScatterGoal can still move away from it.
      if (this.scatterTicks < 0) {
         this.scatterTicks = 0;
         this.home = null;
         this.homeId = null;
         this.setTarget(null);
      }
   }

   @Override
   protected void customServerAiStep(ServerLevel level) {
      super.customServerAiStep(level);
      if (this.isScattering()) {
         // Counting starts at 0 in scatter(), so the burrow happens on the SCATTER_TICKS-th server
         // tick after scattering begins.
         if (++this.scatterTicks >= SCATTER_TICKS) {
            this.burrow(level);
         }
      } else if (this.homeId != null && this.tickCount % 10 == 0 && this.getHome() == null) {
         this.scatter();
      } else if (this.homeId == null) {
         this.scatter();
      }
   }

   private void burrow(ServerLevel level) {
      level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.1, this.getZ(), 4, 0.1, 0.05, 0.1, 0.01);
      this.leaving = true; // scattered by design — not a loss
      this.discard();
   }

   /** Crawls back into the plant, which books the bug as returned. */
   private void crawlIn(Gluewort plant) {
      // bugReturned is called before discard, while the bug is still alive, and leaving is set
      // before discard so that remove does not also report it as lost.
      plant.bugReturned(this);
      this.playSound(SoundEvents.SILVERFISH_STEP, 0.3F, 1.4F);
      this.leaving = true; // crawling back into the plant by design — bugReturned already booked it, not a loss
      this.discard();
   }

   /** Removed together with its plant, without reporting a loss. */
   void vanishWithPlant() {
      this.leaving = true;
      this.discard();
   }

   @Override
   public void remove(Entity.RemovalReason reason) {
      // A bug discarded while still bound to its home, and not leaving by design, is reported to the plant as lost.
      Gluewort plant = !this.leaving && !this.level().isClientSide() && reason == Entity.RemovalReason.DISCARDED ? this.getHome() : null;
      if (plant != null) {
         // Name the first few callers outside the entity classes that caused the removal.
         String by = StackWalker.getInstance()
            .walk(
               frames -> frames.skip(1L)
                  .filter(f -> !f.getClassName().startsWith("net.minecraft.world.entity.Entity") && !f.getClassName().equals(GluewortAssassinBug.class.getName()))
                  .limit(3L)
                  .map(f -> f.getClassName().substring(f.getClassName().lastIndexOf(46) + 1) + "." + f.getMethodName())
                  .toList()
            )
            .toString();
         plant.noteBugLost("removed (" + reason + ") by " + by);
      }

      super.remove(reason);
   }

   @Override
   public void die(DamageSource source) {
      Gluewort plant = this.getHome();
      if (plant != null && !this.level().isClientSide()) {
         // Report the killer by type, not by name.
         Entity attacker = source.getEntity();
         // Only the damage id and the attacker's entity type go into the note.
         plant.noteBugLost("killed by " + source.getMsgId() + (attacker == null ? "" : " from " + attacker.getType().toShortString()));
      }

      super.die(source);
   }

   @Override
   public boolean shouldBeSaved() {
      // Not saved with the chunk, so bugs never come back from disk. The plant side has to account
      // for any bugs that are gone after an unload.
      return false;
   }

   @Override
   public boolean removeWhenFarAway(double distSqr) {
      // Only a bug without a home id may despawn by distance. A bound bug stays until its plant or
      // its scatter timer removes it.
      return this.homeId == null;
   }

   @Override
   protected Entity.MovementEmission getMovementEmission() {
      return Entity.MovementEmission.EVENTS;
   }

   @Override
   protected SoundEvent getAmbientSound() {
      return SoundEvents.SILVERFISH_AMBIENT;
   }

   @Override
   protected SoundEvent getHurtSound(DamageSource source) {
      return SoundEvents.SILVERFISH_HURT;
   }

   @Override
   protected SoundEvent getDeathSound() {
      return SoundEvents.SILVERFISH_DEATH;
   }

   @Override
   protected void playStepSound(BlockPos pos, BlockState blockState) {
      this.playSound(SoundEvents.SILVERFISH_STEP, 0.15F, 1.0F);
   }

   @Override
   public void tick() {
      // Keep the body facing the entity's yaw.
      this.yBodyRot = this.getYRot();
      super.tick();
      if (this.level().isClientSide()) {
         double dx = this.getX() - this.xo;
         double dz = this.getZ() - this.zo;
         // The gait advances by horizontal distance per tick, and only while on the ground. In the
         // air it gets 0 stride.
         this.gait.tick(this.onGround() ? (float)Math.sqrt(dx * dx + dz * dz) : 0.0F, MESH_SCALE);
      }
   }

   @Override
   public void setYBodyRot(float yBodyRot) {
      // Body and entity yaw are kept identical.
      this.setYRot(yBodyRot);
      // Writing the yaw as well keeps the two rotations identical whichever one is set.
      super.setYBodyRot(yBodyRot);
   }

   /** Debug line describing this bug relative to a point: offset, target, idle ticks and running goals. */
   public String describe(Vec3 anchor) {
      // Locale.ROOT: always a dot as the decimal separator.
      return String.format(
         Locale.ROOT,
         "(%.2f, %.2f, %.2f) target %s idle %d goals %s",
         this.getX() - anchor.x,
         this.getY() - anchor.y,
         this.getZ() - anchor.z,
         this.getTarget() == null ? "-" : this.getTarget().getType().toShortString(),
         this.idle,
         this.goalSelector.getAvailableGoals().stream().filter(g -> g.isRunning()).map(g -> g.getGoal().getClass().getSimpleName()).toList()
      );
   }

   public InsectGait.Tracker gait() {
      return this.gait;
   }

   /**
    * Crawls back to the home plant once the bug has been without a target for {@code idle >= 20} ticks, and climbs in on
    * arrival or after {@value #HOME_GIVE_UP} ticks.
    */
   private final class GoHomeGoal extends Goal {
      GoHomeGoal() {
         this.setFlags(EnumSet.of(Goal.Flag.MOVE));
      }

      @Override
      public boolean canUse() {
         GluewortAssassinBug bug = GluewortAssassinBug.this;
         return !bug.isScattering() && bug.getTarget() == null && bug.idle >= IDLE_BEFORE_HOME && bug.getHome() != null;
      }

      @Override
      public boolean canContinueToUse() {
         return this.canUse();
      }

      @Override
      public boolean requiresUpdateEveryTick() {
         return true;
      }

      @Override
      public void start() {
         GluewortAssassinBug.this.homeward = 0;
      }

      @Override
      public void tick() {
         GluewortAssassinBug bug = GluewortAssassinBug.this;
         Gluewort plant = bug.getHome();
         if (plant == null) {
            return;
         }

         double dx = plant.getX() - bug.getX();
         double dz = plant.getZ() - bug.getZ();
         double h2 = dx * dx + dz * dz;
         // The vertical gap must also stay under one block. homeward is only incremented when the
         // distance test fails, because the || short-circuits. It must go past HOME_GIVE_UP, so the
         // bug gives up on the 201st tick of trying.
         if (h2 < HOME_REACH * HOME_REACH && Math.abs(plant.getY() - bug.getY()) < 1.0 || ++bug.homeward > HOME_GIVE_UP) {
            bug.crawlIn(plant);
         } else if (h2 < 6.25) {
            // Close by: stop the navigator and steer the move control straight at the plant.
            bug.getNavigation().stop();
            // 6.25 is 2.5 squared. Inside 2.5 blocks horizontally the path is dropped, which
            // avoids pathing that stops short of the plant's own position.
            bug.getMoveControl().setWantedPosition(plant.getX(), plant.getY(), plant.getZ(), 1.0);
         } else if (bug.tickCount % 10 == 0 || bug.getNavigation().isDone()) {
            bug.getNavigation().moveTo(plant.getX(), plant.getY(), plant.getZ(), 1.0);
         }
      }

      @Override
      public void stop() {
         GluewortAssassinBug.this.getNavigation().stop();
      }
   }

   /** Prey acquisition: takes the home plant's target for this bug, re-checked every {@value #TARGET_INTERVAL}th tick. */
   private final class PreyGoal extends Goal {
      PreyGoal() {
         this.setFlags(EnumSet.of(Goal.Flag.TARGET));
      }

      @Override
      public boolean canUse() {
         return !GluewortAssassinBug.this.isScattering();
      }

      @Override
      public boolean requiresUpdateEveryTick() {
         return true;
      }

      @Override
      public void tick() {
         GluewortAssassinBug bug = GluewortAssassinBug.this;
         // Stagger the re-scan across bugs by entity id.
         if ((bug.tickCount + bug.getId()) % TARGET_INTERVAL != 0) {
            return;
         }

         Gluewort plant = bug.getHome();
         LivingEntity target = plant == null ? null : plant.bugTarget(bug);
         // Only set the target when it changes.
         if (target != bug.getTarget()) {
            bug.setTarget(target);
         }

         // idle grows by 4 per scan because scans happen 4 ticks apart, so it approximates ticks
         // without a target. GoHomeGoal needs idle >= 20, which is five empty scans in a row.
         bug.idle = target == null ? bug.idle + TARGET_INTERVAL : 0;
      }

      @Override
      public void stop() {
         // Clearing the target here means a bug that starts scattering also drops its prey, since
         // canUse is then false.
         GluewortAssassinBug.this.setTarget(null);
      }
   }

   /** Scatter crawl: random navigator hops away from the last home position until the bug burrows. */
   private final class ScatterGoal extends Goal {
      ScatterGoal() {
         this.setFlags(EnumSet.of(Goal.Flag.MOVE));
      }

      @Override
      public boolean canUse() {
         return GluewortAssassinBug.this.isScattering();
      }

      @Override
      public void tick() {
         GluewortAssassinBug bug = GluewortAssassinBug.this;
         if (bug.getNavigation().isDone()) {
            // homePos, not the (now cleared) home ref.
            Vec3 from = bug.homePos != null ? bug.homePos : bug.position();
            // Tries up to 8 blocks horizontally and 3 vertically. It can return null, in which
            // case the next tick tries again.
            Vec3 step = DefaultRandomPos.getPosAway(bug, 8, 3, from);
            if (step != null) {
               bug.getNavigation().moveTo(step.x, step.y, step.z, 1.0);
            }
         }
      }
   }
}
