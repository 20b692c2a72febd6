/*
 * Defines a scavenging pack mob that steals food and keeps it in its main-hand slot, with the
 * behaviour driven by that slot. Food gets there in two ways: a biting hit on a player can snatch
 * it, or StealFoodGoal picks it up from the ground or a campfire. Holding food makes aiStep drop
 * the current target and lets RunOffWithFoodGoal flee from players until it can eat in peace,
 * which heals the mob and sets fedTicks. While fedTicks is above zero, prey targeting is off. The
 * clan() count of nearby adults decides whether players are targeted at all, and HarassGoal does
 * the circling and biting. A synced skulk flag, entity events and tick counters drive client-side
 * animation.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.CaveHyenaGait;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModTags;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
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
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Cave Hyena — a scavenging pack animal that steals food.
 *
 * <p>It snatches food from a player's hand with a bite, picks up dropped
 * food, or takes it off a campfire, then runs from players and eats it once
 * safe. A large enough clan circles players and darts in to bite when they
 * look away; while hungry it hunts tagged prey and the young of other
 * animals.
 */
public class CaveHyena extends Animal {

    /** Chance a successful bite on a player snatches their held food. */
    public static final float SNATCH_CHANCE = 0.35F;

    /** Radius of the harass orbit. */
    public static final double CIRCLE_RADIUS = 6.0D;

    /**
     * Synced bit field read by the client renderer. Bit FLAG_SKULKING is set while circling a
     * player.
     */
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(CaveHyena.class, EntityDataSerializers.BYTE);
    private static final int FLAG_SKULKING = 1;

    /**
     * Entity event ids sent by broadcastEntityEvent and handled in handleEntityEvent, so that
     * client copies start the same animation timers as the server.
     */
    private static final byte EVENT_ATTACK = 4;
    private static final byte EVENT_GIGGLE = 5;

    /**
     * Gait state advanced only on the client in tick(), with a scale of 0.5 for babies and 1.0 for
     * adults.
     */
    private final GaitTracker gait = new GaitTracker(CaveHyenaGait.SPEC);
    /**
     * Animation countdowns: 10 ticks for a bite and 24 for a giggle. They are set on the server
     * and, through entity events, on clients, then decremented on both sides in tick().
     */
    private int attackTicks;
    private int giggleTicks;
    /** Ticks the current mouthful has been carried. */
    private int carryTicks;
    /** Counts down; while positive, no prey is targeted. A kill or a meal sets it. */
    private int fedTicks;
    /** Total food grabs. */
    private int steals;
    /**
     * Current and previous crouch amounts, each from 0 to 1, kept so getSkulkAnim can interpolate
     * between ticks.
     */
    private float skulkAnim;
    private float skulkAnimO;

