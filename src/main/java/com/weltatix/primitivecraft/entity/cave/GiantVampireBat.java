/*
 * Runs a flying cave predator as a small state machine whose current state is a synced byte, so
 * clients can blend animations from it. On the server, customServerAiStep moves the bat from
 * ROOSTING to FLYING to STALKING, then CREEPING, then DRINKING, and back to FLYING. Each step is
 * driven by stateTicks, satedTicks and the held victim. On the client, tick eases the hang, crawl
 * and drink blends toward the current state, and the nick entity event starts the bite pulse.
 * Taking damage drops any victim and starts a timed flight away from the attacker. Saves keep only
 * the roosting flag and the sated countdown.
 */
package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.CaveFaunaConfig;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A cave bat that roosts upside-down under solid ceilings.
 *
 * <p>In the dark, a hungry bat looks for unlit prey: still creatures of the prey tag, sleeping villagers and, if
 * enabled, sleeping players. It flies to a perch on the victim, creeps, bites and drinks, and afterwards stays sated
 * for a while. Hurting it makes it let go and flee.
 */
public class GiantVampireBat extends Monster implements FlyingAnimal {
    public static final String ID = "giant_vampire_bat";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    /**
     * Entity tag that canFeedOn checks for every creature that is not a player or a villager.
     */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("giant_vampire_bat_prey"));
    public static final TagKey<Block> SPAWNABLE_ON = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("giant_vampire_bats_spawnable_on"));

    /**
     * findPrey inflates the bounding box by this much horizontally and by half of it (12 by
     * integer division) vertically.
     */
    public static final int HUNT_RANGE = 24;
    /**
     * Block-light level at or above which a creature counts as lit; sky light is never consulted.
     */
    public static final int LIT = 8;
    /**
     * Ticks of creeping before the first bite; also the interval between prey searches while
     * roosting.
     */
    public static final int CREEP_TICKS = 40;
    public static final int DRINK_TICKS = 100;
    /**
     * Value of stateTicks within DRINKING at which the second bite lands; the first lands on
     * entering DRINKING.
     */
    public static final int SECOND_NICK = 60;
    /**
     * 12000 ticks, ten minutes at 20 ticks per second, during which isHungry is false.
     */
    public static final int SATED_TICKS = 20 * 60 * 10;
    public static final int FLEE_TICKS = 60;
    public static final double FLY_SPEED = 1.0;

    /**
     * State codes held in DATA_STATE; any other value is sent back to FLYING by the AI step's
     * default branch.
     */
    public static final byte ROOSTING = 0;
    public static final byte FLYING = 1;
    public static final byte STALKING = 2;
    public static final byte CREEPING = 3;
    public static final byte DRINKING = 4;

    /**
     * Entity event id broadcast on each bite; handleEntityEvent consumes it before the superclass
     * sees it.
     */
    public static final byte EVENT_NICK = 72;

    /**
     * Length in ticks of the bite pulse read by getNickAnim.
     */
    private static final int NICK_ANIM = 8;

    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(GiantVampireBat.class, EntityDataSerializers.BYTE);

    /**
     * Server-side only and never saved, so a reloaded bat comes back with no victim.
     */
    private @Nullable LivingEntity victim;
    /**
     * Counts AI steps since the last real state change; setState zeroes it only when the state
     * differs.
     */
    private int stateTicks;
    private int satedTicks;
    private int fleeTicks;
    private @Nullable Vec3 fleeFrom;
    /**
     * Current flutter target; after feeding it is pointed at the roost so the bat drifts home.
     */
    private @Nullable Vec3 wander;
    /**
     * Last block the bat roosted in; refreshed every roosting tick and used to pull fluttering
     * back.
     */
    private @Nullable BlockPos roost;
    /**
     * When non-null, replaces the level's darkness test in isHuntTime.
     */
    public @Nullable Boolean nightOverride;
    private int nickAnim;
    /**
     * Current and previous-tick values of each blend, kept for partial-tick interpolation; only
     * the client advances them.
     */
    private float hangAnim, hangAnimO, crawlAnim, crawlAnimO, drinkAnim, drinkAnimO;

    public GiantVampireBat(EntityType<? extends GiantVampireBat> type, Level level) {
        super(type, level);
        this.moveControl = new FlyingMoveControl(this, 20, true);
        // Without gravity the bat holds its height between move-control targets and while hanging
        // or perched.
        this.setNoGravity(true);
    }

    public static EntityType.Builder<GiantVampireBat> configure(final EntityType.Builder<GiantVampireBat> builder) {
        return builder
                .sized(0.7F, 0.6F)
                .eyeHeight(0.3F)
                .clientTrackingRange(8)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Shares the bee's attribute set, including its flying speed.
        return Bee.createAttributes();
    }

    /**
     * Passes only when the config allows the spawn reason and the spot is below the world-surface
     * heightmap. Half of all attempts are then dropped at random. The brightness check compares
     * against a random 0 to 3, so light 0 always passes, light 1 passes three times in four, and
     * light 4 or more never does.
     */
    public static boolean checkSpawnRules(EntityType<GiantVampireBat> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!CaveFaunaConfig.allowsSpawn(CaveFaunaConfig.GIANT_VAMPIRE_BAT_SPAWNS, reason)) return false;
        if (pos.getY() >= level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY()) return false;
        // Only half of the attempts go through.
        if (random.nextBoolean()) return false;
        // Dark spots only.
        if (level.getMaxLocalRawBrightness(pos) > random.nextInt(4)) return false;
        // Must stand on a block from the spawnable tag.
        return level.getBlockState(pos.below()).is(SPAWNABLE_ON) && Monster.checkMobSpawnRules(type, level, reason, pos, random);
    }

    /* STATE */

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // New bats start airborne, not hanging.
        entityData.define(DATA_STATE, FLYING);
    }

    public byte getState() {
        return this.entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        // Repeated calls with the same state leave stateTicks running, which the periodic checks
        // rely on.
        if (state != this.getState()) {
            this.entityData.set(DATA_STATE, state);
            this.stateTicks = 0;
        }
    }

    /* FLYING */

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        // Doors and swimming are both disabled, so paths go only through open air.
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(false);
        return navigation;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 1 + this.random.nextInt(3);
    }

    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        // Returning false lets players sleep with a bat nearby, which the sleeper-feeding rule
        // needs.
        return false;
    }

    public boolean isFlying() {
        return !this.onGround();
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    @Override
    protected void checkFallDamage(double yDelta, boolean onGround, BlockState onState, BlockPos pos) {}

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {}

    @Override
    protected void pushEntities() {}

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {}

    /* SOUND */

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // The idle squeak plays only in open flight, and then only one time in three; perched or
        // hanging bats stay quiet.
        return this.getState() == FLYING && this.random.nextInt(3) == 0 ? SoundEvents.BAT_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BAT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.7F;
    }

    @Override
    protected float getSoundVolume() {
        return 0.3F;
    }

    /* HUNGER */

    public boolean isHuntTime() {
        return this.nightOverride != null ? this.nightOverride : this.level().isDarkOutside();
    }

    public boolean isHungry() {
        // satedTicks counts down by one each AI step, so hunger returns on its own once it reaches
        // zero.
        return this.satedTicks <= 0;
    }

    public int getSatedTicks() {
        return this.satedTicks;
    }

    /* PREY */

    public static boolean isLit(LivingEntity entity) {
        // Block light of 7 counts as unlit and 8 as lit; daylight alone never makes prey lit.
        return entity.level().getBrightness(LightLayer.BLOCK, entity.blockPosition()) >= LIT;
    }

    /**
     * After the shared exclusions, players must be asleep, not in creative mode, and allowed by
     * config; villagers need only be asleep. Tagged creatures must also be still: a squared
     * horizontal speed under 0.0025 means less than 0.05 blocks per tick.
     */
    public boolean canFeedOn(LivingEntity entity) {
        if (entity == this || !entity.isAlive() || entity.isSpectator() || entity instanceof GiantVampireBat || isLit(entity)) return false;
        if (entity instanceof Player player) return player.isSleeping() && !player.isCreative() && CaveFaunaConfig.batsFeedOnSleepers();
        // A villager that is sleeping.
        if (entity instanceof AbstractVillager) return entity.isSleeping();
        // Any other creature of the prey tag that holds still, is out of water and carries no riders.
        return entity.typeHolder().is(PREY) && !entity.isInWater() && !entity.isVehicle() && entity.getDeltaMovement().horizontalDistanceSqr() < 0.0025;
    }

    // Whether a victim already being stalked or fed on is still fair game.
    public boolean keepsFeedingOn(LivingEntity victim) {
        // Looser than canFeedOn, because prey tag, water, riders, motion, creative mode and config
        // are not rechecked. The && binds tighter than ||, so only players and villagers must
        // remain asleep for feeding to continue.
        return victim.isAlive() && !victim.isSpectator() && !isLit(victim) && (!(victim instanceof Player) && !(victim instanceof AbstractVillager) || victim.isSleeping());
    }

    private @Nullable LivingEntity findPrey(ServerLevel level) {
        AABB box = getBoundingBox().inflate(HUNT_RANGE, HUNT_RANGE / 2, HUNT_RANGE);
        // Picks the nearest candidate by squared distance and gives null when none qualify.
        return level.getEntitiesOfClass(LivingEntity.class, box, this::canFeedOn).stream().min(Comparator.comparingDouble(entity -> entity.distanceToSqr(this))).orElse(null);
    }

    public @Nullable LivingEntity getVictim() {
        return this.victim;
    }

    // The perch point on a living creature: on top of it, slightly ahead of its body unless it sleeps.
    public Vec3 perchPoint(LivingEntity victim) {
        // Takes a yaw-only direction from the victim's body rotation, so pitch never tilts the
        // offset.
        Vec3 forward = Vec3.directionFromRotation(0.0F, victim.yBodyRot);
        // An awake victim 0.6 wide gets a 0.12-block forward offset; a sleeping one gets none.
        double attachX = victim.isSleeping() ? 0.0 : victim.getBbWidth() * 0.2;
        // For a 1.8-tall victim the perch sits at 1.75 when awake and 1.7 when asleep.
        double attachY = victim.getBbHeight() - (victim.isSleeping() ? 0.1 : 0.05);
        return victim.position().add(forward.x * attachX, attachY, forward.z * attachX);
    }

    // Fly towards a target.
    public void stalk(LivingEntity victim) {
        this.victim = victim;
        this.setState(STALKING);
    }

    // Settle on the target's perch point.
    public void perch(LivingEntity victim) {
        this.victim = victim;
        // Stops any path so navigation does not fight the snapping that follows.
        this.getNavigation().stop();
        this.setState(CREEPING);
        this.snapTo(victim);
        this.playSound(SoundEvents.BAT_AMBIENT, 0.5F, 0.55F);
    }

    public void letGo() {
        this.victim = null;
        // Undoes the noPhysics that snapTo sets, so the freed bat collides with blocks again.
        this.noPhysics = false;
        // A roosting bat keeps hanging; any other state returns to open flight.
        if (this.getState() != ROOSTING) this.setState(FLYING);
    }

    // A bite on the victim; clients are told through an entity event to play the bite animation.
    public boolean nick(ServerLevel level, LivingEntity victim) {
        this.nickAnim = NICK_ANIM;
        // The event lets clients start the same pulse that this line sets on the server.
        level.broadcastEntityEvent(this, EVENT_NICK);
        this.playSound(SoundEvents.BAT_HURT, 0.4F, 1.6F);
        // Returns whether the attack landed; the AI step ignores the result.
        return this.doHurtTarget(level, victim);
    }

    // Pin the bat to the victim's perch point.
    private void snapTo(LivingEntity victim) {
        Vec3 at = this.perchPoint(victim);
        // With physics off, collisions cannot push the bat off a moving victim.
        this.noPhysics = true;
        this.setPos(at.x, at.y, at.z);
        this.setDeltaMovement(Vec3.ZERO);
        // A sleeping victim's body yaw is not followed, so the bat keeps its own heading.
        float yaw = victim.isSleeping() ? this.getYRot() : victim.yBodyRot;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    // Whether the block above is solid enough to hang from.
    private boolean ceilingAbove(ServerLevel level) {
        BlockPos ceiling = this.blockPosition().above();
        // Uses the redstone-conductor test as the solidity check for a hangable ceiling.
        return level.getBlockState(ceiling).isRedstoneConductor(level, ceiling);
    }

    /* TICK */

    @Override
    public void tick() {
        super.tick();
        // Hang fixed under the ceiling; the server keeps the bat snapped to the top of its block.
        if (this.getState() == ROOSTING) {
            this.setDeltaMovement(Vec3.ZERO);
            if (!this.level().isClientSide()) {
                // For y 40.3 and height 0.6 this sets y to 40.4, so the bat's top touches the
                // block above at 41.
                this.setPosRaw(this.getX(), Mth.floor(this.getY()) + 1.0 - this.getBbHeight(), this.getZ());
            }
        }

        if (this.level().isClientSide()) {
            byte state = this.getState();
            this.hangAnimO = this.hangAnim;
            // Each blend moves toward 1 or 0 by at most 0.25 per tick and so fills in four ticks;
            // the drink blend's 0.2 step takes five.
            this.hangAnim += Mth.clamp((state == ROOSTING ? 1.0F : 0.0F) - this.hangAnim, -0.25F, 0.25F);
            this.crawlAnimO = this.crawlAnim;
            this.crawlAnim += Mth.clamp((state == CREEPING || state == DRINKING ? 1.0F : 0.0F) - this.crawlAnim, -0.25F, 0.25F);
            this.drinkAnimO = this.drinkAnim;
            this.drinkAnim += Mth.clamp((state == DRINKING ? 1.0F : 0.0F) - this.drinkAnim, -0.2F, 0.2F);
        }
        // Counts down on both sides, from the server's own nick and from the client's event.
        if (this.nickAnim > 0) this.nickAnim--;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        this.stateTicks++;
        // The sated and flee timers keep running in every state, including while roosting.
        if (this.satedTicks > 0) this.satedTicks--;
        if (this.fleeTicks > 0) this.fleeTicks--;
        LivingEntity victim = this.victim;

        switch (this.getState()) {
            case ROOSTING -> {
                this.roost = this.blockPosition();
                // Only a nearby player within 4 blocks who is neither spectating, in creative mode
                // nor sneaking wakes the bat.
                boolean disturbed = level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(4.0), player -> !player.isSpectator() && !player.isCreative() && !player.isShiftKeyDown()).stream().findAny().isPresent();
                // The costly prey search sits last, so short-circuiting runs it only on every 40th
                // tick of a hungry night.
                boolean hunts = this.isHungry() && this.isHuntTime() && this.stateTicks % CREEP_TICKS == 0 && this.findPrey(level) != null;
                if (!this.ceilingAbove(level) || disturbed || hunts) {
                    this.setState(FLYING);
                    if (!this.isSilent()) level.levelEvent(null, 1025, this.blockPosition(), 0);
                }
            }
            case FLYING -> {
                // For a bat at (0,64,0) fleeing (3,64,4), the away vector (-3,0,-4) scales to
                // length 6, giving a target of (-3.6,65.5,-4.8). A zero vector falls back to one
                // block along +x. The return skips hunting and fluttering while the flee timer
                // lasts.
                if (this.fleeTicks > 0 && this.fleeFrom != null) {
                    Vec3 which = this.position().subtract(this.fleeFrom).multiply(1.0, 0.0, 1.0);
                    Vec3 to = this.position().add(which.lengthSqr() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : which.normalize().scale(6.0)).add(0.0, 1.5, 0.0);
                    this.getMoveControl().setWantedPosition(to.x, to.y, to.z, 1.4);
                    return;
                }
                // While flying, the bat looks for prey every 20 ticks and stalks the nearest find
                // straight away.
                if (this.isHungry() && this.isHuntTime() && this.stateTicks % 20 == 0) {
                    LivingEntity prey = this.findPrey(level);
                    if (prey != null) {
                        this.stalk(prey);
                        return;
                    }
                }
                this.flutter(level);
                // A one-in-100 chance per tick to hang up, taken only under a ceiling and only
                // while the bat is sated or it is not hunt time.
                if (this.random.nextInt(100) == 0 && this.ceilingAbove(level) && (!this.isHungry() || !this.isHuntTime())) {
                    this.setState(ROOSTING);
                    this.getNavigation().stop();
                }
            }
            case STALKING -> {
                // Gives up when the victim stops qualifying, moves beyond 32 blocks (1024
                // squared), or after 600 ticks of stalking.
                if (victim == null || !this.keepsFeedingOn(victim) || victim.distanceToSqr(this) > 1024.0 || this.stateTicks > 30 * 20) {
                    this.letGo();
                    return;
                }
                Vec3 perch = this.perchPoint(victim);
                // Perches once within about 1.1 blocks, the square root of 1.2, of the perch
                // point.
                if (this.position().distanceToSqr(perch) < 1.2) {
                    this.perch(victim);
                    return;
                }
                // Close in on the perch; re-path now and then as the victim strays.
                if (this.stateTicks % 10 == 1 || this.getNavigation().isDone()) {
                    // Aims 0.2 above the perch point; when no path is found, it steers straight at
                    // it through the move control.
                    if (!this.getNavigation().moveTo(perch.x, perch.y + 0.2, perch.z, 1.0)) {
                        this.getMoveControl().setWantedPosition(perch.x, perch.y + 0.2, perch.z, 1.0);
                    }
                }
            }
            case CREEPING, DRINKING -> {
                if (victim == null || !this.keepsFeedingOn(victim)) {
                    this.letGo();
                    return;
                }
                // Re-snapping every tick keeps the bat on the perch point while the victim moves.
                this.snapTo(victim);
                if (this.getState() == CREEPING) {
                    // A quiet squeak while creeping up.
                    if (this.stateTicks % 12 == 6) this.playSound(SoundEvents.BAT_AMBIENT, 0.35F, 0.5F);
                    // setState zeroes stateTicks, so the second bite comes 60 steps into drinking
                    // and the meal ends at 100.
                    if (this.stateTicks >= CREEP_TICKS) {
                        this.setState(DRINKING);
                        this.nick(level, victim);
                    }
                } else {
                    if (this.stateTicks == SECOND_NICK) this.nick(level, victim);
                    if (this.stateTicks >= DRINK_TICKS) {
                        // Set before letGo so the freshly sated bat does not hunt again at once.
                        this.satedTicks = SATED_TICKS;
                        this.letGo();
                        this.wander = this.roost != null ? Vec3.atCenterOf(this.roost) : null;
                    }
                }
            }
            // Unknown state: back to flying.
            default -> this.setState(FLYING);
        }
    }

    private void flutter(ServerLevel level) {
        Vec3 to = this.wander;
        // Picks a new target when there is none, on a one-in-30 chance, within 2 blocks of the old
        // one, or when its block is not empty.
        if (to == null || this.random.nextInt(30) == 0 || to.distanceToSqr(this.position()) < 4.0 || !level.isEmptyBlock(BlockPos.containing(to))) {
            // Wandering centres on the roost once the bat is more than 20 blocks (400 squared)
            // from it, and otherwise on the bat itself.
            Vec3 around = this.roost != null && this.roost.distSqr(this.blockPosition()) > 400.0 ? Vec3.atCenterOf(this.roost) : this.position();
            // Horizontal offsets run from -6 to 6, favouring small values; vertical ones run from
            // -2 to 3.
            to = new Vec3(around.x + this.random.nextInt(7) - this.random.nextInt(7), around.y + this.random.nextInt(6) - 2.0, around.z + this.random.nextInt(7) - this.random.nextInt(7));
            this.wander = to;
        }
        this.getMoveControl().setWantedPosition(to.x, to.y, to.z, 0.8);
    }

    /* COMBAT */

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt) {
            // A roosting bat is first switched to flying, so the next check lets go only when
            // stalking, creeping, drinking or holding a victim.
            if (this.getState() == ROOSTING) this.setState(FLYING);
            if (this.getState() != FLYING || this.victim != null) this.letGo();
            Entity attacker = source.getEntity();
            // With no attacking entity the flee source is the bat's own spot, which takes the
            // fixed +x fallback in the flee step.
            this.fleeFrom = attacker != null ? attacker.position() : this.position();
            this.fleeTicks = FLEE_TICKS;
        }
        return hurt;
    }

    /* NETWORK */

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_NICK) {
            this.nickAnim = NICK_ANIM;
        } else super.handleEntityEvent(id);
    }

    /* DATA */

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stalking, creeping and drinking are not saved and reload as FLYING.
        output.putBoolean("Roosting", this.getState() == ROOSTING);
        output.putInt("Sated", this.satedTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Writes the synced value directly, bypassing setState's tick reset.
        this.entityData.set(DATA_STATE, input.getBooleanOr("Roosting", false) ? ROOSTING : FLYING);
        this.satedTicks = input.getIntOr("Sated", 0);
    }

    public void setRoosting(boolean roosting) {
        // Any non-roosting request becomes FLYING and drops no victim.
        this.setState(roosting ? ROOSTING : FLYING);
    }

    public void setSated(int ticks) {
        this.satedTicks = ticks;
    }

    // Render animations.

    // Hang blend. 0 for flying, 1 for roosting.
    public float getHangAnim(float partialTick) {
        return Mth.lerp(partialTick, this.hangAnimO, this.hangAnim);
    }

    // Crawl blend. 0 for stalking and flying, 1 for creeping and drinking.
    public float getCrawlAnim(float partialTick) {
        return Mth.lerp(partialTick, this.crawlAnimO, this.crawlAnim);
    }

    // Drink blend. 1 while drinking.
    public float getDrinkAnim(float partialTick) {
        return Mth.lerp(partialTick, this.drinkAnimO, this.drinkAnim);
    }

    // The bat's own bite animation, a short sine pulse after each nick.
    public float getNickAnim(float partialTick) {
        // t falls from 1 to 0 as nickAnim counts down, so the sine is 0 at both ends and peaks at
        // 1 when nickAnim is 4.
        float t = Math.max(0.0F, this.nickAnim - partialTick) / NICK_ANIM;
        return Mth.sin(t * Mth.PI);
    }

    // Whether the block is stone the bat can roost on.
    public static boolean isRoostStone(BlockState state) {
        // Matches any block in the overworld base-stone tag.
        return state.is(BlockTags.BASE_STONE_OVERWORLD);
    }
}
