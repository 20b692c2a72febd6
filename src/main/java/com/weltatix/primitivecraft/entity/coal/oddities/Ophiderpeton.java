/*
 * Runs an amphibious hunting mob that stalks small tagged prey, avoids threats, may feign death in
 * water, and can be carried in a bucket. A synced byte state (IDLE, TELLING or PLAYING_DEAD) is
 * the shared hub: server goals read and set it, customServerAiStep counts stateTicks against it,
 * and the client tick eases pose values toward it for rendering. HuntGoal walks up to prey, holds
 * TELLING for TELL_TICKS, then calls strike, which broadcasts EVENT_STRIKE so clients start the
 * same six-tick strike pulse. Air is drained on land and refilled in water or rain in baseTick,
 * with dry-out damage once the supply runs out.
 */
package com.weltatix.primitivecraft.entity.coal.oddities;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Ophiderpeton, a snakelike aquatic amphibian that stalks small prey.
 *
 * <p>It swims with an undulating body and wanders slowly on land. Before biting it holds a
 * <b>tell</b> — it rears its head and gapes its jaws — and only then <b>strikes</b>. It avoids
 * threats. When hurt in water it may play dead for a while, regenerating meanwhile.
 *
 * <p>Companion logic lives in {@link CoalOddities}; animation constants in
 * {@link OphiderpetonChain}; spine simulation in {@link OphiderpetonSpine}.
 */
public class Ophiderpeton extends Animal implements Bucketable {

    public static final String ID = "ophiderpeton";
    public static final MobCategory CATEGORY = MobCategory.AXOLOTLS;

    /** Entity types it hunts. */
    public static final TagKey<EntityType<?>> PREY = CoalOddities.entityTag("ophiderpeton_prey");

    // --- Behaviour tuning ----------------------------------------------------------------------

    /** Ticks of the tell (rear and gape) held before it strikes. */
    public static final int TELL_TICKS = 12;
    /** Minimum ticks between strikes on the same prey. */
    public static final int BITE_INTERVAL = 20;
    /** Ticks a pretended death lasts. */
    public static final int PLAY_DEAD_TICKS = 200;
    /** Full air supply. */
    public static final int AIR = 6000;

    /**
     * Compared inclusively against the prey's bounding-box width in isPrey, so a mob exactly 0.8
     * wide still counts.
     */
    public static final float MAX_PREY_WIDTH = 0.8F;
    /**
     * Horizontal radius of the prey scan; vertically the box only grows by 3 blocks. Once a hunt
     * starts, it continues out to 12 blocks, as set in canContinueToUse.
     */
    public static final double HUNT_RANGE = 8.0;
    /**
     * Added to half the prey's width and compared, squared, with the distance between entity
     * positions. For a prey 0.6 wide the reach is 1.6, and the bite needs a squared distance of at
     * most 2.56.
     */
    public static final double BITE_REACH = 1.3;
    /** Minimum ticks after a hunt ends before it may hunt again. */
    public static final int COOLDOWN = 40;

    // --- Synced state --------------------------------------------------------------------------

