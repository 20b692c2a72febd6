/*
 * Wild boar that replaces the pig's goals with a fight-or-flee pair chosen by a synced, saved
 * tusker flag. An adult, unridden tusker gets a revenge target when hurt by a living entity. It
 * gores with an upward toss. On the server, aiStep() drops that target after the anger countdown,
 * or when the target dies or is more than 24 blocks away. Other boars panic instead. Client-side,
 * tick() eases a charge value, counts down rooting and gore timers and advances the gait.
 * Renderers read these through the get*Anim methods, with goreTicks kept in step by an entity
 * event.
 */
package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.entity.herd.gait.WildBoarGait;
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
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The wild boar.
 *
 * <p>Builds on vanilla {@link Pig}. The synced {@code TUSKER} flag decides whether an adult,
 * unridden boar fights back when hurt (gore attack with an upward toss) or panics like a pig.
 * Idle boars occasionally root at the ground, and adults have a deeper voice, tuskers
 * deepest.</p>
 */
public class WildBoar extends Pig implements HerdAnimal {

    /**
     * Registered as the attack damage attribute in createAttributes().
     */
    public static final float TUSK_DAMAGE = 3.0F;

    /** Ticks a hurt tusker keeps its target. */
    private static final int ANGER_TICKS = 600;

    /** Replays the gore animation client-side. */
    private static final byte EVENT_GORE = 4;

    /**
     * Synced so client and server read the same flag. It is persisted under "Tusker".
     */
    private static final EntityDataAccessor<Boolean> DATA_TUSKER =
            SynchedEntityData.defineId(WildBoar.class, EntityDataSerializers.BOOLEAN);

    private final GaitTracker gait = new GaitTracker(WildBoarGait.SPEC);
    /**
     * Server-side countdown, set to ANGER_TICKS by the revenge goal and by hurtServer().
     */
    private int angerTicks;
    /**
     * Set on the server in doHurtTarget() and on the client through EVENT_GORE. It is counted down
     * on both sides.
     */
    private int goreTicks;
    /**
     * Client-only eased aggression value, 0..1; chargeAnimO is the previous tick's value, kept for
     * interpolation.
     */
    private float chargeAnim;
    private float chargeAnimO;
    /**
     * Client-only rooting countdown, 60 ticks per root.
     */
    private int rootTicks;

    public WildBoar(EntityType<? extends WildBoar> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Adds melee stats on top of the pig's attributes.
        return Pig.createAttributes()
                .add(Attributes.ATTACK_DAMAGE, TUSK_DAMAGE)
                .add(Attributes.ATTACK_KNOCKBACK, 0.6D);
    }

