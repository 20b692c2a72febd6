package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.SmilodonGait;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModTags;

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
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Smilodon - the sabre-toothed predator.
 *
 * It stalks a target from afar, crouching, then leaps onto it and pins it to the ground.
 * Prey-tagged animals, untamed mammoth calves and, under the right conditions, players are
 * fair prey; adult mammoths are not. It flees when badly wounded and won't take prey for a
 * while after a kill.
 */
public class Smilodon extends Animal {

    /** Range within which it leaps at its target. */
    public static final float POUNCE_RANGE = 7.0f;

    /** Extra damage on the landing bite of a pounce. */
    public static final float POUNCE_BONUS_DAMAGE = 4.0f;

    /** Below this fraction of max health, it breaks off and flees rather than fighting on. */
    public static final float RETREAT_HEALTH = 0.35f;

    private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.defineId(Smilodon.class, EntityDataSerializers.BYTE);
    private static final int FLAG_STALKING = 1;
    private static final int FLAG_POUNCING = 1 << 1;
    private static final int FLAG_PINNING = 1 << 2;

    /** How long a pinned target is held down. */
    public static final int PIN_TICKS = 20;

    private static final byte EVENT_BITE = 4;

    private int biteAnimTicks;
    private float stalkAnim;
    private float stalkAnimO;
    private float pounceAnim;
    private float pounceAnimO;
    /** Ticks until it is hungry again. While positive it won't take prey. */
    private int fedTicks;
    /** Ticks left fleeing to recover. While positive it flees and won't hunt. */
    private int retreatTicks;
    /** Ticks until it will pounce again, so it doesn't spam leaps. */
    private int pounceCooldown;
    /** Number of pounces made so far. */
    private int pounces;
    private float pinAnim;
    private float pinAnimO;

    private final GaitTracker gait = new GaitTracker(SmilodonGait.SPEC);

    /** The threat it is fleeing; may be null. */
    private @Nullable LivingEntity retreatFrom;

