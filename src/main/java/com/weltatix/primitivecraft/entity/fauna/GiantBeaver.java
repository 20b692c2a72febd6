package com.weltatix.primitivecraft.entity.fauna;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.entity.herd.gait.GiantBeaverGait;
import com.weltatix.primitivecraft.registry.ModFauna;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.AbstractCow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The giant beaver — a passive animal of the waterside. It wanders, grazes,
 * breeds and panics toward water.
 *
 * <h3>The one thing it does</h3>
 * When its gnaw timer has run down, it finds a sapling standing near water,
 * gnaws it down and drops sticks.
 */
public class GiantBeaver extends Animal implements HerdAnimal {

    /** How far from a sapling water may lie for the sapling to count. */
    public static final int WATER_REACH = 3;
    /** How far a beaver looks for saplings. */
    public static final int SEARCH_RADIUS = 8;
    /** How many ticks of gnawing fell a sapling. */
    public static final int GNAW_TICKS = 60;
    /** Sticks dropped for a felled sapling. */
    public static final int STICKS = 2;

    /** How much swimming slows the beaver. A water animal, so only a little. */
    public static final float WATER_SLOWDOWN = 0.96F;

    /** Gnawing flag (client renders the animation). */
    private static final EntityDataAccessor<Boolean> DATA_GNAWING =
            SynchedEntityData.defineId(GiantBeaver.class, EntityDataSerializers.BOOLEAN);

    /** Continuous-gait tracker. */
    private final GaitTracker gait = new GaitTracker(GiantBeaverGait.SPEC);
    /** Ticks until the beaver may gnaw again (a cooldown between fellings). */
    private int gnawCooldown;
    /** Smoothed gnaw animation, rendered while gnawing. */
    private float gnawAnim, gnawAnimO;
    /** Smoothed swim-paddle animation, rendered while in water. */
    private float swimAnim, swimAnimO;

    public GiantBeaver(EntityType<? extends GiantBeaver> type, Level level) {
        super(type, level);
        // Happy in the water: no penalty to path through or along it.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        // A new beaver waits 600–1799 ticks before its first gnaw.
        this.gnawCooldown = 600 + level.getRandom().nextInt(1200); // not immediate
    }

    /** Cow attributes, taken from {@link AbstractCow}'s own builder. */
    public static AttributeSupplier.Builder createAttributes() {
        // Shares the cow's attribute values, including health and speed.
        return AbstractCow.createAttributes();
    }

