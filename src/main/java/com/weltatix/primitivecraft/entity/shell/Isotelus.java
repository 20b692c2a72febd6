/*
 * Defines a semi-aquatic shelled mob that curls into a ball when threatened and can be brushed for
 * loot. On the server, aiStep sinks it, updates its moisture and counts down a shed timer that
 * drops loot. Every five ticks it also scans for threats, rolling up on any threat and unrolling
 * after sixty calm ticks. hurtServer also rolls it up when a living attacker lands a hit. The
 * rolled flag is synched entity data, so the client tick can ease a roll animation value toward it
 * and feed horizontal movement into the gait tracker. While rolled, a goal holds it still,
 * incoming damage is reduced and interactions other than brushing fail.
 */
package com.weltatix.primitivecraft.entity.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.ShellsConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.IsotelusGait;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Isotelus — a semi-aquatic scuttler with the Armadillo's rolling defences:
 * threaten it and it rolls into a shelled ball (damage reduced while rolled); brush it for loot.
 */
public class Isotelus extends Animal {
    public static final String ID = "isotelus";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;

    public static final float WIDTH = 0.7f;
    public static final float HEIGHT = 0.4f;
    /** Blocks it will spawn on. */
    public static final TagKey<Block> SPAWNS_ON = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("isotelus_spawnable_on"));
    /** Mobs that make it curl up. */
    public static final TagKey<EntityType<?>> PREDATORS = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("isotelus_predators"));

    public static final ResourceKey<LootTable> SHED =
            ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("gameplay/" + ID + "_shed")); // periodic shed drop
    public static final ResourceKey<LootTable> BRUSH =
            ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("brush/" + ID)); // dropped when brushed
    public static final double STROLL_SPEED = 1.0;
    public static final int BRUSH_WEAR = 16; // durability a brush takes per brushing

    /** Horizontal threat range. */
    public static final double SCARE_RANGE = 7.0;
    /** Calm ticks before it unrolls once the threat is gone (3 s). */
    public static final int UNROLL_TICKS = 60;

    /**
     * Synched to clients so the client tick and renderer see the rolled state; the server changes
     * it only in rollUp, rollOut and when loading saved data.
     */
    private static final EntityDataAccessor<Boolean> DATA_ROLLED =
            SynchedEntityData.defineId(Isotelus.class, EntityDataSerializers.BOOLEAN);

    /** Drives the procedural locomotion animation. */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(IsotelusGait.SPEC);

    /**
     * Passed through ShellsSeabed.moistureTick on each server tick; 1200 is also the value used
     * when a save has no Moisture entry.
     */
    private int moisture = 1200;
    private int shellTime;     // ticks to next shed (persistent)
    private int calm;          // consecutive safe scan ticks of the rolled state
    private float rollAnim;    // smoothed rolled amount 0..1
    /**
     * Last tick's rollAnim, kept so getRollAnim can interpolate between ticks.
     */
    private float rollAnimO;

    public Isotelus(EntityType<? extends Isotelus> type, Level level) {
        super(type, level);
        // A zero malus means water cells cost nothing extra, so the amphibious navigation plans
        // through water as freely as over land.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        // Each new entity gets its own first shed delay in the 6000..11999 tick range.
        this.shellTime = pickNextShellTime();
    }

    public static EntityType.Builder<Isotelus> configure(final EntityType.Builder<Isotelus> builder) {
        return builder
                .sized(WIDTH, HEIGHT)
                .eyeHeight(0.26f)
                .clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Armadillo.createAttributes(); // same attributes as the Armadillo
    }

    public static boolean checkSpawnRules(final EntityType<Isotelus> entityType, final ServerLevelAccessor level,
                                          final EntitySpawnReason reason, final BlockPos pos, final RandomSource random) {
        // Both the config switch and the seabed position check must pass.
        return ShellsSeabed.switchAllows(ShellsConfig.on(ShellsConfig.ISOTELUS), reason)
                && ShellsSeabed.onBed(level, reason, pos, SPAWNS_ON);
    }

    private int pickNextShellTime() {
        // nextInt(6000) yields 0..5999, so the result lies in 6000..11999 ticks, which is 5 to 10
        // minutes at 20 ticks per second.
        return this.random.nextInt(6000) + 6000;
    }

    @Override
    protected PathNavigation createNavigation(final Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, ShellsSeabed.returnToWater(this, STROLL_SPEED));
        // Priority 2 ranks above the stroll (5) and look-around (7), so while rolled the MOVE and
        // LOOK flags of StayRolledGoal keep those goals from running.
        this.goalSelector.addGoal(2, new StayRolledGoal());
        this.goalSelector.addGoal(5, ShellsSeabed.waterStroll(this, STROLL_SPEED));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(final ItemStack itemStack) {
        return false; // no breeding
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob partner) {
        return null;
    }

    // --- Shell state -------------------------------------------------------

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_ROLLED, false);
    }

    public boolean isRolled() {
        return this.entityData.get(DATA_ROLLED);
    }

    public void rollUp() {
        // The guard plays the sound and game event only on the transition into rolled. calm is
        // reset on every call, so repeated threats keep pushing the unroll back.
        if (!this.isRolled()) {
            this.getNavigation().stop();
            this.gameEvent(GameEvent.ENTITY_ACTION);
            this.playSound(SoundEvents.ARMADILLO_ROLL, 1.0f, 0.8f);
            this.entityData.set(DATA_ROLLED, true);
        }
        this.calm = 0;
    }

    public void rollOut() {
        // calm is not touched here; it only resets in rollUp, which starts the next rolled period
        // from zero.
        if (this.isRolled()) {
            this.gameEvent(GameEvent.ENTITY_ACTION);
            this.playSound(SoundEvents.ARMADILLO_UNROLL_FINISH, 1.0f, 0.8f);
            this.entityData.set(DATA_ROLLED, false);
        }
    }

    public boolean isScaredBy(final LivingEntity entity) {
        // The first test is a box test: a 7-block horizontal and 2-block vertical inflation must
        // intersect the other entity's box. It is repeated here because this method is public and
        // can be called outside threatened.
        if (entity == this || !this.getBoundingBox().inflate(SCARE_RANGE, 2.0, SCARE_RANGE).intersects(entity.getBoundingBox())) {
            return false;
        }
        // Undead, tagged predators and the last mob that hurt it always count as threats once
        // inside the box.
        if (entity.is(EntityTypeTags.UNDEAD) || entity.is(PREDATORS) || this.getLastHurtByMob() == entity) {
            return true;
        }
        // Players count only when they are not spectating and are sprinting or riding. For
        // example, a player walking 3 blocks away does not trigger a roll.
        return entity instanceof Player player && !player.isSpectator() && (player.isSprinting() || player.isPassenger());
    }

    private boolean threatened() {
        // The query uses the same inflated box, and the filter keeps only living entities that
        // isScaredBy accepts.
        return !this.level()
                .getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(SCARE_RANGE, 2.0, SCARE_RANGE),
                        entity -> entity.isAlive() && this.isScaredBy(entity))
                .isEmpty();
    }

    public int getShellTime() {
        return this.shellTime;
    }

    public void setShellTime(final int ticks) {
        this.shellTime = ticks;
    }

    // --- Persistence -------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Moisture", this.moisture);
        output.putInt("ShellTime", this.shellTime);
        output.putBoolean("Rolled", this.isRolled());
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        this.moisture = input.getIntOr("Moisture", 1200);
        // If ShellTime is absent, the random delay picked in the constructor is kept.
        input.getInt("ShellTime").ifPresent(ticks -> this.shellTime = ticks);
        // Sets the flag directly instead of calling rollUp, so loading plays no sound and fires no
        // event; calm starts at 0.
        this.entityData.set(DATA_ROLLED, input.getBooleanOr("Rolled", false));
    }

    // --- World -------------------------------------------------------------

    @Override
    public boolean isPushedByFluid() {
        return false; // holds station against flow
    }

    @Override
    public boolean checkSpawnObstruction(final LevelReader level) {
        return level.isUnobstructed(this);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs on both client and server, before the server-only check below.
        ShellsSeabed.sink(this);
        if (!(this.level() instanceof ServerLevel serverLevel) || !this.isAlive()) {
            return;
        }

        this.moisture = ShellsSeabed.moistureTick(this, serverLevel, this.moisture);

        // Timed shed.
        if (--this.shellTime <= 0) {
            if (dropFromGiftLootTable(serverLevel, SHED, this::spawnAtLocation)) {
                this.playSound(SoundEvents.ARMADILLO_SCUTE_DROP, 1.0f, 0.8f);
                this.gameEvent(GameEvent.ENTITY_PLACE);
            }
            this.shellTime = this.pickNextShellTime();
        }

        // Threat scan every 5 ticks; unroll only after UNROLL_TICKS calm ticks.
        if (this.tickCount % 5 == 0 && !this.isNoAi()) {
            if (this.threatened()) {
                this.rollUp();
            } else if (this.isRolled()) {
                this.calm += 5;
                if (this.calm >= UNROLL_TICKS) {
                    this.rollOut();
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.rollAnimO = this.rollAnim;
            // The clamp limits each step to 0.2 rolling up and 0.08 unrolling. From 0 to 1 takes 5
            // ticks; from 1 to 0 takes 13 ticks, since 12 steps of 0.08 leave 0.04.
            this.rollAnim += Mth.clamp((this.isRolled() ? 1.0f : 0.0f) - this.rollAnim, -0.08f, 0.2f);

            // Feed the gait with horizontal distance moved this tick.
            double dx = this.getX() - this.xo;
            double dz = this.getZ() - this.zo;
            // Uses horizontal distance from the previous position only, so vertical sinking or
            // swimming does not drive the gait.
            this.gait.tick((float) Math.sqrt(dx * dx + dz * dz), 1.0f);
        }
    }

    /** The procedural-gait state. */
    public InsectGait.Tracker gait() {
        return this.gait;
    }

    public float getRollAnim(final float partialTick) {
        // Blends last and current tick values by partialTick for smooth per-frame rendering.
        return Mth.lerp(partialTick, this.rollAnimO, this.rollAnim);
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, float damage) {
        if (this.isRolled()) {
            // Takes off one point and then halves the rest: a 9-damage hit becomes 4, and a
            // 1-damage hit becomes 0.
            damage = (damage - 1.0f) / 2.0f; // the rolled shell reduces a hit
        }
        final boolean hurt = super.hurtServer(level, source, damage);
        // Every landed hit from a living attacker curls it up
        // (a rolled hurt re-arms the calm timer, pushing the unroll out).
        if (hurt && !this.isNoAi() && this.isAlive() && source.getEntity() instanceof LivingEntity) {
            this.rollUp();
        }
        return hurt;
    }

    @Override
    public InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // brushOffShell always returns true, so every brush use succeeds and costs 16 durability.
        // The brush check runs before the rolled check, so a rolled one can still be brushed.
        if (stack.is(Items.BRUSH) && this.brushOffShell(player, stack)) {
            stack.hurtAndBreak(BRUSH_WEAR, player, hand.asEquipmentSlot());
            return InteractionResult.SUCCESS;
        }
        // Rolled: refuse any other interaction.
        return this.isRolled() ? InteractionResult.FAIL : super.mobInteract(player, hand);
    }

    /** Brush the shell, dropping the brush loot. */
    public boolean brushOffShell(final @Nullable Entity user, final ItemStack tool) {
        // On the client nothing drops and no sound plays, yet true is still returned, so the
        // client reports success as well.
        if (this.level() instanceof ServerLevel serverLevel) {
            dropFromEntityInteractLootTable(serverLevel, BRUSH, user, tool, this::spawnAtLocation);
            this.playSound(SoundEvents.ARMADILLO_BRUSH, 1.0f, 0.8f);
            this.gameEvent(GameEvent.ENTITY_INTERACT);
        }
        return true;
    }

    // No ambient sound.
    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        // A distinct hurt sound signals a hit against the rolled shell.
        return this.isRolled() ? SoundEvents.ARMADILLO_HURT_REDUCED : SoundEvents.ARMADILLO_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ARMADILLO_DEATH;
    }

    @Override
    protected void playStepSound(final BlockPos pos, final BlockState state) {
        this.playSound(SoundEvents.ARMADILLO_STEP, 0.15f, 1.2f);
    }

    /** Holds a rolled Isotelus still. */
    private class StayRolledGoal extends Goal {
        StayRolledGoal() {
            // Claiming MOVE, LOOK and JUMP blocks lower-priority goals that need those flags while
            // this goal runs.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Goal's default canContinueToUse calls canUse, so the goal also stops as soon as it
            // unrolls.
            return Isotelus.this.isRolled();
        }

        @Override
        public void tick() {
            // Stopping on every tick drops any path set since the previous tick, keeping the
            // rolled mob in place.
            Isotelus.this.getNavigation().stop();
        }
    }
}
