package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.CaveLionGait;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModTags;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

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
 * The cave lion: a social predator that hunts in prides. Pride-mates share
 * targets, and a pride of two or more splits into a driver and flankers that
 * circle the prey before rushing it together.
 */
public class CaveLion extends Animal {
    /** Radius within which adult lions count as one pride. */
    public static final double PRIDE_RANGE = 24.0;
    /** Distance from the prey at which flankers take position. */
    public static final double FLANK_RADIUS = 6.0;

    private static final EntityDataAccessor<Boolean> DATA_MALE =
            SynchedEntityData.defineId(CaveLion.class, EntityDataSerializers.BOOLEAN);
    /** Hunt/rest state flags, synced for client animation. */
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(CaveLion.class, EntityDataSerializers.BYTE);
    private static final int FLAG_FLANKING = 1;
    private static final int FLAG_RESTING = 2;

    private static final byte EVENT_ATTACK = 4;
    private static final byte EVENT_ROAR = 5;

    private final GaitTracker gait = new GaitTracker(CaveLionGait.SPEC);

    private int attackTicks;
    private int roarTicks;
    /** Ticks left before a fed lion looks for prey again. */
    private int fedTicks;
    /** Ticks before this lion may start another pride hunt. */
    private int huntCooldown;
    /** Server-side flank state: this lion has reached its flanking position. */
    private boolean inPosition;
    /** Server-side: the tick the pride rushed on, or -1 while still stalking. */
    private int rushAt = -1;

    /** Client-side crouch fraction, eased toward the flanking flag. */
    private float crouchAnim;
    private float crouchAnimO;
    /** Client-side lay-down fraction, eased toward the resting flag. */
    private float restAnim;
    private float restAnimO;

    /** How many times this lion has started a hunt as a flanker. */
    private int flanksTaken;

