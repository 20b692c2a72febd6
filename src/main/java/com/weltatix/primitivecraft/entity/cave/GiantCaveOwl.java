/*
 * Runs a cave owl that switches between four modes held in a synced byte: grounded, perched on a
 * ledge, gliding at prey, and flapping back to a ledge. Each server step counts down the shared
 * timers, feeds any held entity through the talon grip, and then hands off to tickRoost, tickGlide
 * or tickFlap. Those handlers and the goals change mode only through setMode, which resets
 * modeTicks and switches gravity. A perched owl picks the nearest quarry, winds up a tell, swoops,
 * and then strike either grabs or knocks the target and sends the owl home. Only the fed timer and
 * the roost are saved; on the client, tick eases animation weights toward the synced mode and
 * flags.
 */
package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.CaveFaunaConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.entity.herd.gait.GiantCaveOwlGait;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Giant cave owl. It perches on a ledge, watches for prey below and swoops down on it, then flies
 * back to its roost. Roosts are found with {@link MarsupialLion#ledgeFoot}.
 */
public class GiantCaveOwl extends Animal implements HerdAnimal {
  public static final String ID = "giant_cave_owl";
  public static final MobCategory CATEGORY = MobCategory.CREATURE;
  /**
   * Non-player entity types that wouldSwoopAt accepts, further limited to a bounding width of at
   * most 1.0.
   */
  public static final TagKey<EntityType<?>> PREY =
      TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("giant_cave_owl_prey"));
  /**
   * Checked under natural spawn positions and by isCaveRock.
   */
  public static final TagKey<Block> SPAWNABLE_ON =
      TagKey.create(Registries.BLOCK, PrimitiveCraft.id("giant_cave_owls_spawnable_on"));

  /**
   * Minimum drop in blocks between a candidate ledge top and the foot found for it, below which
   * findRoost rejects the candidate.
   */
  public static final int MIN_ROOST = 4;
  public static final int MAX_ROOST = 10;
  /**
   * Horizontal half-width of the box findRoost scans, so the box is 25 blocks across.
   */
  public static final int ROOST_RADIUS = 12;
  /**
   * Horizontal radius used by inSwoopReach, and the inflation of the box tickRoost searches.
   */
  public static final double SWOOP_RANGE = 12;
  /**
   * Horizontal distance from the roost within which a player becomes a target.
   */
  public static final double ROOST_GUARD = 6;
  /**
   * Wind-up length; tickRoost plays the second click when tellTicks reaches 8, halfway through.
   */
  public static final int TELL_TICKS = 16;
  public static final int CARRY_TICKS = 100;
  /**
   * Carry damage lands whenever talons.ticks() is a multiple of this.
   */
  public static final int BITE_INTERVAL = 20;
  public static final int FED_TICKS = 1200;
  public static final int SWOOP_COOLDOWN = 100;
  public static final int GROUND_TICKS = 300;
  /**
   * Cosine of 35 degrees: isWatchedBy counts the owl as watched when it lies within 35 degrees of
   * the player's view direction.
   */
  public static final double WATCH_COS = Math.cos(Math.toRadians(35));
  public static final float MAX_CARRY_WIDTH = 0.7F;
  /** Perched owls sit this far proud of the block face so the foot rests on the ledge. */
  public static final double LIP = 0.2;

  /**
   * Values stored in DATA_MODE; customServerAiStep treats any value without its own case as
   * grounded.
   */
  public static final byte GROUND = 0;
  public static final byte ROOST = 1;
  public static final byte GLIDE = 2;
  public static final byte FLAP = 3;

  /**
   * Bits in DATA_FLAGS that clients read to drive the tell and carry animation weights.
   */
  private static final int FLAG_TELL = 1;
  private static final int FLAG_CARRY = 2;
  /**
   * Entity event id that strike broadcasts; handleEntityEvent catches it before passing other ids
   * on to super.
   */
  private static final byte EVENT_STRIKE = 75;
  private static final int STRIKE_ANIM = 8;

  /**
   * Synced to clients so the client-side tick can pick animation weights and the gait path.
   */
  private static final EntityDataAccessor<Byte> DATA_MODE =
      SynchedEntityData.defineId(GiantCaveOwl.class, EntityDataSerializers.BYTE);
  private static final EntityDataAccessor<Byte> DATA_FLAGS =
      SynchedEntityData.defineId(GiantCaveOwl.class, EntityDataSerializers.BYTE);

  private final GaitTracker gait = new GaitTracker(GiantCaveOwlGait.SPEC);
  /**
   * Owns the held entity; it is released on a successful hurt, on death and on removal.
   */
  private final CaveFaunaGrip talons = new CaveFaunaGrip("giant_cave_owl", 1.0F);

  private @Nullable BlockPos roost; // the ledge top it watches from
  private Direction roostFacing = Direction.NORTH; // out over the drop
  private @Nullable LivingEntity quarry; // roost prey being watched / gliding at
  /**
   * Reset only when setMode actually changes the mode, so calling it with the current mode keeps
   * the count.
   */
  private int modeTicks; // ticks since last mode switch
  private int tellTicks; // wind-up remaining before the launch
  /**
   * Starts at 60 so a new owl waits before RoostGoal first scans for a ledge.
   */
  private int groundTicks = 60; // settle ticks before spotting another ledge
  private int swoopCooldown; // no re-swoop while the talons reset
  private int fedTicks; // > 0: recently ate, do not swoop (food chain)
  private int strikeAnim; // wing-snap animation ticks
  /**
   * Each animation weight is stored with its previous-tick value so the getters can interpolate by
   * partial tick.
   */
  private float roostAnim;
  private float roostAnimO;
  private float tellAnim;
  private float tellAnimO;
  private float glideAnim;
  private float glideAnimO;
  private float flapAnim;
  private float flapAnimO;
  private float carryAnim;
  private float carryAnimO;

  public GiantCaveOwl(EntityType<? extends GiantCaveOwl> type, Level level) {
    super(type, level);
  }

  public static EntityType.Builder<GiantCaveOwl> configure(
      EntityType.Builder<GiantCaveOwl> builder) {
    return builder
        .sized(0.6F, 0.7F)
        .eyeHeight(0.4F)
        .passengerAttachments(new Vec3(0, 0.6375, -0.25))
        .clientTrackingRange(8);
  }

  public static AttributeSupplier.Builder createAttributes() {
    // Reuses the fox attribute set unchanged.
    return Fox.createAttributes();
  }

  /**
   * The config gate comes first; spawn items and spawners then skip the environmental checks. Any
   * other spawn needs a position below the surface heightmap, light of at most 7, and a
   * SPAWNABLE_ON block underneath.
   */
  public static boolean checkSpawnRules(
      EntityType<GiantCaveOwl> type,
      LevelAccessor level,
      EntitySpawnReason reason,
      BlockPos pos,
      RandomSource random) {
    if (!CaveFaunaConfig.allowsSpawn(CaveFaunaConfig.GIANT_CAVE_OWL_SPAWNS, reason)) {
      return false;
    }
    if (reason == EntitySpawnReason.SPAWN_ITEM_USE || EntitySpawnReason.isSpawner(reason)) {
      return true;
    }
    return pos.getY() < level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY()
        && level.getMaxLocalRawBrightness(pos) <= 7
        && level.getBlockState(pos.below()).is(SPAWNABLE_ON);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder entityData) {
    super.defineSynchedData(entityData);
    entityData.define(DATA_MODE, GROUND);
    entityData.define(DATA_FLAGS, (byte) 0);
  }

  public byte getMode() {
    return entityData.get(DATA_MODE);
  }

  /**
   * Returns early when the mode is unchanged, so modeTicks keeps counting. Gravity is off for FLAP
   * and ROOST, whose positions are set directly by velocity or pinning, and on for GLIDE and
   * GROUND.
   */
  private void setMode(byte mode) {
    if (mode == getMode()) {
      return;
    }
    entityData.set(DATA_MODE, mode);
    modeTicks = 0;
    setNoGravity(mode == FLAP || mode == ROOST);
  }

  private boolean flag(int bit) {
    return (entityData.get(DATA_FLAGS) & bit) != 0;
  }

  /**
   * Read-modify-write of the whole byte, so the other bit is kept.
   */
  private void setFlag(int bit, boolean on) {
    byte flags = entityData.get(DATA_FLAGS);
    entityData.set(DATA_FLAGS, (byte) (on ? flags | bit : flags & ~bit));
  }

  public boolean isTelling() {
    return flag(FLAG_TELL);
  }

  // --- AI ---

  @Override
  protected void registerGoals() {
    // BusyGoal holds MOVE, LOOK and JUMP whenever the owl is not grounded, which keeps
    // lower-priority goals needing those flags from running while it perches or flies.
    goalSelector.addGoal(0, new BusyGoal());
    goalSelector.addGoal(0, new FloatGoal(this));
    // The lambda ignores its argument and always returns the environmental panic tag.
    goalSelector.addGoal(
        2, new PanicGoal(this, 2.2, environmentalDamage -> DamageTypeTags.PANIC_ENVIRONMENTAL_CAUSES));
    goalSelector.addGoal(
        7,
        new MeleeAttackGoal(this, 1.2, true) {
          @Override
          public boolean canUse() {
            // Melee runs only on the ground, so a perched or flying owl never paths to its target.
            return getMode() == GROUND && super.canUse();
          }
        });
    goalSelector.addGoal(8, new RoostGoal());
    goalSelector.addGoal(11, new WaterAvoidingRandomStrollGoal(this, 1.0));
    goalSelector.addGoal(12, new LookAtPlayerGoal(this, Player.class, 24.0F));
    goalSelector.addGoal(13, new RandomLookAroundGoal(this));
    // Sets a target after the owl is hurt; RoostGoal does not start while a target is set.
    targetSelector.addGoal(1, new HurtByTargetGoal(this));
  }

  /** No item counts as food for the owl. */
  @Override
  public boolean isFood(ItemStack stack) {
    return false;
  }

  @Override
  @Nullable
  public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
    // Never produces offspring.
    return null;
  }

  @Override
  protected @Nullable SoundEvent getAmbientSound() {
    // Calls only while perched, and then on roughly one call in four.
    return getMode() == ROOST && random.nextInt(4) == 0 ? SoundEvents.PARROT_AMBIENT : null;
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return SoundEvents.PARROT_HURT;
  }

  @Override
  protected SoundEvent getDeathSound() {
    return SoundEvents.PARROT_DEATH;
  }

  @Override
  public float getVoicePitch() {
    return super.getVoicePitch() * 0.45F; // deeper than the parrot stand-in
  }

  @Override
  public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
    return false; // the swoop is a feature, not a fall
  }

  @Override
  public boolean isPushable() {
    return getMode() == GROUND && super.isPushable(); // perched owls do not slide off
  }

  // --- the staring contest ---

  /** True when the owl is inside the player's view cone and they can see it. */
  public boolean isWatchedBy(Player player) {
    // Dots the player's view vector with the unit vector from the player's eye to the owl's eye.
    // When the eyes nearly coincide the owl counts as watched, which avoids dividing by zero. An
    // owl dead ahead gives 1.0 and is watched; one 40 degrees off gives about 0.766, below 0.819,
    // and is not.
    Vec3 to = getEyePosition().subtract(player.getEyePosition());
    double len = to.length();
    if (len < 1.0E-4) {
      return true;
    }
    return player.getViewVector(1.0F).dot(to.scale(1 / len)) > WATCH_COS
        && player.hasLineOfSight(this);
  }

  /** Whether the owl would swoop at {@code entity}: roost prey, or a player crossing its roost. */
  public boolean wouldSwoopAt(LivingEntity entity) {
    if (entity == this || !entity.isAlive() || entity.isSpectator() || entity instanceof GiantCaveOwl) {
      return false; // never hunt its own kind
    }
    if (entity instanceof Player player) {
      // A player who looks at the owl is safe: that is the staring contest.
      if (player.isCreative() || level().getDifficulty() == Difficulty.PEACEFUL || isWatchedBy(player)) {
        return false;
      }
      // Only horizontal distance counts, because Y is zeroed. A player 4 blocks east of the roost
      // and 20 blocks below it is still within 6 blocks.
      boolean nearRoost = roost != null
          && Vec3.atBottomCenterOf(roost)
                  .multiply(1, 0, 1)
                  .distanceTo(player.position().multiply(1, 0, 1))
              <= ROOST_GUARD;
      // Grudge lasts while fewer than 600 ticks have passed since this player last hurt the owl.
      boolean grudge = getLastHurtByMob() == player
          && tickCount - getLastHurtByMobTimestamp() < 600;
      return nearRoost || grudge;
    }
    return entity.typeHolder().is(PREY) && entity.getBbWidth() <= 1.0F;
  }

  /**
   * Squared horizontal distance is compared against 144, so dx 9, dz 8 gives 145 and is out of
   * reach. The target must also be at least 1.5 blocks lower and in line of sight.
   */
  private boolean inSwoopReach(LivingEntity entity) {
    double dx = entity.getX() - getX();
    double dz = entity.getZ() - getZ();
    return dx * dx + dz * dz <= SWOOP_RANGE * SWOOP_RANGE
        && getY() - entity.getY() >= 1.5
        && hasLineOfSight(entity);
  }

  // --- roosting ---

  /** The nearest ledge worth roosting on: its top, and the face its mouth should point along. */
  public MarsupialLion.@Nullable LedgeChoice findRoost() {
    // Scans every position 3 to 11 blocks above the owl inside the horizontal box, trying all four
    // horizontal sides of each. It keeps the choice whose foot is nearest the owl's block by
    // squared distance, with the first one found winning ties. Returns null when nothing
    // qualifies.
    Level level = level();
    BlockPos at = blockPosition();
    MarsupialLion.LedgeChoice best = null;
    double bestDist = Double.MAX_VALUE;
    // wide horizontal reach, only above the owl
    for (BlockPos candidate : BlockPos.betweenClosed(
        at.offset(-ROOST_RADIUS, 3, -ROOST_RADIUS), at.offset(ROOST_RADIUS, 11, ROOST_RADIUS))) {
      for (Direction side : Direction.Plane.HORIZONTAL) {
        BlockPos foot = MarsupialLion.ledgeFoot(level, candidate, side);
        // For example, a candidate at y 70 with its foot at y 67 drops only 3 and is skipped.
        if (foot == null || candidate.getY() - foot.getY() < MIN_ROOST) {
          continue; // needs a real drop to throw itself off
        }
        double dist = foot.distSqr(at);
        if (dist < bestDist) {
          bestDist = dist;
          // The immutable copies are needed because betweenClosed reuses one mutable position
          // while it iterates.
          best = new MarsupialLion.LedgeChoice(candidate.immutable(), side, foot.immutable());
        }
      }
    }
    return best;
  }

  /**
   * Only records the roost and switches to FLAP; tickFlap does the flying on later ticks.
   */
  public void flyToRoost(BlockPos spot, Direction facing) {
    roost = spot.immutable();
    roostFacing = facing;
    setMode(FLAP);
    playSound(SoundEvents.PARROT_FLY, 0.8F, 0.6F);
  }

  /** The spot the perched body rests at: clearly proud of the face, not hovering mid-gap. */
  private Vec3 perchSpot(BlockPos spot, Direction facing) {
    // Bottom-centre pushed LIP along the facing: spot (10, 64, 5) facing east gives (10.7, 64,
    // 5.5).
    return Vec3.atBottomCenterOf(spot)
        .add(facing.getStepX() * LIP, 0, facing.getStepZ() * LIP);
  }

  /**
   * Snaps the owl onto the perch with no velocity. tickRoost keeps re-pinning it there every tick.
   */
  public void roostAt(BlockPos spot, Direction facing) {
    roost = spot.immutable();
    roostFacing = facing;
    Vec3 at = perchSpot(spot, facing);
    setPos(at.x, at.y, at.z);
    setDeltaMovement(Vec3.ZERO);
    setMode(ROOST);
    faceDir(facing);
  }

  public @Nullable BlockPos getRoost() {
    return roost;
  }

  /**
   * Body and head are set along with the yaw so the model does not turn back toward its old
   * facing.
   */
  private void faceDir(Direction direction) {
    float yaw = direction.toYRot();
    setYRot(yaw);
    yBodyRot = yaw;
    yHeadRot = yaw;
  }

  // --- the swoop ---

  /** The owl turns and watches {@code entity}: the wind-up the player can read. */
  public void startTell(LivingEntity entity) {
    // tickRoost counts tellTicks down and decides at zero whether to swoop.
    quarry = entity;
    tellTicks = TELL_TICKS;
    setFlag(FLAG_TELL, true);
    playSound(SoundEvents.BAMBOO_WOOD_BUTTON_CLICK_ON, 1.0F, 0.55F);
  }

  /**
   * Aims along the horizontal offset to the target. When the target is almost directly below, it
   * falls back to the current yaw direction. Starts at 0.35 horizontally with 0.05 lift, and GLIDE
   * turns gravity back on.
   */
  public void swoopAt(LivingEntity entity) {
    quarry = entity;
    setFlag(FLAG_TELL, false);
    setMode(GLIDE);
    Vec3 to = entity.position().subtract(position());
    Vec3 flat = new Vec3(to.x, 0, to.z);
    Vec3 dir = flat.lengthSqr() > 1.0E-4 ? flat.normalize() : Vec3.directionFromRotation(0, getYRot());
    setDeltaMovement(dir.scale(0.35).add(0, 0.05, 0));
  }

  /**
   * The swoop's impact. Light, non-player prey that survives the hit is carried off in the talons;
   * anything else is knocked aside. Either way the owl heads back to its roost.
   */
  public boolean strike(ServerLevel level, LivingEntity entity) {
    // The wing snap is set locally and broadcast. The cooldown and quarry reset apply whether or
    // not the hit lands.
    strikeAnim = STRIKE_ANIM;
    level.broadcastEntityEvent(this, EVENT_STRIKE);
    boolean hit = doHurtTarget(level, entity);
    swoopCooldown = SWOOP_COOLDOWN;
    quarry = null;
    // Carrying needs a landed hit, a surviving non-player target no wider than 0.7, and the grip's
    // own check.
    if (hit && entity.isAlive() && !(entity instanceof Player)
        && entity.getBbWidth() <= MAX_CARRY_WIDTH && CaveFaunaGrip.holdable(entity, this)) {
      talons.start(entity, CARRY_TICKS, talonPoint());
      setFlag(FLAG_CARRY, true);
    } else if (hit) {
      // knockback pushes away from the direction it is given, so the negated offset sends the
      // entity away from the owl. It is skipped when the two share a column.
      Vec3 push = entity.position().subtract(position()).multiply(1, 0, 1);
      if (push.lengthSqr() > 1.0E-4) {
        entity.knockback(0.6, -push.x, -push.z);
      }
    }
    // The owl heads home even after a miss.
    returnToRoost();
    return hit;
  }

  public @Nullable LivingEntity carried() {
    return talons.held();
  }

  /** True while {@code entity} is held and pinned in the talons. */
  public boolean isCarrying(LivingEntity entity) {
    return talons.held() == entity && talons.isPinned(entity);
  }

  private Vec3 talonPoint() {
    // Anchor point 0.55 below the owl's feet, passed to the grip both when it starts and on every
    // tick.
    return position().add(0, -0.55, 0);
  }

  private void dropCarried() {
    talons.release();
    setFlag(FLAG_CARRY, false);
  }

  /**
   * Without a roost the owl lands and waits the full GROUND_TICKS before RoostGoal can scan again.
   */
  private void returnToRoost() {
    if (roost != null) {
      setMode(FLAP);
    } else {
      setMode(GROUND);
      groundTicks = GROUND_TICKS;
    }
  }

  // --- per tick ---

  @Override
  protected void customServerAiStep(ServerLevel level) {
    // Timers tick first, then the carried entity, then the mode handler, so a kill this tick
    // already sets fedTicks before tickRoost checks it.
    super.customServerAiStep(level);
    modeTicks++;
    if (fedTicks > 0) {
      fedTicks--;
    }
    if (swoopCooldown > 0) {
      swoopCooldown--;
    }
    if (getMode() == GROUND && groundTicks > 0) {
      groundTicks--;
    }

    LivingEntity carried = talons.held();
    if (carried != null) {
      // When the grip reports false the entity is let go; otherwise it is bitten on each
      // BITE_INTERVAL boundary.
      if (!talons.tick(this, talonPoint())) {
        dropCarried();
      } else if (talons.ticks() % BITE_INTERVAL == 0) {
        doHurtTarget(level, carried); // the one food-chain attack: owls devour
        if (!carried.isAlive()) {
          // A kill suppresses new hunts in tickRoost for FED_TICKS.
          fedTicks = FED_TICKS;
          dropCarried();
        }
      }
    }

    switch (getMode()) {
      case ROOST -> tickRoost(level);
      case GLIDE -> tickGlide(level);
      case FLAP -> tickFlap();
      default -> {}
    }
  }

  private void tickRoost(ServerLevel level) {
    BlockPos spot = roost;
    // No roost, or no collision shape left under the perch, ends the roost.
    if (spot == null || level.getBlockState(spot.below()).getCollisionShape(level, spot.below()).isEmpty()) {
      setMode(GROUND); // the ledge broke away
      groundTicks = GROUND_TICKS;
      return;
    }
    getNavigation().stop();
    Vec3 at = perchSpot(spot, roostFacing);
    setPos(at.x, at.y, at.z); // pin the perch; the owl never drifts off its ledge
    setDeltaMovement(Vec3.ZERO);

    if (tellTicks > 0) { // staring the quarry down
      LivingEntity prey = quarry;
      // The tell is cancelled if the quarry dies or stops qualifying, for example when a player
      // turns to look at the owl.
      if (prey == null || !prey.isAlive() || !wouldSwoopAt(prey)) {
        tellTicks = 0;
        setFlag(FLAG_TELL, false);
        return;
      }
      getLookControl().setLookAt(prey, 60.0F, 80.0F);
      if (tellTicks == 8) {
        playSound(SoundEvents.BAMBOO_WOOD_BUTTON_CLICK_ON, 1.0F, 0.6F); // the player's warning
      }
      // Reach is checked again at the end of the wind-up, since the quarry may have moved during
      // it.
      if (--tellTicks == 0) {
        if (inSwoopReach(prey)) {
          swoopAt(prey);
        } else {
          setFlag(FLAG_TELL, false); // prey moved out of reach: stand down
        }
      }
      // Returning here keeps the owl from searching for new prey during a tell.
      return;
    }

    // Searches only when nothing is held, the cooldown and fed timers are zero, and on every tenth
    // tick of the roost.
    if (talons.held() != null || swoopCooldown != 0 || fedTicks != 0 || modeTicks % 10 != 0) {
      return;
    }
    AABB box = getBoundingBox().inflate(SWOOP_RANGE, SWOOP_RANGE, SWOOP_RANGE);
    // Of all qualifying entities in the box, the one nearest by squared distance becomes the
    // quarry.
    LivingEntity prey = level
        .getEntitiesOfClass(LivingEntity.class, box, entity -> wouldSwoopAt(entity) && inSwoopReach(entity))
        .stream()
        .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(this)))
        .orElse(null);
    if (prey != null) {
      startTell(prey);
    }
  }

  /**
   * Horizontal speed blends 60% of the current value with 40% of a 0.45 aim at the quarry's
   * mid-height: a current x of 0.35 and a wanted 0.45 give 0.21 + 0.18 = 0.39. Vertical speed
   * keeps the current value, capped at -0.08 when the quarry is lower and at 0.02 otherwise, and
   * never falls below -0.3.
   */
  private void tickGlide(ServerLevel level) {
    LivingEntity prey = quarry;
    Vec3 deltaMove = getDeltaMovement();
    if (prey != null && prey.isAlive()) {
      Vec3 to = prey.position().add(0, prey.getBbHeight() * 0.5, 0).subtract(position());
      Vec3 flat = new Vec3(to.x, 0, to.z);
      Vec3 want = flat.lengthSqr() > 1.0E-4 ? flat.normalize().scale(0.45) : Vec3.ZERO;
      setDeltaMovement(
          deltaMove.x * 0.6 + want.x * 0.4,
          Math.max(-0.3, Math.min(deltaMove.y, to.y < 0 ? -0.08 : 0.02)),
          deltaMove.z * 0.6 + want.z * 0.4);
      // atan2 of z over x minus 90 turns the vector into Minecraft's yaw convention.
      float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90;
      setYRot(yaw);
      yBodyRot = yaw;
      // Contact is tested with the owl's box inflated by 0.45, so a near pass still strikes.
      if (getBoundingBox().inflate(0.45).intersects(prey.getBoundingBox())) {
        strike(level, prey);
        return;
      }
    } else {
      setDeltaMovement(deltaMove.x, Math.max(-0.3, deltaMove.y), deltaMove.z);
    }
    // The quarry is lost when it is gone, dead, or more than 6 blocks away (36 squared).
    boolean lost = prey == null || !prey.isAlive() || distanceToSqr(prey) > 36;
    // The glide ends after 80 ticks, or earlier once the owl is on the ground with the quarry
    // lost. The shorter settle of 60 ticks lets it look for a ledge sooner.
    if (modeTicks > 80 || (modeTicks > 4 && onGround() && lost)) {
      quarry = null;
      setMode(GROUND);
      groundTicks = GROUND_TICKS / 5;
    }
  }

  private void tickFlap() {
    BlockPos spot = roost;
    // The flight is abandoned after 120 ticks. The owl lands within 0.4 of a point 0.05 above the
    // perch's bottom-centre.
    if (spot == null || modeTicks > 120) {
      setMode(GROUND);
      groundTicks = GROUND_TICKS;
      return;
    }
    Vec3 target = Vec3.atBottomCenterOf(spot).add(0, 0.05, 0);
    Vec3 to = target.subtract(position());
    if (to.length() < 0.4) {
      roostAt(spot, roostFacing);
      return;
    }
    // Climb and clear the rim before flying in, so it never pushes through the wall.
    Vec3 front = Vec3.atBottomCenterOf(spot.relative(roostFacing)).add(0, 0.3, 0);
    // While more than 0.2 below the ledge top, the owl steers horizontally toward the block in
    // front of the ledge, out over the drop, and vertically toward the roost. It climbs outside
    // the face this way and never cuts through the rock.
    boolean below = getY() < spot.getY() - 0.2;
    if (below) {
      Vec3 toFront = front.subtract(position());
      to = new Vec3(toFront.x, to.y, toFront.z);
    }
    // Climbs at up to 0.22 while more than 0.3 below the target, and otherwise moves half the
    // remaining height, sinking at most 0.1: to.y 1.0 gives 0.22, 0.2 gives 0.1, and -0.4 gives
    // -0.1. Horizontal speed is capped by the remaining distance, so the owl does not overshoot.
    double up = to.y > 0.3 ? Math.min(0.22, to.y) : Math.max(-0.1, to.y * 0.5);
    Vec3 flat = new Vec3(to.x, 0, to.z);
    double across = below ? 0.18 : 0.22;
    Vec3 h = flat.lengthSqr() > 1.0E-4 ? flat.normalize().scale(Math.min(across, flat.length())) : Vec3.ZERO;
    setDeltaMovement(h.x, up, h.z);
    // Yaw is updated only when more than 0.1 away horizontally, so a near-zero vector never sets
    // the heading.
    if (flat.lengthSqr() > 0.01) {
      float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90;
      setYRot(yaw);
      yBodyRot = yaw;
    }
    if (modeTicks % 8 == 0) {
      playSound(SoundEvents.PARROT_FLY, 0.6F, 0.55F);
    }
  }

  @Override
  public void tick() {
    // Runs on both sides, so the strike animation counts down on the server and on clients alike.
    super.tick();
    if (strikeAnim > 0) {
      strikeAnim--; // the wing snap is a game event; its animation lives on the clock
    }
    if (level().isClientSide()) {
      byte mode = getMode();
      roostAnimO = roostAnim;
      // Each weight moves toward 0 or 1 by at most its clamp step per tick. The roost weight goes
      // from 0 to 1 in five ticks, while the tell weight rises by 0.25 per tick and falls by 0.2.
      roostAnim += Mth.clamp((mode == ROOST ? 1F : 0F) - roostAnim, -0.2F, 0.2F);
      tellAnimO = tellAnim;
      tellAnim += Mth.clamp((isTelling() ? 1F : 0F) - tellAnim, -0.2F, 0.25F);
      glideAnimO = glideAnim;
      glideAnim += Mth.clamp((mode == GLIDE ? 1F : 0F) - glideAnim, -0.2F, 0.3F);
      flapAnimO = flapAnim;
      flapAnim += Mth.clamp((mode == FLAP ? 1F : 0F) - flapAnim, -0.2F, 0.3F);
      carryAnimO = carryAnim;
      carryAnim += Mth.clamp((flag(FLAG_CARRY) ? 1F : 0F) - carryAnim, -0.2F, 0.3F);
      if (mode == GROUND) {
        HerdAnimal.tickGait(this);
      } else {
        // Airborne modes tick the gait tracker directly instead of through the ground gait path.
        gait.tick(this, 1000F); // airborne
      }
    }
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
    // Any damage that lands makes the owl let go, and a perched or flying owl also abandons its
    // tell.
    boolean hurt = super.hurtServer(level, source, damage);
    if (hurt) {
      dropCarried();
      if (getMode() == ROOST || getMode() == FLAP) {
        setFlag(FLAG_TELL, false);
        tellTicks = 0;
      }
    }
    return hurt;
  }

  @Override
  public void die(DamageSource source) {
    // The grip is released before the owl dies or is removed.
    talons.release();
    super.die(source);
  }

  @Override
  public void remove(Entity.RemovalReason reason) {
    talons.release();
    super.remove(reason);
  }

  @Override
  public void handleEntityEvent(byte id) {
    // The client starts the same wing-snap countdown that strike set on the server.
    if (id == EVENT_STRIKE) {
      strikeAnim = STRIKE_ANIM;
    } else {
      super.handleEntityEvent(id);
    }
  }

  // --- persistence ---

  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
    // The fed timer is always written; roost and facing are written only when a roost exists.
    super.addAdditionalSaveData(output);
    output.putInt("Fed", fedTicks);
    if (roost != null) {
      output.putLong("Roost", roost.asLong());
      output.putInt("Facing", roostFacing.get3DDataValue());
    }
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {
    super.readAdditionalSaveData(input);
    fedTicks = input.getIntOr("Fed", 0);
    // Long.MIN_VALUE marks a missing roost. A missing facing falls back to 2, which is north,
    // matching the field's default. The owl then flies back to its remembered ledge.
    long roostLong = input.getLongOr("Roost", Long.MIN_VALUE);
    if (roostLong != Long.MIN_VALUE) {
      roost = BlockPos.of(roostLong);
      roostFacing = Direction.from3DDataValue(input.getIntOr("Facing", 2));
      setMode(FLAP); // re-approach the ledge it remembered
    }
  }

  /**
   * Sets how long the owl stays fed and skips new hunts from its roost.
   */
  public void setFedTicks(int ticks) {
    fedTicks = ticks;
  }

  /** Fly straight to the nearest roost. False when there is no roost in range. */
  public boolean flyToNearestRoost() {
    // Same search RoostGoal uses, but run at once and without the ground timers.
    MarsupialLion.LedgeChoice choice = findRoost();
    if (choice != null) {
      flyToRoost(choice.ledge(), choice.drop());
    }
    return choice != null;
  }

  /** Set the mode by name: "roost", "glide" or "flap"; anything else means ground. */
  public void showMode(String mode) {
    // Any unrecognised name falls back to GROUND.
    setMode(switch (mode) {
      case "roost" -> ROOST;
      case "glide" -> GLIDE;
      case "flap" -> FLAP;
      default -> GROUND;
    });
  }

  // --- HerdAnimal ---

  @Override
  public GaitTracker gait() {
    return gait;
  }

  @Override
  public float meshScale() {
    return 1.0F;
  }

  public float getRoostAnim(float pt) {
    return Mth.lerp(pt, roostAnimO, roostAnim);
  }

  public float getTellAnim(float pt) {
    return Mth.lerp(pt, tellAnimO, tellAnim);
  }

  public float getGlideAnim(float pt) {
    return Mth.lerp(pt, glideAnimO, glideAnim);
  }

  public float getFlapAnim(float pt) {
    return Mth.lerp(pt, flapAnimO, flapAnim);
  }

  public float getCarryAnim(float pt) {
    return Mth.lerp(pt, carryAnimO, carryAnim);
  }

  /** 0..1 over the wing-snap window. */
  public float getStrikeAnim(float pt) {
    // Sine over the remaining fraction of the window: 0 at the start (strikeAnim 8), peaking at 1
    // halfway (4), and back to 0 at the end.
    return Mth.sin(Math.max(0, strikeAnim - pt) / STRIKE_ANIM * Mth.PI);
  }

  // --- goals ---

  /** Keeps the generic ground AI out of the way while the owl is perched, telling, or aloft. */
  private class BusyGoal extends Goal {
    BusyGoal() {
      setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
      // Active for every mode except GROUND; it needs no tick, since holding its flags is enough.
      return getMode() != GROUND;
    }
  }

  /** Grounded owls that want an anchor hunt one down and fly to it. */
  private class RoostGoal extends Goal {
    @Override
    public boolean canUse() {
      GiantCaveOwl self = GiantCaveOwl.this;
      // Runs only when the owl is grounded, its settle time is over, and it has no target.
      if (self.getMode() != GROUND || self.groundTicks > 0 || self.getTarget() != null) {
        return false;
      }
      self.groundTicks = 100; // re-scan no sooner than this, even after a negative
      // A remembered roost within 24 blocks (576 squared) that still has a valid ledge is
      // preferred over a new search.
      if (self.roost != null && self.roost.distSqr(self.blockPosition()) < 24 * 24
          && MarsupialLion.ledgeFoot(self.level(), self.roost, self.roostFacing) != null) {
        self.flyToRoost(self.roost, self.roostFacing);
        return false;
      }
      MarsupialLion.LedgeChoice choice = self.findRoost();
      if (choice != null) {
        self.flyToRoost(choice.ledge(), choice.drop());
      }
      // canUse always returns false, so the goal never starts; flyToRoost has already switched the
      // owl to FLAP.
      return false; // the side effect already changed the mode
    }
  }

  /** True for blocks the owl may spawn on. */
  public static boolean isCaveRock(BlockState state) {
    // Same tag test used for natural spawns.
    return state.is(SPAWNABLE_ON);
  }
}