    /** Behaviour state, mirrored to the client. */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Ophiderpeton.class, EntityDataSerializers.BYTE);
    /** Whether the entity originated from a bucket. */
    private static final EntityDataAccessor<Boolean> DATA_FROM_BUCKET =
            SynchedEntityData.defineId(Ophiderpeton.class, EntityDataSerializers.BOOLEAN);

    /** State codes for {@link #DATA_STATE}. */
    public static final byte IDLE = 0, TELLING = 1, PLAYING_DEAD = 2;

    /**
     * Fed only on the client, once per tick, with the neck position from neck.
     */
    private final OphiderpetonSpine spine = new OphiderpetonSpine();

    /**
     * Reset to 0 only by a real state change in setState. It is incremented each server AI step,
     * so it measures how long the current state has lasted.
     */
    private int stateTicks;
    /**
     * Decremented once per server AI step. HuntGoal.stop raises it to at least COOLDOWN, and
     * HuntGoal.canUse refuses to start while it is positive.
     */
    private int cooldown;        // ticks before it may stalk again
    /**
     * Set to 6 by strike on the server and by EVENT_STRIKE on clients, then counted down in tick
     * on both sides. getStrikeAnim turns it into a pulse.
     */
    private int strikeAnim;      // countdown of the strike beat
    // raw + previous-tick values for the lerped client animations
    private float travel, travelO, amount, amountO, rear, rearO, dead, deadO, swim, swimO;

    /** Entity event that starts the strike animation on clients. */
    public static final byte EVENT_STRIKE = (byte) 74;

    /**
     * A zero water malus lets paths run through water at no extra cost. The smooth swimming
     * controls handle turning and pitch while swimming.
     */
    public Ophiderpeton(EntityType<? extends Ophiderpeton> type, Level level) {
        super(type, level);
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.1F, 0.5F, false);
        this.lookControl = new SmoothSwimmingLookControl(this, 20);
    }

    public static EntityType.Builder<Ophiderpeton> configure(EntityType.Builder<Ophiderpeton> b) {
        return b.sized(0.75F, 0.42F).eyeHeight(0.2751F).clientTrackingRange(10);
    }

    /**
     * Reuses the axolotl attribute set unchanged.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Axolotl.createAttributes();
    }

    /**
     * The config gate is checked first. In water, a spot passes if the block below is water,
     * floor-tagged, or has any collision shape. On land, it needs a floor-tagged block below, no
     * collision at the spot itself, and water nearby.
     */
    public static boolean checkSpawnRules(EntityType<Ophiderpeton> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!CoalOdditiesConfig.allowsSpawn(CoalOdditiesConfig.OPHIDERPETON, reason)) return false;
        if (level.getFluidState(pos).is(FluidTags.WATER)) {
            return level.getFluidState(pos.below()).is(FluidTags.WATER)
                    || level.getBlockState(pos.below()).is(CoalOddities.FLOOR)
                    || !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
        }
        return level.getBlockState(pos.below()).is(CoalOddities.FLOOR)
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && CoalOddities.waterNear(level, pos);
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    // --- Goals ---------------------------------------------------------------------------------

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Amphibious navigation lets paths cross both water and land.
        return new AmphibiousPathNavigation(this, level);
    }

    /**
     * Lower numbers win the goal selector's priority. Each vanilla goal is wrapped so it cannot
     * start while the mob plays dead, and the two custom goals check that themselves.
     */
    @Override
    protected void registerGoals() {
        // Flees living entities that CoalOddities treats as threats, within 8 blocks, at speed
        // 0.6, or 0.9 when the threat is close.
        this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class, 8.0F, 0.6, 0.9,
                e -> CoalOddities.isThreat(this, e)) {
            @Override
            public boolean canUse() {
                return !Ophiderpeton.this.isPlayingDead() && super.canUse();
            }
        });
        this.goalSelector.addGoal(2, new HuntGoal());
        this.goalSelector.addGoal(3, new FindWaterGoal());
        this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 0.5, 40) {
            @Override
            public boolean canUse() {
                return !Ophiderpeton.this.isPlayingDead() && super.canUse();
            }
        });
        // Slow wandering, only out of water.
        this.goalSelector.addGoal(5, new RandomStrollGoal(this, 0.15, 60) {
            @Override
            public boolean canUse() {
                return !Ophiderpeton.this.isPlayingDead() && !Ophiderpeton.this.isInWater() && super.canUse();
            }
        });
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this) {
            @Override
            public boolean canUse() {
                return !Ophiderpeton.this.isPlayingDead() && super.canUse();
            }
        });
    }

    /** Stalks nearby prey: holds a {@link #TELLING} warning, then strikes. */
    private class HuntGoal extends Goal {
        /**
         * Chosen in canUse, used by tick, and cleared in stop.
         */
        private @org.jspecify.annotations.Nullable LivingEntity prey;
        /**
         * scanIn counts canUse calls so the entity scan runs only on every tenth call. biteIn
         * counts goal ticks until the next repeat bite.
         */
        private int scanIn, biteIn;
        /**
         * Starts false, so the first time prey is in reach the goal shows the tell instead of
         * biting.
         */
        private boolean told;

        /**
         * Claiming MOVE and LOOK blocks lower-priority goals that use either flag while the hunt
         * runs.
         */
        HuntGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Ophiderpeton o = Ophiderpeton.this;
            // These checks come before the scanIn decrement, so the scan timer is frozen while it
            // cools down or plays dead.
            if (o.cooldown > 0 || o.isPlayingDead()) return false;
            if (--scanIn > 0) return false;
            scanIn = 10;
            List<LivingEntity> in = o.level().getEntitiesOfClass(LivingEntity.class,
                    o.getBoundingBox().inflate(HUNT_RANGE, 3.0, HUNT_RANGE), o::isPrey);
            // Picks the candidate with the smallest squared distance, or null when none qualify.
            prey = in.stream().min(Comparator.comparingDouble(o::distanceToSqr)).orElse(null);
            return prey != null;
        }

        @Override
        public boolean canContinueToUse() {
            Ophiderpeton o = Ophiderpeton.this;
            // 144 is 12 squared, wider than the 8-block scan, so prey that backs off a little is
            // still followed.
            return prey != null && o.isPrey(prey) && !o.isPlayingDead()
                    && o.distanceToSqr(prey) < 144.0;
        }

        @Override
        public void start() {
            // Per-hunt reset: a new hunt always begins with a tell, and a bite due right after the
            // tell fires at once.
            told = false;
            biteIn = 0;
        }

        @Override
        public void stop() {
            Ophiderpeton o = Ophiderpeton.this;
            prey = null;
            // Prevents the rear-and-gape pose from lingering after the hunt ends mid-tell.
            if (o.getState() == TELLING) o.setState(IDLE);
            // Uses max so a longer cooldown already running is not shortened.
            o.cooldown = Math.max(o.cooldown, COOLDOWN);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick keeps biteIn in real ticks.
            return true;
        }

        @Override
        public void tick() {
            Ophiderpeton o = Ophiderpeton.this;
            LivingEntity p = prey;
            // Runs only on the server, since strike needs a ServerLevel.
            if (p == null || !(o.level() instanceof ServerLevel level)) return;
            o.getLookControl().setLookAt(p, 30.0F, 30.0F);
            double reach = BITE_REACH + p.getBbWidth() / 2.0;
            boolean inReach = o.distanceToSqr(p) <= reach * reach;

            // While telling, the mob stands still and waits for stateTicks to reach TELL_TICKS. It
            // then goes IDLE, marks the tell done, and bites only if the prey is still in reach.
            // Otherwise the next in-reach tick bites, because biteIn is still 0 from start.
            if (o.getState() == TELLING) {
                o.getNavigation().stop();
                if (o.stateTicks >= TELL_TICKS) {
                    o.setState(IDLE);
                    told = true;
                    if (inReach) {
                        o.strike(level, p);
                        biteIn = BITE_INTERVAL;
                    }
                }
                return;
            }
            if (!inReach) {
                // Chases at 0.6 in water and at the slow land speed 0.15 out of it.
                o.getNavigation().moveTo(p, o.isInWater() ? 0.6 : 0.15);
                return;
            }
            o.getNavigation().stop();
            // The first in-reach tick enters TELLING. That resets stateTicks, so the tell lasts
            // the full TELL_TICKS from here.
            if (!told) {
                // the warning: rear the head and gape the jaws
                o.setState(TELLING);
                o.playSound(SoundEvents.AXOLOTL_IDLE_WATER, 0.6F, 1.5F);
            } else if (--biteIn <= 0) {
                o.strike(level, p);   // keeps biting at an interval
                biteIn = BITE_INTERVAL;
            }
        }
    }

    /** Steers to nearby water when out on land and low on air. */
    private class FindWaterGoal extends Goal {
        private @org.jspecify.annotations.Nullable BlockPos water;
        private int scanIn;

        FindWaterGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Ophiderpeton o = Ophiderpeton.this;
            // Only searches when on land, not playing dead, and at or below half air, which is
            // 3000 of 6000.
            if (o.isInWater() || o.isPlayingDead() || o.getAirSupply() > AIR / 2) return false;
            if (--scanIn > 0) return false;
            scanIn = 40;
            BlockPos at = o.blockPosition();
            double best = Double.MAX_VALUE;
            water = null;
            // Scans a 13 by 4 by 13 box, x and z from -6 to +6 and y from -2 to +1, every 40th
            // call. It keeps the nearest water block by squared distance. immutable is needed
            // because betweenClosed yields one reused mutable position.
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-6, -2, -6), at.offset(6, 1, 6))) {
                if (o.level().getFluidState(p).is(FluidTags.WATER)) {
                    double d = p.distSqr(at);
                    if (d < best) { best = d; water = p.immutable(); }
                }
            }
            return water != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once it reaches water or navigation finishes or fails.
            return !Ophiderpeton.this.isInWater() && !Ophiderpeton.this.getNavigation().isDone();
        }

        @Override
        public void start() {
            if (water != null)
                Ophiderpeton.this.getNavigation().moveTo(water.getX() + 0.5, water.getY(), water.getZ() + 0.5, 0.15);
        }
    }

    /** {@code true} for threats the ophiderpeton recoils from rather than strikes. */
    public boolean fears(Entity e) {
        return e instanceof LivingEntity l && CoalOddities.isThreat(this, l);
    }

    /** {@code true} if {@code e} is prey small enough for the ophiderpeton to strike. */
    public boolean isPrey(LivingEntity e) {
        // Excludes itself, dead entities, untagged types, anything wider than MAX_PREY_WIDTH, and
        // players even if their type is tagged.
        return e != this && e.isAlive() && e.typeHolder().is(PREY) && e.getBbWidth() <= MAX_PREY_WIDTH
                && !(e instanceof Player);
    }

    /** Bites the prey and triggers the strike animation. */
    public boolean strike(ServerLevel level, LivingEntity prey) {
        // Setting the counter on the server as well keeps its value in step with the clients,
        // which get it through the broadcast event. The return value is doHurtTarget's hit result.
        this.strikeAnim = 6;
        level.broadcastEntityEvent(this, EVENT_STRIKE);
        this.playSound(SoundEvents.AXOLOTL_ATTACK, 1.0F, 0.8F);
        return this.doHurtTarget(level, prey);
    }

    /** Plays dead: stops moving and regenerates for a while. */
    public void playDead() {
        // Entering the state resets stateTicks, so customServerAiStep ends it PLAY_DEAD_TICKS
        // later. The regeneration effect lasts the same 200 ticks.
        this.setState(PLAYING_DEAD);
        this.getNavigation().stop();
        this.setTarget(null);
        this.addEffect(new MobEffectInstance(MobEffects.REGENERATION, PLAY_DEAD_TICKS, 0));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Sometimes plays dead when hurt by an attacker while in the water.
        float health = this.getHealth();
        // The chance is a one-in-three roll, then either nextInt(3) below damage or health under
        // half. For damage 1 at full health that is 1/3 × 1/3 = 1/9, and any damage above 2 passes
        // the second roll. The hit must also be non-lethal and taken in water, with an attacking
        // or direct entity. The damage is applied by super either way.
        if (!this.isNoAi() && this.random.nextInt(3) == 0 && (this.random.nextInt(3) < damage || health / this.getMaxHealth() < 0.5F)
                && damage < health && this.isInWater() && (source.getEntity() != null || source.getDirectEntity() != null)
                && !this.isPlayingDead()) playDead();
        return super.hurtServer(level, source, damage);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Counts for every state, including TELLING, which HuntGoal times against TELL_TICKS.
        stateTicks++;
        if (cooldown > 0) cooldown--;
        if (isPlayingDead()) {
            // Navigation is stopped every step so no path resumes while feigning death.
            this.getNavigation().stop();
            if (stateTicks >= PLAY_DEAD_TICKS) setState(IDLE);
        }
    }

    // --- State plumbing ------------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, IDLE);
        builder.define(DATA_FROM_BUCKET, false);
    }

    public byte getState() {
        return this.entityData.get(DATA_STATE);
    }

    private void setState(byte s) {
        // Setting the current state again does nothing, so running timers are not restarted.
        if (s != getState()) {
            this.entityData.set(DATA_STATE, s);
            stateTicks = 0;
        }
    }

    public boolean isPlayingDead() {
        return getState() == PLAYING_DEAD;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Client side of strike. Other event ids fall through to the default handling.
        if (id == EVENT_STRIKE) strikeAnim = 6;
        else super.handleEntityEvent(id);
    }

    // --- Animation cues ------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // The countdown runs on both sides. Everything after the early return is client-only pose
        // smoothing.
        if (strikeAnim > 0) strikeAnim--;
        if (!this.level().isClientSide()) return;

        double dx = this.getX() - this.xo, dz = this.getZ() - this.zo, dy = this.getY() - this.yo;
        // Straight-line distance moved since last tick, in blocks.
        float moved = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        swimO = swim;
        // Eases toward 1 in water and 0 on land by at most 0.1 per tick, taking 10 ticks to switch
        // fully.
        swim += Mth.clamp((isInWater() ? 1.0F : 0.0F) - swim, -0.1F, 0.1F);
        travelO = travel;
        // Wave phase grows with distance, boosted up to 1.6 times in water. The small term keeps
        // the wave running slowly in water while motion is fading.
        travel += moved * 16.0F * (1.0F + 0.6F * swim) + 0.15F * swim * amount;
        amountO = amount;
        // Target is speed over 0.05 blocks per tick, capped at 1; 0.025 gives 0.5. It rises at
        // most 0.12 and falls at most 0.08 per tick.
        amount += Mth.clamp(Math.min(1.0F, moved / 0.05F) - amount, -0.08F, 0.12F);
        byte s = getState();
        rearO = rear;
        // Rears up over 4 ticks, rising by 0.25 per tick, and settles at 0.2 per tick.
        rear += Mth.clamp((s == TELLING ? 1.0F : 0.0F) - rear, -0.2F, 0.25F);
        deadO = dead;
        // Rolls over at 0.15 per tick and recovers at 0.1 per tick.
        dead += Mth.clamp((s == PLAYING_DEAD ? 1.0F : 0.0F) - dead, -0.1F, 0.15F);

        Vec3 n = neck(getX(), getY(), getZ(), yBodyRot);
        spine.record(n.x, n.y, n.z, yBodyRot);
    }

    /** World-space neck origin for a given body position and yaw (degrees). */
    public Vec3 neck(double x, double y, double z, float yawDeg) {
        // NECK_Z is in model pixels, so it is divided by 16 to get blocks. At yaw 0 the neck sits
        // at (x, y + 0.0625, z + 0.125), because sin is 0 and cos is 1.
        float r = yawDeg * Mth.DEG_TO_RAD;
        double back = OphiderpetonChain.NECK_Z / 16.0;
        return new Vec3(x + Mth.sin(r) * back, y + 0.0625, z - Mth.cos(r) * back);
    }

    public OphiderpetonSpine spine() {
        return spine;
    }

    public float getTravel(float p) {
        // p is the partial tick, blending last tick's value into this one; the getters below work
        // the same way.
        return Mth.lerp(p, travelO, travel);
    }

    public float getMoveAmount(float p) {
        return Mth.lerp(p, amountO, amount);
    }

    public float getRearAnim(float p) {
        return Mth.lerp(p, rearO, rear);
    }

    public float getDeadAnim(float p) {
        return Mth.lerp(p, deadO, dead);
    }

    public float getStrikeAnim(float p) {
        // A single sine hump over six ticks: 0 at strikeAnim 6, peak 1 at 3, and back to 0 at 0.
        return Mth.sin(Math.max(0.0F, strikeAnim - p) / 6.0F * Mth.PI);
    }

    /** Sets the behaviour state by name. */
    public void showState(String s) {
        // Any unrecognised name falls back to IDLE.
        setState(switch (s) {
            case "tell" -> TELLING;
            case "dead" -> PLAYING_DEAD;
            default -> IDLE;
        });
    }

    public int getCooldown() {
        return cooldown;
    }

    // --- Aquatic physics -----------------------------------------------------------------------

    @Override
    public boolean canBreatheUnderwater() {
        // Drowning is bypassed; air is instead spent on land in baseTick.
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        // Water currents do not push it.
        return false;
    }

    @Override
    public int getMaxAirSupply() {
        return AIR;
    }

    @Override
    public void baseTick() {
        // Read before super.baseTick, so the value written below comes from the pre-tick supply.
        int air = this.getAirSupply();
        super.baseTick();
        if (this.isNoAi() || !(this.level() instanceof ServerLevel level)) return;
        if (this.isAlive() && !this.isInWaterOrRain()) {
            this.setAirSupply(air - 1);
            // Starting from 6000, the first dry-out hit of 2 comes after 6020 ticks on land.
            // Because air resets to 0, later hits come every 20 ticks.
            if (this.getAirSupply() <= -20) {
                this.setAirSupply(0);
                this.hurtServer(level, this.damageSources().dryOut(), 2.0F);
            }
        } else this.setAirSupply(this.getMaxAirSupply());
    }

    @Override
    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        // Applies input at the current speed, moves, then keeps 90 percent of velocity per tick.
        // No gravity term is added here.
        this.moveRelative(this.getSpeed(), input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Bucket-released or named individuals are never despawned for distance.
        return !fromBucket() && !hasCustomName();
    }

    @Override
    public boolean requiresCustomPersistence() {
        return super.requiresCustomPersistence() || fromBucket();
    }

    // --- Sounds --------------------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while playing dead.
        return isPlayingDead() ? null : (isInWater() ? SoundEvents.AXOLOTL_IDLE_WATER : SoundEvents.AXOLOTL_IDLE_AIR);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AXOLOTL_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AXOLOTL_DEATH;
    }

    @Override
    protected SoundEvent getSwimSplashSound() {
        return SoundEvents.AXOLOTL_SPLASH;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.AXOLOTL_SWIM;
    }

    @Override
    public float getVoicePitch() {
        // Lowers every sound's pitch to 80 percent of the default.
        return super.getVoicePitch() * 0.8F;
    }

    // --- Bucket --------------------------------------------------------------------------------

    @Override
    public boolean canBeSeenAsEnemy() {
        // Entities that pick targets ignore it while it plays dead.
        return !isPlayingDead() && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean fromBucket() {
        return this.entityData.get(DATA_FROM_BUCKET);
    }

    @Override
    public void setFromBucket(boolean fromBucket) {
        this.entityData.set(DATA_FROM_BUCKET, fromBucket);
    }

    @Override
    public void saveToBucketTag(ItemStack bucket) {
        Bucketable.saveDefaultDataToBucketTag(this, bucket);
    }

    @Override
    public void loadFromBucketTag(CompoundTag tag) {
        Bucketable.loadDefaultDataFromBucketTag(this, tag);
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(ModCoalOddities.OPHIDERPETON_BUCKET.get());
    }

    @Override
    public SoundEvent getPickupSound() {
        return SoundEvents.BUCKET_FILL_AXOLOTL;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Bucket pickup is tried first; when it does not apply, the default interaction result is
        // returned.
        return Bucketable.bucketMobPickup(player, hand, this).orElse(super.mobInteract(player, hand));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Paired with readAdditionalSaveData; a missing key loads as false.
        output.putBoolean("FromBucket", fromBucket());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setFromBucket(input.getBooleanOr("FromBucket", false));
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Breeding is disabled: there is no offspring, and isFood rejects every item.
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // Every position scores 0, so wandering prefers no particular block.
        return 0.0F;
    }

    public static boolean bucketCarries(ItemStack bucket) {
        // A bucket counts as carrying one only if it has the bucket entity data component.
        return bucket.has(DataComponents.BUCKET_ENTITY_DATA);
    }

}
