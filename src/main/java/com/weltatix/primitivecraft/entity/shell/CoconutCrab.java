/*
 * Runs a land crab mob that pinches prey, takes shiny or edible items from the ground or from
 * tagged containers, and climbs a log column to sit with what it took. On the server each tick
 * updates a synced climbing flag and the grip cooldown, and the goals write a synced byte state
 * (roaming, telling, gripping, resting). The client turns that state into eased animation values
 * and a gait stride. PinchGoal runs the tell-then-grab sequence and hands each held victim to the
 * ShellsGrip helper every tick. StealGoal fills the main hand, which switches targeting from prey
 * to close players and lets ClimbOffGoal run. The perch position and grip cooldown are shared by
 * the goals and damage handling, so being hurt clears the perch and ends a rest.
 */
package com.weltatix.primitivecraft.entity.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.ShellsConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.CoconutCrabGait;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * A shore crab that pinches and grips its prey, steals shiny items and food
 * from the ground or from containers, and climbs a nearby trunk to perch
 * with its loot.
 */
public class CoconutCrab extends Animal implements ContainerUser {
    public static final String ID = "coconut_crab";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final float WIDTH = 0.8F;
    public static final float HEIGHT = 0.6F;

    // ---- data tags ---------------------------------------------------------

    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("coconut_crab_prey"));
    /**
     * Items in this tag win over food, both when choosing a dropped item and when choosing a
     * container slot.
     */
    public static final TagKey<Item> SHINIES =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("coconut_crab_shinies"));
    /**
     * lootSlot only looks at block entities whose block state is in this tag, so untagged
     * containers are never emptied.
     */
    public static final TagKey<Block> RAIDS =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("coconut_crab_raids"));
    /**
     * Checked against the block under the spawn position in checkSpawnRules.
     */
    public static final TagKey<Block> SPAWNS_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("coconut_crab_spawnable_on"));

    // ---- tuning (blocks / blocks-per-second / ticks) -----------------------

    public static final double STROLL_SPEED = 1.0;
    /**
     * Also the cooldown set when a tell ends with the target out of reach, giving 20 ticks before
     * the next tell can start.
     */
    public static final int PINCH_INTERVAL = 20;
    /**
     * Passed to navigation as a speed multiplier while stealing; the climb uses this plus 0.3,
     * which is 1.5.
     */
    public static final double LOOT_SPEED = 1.2;
    public static final double RUN_SPEED = 1.5;
    /**
     * Length of the freeze before a nip; the tell sound plays at ticks 0, 5 and 10 of it.
     */
    public static final int TELL_TICKS = 15;
    /** How long a grip lasts: three seconds. */
    public static final int HOLD_TICKS = 60;
    public static final float ESCAPE_DAMAGE = 4.0F;
    /**
     * Set on every grab attempt, hit or miss, and set again when a grip ends; PinchGoal cannot
     * start while it is above zero.
     */
    public static final int GRIP_COOLDOWN = 40;
    /**
     * Serves both as the distance of the hold point in front of the body and as the horizontal
     * growth of the reach box.
     */
    public static final double GRIP_REACH = 0.9;
    /** Horizontal range searched for loose items and raidable containers. */
    public static final int SEARCH_RANGE = 10;
    /** Horizontal range searched for a trunk to climb. */
    public static final int TRUNK_RANGE = 12;
    /**
     * Ticks the lid stays open beside a container before a slot is taken.
     */
    public static final int RAID_TICKS = 20;
    /** After a minute on the perch it comes back down. */
    public static final int PERCH_TICKS = 20 * 60;
    /**
     * A carrying crab only targets a player closer than this many blocks.
     */
    public static final double CORNERED = 2.5;

    // ---- state machine -----------------------------------------------------

    public static final byte ROAMING = 0;
    public static final byte TELLING = 1;
    public static final byte GRIPPING = 2;
    public static final byte RESTING = 3;

    /**
     * Synced so the client can pick animation targets from the state set by server-side goals.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(CoconutCrab.class, EntityDataSerializers.BYTE);
    /**
     * Written from horizontalCollision each server tick and read by onClimbable, so the crab
     * climbs whatever it walks into.
     */
    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.defineId(CoconutCrab.class, EntityDataSerializers.BOOLEAN);

    /**
     * Only fed on the client, with horizontal distance moved per tick.
     */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(CoconutCrabGait.SPEC);
    /**
     * Holds the gripped entity between ticks; PinchGoal, hurtServer, die and remove all reach it
     * through this field.
     */
    private final ShellsGrip grip = new ShellsGrip("coconut_crab", PINCH_INTERVAL, HOLD_TICKS, ESCAPE_DAMAGE);
    /**
     * Counts down by one each server tick in tick() and blocks PinchGoal until it reaches zero.
     */
    private int gripCooldown;

    /** The chest lid currently held open, so {@link #hasContainerOpen} is answerable. */
    private @Nullable BlockPos openedContainer;
    /** The base of the trunk the crab has climbed and now perches on. */
    private @Nullable BlockPos perch;
    /**
     * Ticks spent perched; ClimbOffGoal clears the perch once this passes PERCH_TICKS.
     */
    private int perchTicks;
    /** Scripted: no automatic targeting, theft, climbing off or resting. */
    private boolean scripted;
    /** Allows raiding containers during the day as well as at night. */
    private boolean raidsByDay;

    /**
     * Each channel keeps last tick's value in its O field so the getters can interpolate between
     * the two with partialTicks.
     */
    private float tellAnim;
    private float tellAnimO;
    private float gripAnim;
    private float gripAnimO;
    private float restAnim;
    private float restAnimO;
    private float climbAnim;
    private float climbAnimO;

    public CoconutCrab(EntityType<? extends CoconutCrab> type, Level level) {
        super(type, level);
        // Vanilla item pickup is turned off, so the main hand only fills through take() or the
        // spawn roll.
        setCanPickUpLoot(false);
    }

    // ---- setup -------------------------------------------------------------

    public static EntityType.Builder<CoconutCrab> configure(EntityType.Builder<CoconutCrab> builder) {
        // Eye height sits below the 0.6 hitbox top; the tracking range is in chunks.
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.4F).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Borrows the fox's attribute set for health, speed and damage.
        return Fox.createAttributes();
    }

    /** Spawns on its spawn blocks in enough light, when enabled in the config. */
    public static boolean checkSpawnRules(EntityType<CoconutCrab> type, LevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // All three checks must pass: the config switch as judged by ShellsSeabed for this spawn
        // reason, a SPAWNS_ON block directly below, and enough light.
        return ShellsSeabed.switchAllows(ShellsConfig.on(ShellsConfig.COCONUT_CRAB), reason)
                && level.getBlockState(pos.below()).is(SPAWNS_ON)
                && Animal.isBrightEnoughToSpawn(level, pos);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Wall-climber navigation plans paths up vertical faces, which the climbing flag then lets
        // the crab follow.
        return new WallClimberNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first; PinchGoal can override ClimbOffGoal and StealGoal where their
        // flags overlap, and all three override RestGoal.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PinchGoal());
        goalSelector.addGoal(2, new ClimbOffGoal());
        goalSelector.addGoal(3, new StealGoal());
        goalSelector.addGoal(5, new RestGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, STROLL_SPEED));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Whoever hurts the crab is targeted first; the two filtered goals below take turns
        // depending on whether the main hand holds loot.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // While carrying loot it turns on players who come too close.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, SEARCH_RANGE,
                true, false, (target, level) -> !scripted && carrying()
                        && target.distanceTo(this) < CORNERED));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class,
                SEARCH_RANGE, true, false, (target, level) -> !scripted && !carrying()
                        && target.is(PREY)));
    }

    /**
     * No item counts as food, so the crab can't be fed or bred with items.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    /**
     * No offspring is ever made.
     */
    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    // ---- synced data -------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Every crab starts roaming and not climbing.
        entityData.define(DATA_STATE, ROAMING);
        entityData.define(DATA_CLIMBING, false);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    public boolean isClimbing() {
        return entityData.get(DATA_CLIMBING);
    }

    @Override
    public boolean onClimbable() {
        return isClimbing();
    }

    // ---- ecosystem hooks ---------------------------------------------------

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    public void setRaidsByDay(boolean raidsByDay) {
        this.raidsByDay = raidsByDay;
    }

    /**
     * Lets outside code set any state directly; the int is cast to a byte.
     */
    public void forceState(int state) {
        setState((byte) state);
    }

    // ---- loot --------------------------------------------------------------

    public ItemStack carried() {
        // Loot lives in the main-hand slot, so carrying() is true whenever that slot is not empty.
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public boolean carrying() {
        return !carried().isEmpty();
    }

    public @Nullable LivingEntity held() {
        return grip.held();
    }

    /**
     * Static so outside code can ask whether a given entity is pinned by a given crab.
     */
    public static boolean isGripped(CoconutCrab crab, LivingEntity e) {
        return crab.grip.isPinned(e);
    }

    public int getGripCooldown() {
        return gripCooldown;
    }

    public @Nullable BlockPos perch() {
        return perch;
    }

    /** Items in the shinies tag, preferred over food. */
    public static boolean isShiny(ItemStack stack) {
        return stack.is(SHINIES);
    }

    /** Any item with a food component. */
    public static boolean isLootFood(ItemStack stack) {
        return stack.has(DataComponents.FOOD);
    }

    private void take(ItemStack stack) {
        // A crab that already holds something drops it at its feet before taking the new stack, so
        // it only ever carries one stack.
        if (carrying() && level() instanceof ServerLevel level) {
            spawnAtLocation(level, carried());
        }
        setItemSlot(EquipmentSlot.MAINHAND, stack);
        // Marks the loot to drop on death whatever the usual drop chance.
        setGuaranteedDrop(EquipmentSlot.MAINHAND);
        playSound(SoundEvents.ARMADILLO_SCUTE_DROP, 0.8F, 1.4F);
        // New loot clears the perch, so ClimbOffGoal searches for a trunk again instead of going
        // back to the old one.
        perch = null;
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        // After the parent's equipment drops, whatever is still in the main hand is spawned and
        // the slot emptied.
        super.dropEquipment(level);
        ItemStack held = carried();
        if (!held.isEmpty()) {
            spawnAtLocation(level, held);
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // One crab in five spawns holding something. Of those, the second roll gives an emerald
        // under 0.05, an egg under 0.2, a rabbit foot or hide under 0.4, wheat under 0.6, leather
        // under 0.8, else a feather; rolls of 0.1 then 0.3 give a rabbit item, and an emerald
        // overall comes up 1% of the time.
        if (random.nextFloat() < 0.2F) {
            float odds = random.nextFloat();
            ItemStack held;
            if (odds < 0.05F) {
                held = new ItemStack(Items.EMERALD);
            } else if (odds < 0.2F) {
                held = new ItemStack(Items.EGG);
            } else if (odds < 0.4F) {
                held = random.nextBoolean() ? new ItemStack(Items.RABBIT_FOOT) : new ItemStack(Items.RABBIT_HIDE);
            } else if (odds < 0.6F) {
                held = new ItemStack(Items.WHEAT);
            } else if (odds < 0.8F) {
                held = new ItemStack(Items.LEATHER);
            } else {
                held = new ItemStack(Items.FEATHER);
            }
            setItemSlot(EquipmentSlot.MAINHAND, held);
        }
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
        // Rolls the starting loot after the parent's spawn setup, keeping the parent's group data.
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return data;
    }

    // ---- tick --------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // The flag follows horizontal collision every tick, so it switches off the tick after
            // the crab leaves a wall.
            entityData.set(DATA_CLIMBING, horizontalCollision);
            if (gripCooldown > 0) {
                gripCooldown--;
            }
            // The server stops here; the rest only runs on the client.
            return;
        }
        // Client side: ease the animation channels and feed the gait tracker.
        byte state = getState();
        tellAnimO = tellAnim;
        // Each channel moves toward 1 in its own state and toward 0 otherwise, capped per tick:
        // the tell takes 4 ticks each way, the grip opens in 3 and closes in 5, rest settles in 13
        // and wakes in 7.
        tellAnim += Mth.clamp((state == TELLING ? 1.0F : 0.0F) - tellAnim, -0.25F, 0.25F);
        gripAnimO = gripAnim;
        gripAnim += Mth.clamp((state == GRIPPING ? 1.0F : 0.0F) - gripAnim, -0.2F, 0.4F);
        restAnimO = restAnim;
        restAnim += Mth.clamp((state == RESTING ? 1.0F : 0.0F) - restAnim, -0.15F, 0.08F);
        climbAnimO = climbAnim;
        // Against a wall it counts as climbing while airborne or moving vertically.
        boolean up = isClimbing() && (!onGround() || !(Math.abs(getY() - yo) < 0.001));
        climbAnim += Mth.clamp((up ? 1.0F : 0.0F) - climbAnim, -0.2F, 0.2F);

        double dx = getX() - xo;
        double dz = getZ() - zo;
        // While climbing, stride is fed as zero, so the walking gait does not advance with
        // vertical travel.
        gait.tick(up ? 0.0F : (float) Math.sqrt(dx * dx + dz * dz), 1.0F);
    }

    public InsectGait.Tracker gait() {
        return gait;
    }

    public float getTellAnim(float partialTicks) {
        // Blends last tick's value and this tick's value by the frame's partial tick.
        return Mth.lerp(partialTicks, tellAnimO, tellAnim);
    }

    public float getGripAnim(float partialTicks) {
        return Mth.lerp(partialTicks, gripAnimO, gripAnim);
    }

    public float getRestAnim(float partialTicks) {
        return Mth.lerp(partialTicks, restAnimO, restAnim);
    }

    public float getClimbAnim(float partialTicks) {
        return Mth.lerp(partialTicks, climbAnimO, climbAnim);
    }

    // ---- grip helpers ------------------------------------------------------

    /** Horizontal direction the body faces. */
    private Vec3 forward() {
        // Zero pitch keeps the vector flat, so the result is a unit vector along the body yaw.
        return Vec3.directionFromRotation(0.0F, getYRot());
    }

    public Vec3 holdPoint() {
        // The point 0.9 blocks in front of the crab's feet, where ShellsGrip is asked to hold the
        // victim.
        return position().add(forward().scale(GRIP_REACH));
    }

    /** True when the nipper can reach {@code extra} further out to either side. */
    public boolean inGripReach(LivingEntity target, double extra) {
        // The hitbox grows by GRIP_REACH plus extra on both horizontal axes and 0.5 vertically;
        // with the 0.8 width the edge sits 1.3 blocks from the centre, or 1.8 when extra is 0.5.
        AABB nippers = getBoundingBox().inflate(GRIP_REACH + extra, 0.5, GRIP_REACH + extra);
        return nippers.intersects(target.getBoundingBox());
    }

    /**
     * Snap the nippers shut on {@code target}. The snap itself does the first
     * point of damage; the drag that follows is {@link ShellsGrip}'s. Returns
     * whether a grip started.
     */
    public boolean grab(ServerLevel level, LivingEntity target) {
        // The first hit goes through doHurtTarget, so it uses the crab's attack damage and any
        // effects that call applies.
        playSound(SoundEvents.SHULKER_CLOSE, 1.0F, 1.6F);
        boolean hit = doHurtTarget(level, target);
        // The cooldown starts on every attempt, so a missed snap also waits 40 ticks.
        gripCooldown = GRIP_COOLDOWN;
        // A grip only starts when the snap landed and the target survived it; otherwise the crab
        // goes back to roaming.
        if (hit && target.isAlive()) {
            grip.start(target, holdPoint());
            setState(GRIPPING);
            return true;
        }
        setState(ROAMING);
        return false;
    }

    private void tickGrip(ServerLevel level) {
        // Each held tick the crab faces the victim and stays put while ShellsGrip pulls it toward
        // the hold point.
        LivingEntity victim = grip.held();
        if (victim != null) {
            getLookControl().setLookAt(victim, 30.0F, 30.0F);
            getNavigation().stop();
            // On ticks when ShellsGrip's tick returns true, the crab plays a higher click and hits
            // the victim again.
            if (grip.tick(this, holdPoint())) {
                playSound(SoundEvents.SHULKER_CLOSE, 0.7F, 1.9F);
                doHurtTarget(level, victim);
            }
        }
        // Once ShellsGrip no longer holds anyone, the crab drops out of its grip state and the
        // cooldown restarts.
        if (!grip.holding()) {
            letGo();
        }
    }

    /** Release any grip; server side only. */
    public void release() {
        // On the client nothing is released, as grip state is kept only on the server.
        if (!level().isClientSide()) {
            grip.release();
            letGo();
        }
    }

    private void letGo() {
        // The cooldown restarts even when no grip was active.
        gripCooldown = GRIP_COOLDOWN;
        // Only grip and tell states fall back to roaming, so letGo never wakes a resting crab.
        if (getState() == GRIPPING || getState() == TELLING) {
            setState(ROAMING);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Health is read before the hit so ShellsGrip gets the damage actually taken after armour
        // and other reductions; 10 health dropping to 6 passes 4.
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, damage);
        // ShellsGrip decides from the attacker and the damage whether the hit breaks the grip;
        // true lets go.
        if (hurt && grip.onHurt(this, source.getEntity(), before - getHealth())) {
            letGo();
        }
        // A struck crab leaves its perch and stops resting.
        if (hurt) {
            // Any damage that lands clears the perch and wakes a resting crab, whoever dealt it.
            perch = null;
            if (getState() == RESTING) {
                setState(ROAMING);
            }
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // Releasing before death or removal keeps a victim from staying held by a crab that is
        // gone.
        release();
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        release();
        super.remove(reason);
    }

    // ---- containers --------------------------------------------------------

    @Override
    public boolean hasContainerOpen(ContainerOpenersCounter container, BlockPos pos) {
        // Reports the chest as open by this crab both at the recorded position and, for a double
        // chest, at its other half, so both halves count the crab as an opener.
        if (openedContainer == null) {
            return false;
        }
        BlockState state = level().getBlockState(openedContainer);
        return openedContainer.equals(pos)
                || (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                        && ChestBlock.getConnectedBlockPos(openedContainer, state).equals(pos));
    }

    @Override
    public double getContainerInteractionRange() {
        // Containers treat the crab as in range within three blocks.
        return 3.0;
    }

    /** The config switch, mob griefing, and the night unless day raids are allowed. */
    private boolean canRaid() {
        // The level must be a ServerLevel for the griefing check; on the client this is always
        // false.
        return ShellsConfig.on(ShellsConfig.COCONUT_CRAB_RAIDS)
                && level() instanceof ServerLevel level
                && EventHooks.canEntityGrief(level, this)
                && (raidsByDay || level().isDarkOutside());
    }

    /**
     * The slot this crab would empty: the shiniest thing if there is one, food
     * if there is not. {@code null} when the chest holds nothing for it.
     */
    public @Nullable Integer lootSlot(BlockPos pos) {
        // Only block entities that are containers and whose block is in the RAIDS tag are looked
        // at.
        BlockEntity be = level().getBlockEntity(pos);
        if (!(be instanceof Container container) || !be.getBlockState().is(RAIDS)) {
            return null;
        }
        // The first shiny slot returns at once; otherwise the first food slot is kept, so food in
        // slot 0 and a shiny in slot 2 give 2.
        Integer food = null;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (isShiny(stack)) {
                return i;
            }
            if (food == null && isLootFood(stack)) {
                food = i;
            }
        }
        return food;
    }

    /** A path that ends on any block beside the container. */
    private @Nullable Path pathBeside(BlockPos store) {
        // Accuracy 0 means the path must end exactly on one of the four side blocks, not on the
        // container itself.
        return getNavigation().createPath(
                Set.of(store.north(), store.south(), store.east(), store.west()), 0);
    }

    /**
     * The nearest log column at least three blocks tall within range.
     * Returns the bottom block and the top of the column.
     */
    private @Nullable BlockPos[] findTrunk() {
        // Scans a box 25 wide, 5 tall and 25 deep around the crab, 3125 positions.
        BlockPos at = blockPosition();
        BlockPos best = null;
        BlockPos bestTop = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-TRUNK_RANGE, -2, -TRUNK_RANGE),
                at.offset(TRUNK_RANGE, 2, TRUNK_RANGE))) {
            // A position only counts as a column base when it is a log with no log below it, so
            // each column is measured once from its bottom.
            if (!level().getBlockState(p).is(BlockTags.LOGS)
                    || level().getBlockState(p.below()).is(BlockTags.LOGS)) {
                continue;
            }
            int h = 1;
            // Counts logs upward, capped at 24; logs at y 64 to 68 over dirt give h = 5 and a top
            // at 68.
            while (h < 24 && level().getBlockState(p.above(h)).is(BlockTags.LOGS)) {
                h++;
            }
            // Ties in distance keep the first column found in scan order.
            double d = p.distSqr(at);
            if (h >= 3 && d < bestDist) {
                bestDist = d;
                best = p.immutable();
                bestTop = p.above(h - 1).immutable();
            }
        }
        return best == null ? null : new BlockPos[] {best, bestTop};
    }

    // ---- sound & level -----------------------------------------------------

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Resting crabs make no ambient sound.
        return getState() == RESTING ? null : SoundEvents.ARMADILLO_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ARMADILLO_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ARMADILLO_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.3F);
    }

    // ---- shared checks & turning -------------------------------------------

    private boolean validTarget(@Nullable LivingEntity target) {
        // The target must be one ShellsGrip can hold, and players are never valid on peaceful.
        return target != null && ShellsGrip.holdable(this, target)
                && !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL);
    }

    /** Turn toward the target in steps of at most 25 degrees. */
    private void face(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Turns the dx, dz direction into Minecraft yaw; a target straight along +z gives atan2 of
        // 90 degrees, so yaw 0.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // At 25 degrees a tick, a full turn around takes 8 ticks.
        setYRot(Mth.approachDegrees(getYRot(), yaw, 25.0F));
        // Body and head are set to the same yaw so the tell is shown square-on.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    // ---- goals -------------------------------------------------------------

    /**
     * Run at the target, tell it, and nip. The tell is a fifteen-tick freeze
     * with the nippers flared; a target still in reach afterwards is gripped.
     */
    private class PinchGoal extends Goal {
        /**
         * Minus one means no tell in progress; 0 to 14 count the tell's ticks.
         */
        private int tell = -1;
        private int repath;

        PinchGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // An active grip keeps the goal running even while the cooldown is above zero;
            // otherwise it needs a valid target and a zero cooldown.
            return grip.holding() || validTarget(getTarget()) && gripCooldown == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            // The first tick paths at once, because decrementing repath from 0 passes the check.
            tell = -1;
            repath = 0;
            if (getState() == RESTING) {
                setState(ROAMING);
            }
        }

        @Override
        public void stop() {
            // Stopping mid-grip, for example when a higher-priority goal wins, frees the victim.
            if (grip.holding()) {
                release();
            }
            if (getState() == TELLING) {
                setState(ROAMING);
            }
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Goals only tick on the server, but the pattern match also gives the ServerLevel that
            // grab and the grip need.
            if (!(level() instanceof ServerLevel level)) {
                return;
            }
            // While holding, tickGrip does all the work and no new tell or approach happens.
            if (grip.holding()) {
                tickGrip(level);
                return;
            }
            LivingEntity target = getTarget();
            if (target == null) {
                return;
            }
            getLookControl().setLookAt(target, 30.0F, 30.0F);

            // During a tell the crab stands still and turns to face the target, even if it walks
            // away.
            if (tell >= 0) {
                getNavigation().stop();
                face(target);
                if (tell % 5 == 0) {
                    playSound(SoundEvents.SHULKER_OPEN, 0.6F, 1.9F);
                }
                tell++;
                // Reach is checked again with an extra half block, so a target that stepped back a
                // little is still grabbed.
                if (tell >= TELL_TICKS) {
                    tell = -1;
                    if (inGripReach(target, 0.5)) {
                        grab(level, target);
                    } else {
                        // Target slipped out of reach: a short cooldown before the next tell.
                        setState(ROAMING);
                        gripCooldown = PINCH_INTERVAL;
                    }
                }
                return;
            }

            // A tell needs the target inside the plain reach box and in sight; otherwise the crab
            // keeps closing in.
            if (inGripReach(target, 0.0) && getSensing().hasLineOfSight(target)) {
                tell = 0;
                setState(TELLING);
                getNavigation().stop();
                return;
            }

            // Repaths every 10 ticks at speed 1.2 rather than every tick.
            if (--repath <= 0) {
                repath = 10;
                getNavigation().moveTo(target, 1.2);
            }
        }
    }

    /**
     * Pick up a shiny or edible dropped item nearby, or raid a nearby
     * container for one.
     */
    private class StealGoal extends Goal {
        /**
         * At most one of item and store is set after a successful find; item is tried first.
         */
        private @Nullable ItemEntity item;
        private @Nullable BlockPos store;
        private int time;
        private int reached;
        private int searchIn;
        private int repath;

        StealGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // A crab that already carries loot, is gripping or has a target does not steal.
            if (scripted || carrying() || grip.holding() || getTarget() != null) {
                return false;
            }
            // The search runs on the first call and then once every 20 calls.
            if (--searchIn > 0) {
                return false;
            }
            searchIn = 20;
            return find();
        }

        private boolean find() {
            // Searches 10 blocks out horizontally and 4 vertically.
            AABB box = getBoundingBox().inflate(SEARCH_RANGE, 4.0, SEARCH_RANGE);
            // Shiny items sort before food, and ties go to the nearer item.
            Comparator<ItemEntity> order = Comparator
                    .<ItemEntity>comparingInt(e -> isShiny(e.getItem()) ? 0 : 1)
                    .thenComparingDouble(CoconutCrab.this::distanceToSqr);
            // Items still under pickup delay are ignored, so a freshly thrown item is not grabbed
            // at once.
            item = level().getEntitiesOfClass(ItemEntity.class, box,
                    e -> e.isAlive() && !e.hasPickUpDelay()
                            && (isShiny(e.getItem()) || isLootFood(e.getItem()))).stream()
                    .min(order).orElse(null);
            store = null;
            if (item != null) {
                return true;
            }
            // Containers are only searched when no item was found and raiding is allowed.
            if (!canRaid() || !(level() instanceof ServerLevel server)) {
                return false;
            }
            // Loot containers in loaded chunks; only the three nearest get a path check.
            List<BlockPos> stores = new ArrayList<>();
            BlockPos at = blockPosition();
            // Covers every chunk the search square touches; at x = 5 the range -5 to 15 gives
            // chunk columns -1 and 0.
            for (int cx = (at.getX() - SEARCH_RANGE) >> 4; cx <= (at.getX() + SEARCH_RANGE) >> 4; cx++) {
                for (int cz = (at.getZ() - SEARCH_RANGE) >> 4; cz <= (at.getZ() + SEARCH_RANGE) >> 4; cz++) {
                    // getChunkNow returns only loaded chunks, so the search never loads new ones.
                    LevelChunk chunk = server.getChunkSource().getChunkNow(cx, cz);
                    if (chunk == null) {
                        continue;
                    }
                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        BlockPos p = be.getBlockPos();
                        // Block entities must lie within 10 blocks horizontally and 4 vertically
                        // and hold something lootSlot would take.
                        if (Math.abs(p.getX() - at.getX()) <= SEARCH_RANGE
                                && Math.abs(p.getZ() - at.getZ()) <= SEARCH_RANGE
                                && Math.abs(p.getY() - at.getY()) <= 4 && lootSlot(p) != null) {
                            stores.add(p.immutable());
                        }
                    }
                }
            }
            // Only the three nearest containers are tried, each with a full path search, to keep
            // the cost bounded.
            stores.sort(Comparator.comparingDouble(p -> p.distToCenterSqr(position())));
            for (BlockPos p : stores.subList(0, Math.min(3, stores.size()))) {
                Path path = pathBeside(p);
                if (path != null && path.canReach()) {
                    store = p;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void start() {
            // Each run starts its time limit, reach counter and repath timer from zero.
            time = 0;
            reached = 0;
            repath = 0;
            if (getState() == RESTING) {
                setState(ROAMING);
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up after 400 ticks, once something is carried, when a target appears, or when
            // the item is gone or the container no longer holds loot.
            return !carrying() && time <= 20 * 20 && getTarget() == null
                    && (item != null ? item.isAlive() : store != null && lootSlot(store) != null);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (carrying() || (item == null && store == null)) {
                return;
            }
            time++;
            // Containers are approached at their bottom centre.
            Vec3 at = item != null ? item.position() : Vec3.atBottomCenterOf(store);
            getLookControl().setLookAt(at.x, at.y + 0.2, at.z);
            // An item must be within 1.2 blocks horizontally; a container within 1.9, since the
            // crab stands on a neighbouring block.
            double reach = item != null ? 1.2 : 1.9;
            double dx = at.x - getX();
            double dz = at.z - getZ();
            // More than 1.6 blocks of height difference also counts as out of reach.
            if (dx * dx + dz * dz > reach * reach || Math.abs(at.y - getY()) > 1.6) {
                // Repaths every 10 ticks; containers use pathBeside so the crab walks to a side
                // block, not into the container.
                if (--repath <= 0) {
                    repath = 10;
                    if (store != null) {
                        getNavigation().moveTo(pathBeside(store), LOOT_SPEED);
                    } else {
                        getNavigation().moveTo(at.x, at.y, at.z, LOOT_SPEED);
                    }
                }
                return;
            }
            getNavigation().stop();

            if (item != null) {
                if (item.isAlive()) {
                    // Takes a copy of the whole stack and then removes the item entity.
                    take(item.getItem().copy());
                    item.discard();
                }
                return;
            }
            // Open the lid at once, then take the loot after RAID_TICKS.
            if (!(level().getBlockEntity(store) instanceof Container container)) {
                return;
            }
            // The lid opens on the first tick in reach; reached then counts up, so the slot is
            // taken on the twentieth tick in reach.
            if (reached++ == 0) {
                openedContainer = store;
                container.startOpen(CoconutCrab.this);
            }
            if (reached >= RAID_TICKS) {
                Integer slot = lootSlot(store);
                if (slot != null) {
                    // Takes the whole stack from the chosen slot, then marks the container
                    // changed.
                    ItemStack loot = container.removeItemNoUpdate(slot);
                    container.setChanged();
                    take(loot);
                }
                // The lid is closed right after the take, or after an empty check, and the goal
                // then ends on carrying() or the lootSlot check.
                close(container);
            }
        }

        private void close(Container container) {
            // stopOpen is only called when the container still lists the crab as an opener.
            if (container.getEntitiesWithContainerOpen().contains(CoconutCrab.this)) {
                container.stopOpen(CoconutCrab.this);
            }
            openedContainer = null;
        }

        @Override
        public void stop() {
            // If the goal is cut short with the lid open, it is closed here; if the block entity
            // is gone the record is just cleared.
            if (openedContainer != null) {
                if (level().getBlockEntity(openedContainer) instanceof Container container) {
                    close(container);
                } else {
                    openedContainer = null;
                }
            }
            getNavigation().stop();
            item = null;
            store = null;
        }
    }

    /**
     * While carrying loot, walk to a nearby trunk, climb it and perch there
     * for a while.
     */
    private class ClimbOffGoal extends Goal {
        /**
         * Base and top log of the chosen trunk; while perched, base is set to the perch.
         */
        private @Nullable BlockPos base;
        private @Nullable BlockPos top;
        private int time;
        /**
         * Highest Y reached so far in the climb; stalled counts ticks without at least 0.05 of
         * further rise.
         */
        private double bestY;
        private int stalled;

        ClimbOffGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Only a carrying crab with no grip and no target climbs.
            if (scripted || !carrying() || grip.holding() || getTarget() != null) {
                return false;
            }
            // An existing perch skips the search so the crab goes back to sitting.
            if (perch != null) {
                return true;
            }
            // Scans for a trunk only now and then, not every tick.
            if (random.nextInt(reducedTickDelay(10)) != 0) {
                return false;
            }
            BlockPos[] trunk = findTrunk();
            if (trunk == null) {
                return false;
            }
            base = trunk[0];
            top = trunk[1];
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // The 400-tick limit covers walking and climbing; once perched, the goal only ends
            // when loot is lost, a grip starts or a target appears.
            return carrying() && !grip.holding() && getTarget() == null
                    && (perch != null || time < 20 * 20);
        }

        @Override
        public void start() {
            time = 0;
            stalled = 0;
            // The climb's progress is measured from the height at the start.
            bestY = getY();
            if (perch != null) {
                base = perch;
            }
            if (getState() == RESTING) {
                setState(ROAMING);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            BlockPos b = base;
            if (b == null) {
                return;
            }
            time++;
            double cx = b.getX() + 0.5;
            double cz = b.getZ() + 0.5;

            if (perch != null) {
                // Perched: stay put until the time runs out, then come back down.
                if (++perchTicks > PERCH_TICKS) {
                    perch = null;
                    perchTicks = 0;
                    return;
                }
                moveControlHold(cx, cz);
                return;
            }

            double dx = cx - getX();
            double dz = cz - getZ();
            // Walks until within 1.6 blocks of the trunk centre, repathing when navigation
            // finishes or every 10 ticks.
            if (dx * dx + dz * dz > 1.6 * 1.6) {
                if (getNavigation().isDone() || time % 10 == 0) {
                    getNavigation().moveTo(cx, b.getY(), cz, LOOT_SPEED + 0.3);
                }
                return;
            }
            getNavigation().stop();
            // Aims one block above the top log, or three blocks up when no top is known.
            double topY = top != null ? top.getY() + 1.0 : getY() + 3.0;
            getMoveControl().setWantedPosition(cx, topY, cz, LOOT_SPEED + 0.3);

            // Perch once high enough and either at the top or no longer rising.
            if (getY() > bestY + 0.05) {
                // Any rise of over 0.05 resets the stall count.
                bestY = getY();
                stalled = 0;
            } else {
                stalled++;
            }
            // With a base at 64 and a top at 68 the target is 69; it perches at 68.5 or higher, or
            // once above 66 and stalled for more than 20 ticks.
            if (getY() >= b.getY() + 2 && (getY() >= topY - 0.5 || stalled > 20)) {
                perch = base;
                perchTicks = 0;
            }
        }

        /**
         * Keeps the crab pressed against the trunk by asking for the trunk centre at its own
         * height.
         */
        private void moveControlHold(double cx, double cz) {
            // A gentle pull toward the trunk's centre at the current height.
            getMoveControl().setWantedPosition(cx, getY(), cz, 0.4);
        }
    }

    /** Rest on the ground by day while no player is close. */
    private class RestGoal extends Goal {
        /**
         * Rest length; the goal ends after 1200 ticks.
         */
        private int ticks;

        RestGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        private boolean disturbed() {
            // Only a player within 4 blocks who is neither sneaking nor a spectator disturbs the
            // crab.
            Player p = level().getNearestPlayer(CoconutCrab.this, 4.0);
            return p != null && !p.isShiftKeyDown() && !p.isSpectator();
        }

        @Override
        public boolean canUse() {
            // Rests only in daylight, on dry ground, unperched, untargeted and not gripping, and
            // then only on about one call in reducedTickDelay(100).
            return !scripted && level().isBrightOutside() && getTarget() == null && !grip.holding()
                    && perch == null
                    && onGround() && !isInWater() && !disturbed()
                    && random.nextInt(reducedTickDelay(100)) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Any remembered attacker ends the rest, as do nightfall, a target or a nearby player.
            return ticks < 20 * 60 && level().isBrightOutside() && getTarget() == null
                    && getLastHurtByMob() == null && !disturbed();
        }

        @Override
        public void start() {
            ticks = 0;
            // Stopping navigation in start and on every tick keeps the crab still while RESTING.
            getNavigation().stop();
            setState(RESTING);
        }

        @Override
        public void stop() {
            if (getState() == RESTING) {
                setState(ROAMING);
            }
        }

        @Override
        public void tick() {
            ticks++;
            getNavigation().stop();
        }
    }
}
