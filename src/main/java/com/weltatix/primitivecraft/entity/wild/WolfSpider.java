package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.registry.wild.WolfSpiderModule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A burrowing spider. It dens in a burrow, vibrates (the tell) when
 * something walks close by, then lunges out at it. Small prey it bites
 * is dragged back to the burrow and eaten there.
 *
 * <p>State, as synced bits on {@link #DATA_STATE}: denned, telling,
 * dragging and female. The brood count is synced in {@link #DATA_BROOD}.
 * Everything else is server-side memory.
 */
public class WolfSpider extends Spider {

    public static final String ID = "wolf_spider";

    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Blocks at which it notices a walker on the surface from its hole. */
    public static final double AMBUSH_RANGE = 5.0;

    /** Blocks at which it notices a sneaking walker. */
    public static final double SNEAK_RANGE = 2.5;

    /** Ticks between surface scans while denned. */
    public static final int SCAN_INTERVAL = 5;

    /** Ticks of vibration before the lunge (the tell is a warning; ~0.7s). */
    public static final int TELL_TICKS = 14;

    public static final int MIN_BROOD = 3;

    public static final int MAX_BROOD = 6;

    /** Dragging stops after this many ticks. */
    public static final int DRAG_MAX_TICKS = 400;

    /** After this many ticks of dragging it stops heading home and eats where it is. */
    public static final int HAUL_TICKS = 200;

    public static final double MOUTH_SQR = 1.0;

    /** Ticks after digging a burrow before it may dig another. */
    public static final int DIG_COOLDOWN = 6000;

    /** Beyond this distance from its burrow the spider forgets it. */
    public static final int HOME_RANGE = 24;

    /** A spider walks toward its burrow at most this long before giving up the claim. */
    public static final int HOME_TICKS = 600;

    /** Entity event: a strike begins (drives the foreleg jab). */
    public static final byte EVENT_STRIKE = 4;

    /** Entity event: the lunge out of the burrow; the glint rises. */
    public static final byte EVENT_LUNGE = 5;

    /** Everything small enough to fell. Tag-shaped, so data packs can extend it. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("wolf_spider_prey"));

    // ---- held-prey attribute modifier ids ----

    public static final Identifier DRAG_MOVEMENT = PrimitiveCraft.id("wolf_spider_drag");
    public static final Identifier DRAG_JUMP = PrimitiveCraft.id("wolf_spider_drag_jump");

    private static final int STRIKE_TICKS = 8;

    // ---- synced state ----

    private static final int FLAG_DENNED = 1;
    private static final int FLAG_TELL = 1 << 1;
    private static final int FLAG_DRAG = 1 << 2;
    private static final int FLAG_FEMALE = 1 << 3;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(WolfSpider.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_BROOD =
            SynchedEntityData.defineId(WolfSpider.class, EntityDataSerializers.BYTE);

    private final InsectGait.Tracker gait = new InsectGait.Tracker(WolfSpiderGait.SPEC);

    // ---- server-side homing and hunting ----

    /** The burrow this spider calls home, if any. */
    private @Nullable BlockPos burrow;

    private @Nullable LivingEntity tellTarget;
    private int tellTicks;
    private @Nullable LivingEntity dragged;
    private int dragTicks;

    /** Ticks with no target and no prey held; gates going home and settling. */
    private int calmTicks;

    private int strikeTicks;

    private int digCooldown;

    // ---- client animation state: easings toward the bits, raw extras for events ----

    private float den, denO;
    private float tell, tellO;
    private float hunt, huntO;
    private float drag, dragO;
    private float lunge, lungeO;
    private float glint, glintO;

    public WolfSpider(EntityType<? extends WolfSpider> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<WolfSpider> configure(EntityType.Builder<WolfSpider> builder) {
        return builder
                .sized(1.4f, 0.9f)
                .eyeHeight(0.65f)
                .passengerAttachments(0.765f)
                .clientTrackingRange(8)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Spider.createAttributes();
    }

    /** The config spawn gate, then the usual monster spawn rules. */
    public static boolean checkSpawnRules(
            EntityType<WolfSpider> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return WildsConfig.allowsSpawn(ID, reason)
                && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new DragHomeGoal());
        goalSelector.addGoal(2, new DenGoal());
        // Keeps clear of armadillos that are not rolled up
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Armadillo.class, 6.0f, 1.0, 1.2,
                entity -> !((Armadillo) entity).isScared()));
        // The vanilla leap is kept, but it must not fire while prey is held.
        goalSelector.addGoal(3, new LeapAtTargetGoal(this, 0.4f) {
            @Override
            public boolean canUse() {
                return !isDragging() && super.canUse();
            }
        });
        goalSelector.addGoal(4, new HuntGoal());
        goalSelector.addGoal(5, new HomeGoal());
        goalSelector.addGoal(6, new SettleGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // In the dark it targets players and iron golems.
        targetSelector.addGoal(2, new DarkTargetGoal<>(Player.class, null));
        targetSelector.addGoal(3, new DarkTargetGoal<>(IronGolem.class, null));
        // And small prey, also only in the dark.
        targetSelector.addGoal(4, new DarkTargetGoal<>(LivingEntity.class,
                (target, level) -> isSmallPrey(target)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, (byte) 0);
        entityData.define(DATA_BROOD, (byte) 0);
    }

    // ============================================================
    //  Synced state bits
    // ============================================================

    private boolean flag(int bit) {
        return (entityData.get(DATA_STATE) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        byte state = entityData.get(DATA_STATE);
        // Read-modify-write of the shared byte; every bit change must go through here so the other
        // bits survive.
        entityData.set(DATA_STATE, (byte) (on ? state | bit : state & ~bit));
    }

    public boolean isDenned() {
        return flag(FLAG_DENNED);
    }

    public boolean isTelling() {
        return flag(FLAG_TELL);
    }

    public boolean isDragging() {
        return flag(FLAG_DRAG);
    }

    public boolean isFemale() {
        return flag(FLAG_FEMALE);
    }

    public void setFemale(boolean female) {
        setFlag(FLAG_FEMALE, female);
        if (!female) {
            setBrood(0);
        }
    }

    public int getBrood() {
        return entityData.get(DATA_BROOD);
    }

    public void setBrood(int brood) {
        // Clamps to 0..MAX_BROOD, so the value always fits the byte. Any positive count also marks
        // the spider female, which keeps the rule "brood implies female" together with
        // setFemale(false) clearing the brood.
        entityData.set(DATA_BROOD, (byte) Mth.clamp(brood, 0, MAX_BROOD));
        if (brood > 0) {
            setFlag(FLAG_FEMALE, true);
        }
    }

    public @Nullable BlockPos getBurrow() {
        return burrow;
    }

    /** What it is dragging home, if anything. */
    public @Nullable LivingEntity getDragged() {
        return dragged;
    }

    // ============================================================
    //  Spawning: brood and burrow
    // ============================================================

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        groupData = super.finalizeSpawn(level, difficulty, reason, groupData);
        // No skeleton riders on a wolf spider.
        for (Entity passenger : List.copyOf(getPassengers())) {
            if (passenger instanceof AbstractSkeleton) {
                passenger.stopRiding();
                passenger.discard();
            }
        }
        RandomSource random = level.getRandom();
        // Half of spawns carry a brood of MIN_BROOD to MAX_BROOD, both inclusive, which is 3 to 6.
        if (random.nextBoolean()) {
            setBrood(MIN_BROOD + random.nextInt(MAX_BROOD - MIN_BROOD + 1));
        }
        // Only these spawn reasons settle at once; summoned or spawner spawns start with no home
        // and rely on SettleGoal.
        if (reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION
                || reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.DISPENSER) {
            settleAt(level, blockPosition(), mayGrief(level));
        }
        return groupData;
    }

    private static boolean mayGrief(ServerLevelAccessor level) {
        return level.getLevel().getGameRules().get(GameRules.MOB_GRIEFING);
    }

    // ============================================================
    //  Burrows
    // ============================================================

    /**
     * Claims a nearby free burrow, or digs one if {@code dig} allows, its
     * dig cooldown has run out and no burrow lies within three blocks.
     * Returns whether it now has a burrow.
     */
    public boolean settleAt(ServerLevelAccessor level, BlockPos pos, boolean dig) {
        BlockPos free = findFreeBurrow(level, pos, 6);
        if (free != null) {
            burrow = free.immutable();
            return true;
        }
        // Digging needs mob griefing (passed as dig), an expired cooldown, a diggable cell, and no
        // existing burrow within 3 blocks sideways and 1 vertically. Claiming a free burrow is
        // tried first and needs none of these.
        if (dig && digCooldown <= 0 && canDigAt(level, pos)
                && !burrowNear(level, pos, 3)) {
            digBurrow(level, pos);
            return true;
        }
        return false;
    }

    private void digBurrow(ServerLevelAccessor level, BlockPos pos) {
        BlockState state = WolfSpiderModule.BURROW.get().defaultBlockState();
        level.setBlock(pos, state, Block.UPDATE_ALL);
        level.gameEvent(this, GameEvent.BLOCK_PLACE, pos);
        burrow = pos.immutable();
        digCooldown = DIG_COOLDOWN;
    }

    /** Ticks left before it may dig again. */
    public int getDigCooldown() {
        return digCooldown;
    }

    /** The cell is air, or replaceable without fluid, and a burrow could survive there. */
    public static boolean canDigAt(LevelReader level, BlockPos pos) {
        BlockState here = level.getBlockState(pos);
        return (here.isAir() || here.canBeReplaced() && here.getFluidState().isEmpty())
                && WolfSpiderModule.BURROW.get().defaultBlockState().canSurvive(level, pos);
    }

    private static boolean burrowNear(LevelReader level, BlockPos pos, int r) {
        for (BlockPos p : BlockPos.betweenClosed(
                pos.offset(-r, -1, -r), pos.offset(r, 1, r))) {
            if (level.getBlockState(p).is(WolfSpiderModule.BURROW.get())) {
                return true;
            }
        }
        return false;
    }

    /** The nearest burrow in range that no other living wolf spider has claimed. */
    private @Nullable BlockPos findFreeBurrow(ServerLevelAccessor level, BlockPos pos, int r) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Skips a cell at once when it is no nearer than the current best, so the costly claim
        // query runs only for candidates that could win.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -2, -r), pos.offset(r, 2, r))) {
            if (!level.getBlockState(p).is(WolfSpiderModule.BURROW.get())
                    || p.distSqr(pos) >= bestDist) {
                continue;
            }
            BlockPos at = p.immutable();
            // A burrow is taken only if another living wolf spider within 16 blocks of it names it
            // as home. Claims held by spiders farther off are not seen.
            boolean taken = !level.getEntitiesOfClass(WolfSpider.class,
                    new AABB(at).inflate(16.0),
                    s -> s != this && s.isAlive() && at.equals(s.burrow)).isEmpty();
            if (!taken) {
                best = at;
                bestDist = p.distSqr(pos);
            }
        }
        return best;
    }

    /** Assigns (or clears) a home without any of the homecoming behaviour. */
    public void claimBurrow(@Nullable BlockPos pos) {
        burrow = pos == null ? null : pos.immutable();
    }

    // ============================================================
    //  The denning: curled in the hole, waiting for a walker
    // ============================================================

    /** Snaps into the burrow, stops moving and marks itself denned. */
    public void den() {
        if (burrow != null) {
            // Centres on the cell and zeroes pitch, so the den test in tick, which allows up to
            // one block of horizontal distance, passes at once.
            snapTo(burrow.getX() + 0.5, burrow.getY(), burrow.getZ() + 0.5, getYRot(), 0f);
            setDeltaMovement(Vec3.ZERO);
            getNavigation().stop();
            setFlag(FLAG_DENNED, true);
        }
    }

    /** Makes this cell its burrow, digging one if needed, and dens in it. */
    public void makeBurrowHere() {
        if (level() instanceof ServerLevel level) {
            BlockPos pos = blockPosition();
            // Digs only if the cell is not already a burrow; this skips canDigAt and the cooldown
            // checks, but still sets the cooldown when it digs.
            if (!level.getBlockState(pos).is(WolfSpiderModule.BURROW.get())) {
                digBurrow(level, pos);
            }
            burrow = pos.immutable();
            den();
        }
    }

    /** Sets the brood count for capture. */
    public void setBroodForCapture(int brood) {
        setBrood(brood);
    }

    /** Releases the whole brood, with no attacker to target. */
    public void scatterBroodForCapture() {
        if (level() instanceof ServerLevel level) {
            scatterBrood(level, null);
        }
    }

    // ============================================================
    //  Prey
    // ============================================================

    /** Tag-shaped smallness (living only), so other content can teach the spider what it adds. */
    public static boolean isSmallPrey(LivingEntity entity) {
        return entity.isAlive() && entity.typeHolder().is(PREY);
    }

    /** May lunge at it: survival players outside peaceful, or small prey. */
    public boolean isAmbushQuarry(LivingEntity entity) {
        if (entity == this || !entity.isAlive()
                || entity instanceof WolfSpider || entity instanceof WolfSpiderling) {
            return false;
        }
        if (entity instanceof Player player) {
            return EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(player)
                    && level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return isSmallPrey(entity);
    }

    /** Sneaking walkers are noticed only at closer range. */
    public static double noticeRange(LivingEntity entity) {
        return entity.isDiscrete() ? SNEAK_RANGE : AMBUSH_RANGE;
    }

    public boolean noticesFromBurrow(LivingEntity entity) {
        // Players count only outside peaceful and out of creative and spectator modes; other wolf
        // spiders and spiderlings are never quarry.
        if (!isAmbushQuarry(entity)) {
            return false;
        }
        double range = noticeRange(entity);
        return distanceToSqr(entity) <= range * range && hasLineOfSight(entity);
    }

    private @Nullable LivingEntity findAmbushQuarry() {
        LivingEntity target = getTarget();
        // Keeps an existing target if it can be noticed, before scanning for anything nearer.
        if (target != null && noticesFromBurrow(target)) {
            return target;
        }
        // The scan box is shorter vertically, 3 blocks instead of 5, and noticesFromBurrow still
        // filters each entity by its own range and line of sight.
        AABB box = getBoundingBox().inflate(AMBUSH_RANGE, AMBUSH_RANGE * 0.6, AMBUSH_RANGE);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box,
                this::noticesFromBurrow)) {
            double d = e.distanceToSqr(this);
            if (d < bestDist) {
                best = e;
                bestDist = d;
            }
        }
        return best;
    }

    // ============================================================
    //  The tell and the lunge
    // ============================================================

    /** Starts the vibration warning; the lunge may follow {@link #TELL_TICKS} later. */
    public void startTell(LivingEntity quarry) {
        tellTarget = quarry;
        tellTicks = TELL_TICKS;
        setFlag(FLAG_TELL, true);
        playSound(SoundEvents.BRUSH_GRAVEL, 1.0f, 0.7f);
        gameEvent(GameEvent.ENTITY_ACTION);
    }

    /** Erupts: the quarry becomes the target, the hole is left, and it leaps. */
    public void lunge(LivingEntity quarry) {
        setFlag(FLAG_TELL, false);
        setFlag(FLAG_DENNED, false);
        tellTarget = null;
        tellTicks = 0;
        setTarget(quarry);

        // Leap toward the quarry: horizontal speed grows with distance,
        // clamped, with a fixed upward kick.
        Vec3 offset = new Vec3(quarry.getX() - getX(), 0.0, quarry.getZ() - getZ());
        double dist = offset.length();
        // Horizontal speed is 0.16 per block of distance, clamped to 0.35..0.8. At 3 blocks it is
        // 0.48; at 6 blocks or more it is capped at 0.8. The vertical kick is always 0.38.
        double speed = Mth.clamp(dist * 0.16, 0.35, 0.8);
        // Guards the divide-by-distance when the quarry stands straight above or below.
        Vec3 velocity = dist > 1.0e-4 ? offset.scale(speed / dist) : Vec3.ZERO;
        // atan2 gives an angle from +X, while Minecraft yaw is measured from +Z, hence the -90.
        float yaw = (float) (Mth.atan2(offset.z, offset.x) * Mth.RAD_TO_DEG) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        setDeltaMovement(velocity.x, 0.38, velocity.z);
        // Pushes the new velocity to clients at once, so the leap is not seen late.
        needsSync = true;
        playSound(SoundEvents.SPIDER_AMBIENT, 1.0f, 0.8f);
        level().broadcastEntityEvent(this, EVENT_LUNGE);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        strikeTicks = STRIKE_TICKS;
        level.broadcastEntityEvent(this, EVENT_STRIKE);
        boolean hit = super.doHurtTarget(level, target);
        // Only small prey that nothing else is holding gets grabbed, and only when this spider's
        // jaws are free and it carries no rider. The isHeldBySpider check stops two spiders from
        // fighting over one carcass.
        if (hit && target instanceof LivingEntity prey && isSmallPrey(prey)
                && dragged == null && !isVehicle() && !isHeldBySpider(prey)) {
            grab(prey);
        }
        return hit;
    }

    // ============================================================
    //  Dragging
    // ============================================================

    /** Seizes the prey and locks its movement and jumping. */
    public void grab(LivingEntity prey) {
        // Releases first, so grabbing while already holding something strips the old prey's locks
        // before the new ones go on and never leaves a stale modifier behind.
        release();
        dragged = prey;
        dragTicks = 0;
        setFlag(FLAG_DRAG, true);
        lock(prey, Attributes.MOVEMENT_SPEED, DRAG_MOVEMENT);
        lock(prey, Attributes.JUMP_STRENGTH, DRAG_JUMP);
        if (prey instanceof Mob mob) {
            mob.getNavigation().stop();
        }
        setTarget(null);
    }

    /** Lets go of the prey and removes both locks. Safe to call when holding nothing. */
    public void release() {
        if (dragged != null) {
            unlock(dragged);
        }
        dragged = null;
        dragTicks = 0;
        setFlag(FLAG_DRAG, false);
    }

    private static void lock(LivingEntity prey, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = prey.getAttribute(attribute);
        if (instance != null && !instance.hasModifier(id)) {
            // An ADD_MULTIPLIED_TOTAL of -1.0 multiplies the final value by zero, so the prey's
            // speed and jump strength become 0 whatever other modifiers it wears. The hasModifier
            // check keeps a second lock from throwing on a duplicate id.
            instance.addTransientModifier(new AttributeModifier(id, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Removes both locks by their fixed ids. Because the ids are shared by every wolf spider,
     * releasing clears any spider's lock on that entity; isHeldBySpider relies on the same id.
     */
    private static void unlock(LivingEntity prey) {
        AttributeInstance speed = prey.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(DRAG_MOVEMENT);
        }
        AttributeInstance jump = prey.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) {
            jump.removeModifier(DRAG_JUMP);
        }
    }

    /** Whether the entity wears a wolf spider's drag lock. */
    public static boolean isHeldBySpider(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.hasModifier(DRAG_MOVEMENT);
    }

    /**
     * The haul: the prey is held against the spider, and let go once it
     * dies, leaves, drifts too far, the haul runs too long, or the spider
     * dies or burns.
     */
    private void tickDrag() {
        LivingEntity prey = dragged;
        if (prey == null) {
            return;
        }
        // Lets go when the prey is dead, removed, in another level, more than 4 blocks away (16 is
        // 4 squared), held past DRAG_MAX_TICKS, or when the spider itself is dead or burning. The
        // ++ means dragTicks counts only ticks that still held live prey, so DragHomeGoal's
        // HAUL_TICKS check sees the same count.
        if (!prey.isAlive() || prey.isRemoved() || prey.level() != level()
                || distanceToSqr(prey) > 16.0
                || ++dragTicks > DRAG_MAX_TICKS || !isAlive() || isOnFire()) {
            release();
            return;
        }
        // Held ahead of the body, along the body yaw.
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        double reach = getBbWidth() * 0.5 + prey.getBbWidth() * 0.3;
        // Places the prey ahead of the body along yBodyRot. For a 1.4-wide spider and 0.4-wide
        // prey the reach is 0.7 + 0.12 = 0.82 blocks. Zeroing its motion each tick keeps it from
        // walking or being knocked off the jaws.
        prey.setPos(getX() - Mth.sin(yaw) * reach, getY(), getZ() + Mth.cos(yaw) * reach);
        prey.setDeltaMovement(Vec3.ZERO);
    }

    /** Ticks the current haul has lasted. */
    public int getDragTicks() {
        return dragTicks;
    }

    /** The held prey is carried, not pushed around. */
    @Override
    public void push(Entity entity) {
        // The held prey is exempt from both pushes, or the collision would shove it out of
        // position every tick.
        if (entity != dragged) {
            super.push(entity);
        }
    }

    @Override
    protected void doPush(Entity entity) {
        if (entity != dragged) {
            super.doPush(entity);
        }
    }

    // ============================================================
    //  Hit: drop the prey, scatter the brood, and lunge
    // ============================================================

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Reads the denned flag before super.hurtServer, because the hurt handling can change
        // state; the answer must reflect whether it was in the hole when struck.
        boolean wasDenned = isDenned();
        boolean hurt = super.hurtServer(level, source, damage);
        if (!hurt || !isAlive()) {
            return hurt;
        }
        // Any hit that lands and leaves it alive drops the prey, and the brood scatters.
        release();
        LivingEntity attacker = source.getEntity() instanceof LivingEntity living && living != this
                ? living : null;
        // Being hurt scatters the brood.
        if (getBrood() > 0) {
            scatterBrood(level, attacker);
        }
        if (wasDenned) {
            // A denned spider that is struck lunges at its attacker, but only at one it may attack
            // that is not in creative or spectator mode. Otherwise it just leaves the den state,
            // so it does not stay curled up after being hit by something it will not chase.
            if (attacker != null && canAttack(attacker)
                    && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(attacker)) {
                lunge(attacker);
            }
            else {
                setFlag(FLAG_DENNED, false);
                setFlag(FLAG_TELL, false);
            }
        }
        return hurt;
    }

    /** Releases the brood as spiderlings around her, set on the attacker if there is one. */
    public List<WolfSpiderling> scatterBrood(ServerLevel level, @Nullable LivingEntity attacker) {
        List<WolfSpiderling> out = new ArrayList<>();
        int n = getBrood();
        // Zeroes the count before spawning, so a second hit during this same call cannot release
        // the brood twice.
        entityData.set(DATA_BROOD, (byte) 0);
        for (int i = 0; i < n; i++) {
            WolfSpiderling ling = WolfSpiderModule.SPIDERLING.get()
                    .create(level, EntitySpawnReason.MOB_SUMMONED);
            if (ling == null) {
                continue;
            }
            // Spreads n lings evenly round a circle with a little jitter. For n = 4, ling 1 falls
            // between 90° and 144°. A null from create is skipped without closing the gap in the
            // circle.
            float angle = (i + random.nextFloat() * 0.6f) / n * Mth.TWO_PI;
            ling.snapTo(getX() + Mth.cos(angle) * 0.4, getY() + 0.6, getZ() + Mth.sin(angle) * 0.4,
                    angle * Mth.RAD_TO_DEG, 0f);
            ling.setDeltaMovement(Mth.cos(angle) * 0.25, 0.25, Mth.sin(angle) * 0.25);
            ling.setMother(this);
            if (attacker != null && ling.canAttack(attacker)) {
                ling.setTarget(attacker);
            }
            level.addFreshEntity(ling);
            out.add(ling);
        }
        if (n > 0) {
            playSound(SoundEvents.SILVERFISH_AMBIENT, 0.8f, 1.6f);
        }
        return out;
    }

    @Override
    public void die(DamageSource source) {
        // Clears the locks on death and on removal, so prey is never left frozen by a spider that
        // is gone.
        release();
        super.die(source);
    }

    @Override
    public void onRemoval(Entity.RemovalReason reason) {
        release();
        super.onRemoval(reason);
    }

    // ============================================================
    //  Tick: timers, the homing, and the client animation
    // ============================================================

    @Override
    public void tick() {
        super.tick();
        if (strikeTicks > 0) {
            strikeTicks--;
        }
        if (level() instanceof ServerLevel level) {
            if (digCooldown > 0) {
                digCooldown--;
            }
            // Calm while there is nothing to chase and nothing held
            if (getTarget() == null && !isDragging()) {
                calmTicks++;
            }
            else {
                calmTicks = 0;
            }
            // Every 20 ticks, forget a burrow that is gone or too far away
            if (burrow != null && (tickCount + getId()) % 20 == 0) {
                double far = HOME_RANGE * HOME_RANGE;
                if (!level.getBlockState(burrow).is(WolfSpiderModule.BURROW.get())
                        || burrow.distToCenterSqr(position()) > far) {
                    burrow = null;
                }
            }
            // Off the burrow means no longer denned
            if (isDenned() && (burrow == null || horizontalDistanceToBurrowSqr() > 1.0)) {
                setFlag(FLAG_DENNED, false);
                setFlag(FLAG_TELL, false);
            }
            tickDrag();
        } else {
            tickClient();
        }
    }

    /** Squared horizontal distance to the burrow centre, heavily padded when more than a block off vertically. */
    private double horizontalDistanceToBurrowSqr() {
        if (burrow == null) {
            return Double.MAX_VALUE;
        }
        double dx = getX() - (burrow.getX() + 0.5);
        double dz = getZ() - (burrow.getZ() + 0.5);
        double dy = Math.abs(getY() - burrow.getY());
        // The +100 when dy exceeds one block pushes the result past every threshold used (1.0 and
        // 4.0), so a burrow on another floor never counts as reached.
        return dx * dx + dz * dz + (dy > 1.0 ? 100.0 : 0.0);
    }

    private void tickClient() {
        denO = den;
        // Each eased value moves toward its synced bit by a capped step per tick. Den opens at
        // 0.15 per tick, taking 7 ticks, and closes at 0.20, taking 5.
        den += Mth.clamp((isDenned() ? 1f : 0f) - den, -0.20f, 0.15f);
        tellO = tell;
        tell += Mth.clamp((isTelling() ? 1f : 0f) - tell, -0.25f, 0.20f);
        huntO = hunt;
        hunt += Mth.clamp((isAggressive() ? 1f : 0f) - hunt, -0.10f, 0.10f);
        dragO = drag;
        drag += Mth.clamp((isDragging() ? 1f : 0f) - drag, -0.20f, 0.20f);
        lungeO = lunge;
        // The lunge value holds at 1 while airborne and fades by 0.2 per tick only after landing.
        if (lunge > 0f && onGround()) {
            lunge = Math.max(0f, lunge - 0.2f);
        }
        glintO = glint;
        glint = isTelling() ? Math.min(1f, glint + 0.25f) : Math.max(0f, glint - 0.10f);

        double dx = getX() - xo;
        double dy = getY() - yo;
        double dz = getZ() - zo;
        boolean airborne = !onGround() && !isClimbing();
        // No stride while denned or airborne, so the legs stay still in the hole and mid-leap.
        float stride = isDenned() || airborne ? 0f : (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        gait.tick(stride, 1f);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // The client sets its own strike and lunge timers from the broadcast events; the server
        // sets strikeTicks in doHurtTarget.
        if (id == EVENT_STRIKE) {
            strikeTicks = STRIKE_TICKS;
        }
        else if (id == EVENT_LUNGE) {
            lunge = 1.0f;
            lungeO = 1.0f;
            glint = 1.0f;
        }
        else {
            super.handleEntityEvent(id);
        }
    }

    // ============================================================
    //  Voice and save
    // ============================================================

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return isDenned() ? null : SoundEvents.SPIDER_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        // A little deeper than a plain spider.
        return super.getVoicePitch() * 0.85f;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (burrow != null) {
            output.store("Burrow", BlockPos.CODEC, burrow);
        }
        output.putBoolean("Female", isFemale());
        output.putByte("Brood", (byte) getBrood());
        output.putInt("DigCooldown", digCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        burrow = input.read("Burrow", BlockPos.CODEC).map(BlockPos::immutable).orElse(null);
        setFlag(FLAG_FEMALE, input.getBooleanOr("Female", false));
        // Writes the data directly rather than through setBrood, so a saved brood with Female
        // false loads as is instead of forcing the flag.
        entityData.set(DATA_BROOD, (byte) Mth.clamp(input.getByteOr("Brood", (byte) 0), 0, MAX_BROOD));
        digCooldown = input.getIntOr("DigCooldown", 0);
    }

    /** The gait tracker the animations read from. */
    public InsectGait.Tracker gait() {
        return gait;
    }

    /** How deep in the hole this frame is, eased (client). */
    public float getDenAnim(float partialTicks) {
        return Mth.lerp(partialTicks, denO, den);
    }

    /** Vibration intensity before the lunge (client). */
    public float getTellAnim(float partialTicks) {
        return Mth.lerp(partialTicks, tellO, tell);
    }

    /** Aggression, eased (client). */
    public float getHuntAnim(float partialTicks) {
        return Mth.lerp(partialTicks, huntO, hunt);
    }

    /** Jaws on prey, eased (client). */
    public float getDragAnim(float partialTicks) {
        return Mth.lerp(partialTicks, dragO, drag);
    }

    /** The lunge, fading once landed (client). */
    public float getLungeAnim(float partialTicks) {
        return Mth.lerp(partialTicks, lungeO, lunge);
    }

    /** The eye glint (client). */
    public float getGlint(float partialTicks) {
        return Mth.lerp(partialTicks, glintO, glint);
    }

    /** The strike progress, 1 → 0 (client). */
    public float getStrikeAnim(float partialTicks) {
        // Runs from 1 down to 0 over STRIKE_TICKS (8) ticks, smoothed within the frame.
        return Math.max(0f, strikeTicks - partialTicks) / STRIKE_TICKS;
    }

    // ============================================================
    //  Goals
    // ============================================================

    /** {@link NearestAttackableTargetGoal} gated to the dark and paused while dragging. */
    private class DarkTargetGoal<T extends LivingEntity>
            extends NearestAttackableTargetGoal<T> {

        DarkTargetGoal(Class<T> type, TargetingConditions.@Nullable Selector selector) {
            super(WolfSpider.this, type, 10, true, false, selector);
        }

        @Override
        public boolean canUse() {
            // A light value below 0.5 means dark. Targeting also pauses while it drags prey, so a
            // held meal is not dropped for a new target.
            return mob.getLightLevelDependentMagicValue() < 0.5f
                    && !isDragging() && super.canUse();
        }
    }

    /** Down into the hole when standing on it with nothing to chase or drag. */
    private class DenGoal extends Goal {
        DenGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Once denned it stays in this goal whatever else is true; it ends only through the
            // den flag being cleared.
            if (isDenned()) {
                return true;
            }
            return burrow != null && getTarget() == null && !isDragging() && onGround()
                    && !isInWater() && horizontalDistanceToBurrowSqr() < 1.0
                    && level().getBlockState(burrow).is(WolfSpiderModule.BURROW.get());
        }

        @Override
        public boolean canContinueToUse() {
            return isDenned();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            den();
        }

        /**
         * Holds still; during the tell it watches the quarry and then
         * lunges, otherwise it scans for quarry every few ticks.
         */
        @Override
        public void tick() {
            // Pins it in the hole, keeping only a downward fall.
            setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
            if (tellTicks > 0) {
                LivingEntity quarry = tellTarget;
                if (quarry != null) {
                    getLookControl().setLookAt(quarry, 30f, 30f);
                }
                // The lunge fires when the count reaches zero. The quarry is checked again here,
                // and must still be within 8 blocks, so one that left or died during the tell is
                // spared.
                if (--tellTicks == 0) {
                    // Lunge only if the quarry is still valid and near; otherwise stay in the hole
                    if (quarry != null && quarry.isAlive() && isAmbushQuarry(quarry)
                            && distanceToSqr(quarry) < 8.0 * 8.0) {
                        lunge(quarry);
                    }
                    else {
                        setFlag(FLAG_TELL, false);
                        tellTarget = null;
                    }
                }
            }
            else if ((tickCount + getId()) % SCAN_INTERVAL == 0) {
                LivingEntity quarry = findAmbushQuarry();
                if (quarry != null) {
                    startTell(quarry);
                }
            }
        }

        @Override
        public void stop() {
            if (isDenned()) {
                setFlag(FLAG_DENNED, false);
            }
            setFlag(FLAG_TELL, false);
            tellTicks = 0;
            tellTarget = null;
        }
    }

    /** Melee attack, not while ridden, denned or dragging; in the light it may give up on anything but prey. */
    private class HuntGoal extends MeleeAttackGoal {
        HuntGoal() {
            super(WolfSpider.this, 1.0, true);
        }

        @Override
        public boolean canUse() {
            return super.canUse() && !mob.isVehicle() && !isDenned() && !isDragging();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = mob.getTarget();
            boolean food = target != null && isSmallPrey(target);
            // In the light it now and then drops any target that is not small prey.
            if (!food && mob.getLightLevelDependentMagicValue() >= 0.5f
                    && mob.getRandom().nextInt(100) == 0) {
                mob.setTarget(null);
                return false;
            }
            return !isDragging() && super.canContinueToUse();
        }
    }

    /** Drags the held prey back to the burrow, then bites it until it is let go. */
    private class DragHomeGoal extends Goal {
        private int bite;
        private int repath;

        DragHomeGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return dragged != null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            bite = 15;
            repath = 0;
        }

        @Override
        public void tick() {
            LivingEntity prey = dragged;
            if (prey == null) {
                return;
            }
            BlockPos home = burrow;
            // Within 2 blocks (4 squared) it steers by move control straight at the centre,
            // because pathing tends to stop short of a single cell.
            boolean close = home != null && horizontalDistanceToBurrowSqr() < 4.0;
            // Eats in place at the burrow, with no burrow, or after HAUL_TICKS of hauling. The
            // first bite comes 15 ticks after start, then one every 10 ticks. Each bite goes
            // through doHurtTarget, which will not grab again while dragged is set.
            if (home == null || horizontalDistanceToBurrowSqr() <= 1.0 || dragTicks >= HAUL_TICKS) {
                // At the burrow, without one, or hauled too long: eat here
                getNavigation().stop();
                if (--bite <= 0 && level() instanceof ServerLevel level) {
                    bite = 10;
                    doHurtTarget(level, prey);
                }
                return;
            }
            // Close in, steer straight at the burrow centre; farther out, repath every 10 ticks.
            if (close) {
                getMoveControl().setWantedPosition(
                        home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
            }
            else if (--repath <= 0) {
                repath = 10;
                getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
            }
        }

        @Override
        public boolean canContinueToUse() {
            return dragged != null;
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    /** Walks back to its burrow once calm. */
    private class HomeGoal extends Goal {
        private int repath;
        private int time;

        HomeGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Needs 40 calm ticks first, so it does not break off to go home the moment a chase
            // ends.
            return burrow != null && getTarget() == null && !isDragging() && !isDenned()
                    && calmTicks >= 40 && horizontalDistanceToBurrowSqr() >= 1.0;
        }

        @Override
        public void start() {
            repath = 0;
            time = 0;
        }

        @Override
        public void tick() {
            BlockPos home = burrow;
            if (home == null) {
                return;
            }
            time++;
            // Close in, steer straight at the burrow centre; otherwise navigate there.
            boolean close = horizontalDistanceToBurrowSqr() < 4.0;
            // Besides the 10-tick repath, it re-aims as soon as the path finishes while close, so
            // it does not stall just short of the cell.
            if (--repath <= 0 || close && getNavigation().isDone()) {
                repath = 10;
                if (close) {
                    getMoveControl().setWantedPosition(
                            home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
                }
                else {
                    getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 1.0);
                }
            }
        }

        @Override
        public boolean canContinueToUse() {
            return burrow != null && getTarget() == null && !isDragging()
                    && time < HOME_TICKS && horizontalDistanceToBurrowSqr() >= 1.0;
        }

        @Override
        public void stop() {
            getNavigation().stop();
            // Timed out without reaching it: give up the burrow
            if (time >= HOME_TICKS && horizontalDistanceToBurrowSqr() >= 1.0) {
                burrow = null;
            }
        }
    }

    /** A calm spider without a burrow now and then claims or digs one. */
    private class SettleGoal extends Goal {
        @Override
        public boolean canUse() {
            // Needs 100 calm ticks, then roughly a 1 in 200 chance per check (reducedTickDelay
            // scales the chance for goals that are not updated every tick). It is a one-shot
            // attempt that fails quietly if nothing can be claimed or dug.
            return burrow == null && getTarget() == null && !isDragging() && onGround()
                    && calmTicks >= 100
                    && random.nextInt(reducedTickDelay(200)) == 0;
        }

        @Override
        public void start() {
            if (level() instanceof ServerLevel level) {
                settleAt(level, blockPosition(), mayGrief(level));
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Finishes in start; it never runs on.
            return false;
        }
    }
}