    /** Spawn-rule gate. */
    public static boolean checkGiantBeaverSpawnRules(EntityType<GiantBeaver> type, LevelAccessor level,
                                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Spawn reasons that ignore light skip the brightness check. The block below must carry
        // the spawnable-on tag.
        boolean lightOk = EntitySpawnReason.ignoresLightRequirements(reason) || Animal.isBrightEnoughToSpawn(level, pos);
        return level.getBlockState(pos.below()).is(ModFauna.GIANT_BEAVERS_SPAWNABLE_ON) && lightOk;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 2.0D) {
            @Override
            protected boolean findRandomPosition() {
                // Panic toward water rather than away from it — the beaver's refuge.
                BlockPos water = lookForWater(mob.level(), mob, 8);
                if (water != null) {
                    this.posX = water.getX() + 0.5D;
                    this.posY = water.getY();
                    this.posZ = water.getZ() + 0.5D;
                    return true;
                }
                return super.findRandomPosition();
            }
        });
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0D));
        // The last argument, false, means the beaver is not scared off by sudden player movement
        // while tempted.
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.25D, item -> item.is(ItemTags.COW_FOOD), false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.25D));
        this.goalSelector.addGoal(5, new GnawGoal());
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ItemTags.COW_FOOD);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A bucket does nothing here.
        if (player.getItemInHand(hand).is(Items.BUCKET)) return InteractionResult.PASS;
        return super.mobInteract(player, hand);
    }

    @Nullable
    @Override
    public GiantBeaver getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModFauna.GIANT_BEAVER.get().create(level, EntitySpawnReason.BREEDING);
    }

    // ===== Size — the baby is half the adult =====

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions adult = this.getType().getDimensions();
        // The baby's eye height is scaled along with its box, keeping it at the same relative
        // height.
        return this.isBaby() ? adult.scale(0.5F).withEyeHeight(adult.eyeHeight() * 0.5F) : adult;
    }

    /** A water animal: only mildly slowed by the water around it. */
    @Override
    protected float getWaterSlowDown() {
        return WATER_SLOWDOWN;
    }

    // Sounds - reuse panda sounds: a big furry critter, near enough!
    @Nullable
    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.PANDA_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PANDA_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PANDA_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {
        this.playSound(SoundEvents.PANDA_STEP, 0.15F, 1.1F);
    }

    /** Quiet. */
    @Override
    protected float getSoundVolume() {
        return 0.4F;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * (this.isBaby() ? 1.3F : 1.15F);
    }

    // ===== Gnawing state, synced for the client animation =====

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_GNAWING, false);
    }

    public boolean isGnawing() {
        return this.entityData.get(DATA_GNAWING);
    }

    public void setGnawing(boolean gnawing) {
        this.entityData.set(DATA_GNAWING, gnawing);
    }

    public int getGnawCooldown() {
        return this.gnawCooldown;
    }

    public void setGnawCooldown(int ticks) {
        this.gnawCooldown = ticks;
    }

    // ===== NBT =====

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("GnawCooldown", this.gnawCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without this key load with a 600-tick cooldown.
        this.gnawCooldown = input.getIntOr("GnawCooldown", 600);
    }

    // ===== Behaviour =====

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Swim up only in deep water (past the fluid-jump threshold); in shallow
        // water it stays on the bottom. On dry land this never fires.
        if (this.isInWater() && this.getFluidHeight(FluidTags.WATER) > this.getFluidJumpThreshold()) {
            this.setJumping(true);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide()) {
            // The cooldown is counted only on the server. The client never reads it.
            if (this.gnawCooldown > 0) this.gnawCooldown--;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            // Smooth the gnaw animation toward its synced target.
            gnawAnimO = gnawAnim;
            float gnawTarget = this.isGnawing() ? 1.0F : 0.0F;
            // Each tick, the animation moves at most 0.15 toward the target, so a full swing takes
            // about 7 ticks.
            gnawAnim += Mth.clamp(gnawTarget - gnawAnim, -0.15F, 0.15F);

            // Smooth the swim-paddle animation toward whether it's in the water.
            swimAnimO = swimAnim;
            float swimTarget = this.isInWater() ? 1.0F : 0.0F;
            // A step of 0.2 per tick means the swim blend takes 5 ticks to fully engage or
            // release.
            swimAnim += Mth.clamp(swimTarget - swimAnim, -0.2F, 0.2F);

            // Drive the generic gait tracker so locomotion (legs, body bounce) emerges.
            HerdAnimal.tickGait(this);
        }
    }

    /** Partial-tick gnaw progress for the renderer. */
    public float getGnawAnim(float partialTicks) {
        return Mth.lerp(partialTicks, gnawAnimO, gnawAnim);
    }

    /** Partial-tick swim-paddle progress for the renderer. */
    public float getSwimAnim(float partialTicks) {
        return Mth.lerp(partialTicks, swimAnimO, swimAnim);
    }

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        return isBaby() ? GiantBeaverGait.SPEC.youngScale() : 1.0F;
    }

    // ===== Gnaw behaviour =====

    /** Whether any water lies within {@link #WATER_REACH} of the position. */
    public static boolean nearWater(Level level, BlockPos pos) {
        // Searches a 7x3x7 box centred on the position, one block above and below.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-WATER_REACH, -1, -WATER_REACH),
                pos.offset(WATER_REACH, 1, WATER_REACH))) {
            if (level.getFluidState(p).is(FluidTags.WATER)) return true;
        }
        return false;
    }

    /** Nearest sapling with water within reach inside {@link #SEARCH_RADIUS}, or null. */
    @Nullable
    public BlockPos findSapling() {
        BlockPos center = this.blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-SEARCH_RADIUS, -2, -SEARCH_RADIUS),
                center.offset(SEARCH_RADIUS, 2, SEARCH_RADIUS))) {
            BlockState state = this.level().getBlockState(p);
            if (!state.is(BlockTags.SAPLINGS)) continue;
            // Compares squared distance, which is enough for picking the nearest position.
            double d = p.distSqr(center);
            if (d < bestDist && nearWater(this.level(), p)) {
                bestDist = d;
                // betweenClosed reuses one mutable position, so the winner must be copied.
                best = p.immutable();
            }
        }
        return best;
    }

    /**
     * Walks to a sapling near water and gnaws it down, dropping sticks.
     * Only for adults on land with mob griefing on, and rate-limited by a
     * per-beaver cooldown.
     */
    private class GnawGoal extends Goal {
        private static final int SEARCH_EVERY = 20;
        private int searchIn;
        @Nullable private BlockPos sapling;
        private int gnawed;
        private int time;

        GnawGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            GiantBeaver b = GiantBeaver.this;
            if (b.isBaby() || b.gnawCooldown > 0) return false;
            if (b.isInWater() || !(b.level() instanceof ServerLevel server)) return false;
            if (!server.getGameRules().get(GameRules.MOB_GRIEFING)) return false;
            // The counter starts at 0, so the first eligible call searches at once. Later searches
            // run every SEARCH_EVERY calls.
            if (--this.searchIn > 0) return false;
            this.searchIn = SEARCH_EVERY;
            this.sapling = b.findSapling();
            return this.sapling != null;
        }

        @Override
        public void start() {
            this.gnawed = 0;
            this.time = 0;
            if (sapling != null) {
                GiantBeaver.this.getNavigation().moveTo(sapling.getX() + 0.5, sapling.getY(), sapling.getZ() + 0.5, 1.0D);
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up after 300 ticks, or as soon as the target is no longer a sapling.
            return sapling != null && time < 300 && GiantBeaver.this.level().getBlockState(sapling).is(BlockTags.SAPLINGS);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            GiantBeaver b = GiantBeaver.this;
            if (sapling == null) return;
            time++;
            Vec3 stem = Vec3.atBottomCenterOf(sapling);
            b.getLookControl().setLookAt(stem.x, stem.y + 0.4, stem.z);

            // Walk up to gnawing distance first.
            if (b.position().distanceToSqr(stem.x, b.getY(), stem.z) > 1.7 * 1.7) {
                if (b.getNavigation().isDone()) {
                    b.getNavigation().moveTo(stem.x, stem.y, stem.z, 1.0D);
                }
                return;
            }
            b.getNavigation().stop();
            b.setGnawing(true);

            BlockState state = b.level().getBlockState(sapling);
            // gnawed is checked before it is incremented, so effects play at 0, 10, …, 50: six
            // times per felling.
            if (gnawed % 10 == 0 && b.level() instanceof ServerLevel server) {
                b.playSound(SoundEvents.AXE_STRIP, 0.5F, 1.4F + b.random.nextFloat() * 0.3F);
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        stem.x, stem.y + 0.3, stem.z, 6, 0.15, 0.1, 0.15, 0.05);
            }

            gnawed++;
            if (gnawed >= GNAW_TICKS) {
                // The false argument means the sapling drops nothing itself. Only the sticks below
                // are dropped.
                b.level().destroyBlock(sapling, false, b);
                ItemEntity sticks = new ItemEntity(b.level(), stem.x, stem.y + 0.2, stem.z,
                        new ItemStack(Items.STICK, STICKS));
                sticks.setDefaultPickUpDelay();
                b.level().addFreshEntity(sticks);
                // A long rest before the next sapling.
                b.gnawCooldown = 1200 + b.random.nextInt(1200);
                // Clearing the target makes canContinueToUse fail next tick, which ends the goal
                // through stop.
                this.sapling = null;
            }
        }

        @Override
        public void stop() {
            GiantBeaver b = GiantBeaver.this;
            b.setGnawing(false);
            // A goal abandoned without a felling still leaves a 200-tick pause. A felling's longer
            // cooldown is kept.
            if (b.gnawCooldown <= 0) b.gnawCooldown = 200;
            this.sapling = null;
        }
    }
}