    @Override
    protected void registerGoals() {
        // super.registerGoals() is not called, so the pig's own goal list is replaced entirely by
        // the goals below.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Boars that fight back don't panic.
        goalSelector.addGoal(1, new PanicGoal(this, 1.25D) {
            @Override
            public boolean canUse() {
                return !fightsBack() && super.canUse();
            }
        });
        // Those boars attack instead.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.6D, true) {
            @Override
            public boolean canUse() {
                return fightsBack() && super.canUse();
            }
        });
        goalSelector.addGoal(3, new BreedGoal(this, 1.0D));
        goalSelector.addGoal(4, new TemptGoal(this, 1.2D, stack -> stack.is(Items.CARROT_ON_A_STICK), false));
        goalSelector.addGoal(4, new TemptGoal(this, 1.2D, stack -> stack.is(ItemTags.PIG_FOOD), false));
        goalSelector.addGoal(5, new FollowParentGoal(this, 1.1D));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                // Revenge targeting only for boars that fight back. start() arms the anger
                // countdown that aiStep() consumes.
                return fightsBack() && super.canUse();
            }

            @Override
            public void start() {
                super.start();
                angerTicks = ANGER_TICKS;
            }
        });
    }

    /** Adult, unridden tuskers retaliate when hurt. */
    public boolean fightsBack() {
        // Babies and boars carrying a rider never retaliate, even when flagged as tuskers.
        return isTusker() && !isBaby() && !isVehicle();
    }

    public boolean isTusker() {
        return entityData.get(DATA_TUSKER);
    }

    public void setTusker(boolean tusker) {
        entityData.set(DATA_TUSKER, tusker);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_TUSKER, false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tusker", isTusker());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as a non-tusker.
        setTusker(input.getBooleanOr("Tusker", false));
    }

    /** Roughly half of all spawned boars are tuskers. */
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // 50/50 per spawn.
        setTusker(random.nextBoolean());
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    public @Nullable WildBoar getBreedOffspring(ServerLevel level, AgeableMob partner) {
        WildBoar piglet = ModHerds.WILD_BOAR.get().create(level, EntitySpawnReason.BREEDING);
        // Rolled fresh at 50/50; the parents' flags are not inherited.
        if (piglet != null) piglet.setTusker(random.nextBoolean());
        return piglet;
    }

    // ----- Body plan -----

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions adult = getType().getDimensions();
        return isBaby() ? adult.scale(0.5F).withEyeHeight(adult.eyeHeight() * 0.5F) : adult;
    }

    // ----- Tusk gore -----

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The timer is set and the event broadcast before the hit resolves, so the animation plays
        // even on a miss.
        goreTicks = 10;
        level.broadcastEntityEvent(this, EVENT_GORE);
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // Toss the target upward.
            target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.25D, 0.0D));
            // Adds 0.25 to vertical velocity. hurtMarked makes the server push the changed
            // velocity to clients.
            target.hurtMarked = true;
            playSound(SoundEvents.HOGLIN_ATTACK, 0.8F, getVoicePitch());
        }
        return hit;
    }

    // ----- Revenge -----

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Anger is refreshed only when damage actually landed, the boar fights back, and the
        // attacker is a living entity.
        if (hurt && fightsBack() && source.getEntity() instanceof LivingEntity) {
            angerTicks = ANGER_TICKS;
        }
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide()) {
            LivingEntity target = getTarget();
            // angerTicks drops only while a target exists. From 600, the target is cleared after
            // 600 steps. A target acquired while the counter is already at 1 or below is dropped
            // on the next step. The range check compares against the square of 24, which is 576.
            if (target != null && (--angerTicks <= 0 || !target.isAlive() || distanceToSqr(target) > 24.0D * 24.0D)) {
                setTarget(null);
            }
        }
    }

    // ----- Gait -----

    @Override
    public void tick() {
        super.tick();
        if (goreTicks > 0) goreTicks--;
        if (level().isClientSide()) {
            chargeAnimO = chargeAnim;
            float targetAnim = isAggressive() ? 1.0F : 0.0F;
            // At most 0.15 per tick, so going from 0 to 1 takes 7 ticks (6 × 0.15 = 0.9, then the
            // final 0.1).
            chargeAnim += net.minecraft.util.Mth.clamp(targetAnim - chargeAnim, -0.15F, 0.15F);
            // Idle, standing boars occasionally root at the ground for 60 ticks.
            if (rootTicks > 0) {
                rootTicks--;
            } else if (gait.speed() < 0.01F && !isAggressive() && random.nextInt(300) == 0) {
                rootTicks = 60;
            }
            HerdAnimal.tickGait(this);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_GORE) {
            // Mirrors the server's gore timer so the client animation can play.
            goreTicks = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** 1..0: full at the start of the gore strike, gone after 10 ticks. */
    public float getGoreAnim(float partialTicks) {
        // goreTicks 10 at partial 0 gives 1; 5 gives 0.5; 0 or less gives 0.
        return Math.max(0.0F, goreTicks - partialTicks) / 10.0F;
    }

    /** 0 calm..1 aggressive, eased in between. */
    public float getChargeAnim(float partialTicks) {
        return net.minecraft.util.Mth.lerp(partialTicks, chargeAnimO, chargeAnim);
    }

    /** 0..1 rooting envelope: trapezoid over the 3-second root window. */
    public float getRootAnim(float partialTicks) {
        float t = rootTicks - partialTicks;
        if (t <= 0.0F) return 0.0F;
        // Ramps over 8 ticks at each end of the 60-tick window. For example, t=4 gives 4/8 = 0.5,
        // and t=30 gives 30/8, clamped to 1.
        return net.minecraft.util.Mth.clamp(Math.min(t, 60.0F - t) / 8.0F, 0.0F, 1.0F);
    }

    @Override
    public float getVoicePitch() {
        float pitch = super.getVoicePitch();
        // Baby pitch is unchanged. Tuskers multiply by 0.7 and other adults by 0.85.
        return isBaby() ? pitch : pitch * (isTusker() ? 0.7F : 0.85F);
    }

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        // Young boars use the gait spec's young scale; adults use full size.
        return isBaby() ? WildBoarGait.SPEC.youngScale() : 1.0F;
    }
}
