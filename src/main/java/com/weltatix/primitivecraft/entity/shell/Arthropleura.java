/*
 * A neutral giant millipede mob whose server side chooses targets, tracks how long it stays angry
 * and runs a rear-then-crush attack, while the client side eases the animation values and drives
 * the leg gait and body trail. The target goals pick whoever hurt it or a player crowding it,
 * aiStep drops that target once it has been calm too long or too far away, and CrushGoal chases
 * until the target is in the crush zone. The goal then holds a locked heading in the REARING state
 * for TELL_TICKS before calling crush, which switches to CRUSHING. The synced state byte is the
 * only link between the server's attack steps and the client's animation.
 */
package com.weltatix.primitivecraft.entity.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.ShellsConfig;
import com.weltatix.primitivecraft.entity.fauna.CentipedeTrail;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.ArthropleuraGait;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Arthropleura: the giant millipede. It is neutral: it turns on players that crowd it or hurt
 * it, and fights with a head crush that is always preceded by a rearing tell.
 */
public class Arthropleura extends Animal {
    public static final String ID = "arthropleura";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final float WIDTH = 1.3F;
    public static final float HEIGHT = 0.75F;

    /** Blocks it may spawn on. */
    public static final TagKey<Block> SPAWNS_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("arthropleura_spawnable_on"));

    // Wandering speed.
    public static final double STROLL_SPEED = 1.0;
    // Speed while chasing a target.
    public static final double ATTACK_SPEED = 1.2;
    /**
     * Ticks after a crush or a missed tell before another tell may start; aiStep counts it down
     * once per server step.
     */
    public static final int CRUSH_COOLDOWN = 20;
    // Length of the rearing tell before a crush.
    public static final int TELL_TICKS = 20;
    /**
     * Also used as the crowding distance; the crush hit box itself comes from crushZone, not from
     * this value.
     */
    public static final double CRUSH_REACH = 2.5;
    // A non-sneaking player closer than this provokes it.
    public static final double CROWDED = CRUSH_REACH;
    // A sprinting player closer than this provokes it.
    public static final double SPRINT_RANGE = 5.0;
    // Ticks without provocation after which it gives up, and the distance at which it does.
    public static final int CALM_TICKS = 200;
    /**
     * Checked every server step against the target's distance, and it drops the target even while
     * it is still angry.
     */
    public static final double GIVE_UP = 12.0;
    // Forward push added by each crush.
    public static final double LUNGE = 0.45;
    // Synced animation states.
    public static final byte ROAMING = 0;
    public static final byte REARING = 1;
    public static final byte CRUSHING = 2;

    /**
     * Synced so the client can animate the attack states the server sets.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(
                    Arthropleura.class, EntityDataSerializers.BYTE);

    /**
     * Fed on the client with the distance moved each tick.
     */
    private final InsectGait.Tracker gait =
            new InsectGait.Tracker(
                    ArthropleuraGait.SPEC);
    private CentipedeTrail trail = newTrail();

    /**
     * CrushGoal starts a tell only when this is zero.
     */
    private int crushCooldown;
    /**
     * Set to 10 by crush; when it reaches zero, a CRUSHING state goes back to ROAMING.
     */
    private int crushTicks;
    /**
     * Consecutive server steps with a target but no hurt or crowding from it.
     */
    private int angerTicks;
    /** When set, it does not target players that crowd it. */
    private boolean scripted;
    /**
     * The O fields hold the previous tick's values so the getters can interpolate between ticks.
     */
    private float rearAnim, rearAnimO, crushAnim, crushAnimO;

    public Arthropleura(EntityType<? extends Arthropleura> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Arthropleura> configure(EntityType.Builder<Arthropleura> builder) {
        return builder.sized(WIDTH, HEIGHT)
                .eyeHeight(0.45F)
                .clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the panda attribute set unchanged.
        return Panda.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Arthropleura> type, LevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // All three checks must pass: the config switch for this reason, a tagged block underneath
        // and enough light.
        return ShellsSeabed.switchAllows(
                ShellsConfig.on(
                        ShellsConfig.ARTHROPLEURA), reason)
                && level.getBlockState(pos.below()).is(SPAWNS_ON)
                && isBrightEnoughToSpawn(level, pos);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so CrushGoal, which claims MOVE and LOOK, overrides strolling and
        // looking around while its target is valid.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new CrushGoal());
        this.goalSelector.addGoal(14, new WaterAvoidingRandomStrollGoal(this, STROLL_SPEED));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        // Retaliates when hurt.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets players that crowd it, unless scripted.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> !this.scripted && crowdedBy(target)));
    }

    /** Whether a player is close without sneaking, or sprinting nearby, outside peaceful. */
    public boolean crowdedBy(LivingEntity target) {
        // Non-players, spectators, creative players and peaceful difficulty never provoke it.
        if (!(target instanceof Player player) || player.isSpectator() || player.isCreative()
                || level().getDifficulty() == Difficulty.PEACEFUL) return false;
        double d = distanceTo(player);
        // A walking player at 2 blocks provokes it, and a sneaking one there does not; at 4 blocks
        // only a sprinting player does.
        return (d < CROWDED && !player.isShiftKeyDown()) || (d < SPRINT_RANGE && player.isSprinting());
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so items cannot be used to tempt or breed it.
        return false;
    }

    @Override public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Starts in ROAMING, which is what the client animations ease back toward.
        entityData.define(DATA_STATE, ROAMING);
    }

    public byte getState() { return this.entityData.get(DATA_STATE); }
    private void setState(byte state) { this.entityData.set(DATA_STATE, state); }

    public void setScripted(boolean scripted) { this.scripted = scripted; }

    /** Sets the animation state from outside. */
    public void forceState(int state) { setState((byte) state); }

    public int getCrushCooldown() { return crushCooldown; }

    @Override
    public void aiStep() {
        super.aiStep();
        // Anger and attack bookkeeping run only on the server; the client follows through the
        // synced state.
        if (!level().isClientSide() && isAlive()) {
            if (this.crushCooldown > 0) {
                this.crushCooldown--;
            }
            // The state check leaves a REARING set in the meantime untouched.
            if (this.crushTicks > 0 && --this.crushTicks == 0 && getState() == CRUSHING) {
                setState(ROAMING);
            }
            LivingEntity target = getTarget();
            if (target != null) {
                // Stays angry while recently hurt by the target or still crowded by it.
                boolean trouble = (getLastHurtByMob() == target
                        && this.tickCount - getLastHurtByMobTimestamp() < CALM_TICKS)
                        || crowdedBy(target);
                // Any trouble resets the count; otherwise it grows by one per step, so with no
                // crowding and the last hurt over 200 ticks ago, the target is dropped on the
                // 201st calm step.
                this.angerTicks = trouble ? 0 : this.angerTicks + 1;
                // The distance test is separate from anger: a target 13 blocks away is dropped at
                // once.
                if (this.angerTicks > CALM_TICKS || distanceTo(target) > GIVE_UP) {
                    setTarget(null);
                    this.angerTicks = 0;
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is visual and runs only on the client.
        if (!level().isClientSide()) return;
        byte state = getState();
        this.rearAnimO = this.rearAnim;
        // Each step moves toward the target value, capped at +0.1 rising and -0.35 falling:
        // rearing up takes 10 ticks and settling takes 3.
        this.rearAnim += Mth.clamp((state == REARING ? 1.0F : 0.0F) - this.rearAnim, -0.35F, 0.1F);
        this.crushAnimO = this.crushAnim;
        // The crush snaps in within 2 ticks at +0.5 and fades over 9 ticks at -0.12.
        this.crushAnim += Mth.clamp((state == CRUSHING ? 1.0F : 0.0F) - this.crushAnim, -0.12F, 0.5F);
        // The gait is driven by the distance moved this tick.
        double dx = getX() - this.xo, dy = getY() - this.yo, dz = getZ() - this.zo;
        // The movement distance is taken from the change against the previous tick's position,
        // including vertical movement.
        this.gait.tick((float) Math.sqrt(dx * dx + dy * dy + dz * dz), 1.0F);
        // The trail is reset during the first ticks so it starts from the synced position.
        if (this.tickCount <= 10) this.trail = newTrail();
        this.trail.tick(this, 0);
    }

    /** The leg gait tracker, updated on the client. */
    public InsectGait.Tracker gait() { return this.gait; }

    private static CentipedeTrail newTrail() {
        return new CentipedeTrail(16, 2.8F, 3.5F, 1.25F);
    }

    public CentipedeTrail trail() { return this.trail; }

    /**
     * Interpolates between the last two ticks for smooth rendering between updates.
     */
    public float getRearAnim(float partialTicks) { return Mth.lerp(partialTicks, this.rearAnimO, this.rearAnim); }
    public float getCrushAnim(float partialTicks) { return Mth.lerp(partialTicks, this.crushAnimO, this.crushAnim); }

    /**
     * Horizontal unit vector along the body yaw; the pitch is taken as zero.
     */
    private Vec3 forward() { return Vec3.directionFromRotation(0, getYRot()); }

    /** The box in front of the head that a crush reaches. */
    public AABB crushZone() {
        Vec3 forward = forward();
        // With the base width of 1.3, the centre sits 0.65 + 1.25 = 1.9 blocks ahead of its feet.
        Vec3 c = position().add(forward.scale(getBbWidth() / 2.0 + 1.25));
        double half = 1.65;
        // The box spans 3.3 blocks square, from half a block below its feet to 1.8 above them.
        return new AABB(c.x - half, getY() - 0.5, c.z - half, c.x + half, getY() + 1.8, c.z + half);
    }

    public boolean inCrushZone(LivingEntity e) {
        // Any overlap with the target's bounding box counts as in reach.
        return crushZone().intersects(e.getBoundingBox());
    }

    /** Lunges forward and hurts everything in the crush zone; returns how many were hit. */
    public int crush(ServerLevel level) {
        Vec3 forward = forward();
        // Adds to the current velocity rather than replacing it; hurtMarked makes the new motion
        // reach clients.
        setDeltaMovement(getDeltaMovement().add(forward.scale(LUNGE)));
        this.hurtMarked = true;
        setState(CRUSHING);
        // Holds CRUSHING for 10 ticks, after which aiStep returns it to ROAMING.
        this.crushTicks = 10;
        this.crushCooldown = CRUSH_COOLDOWN;
        playSound(SoundEvents.RAVAGER_STEP, 1.2F, 0.6F);
        // Dust from the ground block in front of it.
        BlockState ground = level.getBlockState(blockPosition().below());
        // The dust uses the block under its own position, but is spawned 1.6 blocks ahead of it.
        Vec3 c = position().add(forward.scale(1.6));
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                c.x, getY() + 0.1, c.z, 40, 0.9, 0.1, 0.9, 0.1);
        // Other arthropleuras, spectators and creative players are never hit.
        List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class, crushZone(), entity ->
                entity != this && entity.isAlive() && !(entity instanceof Arthropleura)
                        && !entity.isSpectator()
                        && !(entity instanceof Player player && player.isCreative()));
        int n = 0;
        for (LivingEntity e : hit) {
            // Knockback and the count apply only when the hit lands; the negated forward vector
            // pushes the victim away along its heading.
            if (doHurtTarget(level, e)) {
                e.knockback(0.8, -forward.x, -forward.z);
                n++;
            }
        }
        return n;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Only damage that lands resets the calm counter that aiStep compares with CALM_TICKS.
        if (hurt) {
            this.angerTicks = 0;                   // being hurt restarts its patience
        }
        return hurt;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() { return SoundEvents.SILVERFISH_AMBIENT; }
    @Override
    public float getVoicePitch() { return super.getVoicePitch() * 0.45F; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SHULKER_HURT_CLOSED;
    }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) { playSound(SoundEvents.SILVERFISH_STEP, 0.4F, 0.5F); }

    /**
     * Chases the target and, once it is in the crush zone, rears in place for a tell before
     * crushing.
     */
    private class CrushGoal extends Goal {
        /**
         * -1 means no tell is running; otherwise it counts the tell's ticks from 0.
         */
        private int tell = -1;
        private int repath;
        /**
         * Yaw captured when the tell starts and forced every tick so it cannot turn while rearing.
         */
        private float heading;

        CrushGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean valid(@Nullable LivingEntity target) {
            return target != null && target.isAlive() && !target.isSpectator()
                    && !(target instanceof Player player && player.isCreative())
                    && !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL);
        }

        @Override
        public boolean canUse() {
            return valid(getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            // The goal ends as soon as the target becomes invalid, even mid-tell; stop then clears
            // REARING.
            return canUse();
        }

        @Override
        public void start() {
            // repath at 0 makes the first tick path to the target at once.
            this.tell = -1;
            this.repath = 0;
        }

        @Override
        public void stop() {
            // A CRUSHING state is left for crushTicks to clear.
            if (getState() == REARING) {
                setState(ROAMING);
            }
            getNavigation().stop();
        }

        /**
         * Runs every tick so the tell lasts exactly TELL_TICKS ticks.
         */
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null || !(level() instanceof ServerLevel level)) return;
            if (this.tell >= 0) {
                // The tell: stand still facing the locked heading.
                getNavigation().stop();
                setYRot(this.heading);
                yBodyRot = this.heading;
                yHeadRot = this.heading;
                // Plays at tell ticks 0, 6, 12 and 18, four hisses per tell.
                if (this.tell % 6 == 0) playSound(SoundEvents.SILVERFISH_AMBIENT, 1.2F, 0.35F);
                if (++this.tell >= TELL_TICKS) {
                    this.tell = -1;
                    // Checked again because the target may have stepped out during the tell.
                    if (inCrushZone(target)) {
                        crush(level);
                    } else {
                        // Missed: calm down and wait out the cooldown before another tell.
                        setState(ROAMING);
                        // A miss costs the same cooldown as a crush, so it cannot rear again at
                        // once.
                        crushCooldown = CRUSH_COOLDOWN;
                    }
                }
                // No chasing or repathing while the tell runs.
                return;
            }
            getLookControl().setLookAt(target, 20, 20);
            // A tell starts only when the cooldown has expired and the target is already in the
            // zone.
            if (Arthropleura.this.crushCooldown == 0 && inCrushZone(target)) {
                this.tell = 0;
                this.heading = getYRot();
                setState(REARING);
                getNavigation().stop();
            } else if (--this.repath <= 0) {
                // Repath toward the target every ten ticks.
                this.repath = 10;
                // Paths again every ten ticks rather than every tick, so a moving target is
                // followed with a short lag.
                getNavigation().moveTo(target, ATTACK_SPEED);
            }
        }
    }
}
