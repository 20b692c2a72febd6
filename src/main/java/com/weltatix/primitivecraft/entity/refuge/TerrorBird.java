package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RefugesConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Terror bird: a tall predatory bird that alternates beak strikes with shoving kicks, each
 * blow announced by a short tell. It hunts players and prey-tagged mobs while it is warm.
 */
public class TerrorBird extends Monster {
    public static final String ID = "terror_bird";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    public static final float WIDTH = 0.9F;
    public static final float HEIGHT = 2.4F;
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("terror_bird_prey"));

    public static final int XP = 5;
    public static final double CHASE_SPEED = 1.0;
    public static final int ATTACK_INTERVAL = 20;
    public static final int TELL_TICKS = 8;
    public static final double KICK_PUSH = 0.9;
    public static final double STROLL_SPEED = 0.6;

    public static final byte IDLE = 0;
    public static final byte TELL = 1;
    public static final byte STRIKE = 2;
    public static final byte KICK = 3;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(TerrorBird.class, EntityDataSerializers.BYTE);

    private final RefugesWarmth warmth = new RefugesWarmth(this, PrimitiveCraft.id("terror_bird_chill"));
    private final GaitTracker gait = new GaitTracker(TerrorBirdGait.SPEC);
    /** When set, the bird picks no targets of its own. */
    private boolean scripted;
    /** {@code getGameTime()} of the last attack tell / each beat's impact (-1 = never). */
    private long tellTime = -1L;
    private long strikeTime = -1L;
    private long kickTime = -1L;

    private boolean lastWasStrike;
    private int poseTicks;
    private float tellAnim, tellAnimO, strikeAnim, strikeAnimO, kickAnim, kickAnimO;

    public TerrorBird(EntityType<? extends TerrorBird> type, Level level) {
        super(type, level);
        xpReward = XP;
    }

    public static EntityType.Builder<TerrorBird> configure(EntityType.Builder<TerrorBird> b) {
        return b.sized(WIDTH, HEIGHT).eyeHeight(2.15F)
                .clientTrackingRange(8).notInPeaceful();
    }

    /** Same attributes as a Vindicator. */
    public static AttributeSupplier.Builder createAttributes() {
        return Vindicator.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<TerrorBird> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Spawners skip the monster light and space checks, but they still need the config switch
        // and a non-peaceful difficulty.
        return RefugesConfig.allows(RefugesConfig.TERROR_BIRD_SPAWNS, reason)
                && level.getDifficulty() != Difficulty.PEACEFUL
                && (EntitySpawnReason.isSpawner(reason)
                || checkMonsterSpawnRules(type, level, reason, pos, random));
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // This has the same priority as FloatGoal, so a cold bird heads back before it will fight.
        goalSelector.addGoal(0, new RefugesWarmth.ReturnGoal(this, () -> warmth, 1.0));
        goalSelector.addGoal(2, new StrikeAndKickGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, STROLL_SPEED));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true,
                (target, level) -> !scripted && canHunt()));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class,
                10, true, false,
                (target, level) -> !scripted && canHunt() && target.is(PREY)));
    }

    /** May this bird hunt? False while it is too cold. */
    private boolean canHunt() {
        return warmth.canHunt();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, IDLE);
    }

    /** The current pose — the client reads this to play the strike / kick. */
    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    /** Hold a pose (TELL/STRIKE/KICK) for 1000 ticks. */
    public void forceState(int state) {
        setState((byte) state);
        poseTicks = 1000;
    }

    /** Stop the bird from acquiring targets on its own. */
    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    /** Override the warmth check ({@code null} clears the override). */
    public void setWarmthOverride(@Nullable Boolean warm) {
        warmth.setOverride(warm);
    }

    public RefugesWarmth warmth() {
        return warmth;
    }

    /** {@code getGameTime()} of the last attack tell, or -1. */
    public long tellTime() {
        return tellTime;
    }

    /** {@code getGameTime()} of the last strike, or -1. */
    public long strikeTime() {
        return strikeTime;
    }

    /** {@code getGameTime()} of the last kick impact, or -1. */
    public long kickTime() {
        return kickTime;
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel) {
            warmth.tick();
            // The pre-decrement runs only while poseTicks is positive, so the count never goes
            // negative. The pose is cleared only on the tick it reaches zero, which keeps a state
            // set without a timer unchanged.
            if (poseTicks > 0 && --poseTicks == 0 && getState() != IDLE) {
                setState(IDLE);
            }
            return;
        }
        // From here on the code runs only on the client. The eased animation values follow the
        // synced state.
        gait.tick(this, 1.0F);
        byte s = getState();
        tellAnimO = tellAnim;
        // The value rises by at most 0.3 a tick and falls by at most 0.25 a tick, so a full tell
        // takes about 4 ticks to build. Strike and kick rise in 2 ticks and fade in 5.
        tellAnim += Mth.clamp((s == TELL ? 1.0F : 0.0F) - tellAnim, -0.25F, 0.3F);
        strikeAnimO = strikeAnim;
        strikeAnim += Mth.clamp((s == STRIKE ? 1.0F : 0.0F) - strikeAnim, -0.2F, 0.6F);
        kickAnimO = kickAnim;
        kickAnim += Mth.clamp((s == KICK ? 1.0F : 0.0F) - kickAnim, -0.2F, 0.6F);
    }

    /**
     * Strike, then kick: a blow that follows a strike with the target in close is a kick,
     * which shoves the victim back on a hit; every other blow is a strike.
     * Returns {@code true} on a hit.
     */
    public boolean blow(ServerLevel level, LivingEntity target) {
        Vec3 dir = target.position().subtract(position());
        // Kick reach is half of each body width plus 1.3 blocks of horizontal gap, e.g. 0.45 + 0.3
        // + 1.3 = 2.05 for a target 0.6 wide. Height is ignored.
        boolean grounds = dir.horizontalDistance() < WIDTH * 0.5F + target.getBbWidth() * 0.5 + 1.3;
        boolean impact = lastWasStrike && grounds;
        // A kick always resets the sequence, so two kicks never follow each other. A strike with
        // the target too far away still sets up a kick for the next blow.
        lastWasStrike = !impact;

        // The pose is set before damage is dealt, so the client shows the blow even when it
        // misses. The pose falls back to IDLE after TELL_TICKS server ticks.
        setState(impact ? KICK : STRIKE);
        poseTicks = TELL_TICKS;
        boolean hurt = super.doHurtTarget(level, target);
        if (impact) {
            kickTime = level.getGameTime();
            playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.2F, 0.6F);
            if (hurt) {
                // Only the horizontal offset is used, so the shove is always level with KICK_PUSH
                // length, plus a fixed 0.3 upward. If the target stands exactly on the bird's x
                // and z, normalize yields zero and only the lift applies.
                Vec3 shove = new Vec3(dir.x, 0.0, dir.z).normalize().scale(KICK_PUSH);
                target.push(shove.x, 0.3, shove.z);
                // Marking the target lets the changed velocity reach the client on this tick.
                target.hurtMarked = true;
            }
        } else {
            strikeTime = level.getGameTime();
            playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.9F, 1.4F);
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Every living target goes through the strike/kick alternation. Other entities get the
        // plain attack.
        return target instanceof LivingEntity living ? blow(level, living) : super.doHurtTarget(level, target);
    }

    public GaitTracker gait() {
        return gait;
    }

    public float getTellAnim(float pt) {
        return Mth.lerp(pt, tellAnimO, tellAnim);
    }

    public float getStrikeAnim(float pt) {
        return Mth.lerp(pt, strikeAnimO, strikeAnim);
    }

    public float getKickAnim(float pt) {
        return Mth.lerp(pt, kickAnimO, kickAnim);
    }

    // --- sounds ---

    @Override
    protected @org.jspecify.annotations.Nullable SoundEvent getAmbientSound() {
        return SoundEvents.PARROT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return RefugesSounds.birdHurt();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return RefugesSounds.birdDeath();
    }

    /** A deep voice: 0.45× the usual pitch. */
    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.45F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.CHICKEN_STEP.value(), 0.4F, 0.5F);
    }

    /**
     * Melee with a tell: the base {@link MeleeAttackGoal} chases the target; once in range with
     * the attack cooldown nearly done the bird enters TELL, and after {@link #TELL_TICKS} the
     * blow lands if the target can be hit.
     */
    private class StrikeAndKickGoal extends MeleeAttackGoal {
        StrikeAndKickGoal() {
            super(TerrorBird.this, CHASE_SPEED, false);
        }

        @Override
        public boolean canUse() {
            return canHunt() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return canHunt() && super.canContinueToUse();
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            TerrorBird self = TerrorBird.this;
            // Reach is measured centre to centre: target width plus 2 plus the bird's width,
            // compared squared. For example, a 0.6-wide target gives 3.5, so the check is 12.25.
            double meleeRange = target.getBbWidth() + 2.0F + WIDTH;
            boolean inRange = mob.distanceToSqr(target) < meleeRange * meleeRange;
            if (self.getState() == TELL) {
                // The blow waits at least TELL_TICKS game ticks after the tell began. After that
                // it can land on any later tick when canPerformAttack passes.
                if (self.level().getGameTime() - self.tellTime >= TELL_TICKS) {
                    if (canPerformAttack(target)) {
                        resetAttackCooldown();
                        mob.swing(InteractionHand.MAIN_HAND);
                        self.blow(getServerLevel(mob), target);
                    } else if (!inRange) {
                        self.setState(IDLE); // took a step back: reel the tell in
                    }
                }
                return;
            }
            // Otherwise start the tell once in range and the cooldown is nearly done.
            if (inRange && (getTicksUntilNextAttack() <= TELL_TICKS)
                    && self.poseTicks <= 0) {
                self.setState(TELL);
                // 40 ticks leaves room for the TELL_TICKS wait and for a few failed
                // canPerformAttack checks.
                self.poseTicks = 40; // safety: clear the tell if canPerformAttack never pans out
                self.tellTime = self.level().getGameTime();
                self.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.5F, 1.9F);
            }
        }

        @Override
        public void stop() {
            super.stop();
            LivingEntity target = TerrorBird.this.getTarget();
            // The tell is kept when the goal stops with a live, huntable target. The pose timer
            // then clears it.
            if (TerrorBird.this.getState() == TELL
                    && (target == null || !target.isAlive() || !TerrorBird.this.canHunt())) {
                TerrorBird.this.setState(IDLE);
            }
        }
    }
}
