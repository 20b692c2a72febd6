package com.weltatix.primitivecraft.entity.coal.crawlers;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EophrynusGait;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Eophrynus — a small venomous coal crawler. It hunts in the dark, but its favoured ploy is an
 * <b>ambush</b>: buried in the floor, it waits for something to come close, then breaks cover and
 * pounces.
 *
 * <p>Its bite is venomous: poison on <i>Normal</i> (7s) / <i>Hard</i> (15s), applied in
 * {@link #doHurtTarget}.
 *
 * <p>Two AI phases:
 * <ol>
 *   <li><b>Hunting</b> ({@link PounceGoal}): close in, crouch as a telegraph, then leap and bite
 *       while airborne. {@link AvoidEntityGoal}s make it flee the
 *       {@link CoalCrawlers#isBigHunter big hunters} and uncoiled Euphoberia.</li>
 *   <li><b>Ambush</b> ({@link DigInGoal}): after idling untargeted it buries itself and stays still
 *       until a target appears or something other than a living attacker hurts it.</li>
 * </ol>
 */
public class Eophrynus extends Monster {
    public static final String ID = "eophrynus";
    public static final net.minecraft.world.entity.MobCategory CATEGORY = net.minecraft.world.entity.MobCategory.MONSTER;

    /** Poison duration (seconds) on bite for NORMAL / HARD difficulty (other difficulties: none). */
    public static final int POISON_NORMAL = 7;
    public static final int POISON_HARD = 15;

    // ---------------------------------------------------------------- physics / AI tuning
    /** Vertical velocity of a pounce jump. */
    public static final float LEAP_Y = 0.4f;
    /** Speed modifier while wandering. */
    public static final double STROLL_SPEED = 0.8;
    /** Speed modifier while chasing a target. */
    public static final double ATTACK_SPEED = 1.0;
    /** Ticks between bites. */
    public static final int BITE_INTERVAL = 20;
    /** Ticks of the crouching telegraph before a pounce is released. */
    public static final int TELL_TICKS = 12;
    /** Distance within which it starts the pounce crouch. */
    public static final double POUNCE_RANGE = 4.0;
    /** Distance within which a buried Eophrynus notices a target. */
    public static final double AMBUSH_RANGE = 6.0;
    /** Idle ticks before the Eophrynus tries to bury again ({@link DigInGoal}). */
    public static final int DIG_DELAY = 100;

    // ---------------------------------------------------------------- hide state (synced)
    /** Walking / idle. */
    public static final byte ROAMING = 0;
    /** Buried. */
    public static final byte BURIED = 1;
    /** Crouching before a pounce. */
    public static final byte RISING = 2;
    /** Airborne in a pounce. */
    public static final byte LEAPING = 3;
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Eophrynus.class, EntityDataSerializers.BYTE);

    // ---------------------------------------------------------------- client-only animation
    /** Phase-based gait driver, ticked from the actual ground travel. */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(EophrynusGait.SPEC);
    private int idle;
    private float buryAnim, buryAnimO;
    private float tellAnim, tellAnimO;
    private float leapAnim, leapAnimO;

    public Eophrynus(EntityType<? extends Eophrynus> type, Level level) {
        super(type, level);
    }

    /** Entity type builder settings. */
    public static EntityType.Builder<Eophrynus> configure(EntityType.Builder<Eophrynus> builder) {
        return builder
                .sized(0.7f, 0.5f)
                .eyeHeight(0.45f)
                .clientTrackingRange(8)
                // not spawnable on Peaceful
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.monster.spider.CaveSpider.createCaveSpider();
    }

    /**
     * Spawn placement: the {@link CoalCrawlersConfig} gate and the vanilla any-light monster rules;
     * spawners pass after that, every other spawn also needs {@link CoalCrawlers#onGround} and no
     * player within 8 blocks.
     */
    public static boolean checkSpawnRules(
            EntityType<Eophrynus> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (!CoalCrawlersConfig.allows(type, reason)) return false;
        if (!Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)) return false;
        // Spawners skip the ground and player-distance checks, but they still go through the
        // config gate and the light rules.
        if (EntitySpawnReason.isSpawner(reason)) return true;
        if (!CoalCrawlers.onGround(level, pos)) return false;
        // Natural spawns are refused if a player is within 8 blocks of the block centre.
        return level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 8.0, true) == null;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Flee big hunters unless buried.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, LivingEntity.class, 8.0f, 1.0, 1.2,
                e -> getState() != BURIED && CoalCrawlers.isBigHunter(e)));
        // Keep clear of Euphoberia that aren't coiled, unless buried.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Euphoberia.class, 6.0f, 1.0, 1.2,
                e -> getState() != BURIED && !((Euphoberia) e).isCoiled()));
        goalSelector.addGoal(3, new PounceGoal());
        goalSelector.addGoal(4, new DigInGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, STROLL_SPEED));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Hunts players only in the dark; a buried one only notices them close by.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true,
                false, (target, level) -> getLightLevelDependentMagicValue() < 0.5f
                        && noticed(target)));
        // Prey from the EOPHRYNUS_PREY tag, never its own kind.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true,
                false, (target, level) -> target.is(CoalCrawlers.EOPHRYNUS_PREY)
                        && !(target instanceof Eophrynus)
                        && noticed(target)));
    }

    private boolean noticed(LivingEntity target) {
        // A buried one only notices targets closer than 6 blocks (a squared distance below 36). A
        // roaming one notices anything within the target goals' normal range.
        return getState() != BURIED || distanceToSqr(target) < AMBUSH_RANGE * AMBUSH_RANGE;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        if (super.doHurtTarget(level, target)) {
            if (target instanceof LivingEntity living) {
                // Difficulties other than Normal and Hard give 0 seconds, so no poison is applied.
                int seconds = level().getDifficulty() == Difficulty.NORMAL ? POISON_NORMAL
                        : level().getDifficulty() == Difficulty.HARD ? POISON_HARD : 0;
                // The Poison level is 0, which is amplifier I. Its length is seconds times 20
                // ticks, so 140 ticks on Normal and 300 ticks on Hard.
                if (seconds > 0) living.addEffect(new MobEffectInstance(MobEffects.POISON, seconds * 20, 0), this);
            }
            return true;
        }
        return false;
    }

    /** Immune to poison — it's the one inflicting it. */
    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance effect) {
        return !effect.is(net.minecraft.world.effect.MobEffects.POISON) && super.canBeAffected(effect);
    }

    @Override
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.phys.Vec3 speedMultiplier) {
        // Cobwebs never slow it down.
        if (state.is(net.minecraft.world.level.block.Blocks.COBWEB)) return;
        super.makeStuckInBlock(state, speedMultiplier);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            @Nullable SpawnGroupData groupData
    ) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
        // Ambush by default: 60% of naturally spawned or world-generated Eophrynus start buried.
        if ((reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION)
                && random.nextFloat() < 0.6f) {
            setState(BURIED);
        }
        return data;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, ROAMING);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    /** Sets the hide state directly. */
    public void forceState(int state) {
        // The int is narrowed to a byte, so any value outside the four hide-state constants is
        // stored as given.
        setState((byte) state);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide()) {
            // Only count untargeted, roaming idle time; anything else resets the timer, so
            // DigInGoal waits for a real lull.
            idle = getTarget() == null && getState() == ROAMING ? idle + 1 : 0;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Damage without a living attacker breaks the burial.
        if (hurt && getState() == BURIED && !(source.getEntity() instanceof LivingEntity)) {
            setState(ROAMING);
        }
        return hurt;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) return;

        byte s = getState();
        buryAnimO = buryAnim;
        // The bury blend moves by at most 0.08 per tick going down and 0.34 per tick coming up.
        // Settling in takes about 13 ticks (1 / 0.08), while breaking cover takes about 3 ticks.
        buryAnim += Mth.clamp((s == BURIED ? 1f : 0f) - buryAnim, -0.34f, 0.08f);   // settles slowly
        tellAnimO = tellAnim;
        // The crouch blend rises by at most 0.25 per tick, so it reaches full within 4 ticks, well
        // inside the 12 TELL_TICKS crouch.
        tellAnim += Mth.clamp((s == RISING ? 1f : 0f) - tellAnim, -0.2f, 0.25f);
        leapAnimO = leapAnim;
        // The leap blend rises by at most 0.5 per tick, so it is full within 2 ticks of LEAPING
        // and fades back over 4 ticks.
        leapAnim += Mth.clamp((s == LEAPING ? 1f : 0f) - leapAnim, -0.25f, 0.5f);

        // Drive the gait from the actual horizontal travel on the ground; no stride while airborne.
        double mdx = getX() - xo;
        double mdz = getZ() - zo;
        // Speed is the distance travelled horizontally since the last tick. It is passed as 0
        // while airborne, so the legs do not stride in mid-air.
        gait.tick(onGround() ? (float) Math.sqrt(mdx * mdx + mdz * mdz) : 0.0f, 1.0f);

        // Buried: now and then a puff of the floor block it sits in.
        if (s == BURIED && random.nextInt(40) == 0) {
            net.minecraft.world.level.block.state.BlockState below = level().getBlockState(blockPosition().below());
            // Air has no block texture to show, so no puff is made when it sits over air.
            if (!below.isAir()) {
                level().addParticle(new net.minecraft.core.particles.BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes.BLOCK, below),
                        getRandomX(0.6), getY() + 0.05, getRandomZ(0.6), 0.0, 0.06, 0.0);
            }
        }
    }

    // ---------------------------------------------------------------- animation getters (renderer)

    public InsectGait.Tracker gait() { return gait; }

    public float getBuryAnim(float partialTick) { return Mth.lerp(partialTick, buryAnimO, buryAnim); }

    /** 0 → 1 as it crouches for a pounce. */
    public float getTellAnim(float partialTick) { return Mth.lerp(partialTick, tellAnimO, tellAnim); }

    /** 0 → 1 as it springs into the air. */
    public float getLeapAnim(float partialTick) { return Mth.lerp(partialTick, leapAnimO, leapAnim); }

    // ---------------------------------------------------------------- sounds: vanilla spider, pitched up

    @Override
    protected @Nullable SoundEvent getAmbientSound() { return getState() == BURIED ? null : SoundEvents.SPIDER_AMBIENT; }

    @Override
    public float getVoicePitch() { return super.getVoicePitch() * 1.35f; }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) { return SoundEvents.SPIDER_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SPIDER_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SPIDER_STEP, 0.15f, 1.3f);
    }

    private boolean validTarget(@Nullable LivingEntity target) {
        return target != null && target.isAlive() && !target.isSpectator()
                && !(target instanceof Player p && p.isCreative())
                && !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL);
    }

    /**
     * Hunting lunge: when the target is nearby and in sight, crouch (telegraph), then spring at it
     * and bite while airborne until landing.
     */
    private class PounceGoal extends Goal {
        private int tell = -1;   // >= 0 while crouching before the leap; counts up
        private int air;         // >= 0 while airborne; counts up
        private int cooldown;
        private int repath;

        PounceGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return validTarget(getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            tell = -1;
            air = -1;
            repath = 0;
            // A buried one breaks cover straight into the crouch.
            if (getState() == BURIED) {
                // A buried one starts its crouch at once, with no range, sight or cooldown check.
                // Otherwise it would stay BURIED while the approach code tried to walk it toward
                // the target.
                beginTell();
            }
        }

        @Override
        public void stop() {
            // Only the pounce states are reset. A BURIED state set by DigInGoal is left alone, and
            // a cancelled crouch or leap never leaves it stuck in RISING or LEAPING.
            if (getState() == RISING || getState() == LEAPING) setState(ROAMING);
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        private void beginTell() {
            // Breaking cover: a burst of particles and the break sound of the floor block.
            if (getState() == BURIED && level() instanceof ServerLevel sl) {
                var cover = sl.getBlockState(blockPosition().below());
                if (!cover.isAir()) {
                    sl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                                    net.minecraft.core.particles.ParticleTypes.BLOCK, cover),
                            getX(), getY() + 0.1, getZ(), 24, 0.4, 0.1, 0.4, 0.15);
                    playSound(cover.getSoundType().getBreakSound(), 0.8f, 1.1f);
                }
            }
            // tell starts at 0 and RISING is set before air becomes active, so the tick method
            // stays in the crouch branch for TELL_TICKS ticks before leaping.
            tell = 0;
            setState(RISING);
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null || !(level() instanceof ServerLevel level)) return;
            if (cooldown > 0) cooldown--;
            getLookControl().setLookAt(target, 30f, 30f);

            // The three phases do not overlap: tell >= 0 is the crouch, air >= 0 is airborne, and
            // both at -1 is the approach. leap clears tell before air is set to 0.
            if (tell >= 0) {
                // Crouching: hold on the wind-up so the player can read and dodge.
                getNavigation().stop();
                // This chitter plays on crouch ticks 0, 4 and 8, which is three times in the
                // 12-tick telegraph.
                if (tell % 4 == 0) playSound(SoundEvents.SPIDER_AMBIENT, 0.6f, 2.0f); // sharp chitter
                tell++;
                if (tell >= TELL_TICKS) {
                    tell = -1;
                    leap(target);
                }
                return;
            }

            if (air >= 0) {
                // Airborne: bite whenever the target is in reach, until landing.
                air++;
                if (cooldown == 0 && isWithinMeleeAttackRange(target)) {
                    cooldown = BITE_INTERVAL;
                    swing(net.minecraft.world.InteractionHand.MAIN_HAND);
                    doHurtTarget(level, target);
                }
                // Landing ends the pounce only after 3 airborne ticks, because onGround() can
                // still be true on the tick right after take-off. The 40-tick cap returns it to
                // ROAMING even if it never lands, for example when it is stuck on a ledge edge.
                if ((onGround() && air > 3) || air > 40) {
                    air = -1;
                    setState(ROAMING);
                }
                return;
            }

            // Approaching: aim for close range, then start the telegraphed crouch.
            double dist = distanceTo(target);
            // A new pounce needs the bite cooldown at 0, solid footing, a distance under 4 blocks
            // and a clear line of sight.
            if (cooldown == 0 && onGround() && dist < POUNCE_RANGE
                    && getSensing().hasLineOfSight(target)) {
                beginTell();
                return;
            }
            if (--repath <= 0) {
                // The route to the target is recalculated every 4 to 10 ticks instead of every
                // tick. Navigation then follows a target that moves without recomputing a path
                // each tick.
                repath = 4 + getRandom().nextInt(7);
                getNavigation().moveTo(target, ATTACK_SPEED);
            }
        }

        /** Springs toward the target: a fixed lift plus a horizontal push that keeps a little of
         *  the current momentum. */
        private void leap(LivingEntity target) {
            net.minecraft.world.phys.Vec3 v = getDeltaMovement();
            Vec3 d = new Vec3(target.getX() - getX(), 0.0, target.getZ() - getZ());
            // A target straight above or below gives a zero horizontal vector, and normalizing
            // that is undefined. In that case the leap keeps a zero push and only lifts by LEAP_Y,
            // without adding the current momentum.
            if (d.lengthSqr() > 1e-7) {
                // The horizontal push is 0.4 toward the target plus 20% of the current velocity.
                // For example, running at 0.1 toward the target gives 0.4 + 0.02 = 0.42.
                d = d.normalize().scale(0.4).add(v.scale(0.2));
            }
            setDeltaMovement(d.x, LEAP_Y, d.z);
            // Setting hurtMarked makes the server send the new velocity to clients; without it the
            // leap only shows up once the client corrects its position.
            hurtMarked = true;
            setState(LEAPING);
            air = 0;
        }
    }

    /**
     * Burrows into the floor after idling untargeted, so it can ambush from cover; it stays still
     * until a target appears (handled by {@link PounceGoal}).
     */
    private class DigInGoal extends Goal {
        DigInGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // A mob that is already BURIED passes with no idle check. This keeps the goal holding
            // it still after finalizeSpawn or forceState buried it, even though idle never counted
            // up.
            return getTarget() == null && (getState() == BURIED
                    || idle > DIG_DELAY && onGround() && CoalCrawlers.onGround(level(), blockPosition()));
        }

        @Override
        public boolean canContinueToUse() {
            // The goal ends as soon as a target appears or the state leaves BURIED, for example
            // when non-living damage breaks the burial. PounceGoal, which runs at a higher
            // priority, can then take over.
            return getTarget() == null && getState() == BURIED;
        }

        @Override
        public void start() {
            getNavigation().stop();
            if (getState() != BURIED) {
                setState(BURIED);
                // Settle into the floor with its hit sound.
                var below = level().getBlockState(blockPosition().below());
                playSound(below.getSoundType().getHitSound(), 0.6f, 0.9f);
            }
            // Already buried: just sit still and keep ambushing.
        }

        @Override
        public void tick() {
            getNavigation().stop();
        }
    }
}