    public Smilodon(EntityType<? extends Smilodon> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
            .add(Attributes.MAX_HEALTH, 34.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.ATTACK_KNOCKBACK, 0.3)
            .add(Attributes.ARMOR, 2.0)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.STEP_HEIGHT, 1.0)
            .add(Attributes.SAFE_FALL_DISTANCE, 6.0);
    }

    /**
     * Spawns only on blocks tagged as mammoth spawn ground.
     */
    public static boolean checkSmilodonSpawnRules(EntityType<Smilodon> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getBlockState(pos.below()).is(ModTags.MAMMOTH_SPAWNABLE_ON);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new RetreatGoal());
        goalSelector.addGoal(2, new PanicGoal(this, 1.5) {
            @Override
            public boolean canUse() {
                // Only calves panic; adults fight back or retreat when low.
                return isBaby() && super.canUse();
            }
        });
        goalSelector.addGoal(3, new StalkAndPounceGoal());
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.3, true) {
            @Override
            public boolean canUse() {
                return canHunt() && super.canUse();
            }
        });
        goalSelector.addGoal(5, new FollowParentGoal(this, 1.1));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return canHunt() && super.canUse();
            }
        });
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 20, true, false,
            (player, level) -> canHunt() && huntsPlayer(level, player)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 20, true, false,
            (prey, level) -> canHunt() && fedTicks <= 0 && isPrey(prey)));
    }

    /** Adults hunt unless they are retreating. */
    public boolean canHunt() {
        return !isBaby() && retreatTicks <= 0;
    }

    /** What it will actually take: untamed prey-tagged animals; of mammoths only untamed calves. */
    public static boolean isPrey(LivingEntity target) {
        // Tamed animals of any prey type are never taken, so a player's tamed animal is left
        // alone.
        if (!target.typeHolder().is(ModBeasts.SMILODON_PREY)
            || (target instanceof TamableAnimal tame && tame.isTame())) {
            return false;
        }
        // Adult mammoths and tamed calves pass the tag check but are rejected here; any other
        // tagged, untamed animal is prey.
        return !(target instanceof Mammoth mammoth) || (mammoth.isBaby() && !mammoth.isTamed());
    }

    /**
     * Whether it will go after this player, counting other players within 12 blocks of them.
     */
    private boolean huntsPlayer(ServerLevel level, LivingEntity player) {
        // Companions are counted around the player, not around the cat, and the player themself is
        // excluded.
        int companions = level.getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(12.0),
            p -> p != player && p.isAlive() && !p.isSpectator()).size();
        return wouldHuntPlayer(level.isDarkOutside(), distanceToSqr(player), companions);
    }

    /**
     * Rule for hunting players: at night within 24 blocks of a lone player or 10 blocks of one with
     * company; by day only a lone player within 6 blocks.
     */
    public static boolean wouldHuntPlayer(boolean night, double distanceSqr, int companions) {
        if (night) {
            // Squared distances: a lone player at night is hunted under 24 blocks (576), one with
            // company under 10 (100).
            return distanceSqr < (companions == 0 ? 24.0 * 24.0 : 10.0 * 10.0);
        }
        // By day any companion within 12 blocks rules the player out, whatever the distance.
        return companions == 0 && distanceSqr < 6.0 * 6.0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // A wounded adult breaks off and flees rather than fighting to the death.
        if (hurt && isAlive() && !isBaby() && getHealth() < getMaxHealth() * RETREAT_HEALTH) {
            startRetreat(source.getEntity() instanceof LivingEntity attacker ? attacker : getTarget());
        }
        return hurt;
    }

    private void startRetreat(@Nullable LivingEntity from) {
        // Being hit again while fleeing resets the timer to 200 but stays silent, so the scream
        // plays once per retreat.
        boolean fresh = retreatTicks <= 0;
        retreatTicks = 200; // ten seconds to lick its wounds
        retreatFrom = from;
        // Clearing the target and stalking flag hands control to RetreatGoal, which the hunt
        // goals' canHunt checks no longer outrank.
        setTarget(null);
        setStalking(false);
        // Cat scream when it first breaks off.
        if (fresh) {
            playSound(SoundEvents.OCELOT_HURT, 1.0f, 0.45f);
        }
    }

    /** Whether it is fleeing from a fight it couldn't win. */
    public boolean isRetreating() {
        return retreatTicks > 0;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        biteAnimTicks = 10;
        level.broadcastEntityEvent(this, EVENT_BITE);
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playSound(SoundEvents.PANDA_BITE, 1.0f, 0.7f);
        }
        return hit;
    }

    /** The landing bite: melee damage plus the pounce bonus. */
    private boolean pounceHit(ServerLevel level, LivingEntity target) {
        biteAnimTicks = 10;
        level.broadcastEntityEvent(this, EVENT_BITE);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + POUNCE_BONUS_DAMAGE;
        if (target.hurtServer(level, damageSources().mobAttack(this), damage)) {
            setLastHurtMob(target);
            playSound(SoundEvents.PANDA_BITE, 1.2f, 0.6f);
            playSound(SoundEvents.POLAR_BEAR_AMBIENT, 1.0f, 0.8f);
            return true;
        }
        return false;
    }

    /** Pins the pounced target: freeze it where it lies and keep pressing it down. */
    private void holdDown(LivingEntity prey) {
        getLookControl().setLookAt(prey, 30.0f, 30.0f);
        // Keep the victim planted: no sliding off the leap or knockback.
        Vec3 v = prey.getDeltaMovement();
        // The horizontal push is cancelled each tick and only downward motion is kept, so the prey
        // can fall but can't be carried or hop away.
        prey.setDeltaMovement(0.0, Math.min(0.0, v.y), 0.0);
        if (prey instanceof Mob mob) {
            mob.getNavigation().stop();
        }
        // Marks the velocity change to be sent to clients; without it a pinned player would keep
        // moving on their own side.
        prey.hurtMarked = true;
    }

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity entity, DamageSource source) {
        // Gorged: it won't take prey for a while, and heals a quarter of its health.
        fedTicks = 2400 + random.nextInt(2400);
        heal(getMaxHealth() * 0.25f);
        return super.killedEntity(level, entity, source);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Timers, target drop and healing run on the server only; the client just animates from
        // synced flags.
        if (level().isClientSide()) {
            return;
        }
        if (fedTicks > 0) {
            fedTicks--;
        }
        if (pounceCooldown > 0) {
            pounceCooldown--;
        }
        // Pre-decrement ends the retreat on the tick the count reaches zero and forgets the threat
        // then.
        if (retreatTicks > 0 && --retreatTicks <= 0) {
            retreatFrom = null;
        }
        // Give up a lost cause: a target that has run off, died, or a retreat that started mid-chase.
        LivingEntity target = getTarget();
        // A target beyond 40 blocks is dropped even though FOLLOW_RANGE is 32, so a target
        // selected near the edge is not lost at once.
        if (target != null && (!target.isAlive() || distanceToSqr(target) > 40.0 * 40.0 || isRetreating())) {
            setTarget(null);
        }
        // Slow regeneration between fights.
        if (target == null && tickCount % 60 == 0 && getHealth() < getMaxHealth()) {
            heal(1.0f);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (biteAnimTicks > 0) {
            biteAnimTicks--;
        }
        if (level().isClientSide()) {
            stalkAnimO = stalkAnim;
            pounceAnimO = pounceAnim;
            // Eases toward 1 or 0 by at most 0.15 per tick, so crouching in or out takes about 7
            // ticks.
            stalkAnim += Mth.clamp((isStalking() ? 1.0f : 0.0f) - stalkAnim, -0.15f, 0.15f);
            pinAnimO = pinAnim;
            // Pinning rises twice as fast as it falls: 0.3 up versus 0.15 down.
            pinAnim += Mth.clamp((isPinning() ? 1.0f : 0.0f) - pinAnim, -0.15f, 0.3f);
            // Babies run the gait at half its normal rate.
            gait.tick(this, isBaby() ? 0.5f : 1.0f);
            // Pounce eases in at 0.3 and out at 0.2 per tick.
            pounceAnim += Mth.clamp((isPouncing() ? 1.0f : 0.0f) - pounceAnim, -0.2f, 0.3f);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_BITE) {
            // Mirrors the server-side reset so the client bite animation runs the same 10 ticks.
            biteAnimTicks = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    private void setFlag(int flag, boolean on) {
        byte flags = entityData.get(DATA_FLAGS);
        // All three flags share one synced byte, so each change rewrites the whole byte; the FLAG_
        // values must stay distinct bits.
        entityData.set(DATA_FLAGS, (byte) (on ? flags | flag : flags & ~flag));
    }

    public boolean isStalking() {
        return (entityData.get(DATA_FLAGS) & FLAG_STALKING) != 0;
    }

    public void setStalking(boolean stalking) {
        setFlag(FLAG_STALKING, stalking);
    }

    public boolean isPouncing() {
        return (entityData.get(DATA_FLAGS) & FLAG_POUNCING) != 0;
    }

    private void setPouncing(boolean pouncing) {
        setFlag(FLAG_POUNCING, pouncing);
    }

    public int getPounceCount() {
        return pounces;
    }

    public float getStalkAnim(float partialTicks) {
        return Mth.lerp(partialTicks, stalkAnimO, stalkAnim);
    }

    public float getPounceAnim(float partialTicks) {
        return Mth.lerp(partialTicks, pounceAnimO, pounceAnim);
    }

    public boolean isPinning() {
        return (entityData.get(DATA_FLAGS) & FLAG_PINNING) != 0;
    }

    private void setPinning(boolean pinning) {
        setFlag(FLAG_PINNING, pinning);
    }

    public float getPinAnim(float partialTicks) {
        return Mth.lerp(partialTicks, pinAnimO, pinAnim);
    }

    public GaitTracker gait() {
        return gait;
    }

    /** 1 right after a bite, fading to 0 over 10 ticks. */
    public float getBiteAnim(float partialTicks) {
        // With biteAnimTicks 10 and partialTicks 0 this gives 1.0; at 5 ticks left it is 0.5.
        return Math.max(0.0f, biteAnimTicks - partialTicks) / 10.0f;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModBeasts.SMILODON.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Wild groups may include calves.
        if (groupData == null) {
            groupData = new AgeableMob.AgeableMobGroupData(0.35f);
        }
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the fed timer is saved; retreat, cooldown and pounce count start at zero after a
        // reload.
        output.putInt("Fed", fedTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        fedTicks = input.getIntOr("Fed", 0);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Silent while stalking, a polar bear growl otherwise.
        return isStalking() ? null : SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.OCELOT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.OCELOT_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Big padded paws; the stalking walk is nearly silent - the point of stalking.
        playSound(SoundEvents.POLAR_BEAR_STEP, isStalking() ? 0.03f : 0.12f, 1.3f);
    }

    @Override
    public float getVoicePitch() {
        // Cub chirps and chuffs down to a rattling growl.
        return isBaby() ? 1.3f + random.nextFloat() * 0.2f : 0.55f + random.nextFloat() * 0.1f;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 300; // rare - a big cat should not talk constantly
    }

    /**
     * Stalk and spring.
     *
     * Phase 0 stalks the target (sneaking once close), then leaps when within pounce range.
     * Phase 1 is the airborne bite; phase 3 the held-down finish.
     */
    private class StalkAndPounceGoal extends Goal {
        private static final int STALK = 0;
        private static final int LEAP = 1;
        private static final int DONE = 2;
        private static final int PIN = 3;
        /**
         * Starting as DONE ensures canContinueToUse is false before start sets STALK.
         */
        private int phase = DONE;
        private int ticks;
        private int pathDelay;
        private boolean hit;

        StalkAndPounceGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive() || !canHunt() || pounceCooldown > 0
                    || !onGround()) {
                return false;
            }
            double distance = distanceToSqr(target);
            // Squared range: further than 2.5 blocks but within 24; nearer than 2.5 leaves it to
            // melee.
            return distance > 2.5 * 2.5 && distance < 24.0 * 24.0;
        }

        @Override
        public boolean canContinueToUse() {
            // Airborne and on the victim may take a while - never interrupt those.
            if (phase == LEAP || phase == PIN) {
                return true;
            }
            LivingEntity target = getTarget();
            return phase == STALK && target != null && target.isAlive() && canHunt();
        }

        @Override
        public boolean isInterruptable() {
            return phase != LEAP && phase != PIN;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            phase = STALK;
            ticks = 0;
            pathDelay = 0;
            hit = false;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            ticks++;
            if (phase == STALK) {
                if (target == null) {
                    phase = DONE;
                    return;
                }
                getLookControl().setLookAt(target, 30.0f, 30.0f);
                double distance = distanceToSqr(target);
                // Springs when close enough to make the jump - after a beat to fix on the target.
                // Needs line of sight: a ledge in the way is a reason not to leap.
                if (distance <= POUNCE_RANGE * POUNCE_RANGE && ticks >= 8 && onGround() && hasLineOfSight(target)) {
                    leap(target);
                    return;
                }
                if (ticks > 400) {
                    phase = DONE; // it forgot about you
                    return;
                }
                // Within 16 blocks it crouches and walks at 0.55 speed; further off it closes at
                // full speed.
                boolean close = distance < 16.0 * 16.0;
                setStalking(close); // padding in silently once close
                // Repaths every 10 ticks rather than every tick.
                if (--pathDelay <= 0) {
                    pathDelay = 10;
                    getNavigation().moveTo(target, close ? 0.55 : 1.0);
                }
            } else if (phase == LEAP) {
                // Airborne: bite the target if it touches it on the way down.
                if (!hit && target != null && target.isAlive()
                        && getBoundingBox().inflate(ticks > 3 && onGround() ? 1.0 : 0.5)
                                .intersects(target.getBoundingBox())
                        && level() instanceof ServerLevel level) {
                    // Once true, hit stops any second bite during the same leap.
                    hit = pounceHit(level, target);
                }
                // Landed - or never did.
                if ((ticks > 3 && onGround()) || ticks > 40) {
                    setPouncing(false);
                    if (hit && target != null && target.isAlive()) {
                        phase = PIN;
                        ticks = 0;
                        setPinning(true);
                    } else {
                        phase = DONE;
                    }
                }
            } else if (phase == PIN) {
                // Holds for at most PIN_TICKS, and lets go if the prey dies or gets more than 6
                // blocks away.
                if (target == null || !target.isAlive() || ticks > PIN_TICKS
                        || distanceToSqr(target) > 6.0 * 6.0) {
                    phase = DONE;
                } else {
                    holdDown(target);
                    if (distanceToSqr(target) > 2.0 * 2.0) {
                        // Keep up with the victim.
                        getNavigation().moveTo(target, 1.0);
                    }
                }
            }
        }

        /** Launches the pounce: an actual upward arc, carrying it most of the way to the target. */
        private void leap(LivingEntity target) {
            Vec3 to = target.position().subtract(position());
            double flat = Math.sqrt(to.x * to.x + to.z * to.z);
            // Leap speed scales with the flat distance, clamped to 0.45–1.3; at 7 blocks it is 7/7
            // + 0.1 = 1.1.
            double speed = Mth.clamp(flat / 7.0 + 0.1, 0.45, 1.3);
            // A target straight above or below gives no heading, so the jump is purely vertical.
            Vec3 dir = flat > 0.01 ? new Vec3(to.x / flat, 0.0, to.z / flat) : Vec3.ZERO;
            getNavigation().stop();
            setDeltaMovement(dir.x * speed, 0.5, dir.z * speed);
            // Forces a motion update to clients so the leap shows at once.
            needsSync = true;
            // Minecraft yaw is measured from +Z, so 90 degrees is taken off the atan2 angle.
            float yaw = (float) (Mth.atan2(to.z, to.x) * (180.0f / (float) Math.PI)) - 90.0f;
            setYRot(yaw);
            yBodyRot = yaw;
            yHeadRot = yaw;

            setStalking(false);
            setPouncing(true);
            pounces++;
            playSound(SoundEvents.POLAR_BEAR_WARNING, 1.2f, 1.35f);
            // Pouncing on a mammoth calf alerts its herd.
            if (target instanceof Mammoth calf && calf.isBaby()) {
                calf.alertHerd(Smilodon.this, 24.0);
            }
            phase = LEAP;
            ticks = 0;
        }

        @Override
        public void stop() {
            setStalking(false);
            setPouncing(false);
            setPinning(false);
            // Any end of the goal, hit or miss, waits 60 to 119 ticks before the next pounce.
            pounceCooldown = 60 + random.nextInt(60);
            phase = DONE;
        }
    }

    /**
     * Flees towards a random point away from the threat for as long as the retreat lasts.
     */
    private class RetreatGoal extends Goal {
        private int pathDelay;

        RetreatGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return isRetreating();
        }

        @Override
        public void start() {
            pathDelay = 0;
        }

        @Override
        public void tick() {
            if (--pathDelay > 0) {
                return;
            }
            pathDelay = 20;
            // With no known threat it flees from a point one step ahead, so it turns back the way
            // it came.
            Vec3 away = retreatFrom != null ? retreatFrom.position()
                : Smilodon.this.position().add(getLookAngle());
            // Picks a spot up to 16 blocks away and 7 up or down, away from the threat; null means
            // none found, and it tries again in 20 ticks.
            Vec3 pos = DefaultRandomPos.getPosAway(Smilodon.this, 16, 7, away);
            if (pos != null) {
                getNavigation().moveTo(pos.x, pos.y, pos.z, 1.5);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }
}
