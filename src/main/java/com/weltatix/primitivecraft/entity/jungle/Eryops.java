/*
 * Runs an amphibious predator whose behaviour is a byte state (IDLE, LURK, TELL, BITE) synced to
 * clients for animation. On the server, each tick in water records the current block as its pool
 * and can switch it to LURK; leaving water drops it back to IDLE. The same tick damps motion while
 * lurking and counts down the stun and roar timers. A blocked attack may stun it, and the end of a
 * stun starts a roar that hurts everything nearby. HuntGoal moves through TELL, lunge, BITE and
 * cooldown, while BackToPoolGoal walks it home when it is dry and has no target.
 */
package com.weltatix.primitivecraft.entity.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.EryopsGait;
import com.weltatix.primitivecraft.entity.refuge.RefugesMoveControl;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Eryops: an amphibious ambush predator. It lurks in water, remembers its
 * pool and walks back to it, and attacks with a telegraphed gape followed by
 * a lunge and bite.
 */
public class Eryops extends Monster {
    public static final String ID = "eryops";
    public static final MobCategory CATEGORY =
            MobCategory.MONSTER;
    public static final float WIDTH = 2.6f;
    public static final float HEIGHT = 1.6f;
    /**
     * Passed to the gait tracker on every client tick.
     */
    public static final float MESH_SCALE = 1.42f;
    /**
     * Entity-type tag that the nearest-target goal accepts besides players.
     */
    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE,
                    PrimitiveCraft.id("eryops_prey"));

    public static final int XP = 20;

    // ---- melee jaws ----
    public static final int ATTACK_INTERVAL = 20;

    // ---- combat timings ----
    public static final int STUN_TICKS = 40;
    /**
     * The roar countdown: damage lands when it reaches 10, which is 10 ticks after the stun ends,
     * and the mob stays immobile until it reaches 0.
     */
    public static final int ROAR_TICKS = 20;
    public static final float ROAR_DAMAGE = 6f;

    // ---- lunge ambush ----
    public static final int TELL_TICKS = 20;   // 1.0 s gape-and-freeze
    /**
     * TELL starts only when the target is closer than this minus 1.5, which is 5.5 blocks.
     */
    public static final double LUNGE_REACH = 7.0;
    public static final int BITE_TICKS = 12;
    /**
     * Horizontal inflation of its own box when checking for a bite; the vertical inflation is 0.6.
     */
    public static final double JAW_REACH = 1.4;

    // ---- synced state ----
    public static final byte IDLE = 0;
    /**
     * LURK is set only by the server tick in water, and TELL and BITE only by HuntGoal or
     * forceState.
     */
    public static final byte LURK = 1;   // submerged predator
    public static final byte TELL = 2;   // pre-lunge gape (frozen, telegraphed)
    public static final byte BITE = 3;

    /**
     * Synced so that client-side tellAnim can follow the server's state.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Eryops.class, EntityDataSerializers.BYTE);

    /**
     * Ticked only on the client side.
     */
    private final GaitTracker gait = new GaitTracker(EryopsGait.SPEC);

    /**
     * Overwritten with the block position on every server tick in water, and saved under "Pool";
     * it is null until the mob first touches water or a save with that key is loaded.
     */
    private @Nullable BlockPos pool;
    /**
     * While positive, it blocks movement, line of sight and hunting.
     */
    private int stunnedTick;
    private int roarTick;
    /**
     * When true, the nearest-target goal accepts nothing; HurtByTargetGoal is unaffected.
     */
    private boolean scripted;
    /**
     * Game time at which TELL was last started, or -1 before the first start.
     */
    private long tellTime = -1L;
    /**
     * Game time of the last doHurtTarget call, whether or not it dealt damage.
     */
    private long biteTime = -1L;

    // client
    private float tellAnim, tellAnimO;
    /**
     * Client countdown from 10, started by entity event 4.
     */
    private int biteAnim;

    public Eryops(EntityType<? extends Eryops> type, Level level) {
        super(type, level);
        this.xpReward = XP;
        // A zero water malus lets the pathfinder route through water as freely as over land.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.moveControl = new RefugesMoveControl(this, 20, 8, 1.0f);
    }

    // ---- registration ----

    public static EntityType.Builder<Eryops> configure(EntityType.Builder<Eryops> builder) {
        return builder.sized(WIDTH, HEIGHT).eyeHeight(1.2f).clientTrackingRange(10).notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the Ravager's attribute set unchanged.
        return Ravager.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Eryops> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The config gate comes first; spawners skip the water and light checks, and other reasons
        // need water both at pos and below it, plus darkness unless the reason ignores light.
        if (!JungleConfig.allows(JungleConfig.ERYOPS_SPAWNS, reason)) return false;
        if (EntitySpawnReason.isSpawner(reason)) return true;
        return level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.below()).is(FluidTags.WATER)
                && (EntitySpawnReason.ignoresLightRequirements(reason) || isDarkEnoughToSpawn(level, pos, random));
    }

    protected void registerGoals() {
        // At priority 1, hunting outranks returning to the pool (3) and strolling (6).
        this.goalSelector.addGoal(1, new HuntGoal());
        this.goalSelector.addGoal(3, new BackToPoolGoal());
        // Strolling is suppressed while lurking, so it stays put in its pool.
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.4) {
            public boolean canUse() {
                return !Eryops.this.isLurking() && super.canUse();
            }
        });
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players or PREY-tagged mobs qualify, rescanned at random about every 10 ticks and only
        // if seen; while lurking they must also be within 9 blocks (81 is 9 squared).
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (target, level) -> !scripted && (target instanceof Player || target.is(PREY))
                        && (!isLurking() || distanceToSqr(target) < 81)));
    }

    protected PathNavigation createNavigation(Level level) {
        // Plans paths through both water and land.
        return new AmphibiousPathNavigation(this, level);
    }

    /**
     * Flowing water does not shove it, so it holds its place in a current.
     */
    public boolean isPushedByFluid() {
        return false;
    }

    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, IDLE);
    }

    public byte getState() { return entityData.get(DATA_STATE); }
    void setState(byte state) { entityData.set(DATA_STATE, state); }

    /**
     * The int is cast to a byte without checking that it matches a defined state.
     */
    public void forceState(int state) { setState((byte) state); }
    public void setScripted(boolean scripted) { this.scripted = scripted; }

    public boolean isLurking() { return getState() == LURK; }
    // ---- server accessors ----

    /** Last known pool position (saved); the home point it returns to. */
    public @Nullable BlockPos pool() { return pool; }
    public long tellTime() { return tellTime; }
    public long biteTime() { return biteTime; }
    public int stunnedTick() { return stunnedTick; }

    // ---- client ----

    public GaitTracker gait() { return gait; }

    /**
     * Stun and roar both freeze movement.
     */
    protected boolean isImmobile() {
        return super.isImmobile() || stunnedTick > 0 || roarTick > 0;
    }

    /**
     * Reporting no sight during stun or roar makes the sight-requiring target goal and HuntGoal's
     * TELL check fail.
     */
    public boolean hasLineOfSight(Entity target) {
        return stunnedTick <= 0 && roarTick <= 0 && super.hasLineOfSight(target);
    }

    // ---- persistence ----

    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stored as a packed long and skipped when null, so a reload leaves the pool null.
        if (pool != null) output.putLong("Pool", pool.asLong());
    }

    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getLong("Pool").ifPresent(p -> pool = BlockPos.of(p));
    }

    // ---- tick ----

    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            // water awareness: wading = home pool
            if (isInWater()) {
                pool = blockPosition();
                // Lurking begins only when it has no target, is IDLE and has finished its path, so
                // TELL and BITE are never overwritten.
                if (getTarget() == null && getState() == IDLE && getNavigation().isDone()) {
                    setState(LURK);
                }
            } else if (isLurking()) {
                // Leaving water while lurking returns it to IDLE so strolling can resume.
                setState(IDLE);
            }
            if (isLurking() && isInWater()) {
                Vec3 v = getDeltaMovement();
                // The horizontal speed halves each tick and the vertical speed is capped at zero
                // minus 0.005, so it sinks and settles; for example, (0.2, 0.1, 0) becomes (0.1,
                // -0.005, 0).
                setDeltaMovement(v.x * 0.5, Math.min(v.y, 0) - 0.005, v.z * 0.5);
            }
            // This check runs before the stun check below, so a roarTick just set to 20 is not
            // decremented in the same tick.
            if (roarTick > 0 && --roarTick == 10) {
                roar(level);
            }
            if (stunnedTick > 0 && --stunnedTick == 0) {
                // Stun expiry plays a roar sound and arms the roar countdown.
                playSound(SoundEvents.RAVAGER_ROAR, 1.0f, 0.6f);
                roarTick = ROAR_TICKS;
            }
        } else {
            // Client branch: only animation state is advanced here.
            gait.tick(this, Eryops.MESH_SCALE);
            tellAnimO = tellAnim;
            // The gape rises by at most 0.25 per tick and falls by at most 0.15, so it reaches
            // full in 4 ticks and closes in 7.
            tellAnim += Mth.clamp(
                    (getState() == TELL ? 1.0f : 0.0f) - tellAnim, -0.15f, 0.25f);
            if (biteAnim > 0) biteAnim--;
        }
    }

    /** The roar: damages everything nearby and knocks back non-players. */
    private void roar(ServerLevel level) {
        // The mob may have died during the stun or countdown; a dead mob does not roar.
        if (!isAlive()) return;
        // Hits every other living entity within 4 blocks of its box.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(4.0),
                e -> e != this && e.isAlive())) {
            e.hurtServer(level, damageSources().mobAttack(this), ROAR_DAMAGE);
            // Players take the damage but are not pushed.
            if (!(e instanceof Player)) strongKnockback(e);
        }
        level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.6, getZ(),
                30, 1.0, 0.4, 1.0, 0.1);
    }

    private void strongKnockback(Entity entity) {
        double xd = entity.getX() - getX();
        double zd = entity.getZ() - getZ();
        // Dividing by the squared distance makes the push fall off as 4/distance: a target 2
        // blocks away along x gets 2/4*4 = 2.0. The 0.001 floor avoids dividing by zero when the
        // two overlap.
        double dd = Math.max(xd * xd + zd * zd, 0.001);
        entity.push(xd / dd * 4.0, 0.2, zd / dd * 4.0);
    }

    /**
     * Called when a defender blocks its attack with an item.
     */
    protected void blockedByItem(LivingEntity defender) {
        // A block that lands during a roar has no effect.
        if (roarTick != 0) return; // roaring → immune
        // On an even chance, it stuns itself for STUN_TICKS and nudges the defender; otherwise it
        // knocks the defender back hard.
        if (random.nextDouble() < 0.5) {
            stunnedTick = STUN_TICKS;
            playSound(SoundEvents.RAVAGER_STUNNED, 1.0f, 0.7f);
            defender.push(this);
        } else {
            strongKnockback(defender);
        }
        // Marks the defender so its new velocity is sent to clients.
        defender.hurtMarked = true;
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Event 4 starts biteAnim on clients via handleEntityEvent.
        level.broadcastEntityEvent(this, (byte) 4);
        playSound(SoundEvents.RAVAGER_ATTACK, 1.0f, 0.7f);
        boolean hurt = super.doHurtTarget(level, target);
        biteTime = level.getGameTime();
        return hurt;
    }

    public void handleEntityEvent(byte id) {
        if (id == 4) {
            // Event 4 is consumed here and not passed to the superclass.
            biteAnim = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** 0..1 gape strength while crouched to strike. */
    public float getTellAnim(float partialTicks) {
        return Mth.lerp(partialTicks, tellAnimO, tellAnim);
    }

    /** 0..1 jaw-snap animation after a bite. */
    public float getBiteAnim(float partialTicks) {
        // Maps the 10-tick countdown to 1..0, using partialTicks to smooth between ticks.
        return Math.max(0.0f, biteAnim - partialTicks) / 10.0f;
    }

    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.FROG_AMBIENT;
    }
    public float getVoicePitch() { return super.getVoicePitch() * 0.4f; }
    protected float getSoundVolume() { return 1.6f; }
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.FROG_HURT; }
    protected SoundEvent getDeathSound() { return SoundEvents.FROG_DEATH; }

    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.RAVAGER_STEP, 0.25f, 1.2f);
    }

    // ---- goals ----

    /**
     * Ambush loop: stalk to tell range -> {@link #TELL} freeze -> lunge ->
     * {@link #BITE} -> cooldown.
     */
    private class HuntGoal extends Goal {
        /**
         * Counts down only while this goal ticks, and is set to 30 after each bite.
         */
        private int cooldown;
        /**
         * Ticks spent in the current TELL or BITE phase.
         */
        private int ticks;

        HuntGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        public boolean canUse() {
            LivingEntity t = getTarget();
            // A stun ends the goal, since canContinueToUse uses the same test, and stop() then
            // returns the state to IDLE.
            return t != null && t.isAlive() && stunnedTick <= 0;
        }

        public boolean canContinueToUse() {
            return canUse();
        }

        public boolean requiresUpdateEveryTick() {
            // Per-tick updates keep TELL_TICKS and BITE_TICKS counted in real game ticks.
            return true;
        }

        public void start() {
            ticks = 0;
            // Clears LURK so the default branch starts chasing.
            if (isLurking()) setState(IDLE);
        }

        public void stop() {
            // Always resets to IDLE, even if TELL or BITE is cut short.
            setState(IDLE);
            getNavigation().stop();
        }

        public void tick() {
            Eryops self = Eryops.this;
            LivingEntity t = self.getTarget();
            if (t == null || !(self.level() instanceof ServerLevel level)) return;
            if (cooldown > 0) cooldown--;
            ticks++;
            self.getLookControl().setLookAt(t, 30, 30);
            double d = self.distanceTo(t);

            switch (self.getState()) {
                case TELL -> {
                    self.getNavigation().stop();
                    // Emits bubbles every third tick while frozen in water.
                    if (self.isInWater() && ticks % 3 == 0) {
                        level.sendParticles(ParticleTypes.BUBBLE,
                                self.getX(), self.getY() + 0.5, self.getZ(),
                                6, 0.6, 0.3, 0.6, 0.05);
                    }
                    // slow warning grumble while frozen
                    if (ticks % 10 == 1) self.playSound(SoundEvents.FROG_AMBIENT, 2.5f, 0.35f);

                    // After 20 frozen ticks it lunges, even if the target has moved.
                    if (ticks >= TELL_TICKS) {
                        // ---- the lunge: upward, higher when leaving water ----
                        Vec3 to = t.position().subtract(self.position());
                        Vec3 flat = to.multiply(1, 0, 1);
                        // If the target is almost directly above or below, there is no impulse,
                        // but BITE still begins.
                        if (flat.lengthSqr() > 1.0E-4) {
                            // power scales with distance, capped
                            double power = Math.min(1.1, 0.25 + 0.12 * flat.length());
                            Vec3 v = flat.normalize().scale(power);
                            // It leaps higher out of water (0.55) than on land (0.32), and
                            // hurtMarked sends the new velocity to clients.
                            self.setDeltaMovement(v.x, self.isInWater() ? 0.55 : 0.32, v.z);
                            self.hurtMarked = true;
                        }
                        self.setState(BITE);
                        // Fills in tellTime if TELL was entered through forceState and the time
                        // was never recorded.
                        self.tellTime = self.tellTime < 0 ? level.getGameTime() : self.tellTime;
                        ticks = 0;
                    }
                }
                case BITE -> {
                    // The bite lands if the widened box touches the target or vanilla melee range
                    // allows it.
                    if (self.getBoundingBox().inflate(JAW_REACH, 0.6, JAW_REACH)
                            .intersects(t.getBoundingBox()) || self.isWithinMeleeAttackRange(t)) {
                        self.swing(InteractionHand.MAIN_HAND);
                        self.doHurtTarget(level, t);
                        endBite();
                    } else if (ticks >= BITE_TICKS) {
                        // After BITE_TICKS ticks without contact, the lunge ends as a miss.
                        endBite();
                    }
                }
                default -> {
                    // TELL needs the cooldown to have expired, a distance under 5.5 blocks and
                    // line of sight.
                    if (cooldown <= 0 && d < LUNGE_REACH - 1.5 && self.hasLineOfSight(t)) {
                        self.setState(TELL);
                        self.tellTime = level.getGameTime();
                        ticks = 0;
                    } else if (self.getNavigation().isDone() || self.tickCount % 10 == 0) {
                        // Re-paths when the path ends or every 10 ticks, so it follows a moving
                        // target.
                        self.getNavigation().moveTo(t, 1.0);
                    }
                }
            }
        }

        private void endBite() {
            setState(IDLE);
            ticks = 0;
            // 30 ticks must pass before the next TELL can start.
            cooldown = 30;
        }
    }

    /** Between fights, walks back to its last pool. */
    private class BackToPoolGoal extends Goal {
        BackToPoolGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        public boolean canUse() {
            Eryops self = Eryops.this;
            // Needs no target, no water, a saved pool within 32 blocks (squared distance under
            // 1024) and a 1-in-20 roll on each check.
            return self.getTarget() == null && !self.isInWater() && self.pool != null
                    && self.pool.distSqr(self.blockPosition()) < 32.0 * 32.0
                    && self.random.nextInt(20) == 0;
        }

        public boolean canContinueToUse() {
            // Continues until it reaches water, gains a target or its path ends.
            return getTarget() == null && !isInWater() && getNavigation().isInProgress();
        }

        public void start() {
            BlockPos p = pool;
            if (p != null) {
                // Aims for the block centre at 0.8 speed.
                getNavigation().moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0.8);
            }
        }
    }
}
