/*
 * Implements a millipede mob whose server-side behaviour is a small state machine (idle,
 * bristling, coiling, coiled, uncoiling) held in one synced byte, driven from aiStep by a danger
 * countdown, a bristle countdown and a ticks-in-state counter. Threat scans, damage hooks and the
 * panic goal feed those counters, and the state in turn gates goals, interaction, damage taken,
 * spine pricking and sounds. On the client, tick eases coil and bristle animation values toward
 * the synced state and advances the gait and trail helpers that renderers read through the public
 * getters. A separate countdown, saved with the entity, periodically drops items from the shed
 * loot table.
 */
package com.weltatix.primitivecraft.entity.coal.crawlers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.CentipedeTrail;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EuphoberiaGait;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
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
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.ItemAbilities;

import org.jspecify.annotations.Nullable;

/**
 * A millipede that rolls up like an armadillo when threatened, bristles its spines when something
 * comes close, pricks whatever touches it or hits it, and periodically sheds loot.
 */
public class Euphoberia extends Animal {

    public static final String ID = "euphoberia";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final ResourceKey<LootTable> SHED = ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("gameplay/euphoberia_shed"));
    public static final ResourceKey<LootTable> BRUSH = ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("brush/euphoberia"));

    /**
     * Horizontal half-extra reach of the scare box; SCARE_Y is the vertical one, so the box
     * reaches 7 blocks sideways but only 2 up or down.
     */
    public static final double SCARE_XZ = 7.0d;
    public static final double SCARE_Y = 2.0d;
    /**
     * Value dangerTicks is reset to on each detected threat; it must stay above UNCOILING_TICKS
     * for a threat to cause coiling at all.
     */
    public static final int DANGER_TICKS = 80;
    public static final int COILING_TICKS = 10;
    public static final int UNCOILING_TICKS = 30;
    public static final double STROLL_SPEED = 1.0d;
    public static final double TEMPT_SPEED = 1.25d;
    public static final double PANIC_SPEED = 2.0d;
    public static final int BRUSH_COST = 16;
    public static final float SPINE_DAMAGE = 1.0f;
    public static final double BRISTLE_RANGE = 2.0d;
    public static final int BRISTLE_TICKS = 40;

    /**
     * Values stored in DATA_STATE; isCoiled relies on COILING, COILED and UNCOILING being treated
     * together, and forceState relies on the coiled states being numerically at least COILING.
     */
    public static final byte IDLE = 0;
    public static final byte BRISTLING = 1;
    public static final byte COILING = 2;
    public static final byte COILED = 3;
    public static final byte UNCOILING = 4;

    /**
     * Synced so that client-side rendering, sounds and isCoiled checks see the same state the
     * server's aiStep sets.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Euphoberia.class, EntityDataSerializers.BYTE);

    /**
     * Colour and scale of the dust puff sent when the mob starts bristling.
     */
    private static final DustParticleOptions MUSK = new DustParticleOptions(0xC8C060, 0.8f);

    /**
     * Leg animation tracker; only advanced on the client in tick.
     */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(EuphoberiaGait.SPEC);
    private CentipedeTrail trail = newTrail();

    /**
     * Counts down by one each server tick; lookForDanger and actuallyHurt push it back to
     * DANGER_TICKS, and its value against UNCOILING_TICKS decides when to coil and uncoil.
     */
    private int dangerTicks;
    /**
     * Ticks left before a bristling mob settles back to idle; refreshed to BRISTLE_TICKS whenever
     * something is close.
     */
    private int bristleTicks;
    /**
     * Ticks spent in the current state; reset only by setState when the state actually changes, so
     * repeated sets of the same state do not restart it.
     */
    private int inState;
    /**
     * Server ticks until the next shed attempt, persisted as shed_time.
     */
    private int shedTime;

    /**
     * Client-only animation progress in 0..1; the O fields hold the previous tick's value for
     * interpolation.
     */
    private float coilAnim;
    private float coilAnimO;
    private float bristleAnim;
    private float bristleAnimO;

    /**
     * Navigation is allowed to float so paths can cross water, and the first shed is scheduled
     * 6000 to 11999 ticks ahead.
     */
    public Euphoberia(EntityType<? extends Euphoberia> type, Level level) {
        super(type, level);
        this.getNavigation().setCanFloat(true);
        this.shedTime = nextShed();
    }

    public static EntityType.Builder<Euphoberia> configure(EntityType.Builder<Euphoberia> builder) {
        return builder.sized(0.7f, 0.65f).eyeHeight(0.26f).clientTrackingRange(10);
    }

    /**
     * Reuses the vanilla armadillo attribute set unchanged.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Armadillo.createAttributes();
    }

    /**
     * Spawning needs both the mod config check for this type and reason and a ground check at the
     * position.
     */
    public static boolean checkSpawnRules(
            EntityType<Euphoberia> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        return CoalCrawlersConfig.allows(type, reason) && CoalCrawlers.onGround(level, pos);
    }

    /**
     * Lower numbers win; the coiled goal at 2 outranks breeding, tempting, following and
     * wandering, while floating and panicking can still override it.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Panic first uncoils the mob and clears its danger countdown, otherwise CoiledGoal and
        // aiStep would keep it rolled up while it tries to flee.
        this.goalSelector.addGoal(1, new PanicGoal(this, PANIC_SPEED, DamageTypeTags.PANIC_ENVIRONMENTAL_CAUSES) {
            @Override
            public void start() {
                uncoilNow();
                super.start();
            }
        });
        this.goalSelector.addGoal(2, new CoiledGoal());
        this.goalSelector.addGoal(3, new BreedGoal(this, STROLL_SPEED));
        this.goalSelector.addGoal(4, new TemptGoal(this, TEMPT_SPEED, s -> s.is(CoalCrawlers.EUPHOBERIA_FOOD), false));
        this.goalSelector.addGoal(5, new FollowParentGoal(this, TEMPT_SPEED));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, STROLL_SPEED));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(CoalCrawlers.EUPHOBERIA_FOOD);
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModCoalCrawlers.EUPHOBERIA.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public float getAgeScale() {
        return this.isBaby() ? 0.6f : 1.0f;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, IDLE);
    }

    /**
     * Reads the synced value, so it is valid on both client and server.
     */
    public byte getState() {
        return this.entityData.get(DATA_STATE);
    }

    /**
     * The inState reset must happen before the set, since it compares against the old value.
     */
    private void setState(byte state) {
        if (state != getState()) {
            this.inState = 0;
        }
        this.entityData.set(DATA_STATE, state);
    }

    /**
     * Uncoiling still counts as coiled, so the mob stays immobile and protected until it has fully
     * opened.
     */
    public boolean isCoiled() {
        byte s = getState();
        return s == COILED || s == COILING || s == UNCOILING;
    }

    /**
     * True for bristling and all coiled states, which is when prick runs.
     */
    public boolean spinesUp() {
        return getState() != IDLE;
    }

    /**
     * Pins the state by setting huge countdowns: a coiled state gives dangerTicks 100000 so aiStep
     * will not uncoil, and BRISTLING gives bristleTicks 100000 so it will not relax; any other
     * state zeroes both.
     */
    public void forceState(int state) {
        setState((byte) state);
        this.dangerTicks = state >= COILING ? 100000 : 0;
        this.bristleTicks = state == BRISTLING ? 100000 : 0;
    }

    public int getDangerTicks() {
        return this.dangerTicks;
    }

    /**
     * Uniform in 6000..11999 ticks.
     */
    private int nextShed() {
        return 6000 + this.random.nextInt(6000);
    }

    /**
     * The box test repeats lookForDanger's search area so the method is also correct when called
     * on its own.
     */
    public boolean isScaredBy(LivingEntity entity) {
        if (!this.getBoundingBox().inflate(SCARE_XZ, SCARE_Y, SCARE_XZ).intersects(entity.getBoundingBox())) {
            return false;
        }
        if (entity.is(EntityTypeTags.UNDEAD)
                || this.getLastHurtByMob() == entity
                || CoalCrawlers.isBigHunter(entity)) {
            return true;
        }
        // Players only scare it while sprinting or riding something, and never in spectator mode;
        // a walking player can approach.
        if (entity instanceof Player player) {
            return !player.isSpectator() && (player.isSprinting() || player.isPassenger());
        }
        return false;
    }

    /**
     * Conditions under which coiling starts and a COILED mob remains coiled; aiStep uncoils when
     * any of them fails.
     */
    public boolean canStayCoiled() {
        return !this.isInLiquid()
                && !this.isLeashed()
                && !this.isPassenger()
                && !this.isVehicle();
    }

    /**
     * Does nothing if already coiled, so calling it each tick during danger does not replay the
     * sound or restart inState.
     */
    public void coil() {
        if (!this.isCoiled()) {
            this.getNavigation().stop();
            this.resetLove();
            this.gameEvent(GameEvent.ENTITY_ACTION);
            this.playSound(SoundEvents.ARMADILLO_ROLL, 1.0f, 0.8f);
            setState(COILING);
        }
    }

    /**
     * Clears dangerTicks even when not coiled, so the next aiStep will not immediately coil again.
     */
    private void uncoilNow() {
        if (this.isCoiled()) {
            this.gameEvent(GameEvent.ENTITY_ACTION);
            this.playSound(SoundEvents.ARMADILLO_UNROLL_FINISH, 1.0f, 0.8f);
            setState(IDLE);
        }
        this.dangerTicks = 0;
    }

    /**
     * All logic below is server-only and skipped for dead or no-AI mobs; client visuals are
     * handled in tick.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || !this.isAlive() || this.isNoAi()) {
            return;
        }

        // Incremented before transitions, so a state set last tick shows inState 1 here.
        this.inState++;

        if (this.dangerTicks > 0) {
            this.dangerTicks--;
        }
        if (this.tickCount % 5 == 0) {
            lookForDanger(level);
        }

        byte state = getState();
        // At most one transition per tick. Example: a threat sets dangerTicks to 80, the mob
        // coils; 11 ticks later inState exceeds 10 and it becomes COILED; once scans stop
        // refreshing, dangerTicks falls below 30 about 50 ticks after the last refresh and it
        // starts uncoiling, and 30 ticks later it is idle.
        if (this.dangerTicks > UNCOILING_TICKS && !isCoiled() && this.onGround() && canStayCoiled()) {
            coil();
        } else if (state == COILING && this.inState > COILING_TICKS) {
            setState(COILED);
            if (this.onGround()) {
                this.playSound(SoundEvents.ARMADILLO_LAND, 1.0f, 0.8f);
            }
        } else if (state == COILED && this.dangerTicks < UNCOILING_TICKS) {
            this.playSound(SoundEvents.ARMADILLO_UNROLL_START, 1.0f, 0.8f);
            setState(UNCOILING);
        } else if (state == UNCOILING && this.dangerTicks > UNCOILING_TICKS) {
            setState(COILED);
        } else if (state == UNCOILING && this.inState >= UNCOILING_TICKS) {
            uncoilNow();
        } else if (state == COILED && !canStayCoiled()) {
            uncoilNow();
        }

        // Bristling is only managed while uncoiled; the closeness check runs every 4 ticks but the
        // countdown below runs on every other tick, so a mob relaxes about 40 ticks after the last
        // detection.
        if (!isCoiled()) {
            if (this.tickCount % 4 == 0 && somethingClose(level)) {
                if (getState() == IDLE) {
                    setState(BRISTLING);
                    this.playSound(SoundEvents.PUFFER_FISH_BLOW_UP, 0.8f, 0.7f);
                    level.sendParticles(MUSK, this.getX(), this.getY() + 0.5d, this.getZ(), 6, 0.4d, 0.2d, 0.4d, 0.0d);
                }
                this.bristleTicks = BRISTLE_TICKS;
            } else if (getState() == BRISTLING && --this.bristleTicks <= 0) {
                setState(IDLE);
            }
        }

        // Pricks on alternate ticks in any non-idle state.
        if (spinesUp() && this.tickCount % 2 == 0) {
            prick(level);
        }

        // The timer is rescheduled whether or not loot was actually dropped.
        if (--this.shedTime <= 0) {
            if (shouldDropLoot(level) && dropFromGiftLootTable(level, SHED, this::spawnAtLocation)) {
                this.playSound(SoundEvents.ARMADILLO_SCUTE_DROP, 1.0f, 0.9f);
                this.gameEvent(GameEvent.ENTITY_PLACE);
            }
            this.shedTime = nextShed();
        }
    }

    /**
     * Any qualifying entity in the scare box refreshes the danger countdown to its full value;
     * none leaves it counting down.
     */
    private void lookForDanger(ServerLevel level) {
        List<LivingEntity> near = level.getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(SCARE_XZ, SCARE_Y, SCARE_XZ),
                e -> e != this && e.isAlive() && isScaredBy(e)
        );
        if (!near.isEmpty()) {
            this.dangerTicks = DANGER_TICKS;
        }
    }

    /**
     * Ignores other millipedes, spectators, sneaking entities, creative players and anything 0.5
     * blocks wide or narrower, so small creatures and sneaking players do not make it bristle.
     */
    private boolean somethingClose(ServerLevel level) {
        return !level.getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(BRISTLE_RANGE, 1.0d, BRISTLE_RANGE),
                e -> e != this
                        && e.isAlive()
                        && !(e instanceof Euphoberia)
                        && !e.isSpectator()
                        && !e.isShiftKeyDown()
                        && !(e instanceof Player player && player.isCreative())
                        && e.getBbWidth() > 0.5f
        ).isEmpty();
    }

    /**
     * The box is widened only 0.15 horizontally, so only entities practically touching it are hit;
     * unlike somethingClose, sneaking and small entities are included.
     */
    private void prick(ServerLevel level) {
        for (LivingEntity victim : level.getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(0.15d, 0.0d, 0.15d),
                e -> e != this
                        && e.isAlive()
                        && !(e instanceof Euphoberia)
                        && !e.isSpectator()
                        && !(e instanceof Player player && player.isCreative())
        )) {
            victim.hurtServer(level, spines(level), SPINE_DAMAGE);
        }
    }

    public DamageSource spines(ServerLevel level) {
        return level.damageSources().source(CoalCrawlers.SPINES, this);
    }

    /**
     * While coiled, incoming damage is reduced: 5 becomes (5 - 1) / 2 = 2.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isCoiled()) {
            amount = (amount - 1.0f) / 2.0f;
        }

        boolean hurt = super.hurtServer(level, source, amount);

        // Retaliation needs a melee-style hit where the direct entity is the attacker itself, so
        // projectiles are excluded; skipping spine damage and other millipedes stops pricks from
        // bouncing back and forth. It applies whether or not the hit landed.
        if (source.getDirectEntity() instanceof LivingEntity attacker
                && attacker == source.getEntity()
                && attacker != this
                && !source.is(CoalCrawlers.SPINES)
                && !(attacker instanceof Euphoberia)
                && !attacker.isSpectator()) {
            attacker.hurtServer(level, spines(level), SPINE_DAMAGE);
        }

        return hurt;
    }

    /**
     * Damage from a living source starts the danger countdown and coils if possible; environmental
     * panic causes instead open it so it can flee.
     */
    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        super.actuallyHurt(level, source, amount);
        if (this.isNoAi() || this.isDeadOrDying()) {
            return;
        }
        if (source.getEntity() instanceof LivingEntity) {
            this.dangerTicks = DANGER_TICKS;
            if (canStayCoiled() && this.onGround()) {
                coil();
            }
        } else if (source.is(DamageTypeTags.PANIC_ENVIRONMENTAL_CAUSES)) {
            uncoilNow();
        }
    }

    /**
     * Brushing takes priority and costs 16 durability when it succeeds; otherwise a coiled mob
     * refuses all interaction, including feeding.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.canPerformAction(ItemAbilities.BRUSH_BRUSH) && brushOffSpine(player, stack)) {
            stack.hurtAndBreak(BRUSH_COST, player, hand.asEquipmentSlot());
            return InteractionResult.SUCCESS;
        }
        return isCoiled() ? InteractionResult.FAIL : super.mobInteract(player, hand);
    }

    /**
     * Babies cannot be brushed. On the client it still returns true for adults so the interaction
     * reports success, while loot, sound and event happen only on the server.
     */
    public boolean brushOffSpine(@Nullable Entity by, ItemStack tool) {
        if (this.isBaby()) {
            return false;
        }
        if (level() instanceof ServerLevel level) {
            dropFromEntityInteractLootTable(level, BRUSH, by, tool, this::spawnAtLocation);
            this.playSound(SoundEvents.ARMADILLO_BRUSH);
            this.gameEvent(GameEvent.ENTITY_INTERACT);
        }
        return true;
    }

    @Override
    public boolean canFallInLove() {
        return super.canFallInLove() && !isCoiled();
    }

    /**
     * While coiled the client skips body rotation, so the body keeps its facing.
     */
    @Override
    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this) {
            @Override
            public void clientTick() {
                if (!isCoiled()) {
                    super.clientTick();
                }
            }
        };
    }

    /**
     * A coiled mob cannot turn its head.
     */
    @Override
    public int getMaxHeadYRot() {
        return isCoiled() ? 0 : 32;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("shed_time", this.shedTime);
    }

    /**
     * Falls back to the random value from the constructor when the saved key is absent.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.shedTime = input.getIntOr("shed_time", this.shedTime);
    }

    /**
     * Client-side only: eases animation values toward the synced state and advances gait and
     * trail.
     */
    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) {
            byte state = getState();
            boolean coiled = state == COILED || state == COILING;

            this.coilAnimO = this.coilAnim;
            // Rises by at most 0.1 per tick and falls by at most 0.05 / 1.5 ≈ 0.033, so closing
            // takes 10 ticks and opening 30, matching COILING_TICKS and UNCOILING_TICKS; UNCOILING
            // counts as open here so the animation starts opening at once.
            this.coilAnim += Mth.clamp((coiled ? 1.0f : 0.0f) - this.coilAnim, -0.05f / 1.5f, 0.1f);

            this.bristleAnimO = this.bristleAnim;
            // Spines rise fully in 4 ticks at 0.25 per tick and settle in about 13 ticks at 0.08.
            this.bristleAnim += Mth.clamp((state != IDLE ? 1.0f : 0.0f) - this.bristleAnim, -0.08f, 0.25f);

            double dx = this.getX() - this.xo;
            double dz = this.getZ() - this.zo;
            // Fed with the horizontal distance moved since last tick, scaled by age.
            this.gait.tick((float) Math.sqrt(dx * dx + dz * dz), getAgeScale());

            // For the first ten ticks the trail is replaced each tick, so it only starts
            // accumulating after that.
            if (this.tickCount <= 10) {
                this.trail = newTrail();
            }
            this.trail.tick(this, 0.0f);
        }
    }

    public InsectGait.Tracker gait() {
        return this.gait;
    }

    private static CentipedeTrail newTrail() {
        return new CentipedeTrail(12, 2.2f, 3.5f, 0.75f);
    }

    public CentipedeTrail trail() {
        return this.trail;
    }

    /**
     * Interpolates between the last two client ticks for smooth rendering; getBristleAnim does the
     * same for spines.
     */
    public float getCoilAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.coilAnimO, this.coilAnim);
    }

    public float getBristleAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.bristleAnimO, this.bristleAnim);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return isCoiled() ? null : SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.5f;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return isCoiled() ? SoundEvents.ARMADILLO_HURT_REDUCED : SoundEvents.ARMADILLO_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ARMADILLO_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.SILVERFISH_STEP, 0.25f, 0.6f);
    }

    @Override
    protected void playEatingSound() {
        this.playSound(SoundEvents.ARMADILLO_EAT, 1.0f, 0.8f);
    }

    /**
     * Holds movement, look and jump controls while coiled, so lower-priority goals cannot move it,
     * and stops navigation on start and each tick.
     */
    private class CoiledGoal extends Goal {

        CoiledGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return isCoiled();
        }

        @Override
        public void start() {
            Euphoberia.this.getNavigation().stop();
        }

        @Override
        public void tick() {
            Euphoberia.this.getNavigation().stop();
        }
    }
}