    public CaveHyena(final EntityType<? extends CaveHyena> type, final Level level) {
        super(type, level);
        // Turns off generic loot pickup, so food reaches the main hand only through grab().
        this.setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    /** Hyenas spawn on the mammoth-spawnable turf. */
    public static boolean checkCaveHyenaSpawnRules(final EntityType<CaveHyena> type,
                                                   final LevelAccessor level, final EntitySpawnReason reason,
                                                   final BlockPos pos, final RandomSource random) {
        // Only the block under the spawn position is checked. The reason and random arguments play
        // no part.
        return level.getBlockState(pos.below()).is(ModTags.MAMMOTH_SPAWNABLE_ON);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Panic applies to babies always. Adults panic only when fewer than two adults are in the
        // clan and health is under half, for example 9 of 20. Operator precedence groups the two
        // adult conditions together before the OR.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.6D) {
            @Override
            public boolean canUse() {
                return (CaveHyena.this.isBaby()
                        || CaveHyena.this.clan().size() < 2
                        && CaveHyena.this.getHealth() < CaveHyena.this.getMaxHealth() * 0.5F)
                        && super.canUse();
            }
        });
        // Running off with food outranks stealing, so once grab() fills the mouth the flight goal
        // takes over. Harassing comes before melee.
        this.goalSelector.addGoal(2, new RunOffWithFoodGoal());
        this.goalSelector.addGoal(3, new StealFoodGoal());
        this.goalSelector.addGoal(4, new HarassGoal());
        // Melee is limited to non-player targets such as prey or a non-player attacker. Bites on
        // players come only from HarassGoal's dart.
        this.goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.3D, true) {
            @Override
            public boolean canUse() {
                return !CaveHyena.this.isBaby()
                        && !(CaveHyena.this.getTarget() instanceof Player)
                        && super.canUse();
            }
        });
        this.goalSelector.addGoal(6, new FollowParentGoal(this, 1.1D));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Revenge first, then players when the clan is big enough, then prey
        // while hungry.
        this.targetSelector.addGoal(1,
                new HurtByTargetGoal(this) {
                    @Override
                    public boolean canUse() {
                        // Babies never take revenge. setAlertOthers makes the other nearby hyenas
                        // join in.
                        return !CaveHyena.this.isBaby() && super.canUse();
                    }
                }.setAlertOthers());
        // Checked about once every 20 ticks, and the player must be visible. harasses() decides
        // whether the clan is big enough.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this,
                Player.class, 20, true, false,
                (player, level) -> this.harasses(level, player)));
        // Prey hunting is off for babies and while fedTicks is still counting down from a kill or
        // a meal.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this,
                LivingEntity.class, 20, true, false,
                (prey, level) -> !this.isBaby() && this.fedTicks <= 0 && isPrey(prey)));
    }

    /**
     * Prey: tagged mobs and any baby, but never hyenas, tamed pets, players
     * or tamed mammoths.
     */
    public static boolean isPrey(final LivingEntity target) {
        // Exclusions are checked first, so a hyena, a tamed pet or a player is never prey even if
        // it carries the prey tag.
        if (target instanceof CaveHyena
                || target instanceof TamableAnimal tame && tame.isTame()
                || target instanceof Player) {
            return false;
        }
        // Precedence makes this "tagged, or (an ageable baby that is not a tamed mammoth)".
        return target.typeHolder().is(ModBeasts.CAVE_HYENA_PREY)
                || target instanceof AgeableMob young && young.isBaby()
                && !(target instanceof Mammoth mammoth && mammoth.isTamed());
    }

    /** Player-harassing swarms pick their nights and their odds. */
    private boolean harasses(final ServerLevel level, final LivingEntity player) {
        // 256 is 16 squared, so only players within 16 blocks count. Babies never harass.
        if (this.isBaby() || this.distanceToSqr(player) > 256.0D) {
            return false;
        }
        int swarm = this.clan().size();
        // Clan size includes this hyena. Three adults harass at any time, and two only when the
        // level reports it is dark outside.
        return swarm >= 3 || swarm >= 2 && level.isDarkOutside();
    }

    /** Live adult hyenas within 20 blocks, this one included. */
    public List<CaveHyena> clan() {
        // The search area is the bounding box grown by 20 blocks on every axis, which is a box
        // rather than a sphere. A baby caller is left out of its own count.
        return this.level().getEntitiesOfClass(CaveHyena.class,
                this.getBoundingBox().inflate(20.0D),
                hyena -> hyena.isAlive() && !hyena.isBaby());
    }

    // --- Food: the whole life is built around it -------------------------

    /** The food held in the jaws (main-hand slot). */
    public ItemStack mouth() {
        // Returns the live slot stack, so callers see empty once the mouthful is eaten or cleared.
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** A snatched mouthful: held until safe, then eaten. */
    public void grab(final ItemStack stack) {
        // split(1) takes one item out of the given stack and shrinks it, so the caller's ground
        // item, campfire slot or hand stack loses exactly one.
        this.setItemSlot(EquipmentSlot.MAINHAND, stack.split(1));
        // Guaranteed drop makes a killed hyena give back the mouthful.
        this.setGuaranteedDrop(EquipmentSlot.MAINHAND);
        // Restarting carryTicks means each new mouthful must be carried for over 100 ticks before
        // RunOffWithFoodGoal eats it.
        this.carryTicks = 0;
        this.steals++;
        this.giggle();
    }

    /**
     * Bite-snatch: takes one item of hyena food from the player's main hand
     * if the jaws are empty.
     */
    public boolean snatchFood(final Player player) {
        final ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Only one item is held at a time. A full mouth, an empty hand or food without the hyena
        // food tag snatches nothing.
        if (!this.mouth().isEmpty()
                || held.isEmpty() || !held.is(ModBeasts.HYENA_FOOD)) {
            return false;
        }
        this.grab(held);
        // Marks the inventory dirty after grab() shrank the held stack in place.
        player.getInventory().setChanged();
        return true;
    }

    /** Number of food grabs so far. */
    public int getSteals() {
        return this.steals;
    }

    /** The eerie giggle: animation event plus sound. */
    public void giggle() {
        // Sets the timer on the server and broadcasts it so clients set the same 24 ticks in
        // handleEntityEvent. The pitch falls between 1.4 and 1.7.
        this.giggleTicks = 24;
        this.level().broadcastEntityEvent(this, EVENT_GIGGLE);
        this.playSound(SoundEvents.FOX_SCREECH,
                1.0F, 1.4F + this.random.nextFloat() * 0.3F);
    }

    @Override
    public boolean doHurtTarget(final ServerLevel level, final Entity target) {
        // The bite animation starts whether or not the attack lands.
        this.attackTicks = 10;
        level.broadcastEntityEvent(this, EVENT_ATTACK);
        final boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            this.playSound(SoundEvents.FOX_BITE, 1.0F, 0.7F);
            // Bite-snatch: teeth on a player means teeth on their food too.
            if (target instanceof Player player
                    && this.random.nextFloat() < SNATCH_CHANCE) {
                this.snatchFood(player);
            }
        }
        return hit;
    }

    @Override
    public boolean killedEntity(final ServerLevel level, final LivingEntity killed, final DamageSource source) {
        // A kill fills the belly for a while.
        this.fedTicks = 2400 + this.random.nextInt(1200);
        this.giggle();
        return super.killedEntity(level, killed, source);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Counters and target handling run only on the server. Clients learn the results through
        // synced data and events.
        if (this.level().isClientSide()) {
            return;
        }
        if (this.fedTicks > 0) {
            this.fedTicks--;
        }
        if (!this.mouth().isEmpty()) {
            // carryTicks counts every server tick the mouth is full, including ticks spent
            // fleeing.
            this.carryTicks++;
        }

        // Drop the target once it dies, is over 32 blocks away, or food is
        // in the mouth.
        LivingEntity target = this.getTarget();
        // 32 times 32 compares the squared distance. Clearing the target while food is held stops
        // HarassGoal and melee, which both need a target.
        if (target != null && (!target.isAlive()
                || this.distanceToSqr(target) > 32.0D * 32.0D
                || !this.mouth().isEmpty())) {
            this.setTarget(null);
        }

        // Idle eeriness: the occasional giggle, more often with a target.
        if (this.random.nextInt(target != null ? 120 : 500) == 0) {
            this.giggle();
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.attackTicks > 0) {
            this.attackTicks--;
        }
        if (this.giggleTicks > 0) {
            this.giggleTicks--;
        }
        // Interpolation state is kept only on clients, because only the renderer reads it.
        if (this.level().isClientSide()) {
            // Client-side animation: gait (half scale for babies) and skulk crouch.
            this.gait.tick(this, this.isBaby() ? 0.5F : 1.0F);
            this.skulkAnimO = this.skulkAnim;
            final float goal = this.isSkulking() ? 1.0F : 0.0F;
            // Moves the crouch toward 1 or 0 by at most 0.12 per tick. From 0 it reaches 1 after 9
            // ticks: eight steps give 0.96, and the ninth adds the remaining 0.04.
            this.skulkAnim += Mth.clamp(goal - this.skulkAnim, -0.12F, 0.12F);
        }
    }

    @Override
    public void handleEntityEvent(final byte id) {
        // Mirrors the server-side timer lengths from doHurtTarget and giggle. Other ids go to the
        // parent class.
        if (id == EVENT_ATTACK) {
            this.attackTicks = 10;
        } else if (id == EVENT_GIGGLE) {
            this.giggleTicks = 24;
        } else {
            super.handleEntityEvent(id);
        }
    }

    // --- Synced behavior flags (animation readouts) ----------------------

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    public boolean isSkulking() {
        return (this.entityData.get(DATA_FLAGS) & FLAG_SKULKING) != 0;
    }

    private void setSkulking(final boolean skulking) {
        // Writes the whole byte, so any other bit added to DATA_FLAGS would be cleared here.
        this.entityData.set(DATA_FLAGS, (byte) (skulking ? FLAG_SKULKING : 0));
    }

    public GaitTracker gait() {
        return this.gait;
    }

    /** Interpolated crouch amount while circling. */
    public float getSkulkAnim(final float partialTicks) {
        return Mth.lerp(partialTicks, this.skulkAnimO, this.skulkAnim);
    }

    /** Giggle animation strength, fading out over the giggle's last 6 ticks. */
    public float getGiggleAnim(final float partialTicks) {
        // Stays at 1 until fewer than 6 ticks remain. For example, 3 ticks with a partial tick of
        // 0.5 gives 2.5 / 6, about 0.42.
        return Math.min(1.0F, Math.max(0.0F, this.giggleTicks - partialTicks) / 6.0F);
    }

    @Override
    public float getAttackAnim(final float partialTicks) {
        // Goes linearly from 1.0 just after a bite to 0 after 10 ticks.
        return Math.max(0.0F, this.attackTicks - partialTicks) / 10.0F;
    }

    // --- Breeding / taming surfaces --------------------------------------

    @Override
    public boolean isFood(final ItemStack stack) {
        // No item counts as food for breeding, so players cannot feed hyenas into love mode with
        // items.
        return false; // No breeding item.
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob partner) {
        // create may return null, which is why the result is nullable.
        return ModBeasts.CAVE_HYENA.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                                  final EntitySpawnReason reason, @Nullable final SpawnGroupData groupData) {
        // A quarter of group spawns come out as babies.
        final SpawnGroupData data = groupData == null
                ? new AgeableMob.AgeableMobGroupData(0.25F) : groupData;
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    // --- Sounds -----------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.FOX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.FOX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FOX_DEATH;
    }

    @Override
    protected void playStepSound(final BlockPos pos, final BlockState state) {
        this.playSound(SoundEvents.POLAR_BEAR_STEP, 0.08F, 1.5F);
    }

    @Override
    public float getVoicePitch() {
        // Babies get a pitch from 1.5 to 1.7 and adults from 0.75 to 0.9.
        return this.isBaby() ? 1.5F + this.random.nextFloat() * 0.2F
                : 0.75F + this.random.nextFloat() * 0.15F;
    }

    // --- Goals ------------------------------------------------------------

    /** Find food to scavenge: dropped food, then a loaded campfire nearby. */
    private class StealFoodGoal extends Goal {
        /**
         * item and campfire are chosen in canUse, and at most one of them is non-null. nextSearch
         * throttles the costly scans. ticks limits one attempt to 300 ticks.
         */
        private @Nullable ItemEntity item;
        private @Nullable BlockPos campfire;
        private int pathDelay;
        private int ticks;
        private int nextSearch;

        StealFoodGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            final CaveHyena hyena = CaveHyena.this;
            // Babies and hyenas that already hold food never scavenge.
            if (!hyena.mouth().isEmpty() || hyena.isBaby()
                    || hyena.tickCount < this.nextSearch) {
                return false;
            }
            // Later searches wait at least 10 ticks, which limits the entity query and the block
            // scan below.
            this.nextSearch = hyena.tickCount + 10;
            // Dropped food: the nearest food item entity.
            List<ItemEntity> loose = hyena.level().getEntitiesOfClass(ItemEntity.class,
                    hyena.getBoundingBox().inflate(16.0D, 4.0D, 16.0D),
                    entity -> entity.isAlive() && entity.getItem().is(ModBeasts.HYENA_FOOD));
            // The nearest item is picked by squared distance inside a box reaching 16 blocks out
            // horizontally and 4 vertically.
            this.item = loose.stream()
                    .min((a, b) -> Double.compare(hyena.distanceToSqr(a), hyena.distanceToSqr(b)))
                    .orElse(null);
            // Otherwise, a campfire holding food within 12 blocks.
            this.campfire = this.item == null
                    ? hyena.findLoadedCampfire(12) : null;
            return this.item != null || this.campfire != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal ends once food is grabbed, after 300 ticks, or when the chosen item is gone
            // or the campfire no longer holds hyena food.
            return CaveHyena.this.mouth().isEmpty() && this.ticks < 300
                    && (this.item != null && this.item.isAlive()
                    || this.campfire != null
                    && CaveHyena.this.campfireFood(this.campfire) >= 0);
        }

        @Override
        public void start() {
            this.pathDelay = 0;
            this.ticks = 0;
        }

        @Override
        public void tick() {
            final CaveHyena hyena = CaveHyena.this;
            this.ticks++;
            // A campfire is approached at the bottom centre of its block.
            Vec3 target = this.item != null
                    ? this.item.position()
                    : Vec3.atBottomCenterOf(this.campfire);
            hyena.getLookControl().setLookAt(target.x, target.y, target.z);

            // A squared distance under 4 means within 2 blocks, which counts as reach.
            if (hyena.position().distanceToSqr(target) < 4.0D) {
                if (this.item != null) {
                    hyena.grab(this.item.getItem());
                    // grab() has already split one item off, so an item entity whose stack is now
                    // empty is removed.
                    if (this.item.getItem().isEmpty()) {
                        this.item.discard();
                    }
                } else if (this.campfire != null
                        && hyena.level().getBlockEntity(this.campfire)
                        instanceof CampfireBlockEntity placeBe) {
                    int index = hyena.campfireFood(this.campfire);
                    if (index >= 0) {
                        // The campfire slot stack shrinks through split. The block entity is then
                        // marked changed and a block update with flag 3 is sent so clients stop
                        // showing the taken food.
                        hyena.grab(placeBe.getItems().get(index));
                        placeBe.setChanged();
                        hyena.level().sendBlockUpdated(this.campfire,
                                placeBe.getBlockState(), placeBe.getBlockState(), 3);
                    }
                }
                // After a grab the mouth is full, so canContinueToUse fails and RunOffWithFoodGoal
                // takes over.
                return;
            }
            // pathDelay starts at 0, so the first tick paths at once, and after that it re-paths
            // every 10 ticks at speed 1.25.
            if (--this.pathDelay <= 0) {
                this.pathDelay = 10;
                hyena.getNavigation().moveTo(target.x, target.y, target.z, 1.25D);
            }
        }
    }

    /** First campfire holding food within {@code range} (cube scan). */
    private @Nullable BlockPos findLoadedCampfire(final int range) {
        BlockPos origin = this.blockPosition();
        // The scan covers 25 by 7 by 25 positions for a range of 12, which is 4375 positions. It
        // returns the first match in iteration order, not the nearest.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-range, -3, -range), origin.offset(range, 3, range))) {
            if (this.campfireFood(pos) >= 0) {
                // betweenClosed hands out a reused mutable position, so a copy is kept.
                return pos.immutable();
            }
        }
        return null;
    }

    /** The campfire's first slot holding hyena food, or -1. */
    private int campfireFood(final BlockPos pos) {
        // Returns the index of the first slot tagged as hyena food, or -1 if there is none or the
        // block is not a campfire.
        if (this.level().getBlockEntity(pos)
                instanceof CampfireBlockEntity fire) {
            for (int slot = 0; slot < fire.getItems().size(); slot++) {
                if (fire.getItems().get(slot).is(ModBeasts.HYENA_FOOD)) {
                    return slot;
                }
            }
        }
        return -1;
    }

    /** Holding food: flee nearby players, then eat it once safe. */
    private class RunOffWithFoodGoal extends Goal {
        private int pathDelay;

        RunOffWithFoodGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // There is no canContinueToUse override, so the default repeats canUse and the goal
            // lasts while food is held.
            return !CaveHyena.this.mouth().isEmpty();
        }

        @Override
        public void start() {
            this.pathDelay = 0;
        }

        @Override
        public void tick() {
            final CaveHyena hyena = CaveHyena.this;
            // Players within 10 blocks count as a threat unless they are spectators or in creative
            // mode.
            Player threat = hyena.level().getNearestPlayer(hyena, 10.0D);
            boolean chased = threat != null && !threat.isSpectator()
                    && !threat.isCreative();
            // Eating needs both no threat and more than 100 carried ticks. A hyena that fled for
            // that long eats as soon as the threat moves away.
            if (!chased && hyena.carryTicks > 100) {
                // Safe and carried long enough: crunch, self-heal, sated.
                hyena.getNavigation().stop();
                if (hyena.level() instanceof ServerLevel level) {
                    level.sendParticles(new ItemParticleOption(
                                    ParticleTypes.ITEM, hyena.mouth().getItem()),
                            hyena.getX(), hyena.getY() + 0.6D, hyena.getZ(),
                            8, 0.2D, 0.1D, 0.2D, 0.05D);
                }
                hyena.playSound(SoundEvents.FOX_EAT, 1.0F, 0.8F);
                // Eating heals 4 health and sets a fixed 2400-tick belly timer, which blocks prey
                // targeting. Clearing the slot ends this goal.
                hyena.heal(4.0F);
                hyena.fedTicks = 2400;
                hyena.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                return;
            }
            // A new escape point at least in the opposite direction, up to 16 blocks out and 6 up
            // or down, is picked every 15 ticks. If none is found, the next try is 15 ticks later.
            if (chased && --this.pathDelay <= 0) {
                this.pathDelay = 15;
                Vec3 away = DefaultRandomPos.getPosAway(hyena, 16, 6,
                        threat.position());
                if (away != null) {
                    hyena.getNavigation().moveTo(away.x, away.y, away.z, 1.5D);
                }
            }
        }

        @Override
        public void stop() {
            CaveHyena.this.getNavigation().stop();
        }
    }

    /**
     * The eerie circling: skulk in a wide orbit (crouch pose), then close for
     * the dart-bite when the player turns their back.
     */
    private class HarassGoal extends Goal {
        /**
         * ticks counts time in the current phase, either circling or darting. angle is the orbit
         * position in radians around the player.
         */
        private int ticks;
        private int pathDelay;
        private boolean darting;
        private double angle;

        HarassGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Active only while the target is a living player and the mouth is empty. aiStep
            // clears the target once food is held.
            return CaveHyena.this.getTarget() instanceof Player player
                    && player.isAlive() && CaveHyena.this.mouth().isEmpty();
        }

        @Override
        public void start() {
            this.ticks = 0;
            this.darting = false;
            Vec3 offset = CaveHyena.this.position()
                    .subtract(CaveHyena.this.getTarget().position());
            // The orbit starts at the hyena's current bearing from the player, so circling begins
            // from where it stands.
            this.angle = Math.atan2(offset.z, offset.x);
            CaveHyena.this.setSkulking(true);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick keeps the angle step at 0.025 radians per tick, so a full
            // orbit takes about 251 ticks.
            return true;
        }

        @Override
        public void tick() {
            final CaveHyena hyena = CaveHyena.this;
            LivingEntity target = hyena.getTarget();
            if (target == null) {
                return;
            }
            this.ticks++;
            hyena.getLookControl().setLookAt(target, 30.0F, 30.0F);

            if (this.darting) {
                // During a dart the path is refreshed every tick at speed 1.6. A bite needs the
                // hyena within 2.2 blocks, compared as squared distances.
                hyena.getNavigation().moveTo(target, 1.6D);
                if (hyena.distanceToSqr(target) < 2.2D * 2.2D
                        && hyena.level() instanceof ServerLevel level) {
                    hyena.doHurtTarget(level, target);
                    this.darting = false;
                    this.ticks = 0;
                    // The bite also resets ticks, so the next dart needs another 30 or more ticks
                    // of circling. 0.6 pi is 108 degrees along the orbit.
                    this.angle += Math.PI * 0.6D; // move on along the orbit after the dart
                }
                // A dart that lands no bite within 60 ticks goes back to circling. ticks is not
                // reset here, so the dart checks below can fire again right away.
                if (this.ticks > 60) {
                    this.darting = false;
                }
                return;
            }

            // Circle until the coast is clear (target not facing us) — or
            // they've skulked long enough, spring.
            Vec3 facing = target.getViewVector(1.0F);
            Vec3 toUs = hyena.position().subtract(target.position()).normalize();
            // This is the horizontal dot product of the player's look direction and the unit
            // direction to the hyena. Looking straight at it gives about 1. Side-on gives 0, which
            // is under 0.2 and counts as safe.
            boolean safe = facing.x * toUs.x + facing.z * toUs.z < 0.2D;
            // After 30 ticks of circling, each safe tick has a 1 in 10 chance to dart. Past 120
            // ticks the dart starts regardless of facing.
            if (this.ticks > 30 && (safe && hyena.random.nextInt(10) == 0
                    || this.ticks > 120)) {
                this.darting = true;
                this.ticks = 0;
                hyena.setSkulking(false);
                return;
            }
            hyena.setSkulking(true);
            this.angle += 0.025D;
            if (--this.pathDelay <= 0) {
                this.pathDelay = 8;
                // The orbit point lies CIRCLE_RADIUS blocks from the player at the current angle.
                // It is re-pathed every 8 ticks, and pathDelay carries over between runs of the
                // goal.
                Vec3 spot = target.position().add(
                        Math.cos(this.angle) * CIRCLE_RADIUS,
                        0.0D,
                        Math.sin(this.angle) * CIRCLE_RADIUS);
                hyena.getNavigation().moveTo(spot.x, spot.y, spot.z, 1.0D);
            }
        }

        @Override
        public void stop() {
            // Clears the synced crouch flag so clients ease the crouch back to 0.
            CaveHyena.this.setSkulking(false);
        }
    }
}