    public CaveLion(EntityType<? extends CaveLion> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 5.0);
    }

    /**
     * Cave lions spawn on {@link ModTags#MAMMOTH_SPAWNABLE_ON} ground, with no
     * light-level check.
     */
    public static boolean checkCaveLionSpawnRules(
            EntityType<CaveLion> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Only the block below is checked. There is no light-level test.
        return level.getBlockState(pos.below()).is(ModTags.MAMMOTH_SPAWNABLE_ON);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.5) {
            @Override
            public boolean canUse() {
                // Only cubs panic. Adults fight back through the target goals instead.
                return isBaby() && super.canUse();
            }
        });
        goalSelector.addGoal(2, new PrideHuntGoal());
        goalSelector.addGoal(3,
                new MeleeAttackGoal(this, 1.45, true) {
                    @Override
                    public boolean canUse() {
                        return !isBaby() && super.canUse();
                    }
                });
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        goalSelector.addGoal(5, new RestGoal());
        goalSelector.addGoal(6, new StayWithPrideGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // A hurt adult lion strikes back and alerts others.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return !isBaby() && super.canUse();
            }
        }.setAlertOthers());
        // Players are only attacked at night, within 20 blocks, by a pride of two or more.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 20, true, false,
                (player, level) -> !isBaby()
                        && level.isDarkOutside() && distanceToSqr(player) < 400.0 && pride().size() >= 2));
        // Prey from the bestiary tag, only while the lion is hungry.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 20, true, false,
                (prey, level) -> !isBaby() && fedTicks <= 0 && isPrey(prey)));
    }

    /**
     * Whether a lion hunts {@code target}: a member of the prey tag that is not
     * a tame animal; mammoths only while they are untamed calves.
     */
    public static boolean isPrey(LivingEntity target) {
        return target.typeHolder().is(ModBeasts.CAVE_LION_PREY)
                && !(target instanceof TamableAnimal tame && tame.isTame())
                && (!(target instanceof Mammoth mammoth)
                        || !mammoth.isTamed() && mammoth.isBaby());
    }

    /** Living adult lions within the pride range, including this one. */
    public List<CaveLion> pride() {
        return this.level().getEntitiesOfClass(CaveLion.class, this.getBoundingBox().inflate(PRIDE_RANGE),
                l -> l.isAlive() && !l.isBaby());
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Hunger, cooldown and target sharing are server state. Clients only see them through
        // synced flags and entity events.
        if (this.level().isClientSide()) {
            return;
        }
        if (this.fedTicks > 0) {
            this.fedTicks--;
        }
        if (this.huntCooldown > 0) {
            this.huntCooldown--;
        }

        LivingEntity target = this.getTarget();
        // Drop a dead target or one more than 40 blocks away.
        if (target != null && (!target.isAlive() || this.distanceToSqr(target) > 40.0 * 40.0)) {
            this.setTarget(null);
            target = null;
        }
        // Once a second, hand the target to idle pride-mates, waking them; males roar.
        if (target != null && this.tickCount % 20 == 0) {
            for (CaveLion lion : pride()) {
                if (lion != this && lion.getTarget() == null) {
                    lion.setTarget(target);
                    lion.setResting(false);
                    if (lion.isMale() && lion.roarTicks == 0) {
                        lion.roar();
                    }
                }
            }
        }
    }

    /** Starts the roar animation on clients and plays the roar sound. */
    public void roar() {
        this.roarTicks = 30;
        this.level().broadcastEntityEvent(this, EVENT_ROAR);
        this.playSound(SoundEvents.POLAR_BEAR_WARNING, 2.0f, 0.7f);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The animation and the event are sent even when the hit misses. Only the bite sound
        // depends on success.
        this.attackTicks = 10;
        level.broadcastEntityEvent(this, EVENT_ATTACK);
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            this.playSound(SoundEvents.PANDA_BITE, 1.0f, 0.75f);
        }
        return hit;
    }

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity mob, DamageSource source) {
        // A kill feeds and heals the whole pride; fed lions stop looking for prey.
        for (CaveLion lion : pride()) {
            // Each lion rolls its own fed duration, 3600 to 5999 ticks, so lions become hungry
            // again at different times.
            lion.fedTicks = 3600 + lion.random.nextInt(2400);
            lion.heal(lion.getMaxHealth() * 0.3f);
            // Clearing the dead target here frees the lions at once instead of waiting for aiStep
            // to notice the target is dead.
            if (lion.getTarget() == mob) {
                lion.setTarget(null);
            }
        }
        // The pride, including the killer, is fed before the superclass runs.
        return super.killedEntity(level, mob, source);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.attackTicks > 0) {
            this.attackTicks--;
        }
        if (this.roarTicks > 0) {
            this.roarTicks--;
        }
        if (this.level().isClientSide()) {
            // Cubs animate their gait at half rate.
            this.gait.tick(this, this.isBaby() ? 0.5f : 1.0f);
            this.crouchAnimO = this.crouchAnim;
            this.restAnimO = this.restAnim;
            // The crouch eases toward the flag by up to 0.12 per tick, so a full crouch takes
            // about 9 ticks.
            this.crouchAnim += Mth.clamp((hasFlag(FLAG_FLANKING) ? 1.0f : 0.0f) - this.crouchAnim, -0.12f, 0.12f);
            // Lying down (0.06 per tick, about 17 ticks) is slower than getting up (0.08 per tick,
            // about 13 ticks).
            this.restAnim += Mth.clamp((hasFlag(FLAG_RESTING) ? 1.0f : 0.0f) - this.restAnim, -0.08f, 0.06f);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_ATTACK) {
            this.attackTicks = 10;
        } else if (id == EVENT_ROAR) {
            this.roarTicks = 30;
        } else {
            super.handleEntityEvent(id);
        }
    }

    // Synced data.

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_MALE, false);
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    public boolean isMale() {
        return this.entityData.get(DATA_MALE);
    }

    public void setMale(boolean male) {
        this.entityData.set(DATA_MALE, male);
    }

    private boolean hasFlag(int flag) {
        return (this.entityData.get(DATA_FLAGS) & flag) != 0;
    }

    private void setFlag(int flag, boolean on) {
        int flags = this.entityData.get(DATA_FLAGS);
        // The byte packs independent bits, so setting one flag leaves the others as they were.
        this.entityData.set(DATA_FLAGS, (byte) (on ? (flags | flag) : (flags & ~flag)));
    }

    public boolean isFlanking() {
        return hasFlag(FLAG_FLANKING);
    }

    public boolean isResting() {
        return hasFlag(FLAG_RESTING);
    }

    public void setResting(boolean resting) {
        setFlag(FLAG_RESTING, resting);
    }

    public int getFlanksTaken() {
        return this.flanksTaken;
    }

    public GaitTracker gait() {
        return this.gait;
    }

    /** Crouch fraction for {@code partialTicks}. */
    public float getCrouchAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.crouchAnimO, this.crouchAnim);
    }

    /** Lay-down fraction for {@code partialTicks}. */
    public float getRestAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.restAnimO, this.restAnim);
    }

    @Override
    public float getAttackAnim(float partialTicks) {
        // The attack fraction runs from 1 down to 0 over the 10 ticks set in doHurtTarget.
        return Math.max(0.0f, this.attackTicks - partialTicks) / 10.0f;
    }

    /** Sine-shaped roar intensity: rises and falls back to 0 over the roar. */
    public float getRoarAnim(float partialTicks) {
        // t goes from 1 down to 0 over the 30-tick roar, so sin(πt) peaks at 1 at the halfway
        // point (15 ticks).
        float t = Math.max(0.0f, this.roarTicks - partialTicks) / 30.0f;
        return Mth.sin(Mth.PI * t);
    }

    // No item counts as food, so lions cannot be fed or bred by hand.

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        CaveLion cub = ModBeasts.CAVE_LION.get().create(level, EntitySpawnReason.BREEDING);
        if (cub != null) {
            cub.setMale(this.random.nextBoolean());
        }
        return cub;
    }

    /**
     * Group data for spawned prides: the first adult placed becomes the male;
     * cubs get a random sex.
     */
    private static final class PrideData extends AgeableMob.AgeableMobGroupData {
        private boolean hasMale;

        PrideData() {
            // The 0.3 is the baby chance passed to AgeableMobGroupData for lions spawned in this
            // group.
            super(0.3f);
        }
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // The first lion in a spawn group creates the PrideData, and later lions reuse it, so only
        // one male adult is assigned per group.
        if (!(groupData instanceof PrideData)) {
            groupData = new PrideData();
        }
        PrideData pride = (PrideData) groupData;
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, groupData);
        // Adults after the first keep the default false, so they are female.
        if (!pride.hasMale && !this.isBaby()) {
            this.setMale(true);
            pride.hasMale = true;
        } else if (this.isBaby()) {
            this.setMale(this.random.nextBoolean());
        }
        return result;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Male", this.isMale());
        // fedTicks is saved so a fed lion stays fed across reloads. huntCooldown and hunt state
        // are not saved and reset on load.
        output.putInt("Fed", this.fedTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Old saves with no "Male" key load as female.
        this.setMale(input.getBooleanOr("Male", false));
        this.fedTicks = input.getIntOr("Fed", 0);
    }

    // Sounds.

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // A flanking lion stays silent.
        return isFlanking() ? null : SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.OCELOT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.OCELOT_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.POLAR_BEAR_STEP, 0.1f, 1.2f);
    }

    @Override
    public float getVoicePitch() {
        return this.isBaby() ? 1.4f + this.random.nextFloat() * 0.2f : (this.isMale() ? 0.6f : 0.75f) + this.random.nextFloat() * 0.1f;
    }

    /** Ambient sounds are spaced further apart than the default. */
    @Override
    public int getAmbientSoundInterval() {
        return 280;
    }

    /**
     * Coalition hunt: among the lions sharing a target, the lowest id drives and
     * holds position on the prey's far side while the others circle to flank.
     * Once every flanker is in place (or the wait runs out) the driver marks the
     * rush for all hunters, roaring if male or if more than two hunt, and the
     * goal ends so melee takes over.
     */
    private class PrideHuntGoal extends Goal {
        private int ticks;
        private int pathDelay;
        private int role;

        PrideHuntGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private List<CaveLion> hunters(LivingEntity target) {
            List<CaveLion> list = CaveLion.this.level()
                    .getEntitiesOfClass(CaveLion.class, target.getBoundingBox().inflate(PRIDE_RANGE),
                            l -> l.isAlive() && !l.isBaby() && l.getTarget() == target);
            // Stable roles across ticks: the lowest id drives, the rest encircle.
            list.sort(Comparator.comparingInt(Entity::getId));
            return list;
        }

        @Override
        public boolean canUse() {
            LivingEntity target = CaveLion.this.getTarget();
            // Requires a live target, an adult lion and no active hunt cooldown.
            if (target == null || !target.isAlive() || CaveLion.this.isBaby() || CaveLion.this.huntCooldown > 0) {
                return false;
            }
            // Prey within 4 blocks is attacked directly rather than circled.
            if (CaveLion.this.distanceToSqr(target) < 16.0) {
                return false;
            }
            // A lone lion has nobody to flank with.
            return hunters(target).size() >= 2;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = CaveLion.this.getTarget();
            // A hunt lasts at most 200 ticks even if the driver never calls the rush. The driver's
            // own 140-tick timeout normally comes first.
            return target != null
                    && target.isAlive()
                    && CaveLion.this.rushAt < 0
                    && this.ticks < 200;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            this.ticks = 0;
            this.pathDelay = 0;
            CaveLion.this.inPosition = false;
            CaveLion.this.rushAt = -1;
            CaveLion.this.setResting(false);
            CaveLion.this.setFlag(FLAG_FLANKING, true);
            LivingEntity target = CaveLion.this.getTarget();
            // The role is fixed for the whole hunt.
            this.role = target == null ? 0 : Math.max(0, hunters(target).indexOf(CaveLion.this));
            if (this.role > 0) {
                CaveLion.this.flanksTaken++;
            }
        }

        @Override
        public void tick() {
            LivingEntity target = CaveLion.this.getTarget();
            if (target == null) {
                return;
            }
            this.ticks++;
            List<CaveLion> hunters = hunters(target);
            // The current driver (lowest id); with no hunters left, this lion drives.
            LivingEntity lead = hunters.isEmpty() ? CaveLion.this : hunters.get(0);
            Vec3 spot;
            // A flanker whose lower-id pride-mates have died or dropped the target becomes lead
            // and switches to driving. The role itself stays fixed.
            if (this.role == 0 || lead == CaveLion.this) {
                // Driver: hold 7 blocks off the prey on this lion's side and wait for the flankers.
                Vec3 away = CaveLion.this.position().subtract(target.position());
                Vec3 flat = new Vec3(away.x, 0.0, away.z);
                // If the lion stands straight above or on the prey there is no horizontal
                // direction to normalize, so it holds where it is rather than divide by zero.
                spot = flat.lengthSqr() > 1.0e-4
                        ? target.position().add(flat.normalize().scale(7.0))
                        : CaveLion.this.position();
                // The driver counts itself as ready, so only the flankers' inPosition flags decide
                // this. With no other hunters left, the check passes at once.
                boolean ready = hunters.stream().allMatch(l -> l == CaveLion.this || l.inPosition);
                // Rush once everyone is in place, or after 140 ticks regardless.
                if (ready && this.ticks > 20 || this.ticks > 140) {
                    for (CaveLion lion : hunters) {
                        // Every hunter gets rushAt set, so each one's canContinueToUse turns false
                        // and melee takes over for the whole pride together, not just for the
                        // driver.
                        lion.rushAt = CaveLion.this.tickCount;
                    }
                    if (CaveLion.this.isMale() || hunters.size() > 2) {
                        CaveLion.this.roar();
                    }
                    return;
                }
            } else {
                // Flankers: ring the prey relative to the driver, alternating sides.
                Vec3 base = lead.position().subtract(target.position());
                double angle = Math.atan2(base.z, base.x);
                // Odd roles swing to one side of the driver and even roles to the other, so
                // flankers split evenly around the prey.
                int side = this.role % 2 == 1 ? 1 : -1;
                // 95° off the driver; each further pair sweeps another 35° round.
                double offset = Math.toRadians(95.0 + 35.0 * ((this.role - 1) / 2));
                double a = angle + side * offset;
                spot = target.position()
                        .add(Math.cos(a) * FLANK_RADIUS, 0.0, Math.sin(a) * FLANK_RADIUS);
                // Only the horizontal distance counts, since this lion's own Y is used. "In
                // position" means within 2 blocks (4 squared) of the flank spot.
                CaveLion.this.inPosition = CaveLion.this.position().distanceToSqr(spot.x, CaveLion.this.getY(), spot.z) < 4.0;
            }
            CaveLion.this.getLookControl().setLookAt(target, 30.0f, 30.0f);
            // Repathing every 8 ticks instead of every tick keeps pathfinding costs down while the
            // spot drifts with the prey.
            if (--this.pathDelay <= 0) {
                this.pathDelay = 8;
                CaveLion.this.getNavigation().moveTo(spot.x, spot.y, spot.z, 1.0);
            }
        }

        @Override
        public void stop() {
            CaveLion.this.setFlag(FLAG_FLANKING, false);
            CaveLion.this.inPosition = false;
            CaveLion.this.rushAt = -1;
            // Every hunt end sets this cooldown, whether by rush, timeout or lost target. For 200
            // ticks canUse then refuses, so the lion goes to melee instead of restarting the
            // circle.
            CaveLion.this.huntCooldown = 200;
        }
    }

    /**
     * Occasionally lies down to rest during the day while it has no target;
     * getting a target ends the rest.
     */
    private class RestGoal extends Goal {
        private int ticks;

        RestGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return CaveLion.this.getTarget() == null
                    && CaveLion.this.onGround()
                    && CaveLion.this.level().isBrightOutside()
                    // Low chance per tick, so pride-mates don't all lie down at once.
                    && CaveLion.this.random.nextInt(400) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // The rest ends when its timer runs out or as soon as any target is set, including one
            // shared by a pride-mate.
            return CaveLion.this.getTarget() == null && this.ticks > 0;
        }

        @Override
        public void start() {
            // Rest length is 400 to 1199 ticks.
            this.ticks = 400 + CaveLion.this.random.nextInt(800);
            CaveLion.this.getNavigation().stop();
            CaveLion.this.setResting(true);
        }

        @Override
        public void tick() {
            this.ticks--;
        }

        @Override
        public void stop() {
            CaveLion.this.setResting(false);
        }
    }

    /**
     * Pride cohesion: a lion with no target walks back toward its pride's centre
     * when more than 10 blocks from it. Checked on a cooldown so it doesn't
     * fidget.
     */
    private class StayWithPrideGoal extends Goal {
        private Vec3 centre = Vec3.ZERO;
        private int cooldown;

        @Override
        public boolean canUse() {
            // The cooldown is decremented only when there is no target, so it pauses during a
            // fight.
            if (CaveLion.this.getTarget() != null || --this.cooldown > 0) {
                return false;
            }
            // The check runs every 60 to 119 ticks. The cooldown resets before the pride scan, so
            // a failed scan also waits.
            this.cooldown = 60 + CaveLion.this.random.nextInt(60);
            List<CaveLion> pride = pride();
            // A pride needs at least two adults.
            if (pride.size() < 2) {
                return false;
            }
            Vec3 sum = Vec3.ZERO;
            for (CaveLion lion : pride) {
                sum = sum.add(lion.position());
            }
            // The centre includes this lion's own position, because pride() contains it.
            this.centre = sum.scale(1.0 / pride.size());
            return CaveLion.this.position().distanceToSqr(this.centre) > 100.0; // >10 blocks
        }

        @Override
        public void start() {
            CaveLion.this.getNavigation().moveTo(this.centre.x, this.centre.y, this.centre.z, 0.8);
        }

        @Override
        public boolean canContinueToUse() {
            return !CaveLion.this.getNavigation().isDone()
                    && CaveLion.this.position().distanceToSqr(this.centre) > 25.0; // within 5
        }
    }
}
