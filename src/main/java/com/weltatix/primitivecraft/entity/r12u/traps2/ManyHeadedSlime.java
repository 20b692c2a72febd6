/*
 * Runs a blind slime colony that sits anchored to one cell and moves only by creeping to a
 * neighbouring cell. Each think it coats and stings prey on its sheet, may start engulfing a small
 * mob, eats food items it touches, then picks a step: out of block light first, else toward a
 * smelled goal, else a random wander. tickAwake moves engulfing through TELL, HOLDING and DORMANT,
 * ends DIGESTING, and drives any pending creep until it settles on a new anchor. The synced size
 * sets health, speed, damage, hitbox, sheet and creep speed. A killed Medium or Big slime splits
 * into half-size children.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A blind slime colony anchored to a cell ({@link RootedPlant}). It creeps cell by
 * cell away from block light and toward food items, held prey or carrion, stings
 * prey on its sheet, engulfs small mobs, grows by eating and splits on death.
 *
 * Three sizes: Small (1, HP 1), Medium (2, HP 4) and Big (4, HP 16).
 */
public class ManyHeadedSlime extends Traps2Organism {
    public static final String ID = "many_headed_slime";

    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /**
     * Synced to clients so they can resize the hitbox in onSyncedDataUpdated; holds the clamped
     * size set by setSize.
     */
    private static final EntityDataAccessor<Integer> DATA_SIZE =
            SynchedEntityData.defineId(ManyHeadedSlime.class, EntityDataSerializers.INT);

    /** Size 1, 2, or 4. */
    public static final int SMALL = 1, MEDIUM = 2, BIG = 4;
    /**
     * Horizontal radius of the smell box; the vertical reach in smell is only 3 blocks.
     */
    public static final double SMELL_RANGE = 10.0;
    /** Flees block light at or above this level. */
    public static final int DARK_MAX = 8;
    /** Engulf targets must be at most this wide. */
    public static final double ENGULF_WIDTH = 0.7;
    /**
     * Ticks spent in TELL before tickAwake decides whether the engulf takes hold.
     */
    public static final int TELL_TICKS = 10;
    /** Meals a Medium needs before growing to Big. */
    public static final int MEALS_TO_FOUR = 4;
    /**
     * fed puts the slime into DIGESTING, and tickAwake returns it to DORMANT after this many state
     * ticks; think chooses no new steps meanwhile.
     */
    public static final int DIGEST_TICKS = 300;
    /**
     * Game ticks between stings of the same victim, compared with level game time in touch: 20 for
     * mobs, 40 for players.
     */
    public static final int STING_INTERVAL = 20, PLAYER_STING_INTERVAL = 40;
    /**
     * startCreep trims the trail to this many departure cells, so wander can revisit a cell once
     * it has made 24 more moves.
     */
    public static final int TRAIL_MEMORY = 24;
    /**
     * Ticks between wander attempts, tried only while no goal is known.
     */
    public static final int WANDER_INTERVAL = 100;

    /**
     * Feedings since the last growth; reset whenever the slime grows and kept in save data.
     */
    private int meals;
    /** Creeping toward this cell, or null when anchored. */
    private @Nullable BlockPos creepTo;
    /**
     * Ticks spent on the current creep; creep gives up after 120.
     */
    private int creepTicks;
    /**
     * Cell chosen by smell; fed clears it so the next think scans again.
     */
    private @Nullable BlockPos goal;
    /**
     * tickCount stamps that throttle smell to every 40 ticks and wander to every WANDER_INTERVAL
     * ticks.
     */
    private int lastScan, lastWander;
    /** Recent trail cells to avoid. */
    private final ArrayDeque<BlockPos> trail = new ArrayDeque<>();
    /** Last sting time per victim. */
    private final Map<UUID, Long> stung = new HashMap<>();
    /**
     * Mob picked in touch when TELL starts; tickAwake reads it once TELL ends and clears it.
     */
    private @Nullable LivingEntity engulfing;

    public ManyHeadedSlime(EntityType<? extends ManyHeadedSlime> type, Level level) {
        super(type, level);
        // Starts as a healed Medium so the attributes match the size at once; loaded data or
        // worldgen can change it later.
        setSize(MEDIUM, true);
    }

    public static EntityType.Builder<ManyHeadedSlime> configure(EntityType.Builder<ManyHeadedSlime> builder) {
        // The 0.52 base box is multiplied by size in getDefaultDimensions, so a Big slime is 2.08
        // blocks wide.
        return builder.sized(0.52f, 0.52f).eyeHeight(0.325f).spawnDimensionsScale(4.0f)
                .clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes();
    }

    public static boolean checkSpawnRules(EntityType<ManyHeadedSlime> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Never spawns naturally.
        return reason != EntitySpawnReason.NATURAL;
    }

    @Override
    protected String configSwitch() { return "manyHeadedSlime"; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SIZE, MEDIUM);
    }

    /**
     * Re-sizing rescales max health (size squared), speed, attack damage and
     * experience reward; optionally heals to full.
     */
    public void setSize(int size, boolean heal) {
        // Sizes below 1 or above 4 are clamped. Worked example: size 2 gives max health 4, speed
        // 0.4, damage 2 and 2 XP; size 4 gives 16 health, speed 0.6 and damage 4.
        int s = Mth.clamp(size, SMALL, BIG);
        // getDefaultDimensions reads DATA_SIZE, so the value must be set before refreshDimensions
        // picks up the new box.
        this.entityData.set(DATA_SIZE, s);
        this.reapplyPosition();
        this.refreshDimensions();
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(s * s);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2F + 0.1F * s);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(s);
        // Loading passes false, so the current health is not forced to the new maximum.
        if (heal) this.setHealth(this.getMaxHealth());
        this.xpReward = s;
    }

    public int getSize() {
        return this.entityData.get(DATA_SIZE);
    }

    public int getMeals() {
        return this.meals;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDefaultDimensions(pose).scale(getSize());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // Clients learn the size only through this sync and rebuild their hitbox from it.
        if (DATA_SIZE.equals(accessor)) refreshDimensions();
        super.onSyncedDataUpdated(accessor);
    }

    @Override
    protected int thinkInterval() { return 4; }

    @Override
    protected int maxHolds() { return 2; }

    @Override
    protected int maxHoldTicks() { return 200; }

    /**
     * Anchored and busy are opposites: both depend only on whether a creep target is pending.
     */
    @Override
    public boolean isAnchored() { return this.creepTo == null; }

    @Override
    protected boolean busy() { return this.creepTo != null; }

    /** The sheet the body has flattened itself into, growing with size. */
    public AABB sheet() {
        // Margin is 0.2 per size step: 0.2 for Small, 0.4 for Medium and 0.8 for Big on each side,
        // with only 0.05 vertically.
        double r = 0.2 * getSize();
        return getBoundingBox().inflate(r, 0.05, r);
    }

    /** Blocks per tick by mass (Small fast, Big slow). */
    public double creepSpeed() {
        // Worked example: Small 0.030, Medium 0.026, Big 0.018 blocks per tick.
        return 0.034 - 0.004 * getSize();
    }

    public boolean canEngulf(LivingEntity entity) {
        // Players are never engulfed; the target must be at most 0.7 wide and 1.0 tall, and the
        // slime at least Medium.
        return !(entity instanceof Player)
                && entity.getBbWidth() <= ENGULF_WIDTH && entity.getBbHeight() <= 1.0
                && getSize() >= MEDIUM;
    }

    @Override
    protected void think(ServerLevel level) {
        if (!active()) return;
        // Touching and eating run even while holding, digesting or creeping; only the choice of a
        // new step is skipped below.
        touch(level);
        eatItems(level);
        RootedPlant.State state = getPlantState();
        // No new step is chosen while an engulf is pending, prey is held, food is digesting or a
        // creep is under way.
        if (state == RootedPlant.State.TELL || state == RootedPlant.State.HOLDING
                || state == RootedPlant.State.DIGESTING || this.creepTo != null) return;

        // With no goal, smell runs on every think, including its random carrion probe; with a goal
        // it rescans every 40 ticks.
        if (tickCount - lastScan >= 40 || this.goal == null) {
            lastScan = tickCount;
            goal = smell(level);
        }
        BlockPos here = getAnchor();
        BlockPos next = null;
        // Light overrides the goal: a lit anchor with no darker neighbour yields no step at all
        // this think.
        if (light(level, here) >= DARK_MAX) {
            next = darker(level, here);                     // flee the light first
        } else if (goal != null && !goal.equals(here)) {
            next = stepToward(level, here, goal, false);
        } else if (this.goal == null && tickCount - lastWander >= WANDER_INTERVAL) {
            lastWander = tickCount;
            next = wander(level, here);
        }
        if (next != null) startCreep(next);
    }

    /** Blind targeting: nearest food item / held prey, else a nearby carrion cell. */
    private @Nullable BlockPos smell(ServerLevel level) {
        AABB area = getBoundingBox().inflate(SMELL_RANGE, 3.0, SMELL_RANGE);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, area, this::isFood);
        if (!items.isEmpty()) {
            // Nearest food item wins; the sort uses squared distance to the slime.
            items.sort((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)));
            return items.getFirst().blockPosition();
        }
        // Held prey is taken in list order, not by distance.
        List<LivingEntity> held = level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && isHeld(e) && isValidPrey(e));
        if (!held.isEmpty()) return held.getFirst().blockPosition();

        // A short random probe for a carrion block nearby.
        BlockPos here = getAnchor();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Up to 16 random probes within 8 blocks horizontally and from 2 below to 1 above;
        // unloaded cells are skipped without retrying.
        for (int t = 0; t < 16; t++) {
            p.set(here.getX() + random.nextIntBetweenInclusive(-8, 8),
                    here.getY() + random.nextIntBetweenInclusive(-2, 1),
                    here.getZ() + random.nextIntBetweenInclusive(-8, 8));
            if (!level.isLoaded(p)) continue;
            if (level.getBlockState(p).is(Traps2Tags.CARRION)) {
                BlockPos spot = p.above().immutable();
                // The goal is the cell on top of the carrion. Worked example: carrion directly
                // below the anchor gives a spot equal to here, distance 0, so here is returned and
                // think takes no step.
                return spot.distManhattan(here) <= 1 ? here : spot;    // creep UP onto it
            }
        }
        return null;
    }

    private boolean isFood(ItemEntity item) {
        if (!item.isAlive() || !item.getItem().is(Traps2Tags.SLIME_FOOD)) return false;
        Entity thrower = item.getOwner();
        // Rejects only items thrown by this slime's owner; ownerless slimes and items without a
        // thrower always count as food.
        return getOwner() == null || thrower == null || !thrower.getUUID().equals(getOwner());
    }

    private int light(ServerLevel level, BlockPos pos) {
        // Only block light is read, so daylight alone never makes the slime flee.
        return level.getBrightness(LightLayer.BLOCK, pos);
    }

    /**
     * Whether the body can occupy {@code p}: a loaded, fluid-free cell that is air
     * or slime trail, with no collision in the cells above for the body's height
     * (two for Big, one otherwise), and a sturdy top face below.
     */
    public boolean canCreepTo(Level level, BlockPos p) {
        if (!level.isLoaded(p) || !level.getFluidState(p).isEmpty()) return false;
        BlockState s = level.getBlockState(p);
        if (!s.isAir() && !s.is(ModR12uTraps2.SLIME_TRAIL.get())) return false;
        // A Big body needs two clear cells above the target; Small and Medium need one.
        int head = getSize() >= BIG ? 2 : 1;
        for (int up = 1; up <= head; up++) {
            var shape = level.getBlockState(p.above(up)).getCollisionShape(level, p.above(up));
            if (!shape.isEmpty()) return false;
        }
        // Needs sturdy ground below.
        return level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP);
    }

    private @Nullable BlockPos stepToward(ServerLevel level, BlockPos here, BlockPos to, boolean avoidTrail) {
        BlockPos best = null;
        // Starting from the current distance means only strictly closer neighbours are accepted;
        // if none is closer it returns null and the slime stays.
        double bestD = here.distSqr(to);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Checks 12 candidates: each of the four horizontal neighbours one below, level with
            // and one above the anchor.
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos c = here.relative(d).above(dy);
                // Cells at or above DARK_MAX are never entered, even when closer to the goal.
                if (!canCreepTo(level, c) || light(level, c) >= DARK_MAX) continue;
                if (avoidTrail && trail.contains(c)) continue;
                double dist = c.distSqr(to);
                if (dist < bestD) { bestD = dist; best = c; }
            }
        }
        return best;
    }

    /** Steers OUT of light: the darkest creepable neighbour, or null if none is darker. */
    private @Nullable BlockPos darker(ServerLevel level, BlockPos here) {
        BlockPos best = null;
        // Only strictly darker cells qualify; the cheaper light test runs before canCreepTo.
        int bestLight = light(level, here);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos c = here.relative(d).above(dy);
                int l = light(level, c);
                if (l < bestLight && canCreepTo(level, c)) { bestLight = l; best = c; }
            }
        }
        return best;
    }

    private @Nullable BlockPos wander(ServerLevel level, BlockPos here) {
        Direction[] dirs = Direction.Plane.HORIZONTAL.stream().toArray(Direction[]::new);
        // Four random direction picks, which may repeat; the first creepable, dark, trail-free
        // cell is returned.
        for (int t = 0; t < 4; t++) {
            Direction d = dirs[random.nextInt(dirs.length)];
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos c = here.relative(d).above(dy);
                if (canCreepTo(level, c) && light(level, c) < DARK_MAX && !trail.contains(c)) {
                    return c;
                }
            }
        }
        return null;
    }

    private void startCreep(BlockPos next) {
        BlockPos from = getAnchor();
        this.creepTo = next.immutable();
        this.creepTicks = 0;
        // The departure cell goes into the trail before moving, so wander avoids stepping straight
        // back.
        trail.addLast(from);
        while (trail.size() > TRAIL_MEMORY) trail.removeFirst();
        setSubState(1);
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        RootedPlant.State state = getPlantState();
        // When TELL has run its course, the engulf takes hold only if the victim is alive, still
        // overlaps the slime's box grown by 0.3, and hold returns non-null; otherwise the slime
        // drops back to DORMANT.
        if (state == RootedPlant.State.TELL && getStateTicks() >= TELL_TICKS) {
            LivingEntity victim = this.engulfing;
            this.engulfing = null;
            if (victim != null && victim.isAlive()
                    && victim.getBoundingBox().intersects(getBoundingBox().inflate(0.3))
                    && hold(victim, position(), maxHoldTicks(), false) != null) {
                setPlantState(RootedPlant.State.HOLDING);
                playSound(SoundEvents.SLIME_ATTACK, 1.0F, 0.6F);
            } else {
                setPlantState(RootedPlant.State.DORMANT);
            }
        } else if (state == RootedPlant.State.DIGESTING && getStateTicks() >= DIGEST_TICKS) {
            setPlantState(RootedPlant.State.DORMANT);
        } else if (state == RootedPlant.State.HOLDING && getHolds().isEmpty()) {
            setPlantState(RootedPlant.State.DORMANT);
        }

        // Creeping continues whatever the plant state, so a hold can start mid-creep.
        if (this.creepTo != null) creep(level);
    }

    /** Walks toward the creep target at {@link #creepSpeed()}. */
    private void creep(ServerLevel level) {
        BlockPos to = this.creepTo;
        Vec3 target = Vec3.atBottomCenterOf(to);
        // Only horizontal distance decides progress and arrival; height is handled by the small
        // lift below.
        Vec3 d = target.subtract(position());
        Vec3 flat = new Vec3(d.x, 0, d.z);
        double len = flat.length();
        this.creepTicks++;
        // Stops on arrival within 0.06, after 120 ticks, or when no longer active.
        if (len < 0.06 || this.creepTicks > 120 || !active()) {
            BlockPos from = getAnchor();
            this.creepTo = null;
            setSubState(0);
            // Worked example: if the creep timed out 0.5 blocks short, 0.5 < 0.6 so the target
            // still becomes the anchor; farther off, it does only if the cell is still creepable,
            // else the slime re-anchors where it started.
            setAnchor(len < 0.6 || canCreepTo(level, to) ? to : from);   // the cell proved live-able
            layTrail(level, from);
            return;
        }
        // Capping at the remaining distance keeps the final step from overshooting the cell
        // centre.
        double speed = Math.min(len, creepSpeed());
        Vec3 step = flat.scale(speed / len);
        // Horizontal velocity is cleared and upward velocity dropped, so only the step below moves
        // it sideways while falling still works.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        // A target more than 0.4 higher gets a 0.12 lift per tick to climb up one block.
        move(MoverType.SELF, new Vec3(step.x, d.y > 0.4 ? 0.12 : 0.0, step.z));
        if (this.creepTicks % 20 == 0) playSound(SoundEvents.HONEY_BLOCK_SLIDE, 0.4F, 0.5F);
    }

    /** Griefing trail: carpet the cell it just left (skipped until actually moved). */
    private void layTrail(ServerLevel level, BlockPos at) {
        // Nothing is laid when griefing is off or the creep fell back to its starting cell.
        if (!griefing(level) || at.equals(getAnchor())) return;
        if (level.getBlockState(at).isAir()
                && level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(at, ModR12uTraps2.SLIME_TRAIL.get().defaultBlockState(), 3);
        }
    }

    private void touch(ServerLevel level) {
        long now = level.getGameTime();
        AABB core = getBoundingBox().inflate(0.3);
        for (LivingEntity e : findPrey(sheet())) {
            // Everything on the sheet is slimed on every think, whatever the slime's size or
            // state.
            Traps2Effects.slime(e, 12);
            // Medium and up sting, each victim on its own cooldown.
            if (getSize() >= MEDIUM && !isHolding(e)) {
                Long last = this.stung.get(e.getUUID());
                // A victim with no recorded sting, or whose cooldown has passed, is stung now.
                if (last == null || now - last >= (e instanceof Player ? PLAYER_STING_INTERVAL : STING_INTERVAL)) {
                    this.stung.put(e.getUUID(), now);
                    // A sting that kills counts as a meal.
                    if (hurtPrey(e, rungDamage()) && e.isDeadOrDying()) fed();
                }
            }
            // Engulf: a narrow mob walking onto the anchor slides into the sheet.
            if (getPlantState() == RootedPlant.State.DORMANT && this.creepTo == null
                    && canEngulf(e) && !isHeld(e) && e.getBoundingBox().intersects(core)
                    && getHolds().size() < maxHolds()) {
                this.engulfing = e;
                setPlantState(RootedPlant.State.TELL);
                playSound(SoundEvents.SLIME_SQUISH, 1.0F, 0.5F);
            }
        }
        // Pruning runs only past 32 entries and drops stings older than 200 ticks.
        if (this.stung.size() > 32) this.stung.values().removeIf(t -> now - t > 200);
    }

    @Override
    protected void onHoldTick(ServerLevel level, RootedPlant.Hold hold) {
        // Steady damage once a second while held.
        if (hold.ticks() % 20 == 0) hurtPrey(hold.victim(), rungDamage());
    }

    @Override
    protected void onRelease(RootedPlant.Hold hold, RootedPlant.ReleaseReason reason) {
        // Only a held victim that dies feeds the slime; timeouts and other releases do not.
        if (reason == RootedPlant.ReleaseReason.VICTIM_DIED) fed();
    }

    /** Consume-on-contact: eats one food item per call. */
    private void eatItems(ServerLevel level) {
        // Returns after the first item, so at most one item is eaten per think.
        for (ItemEntity item : level.getEntitiesOfClass(
                ItemEntity.class, getBoundingBox().inflate(0.3), this::isFood)) {
            item.getItem().shrink(1);
            if (item.getItem().isEmpty()) item.discard();
            level.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY() + 0.2, getZ(),
                    6, 0.3, 0.1, 0.3, 0.0);
            fed();
            return;
        }
    }

    /** Growth rule: Small grows at once, Medium after enough meals with room; otherwise heals. */
    public void fed() {
        // Meals count up at every size, but only Medium uses them; a Big slime just heals.
        this.meals++;
        playSound(SoundEvents.SLIME_SQUISH, 1.0F, 0.8F);
        int size = getSize();
        // A Small grows on its first meal, with no room check.
        if (size == SMALL) {
            setSize(MEDIUM, true);
            this.meals = 0;
        } else if (size == MEDIUM && this.meals >= MEALS_TO_FOUR && roomToGrow()) {
            setSize(BIG, true);
            this.meals = 0;
        } else {
            heal(1.0F);                 // can't grow: heal instead
        }
        // Clearing the goal forces a fresh smell on the next think.
        this.goal = null;
        // Digesting starts only when settled; a slime fed mid-creep keeps creeping.
        if (this.creepTo == null) setPlantState(RootedPlant.State.DIGESTING);
    }

    /** Growth wants two free cells above the anchor. */
    private boolean roomToGrow() {
        BlockPos a = getAnchor();
        // Both cells above the anchor must have empty collision shapes, matching the two-cell head
        // check canCreepTo uses for Big.
        return level().getBlockState(a.above()).getCollisionShape(level(), a.above()).isEmpty()
                && level().getBlockState(a.above(2)).getCollisionShape(level(), a.above(2)).isEmpty();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // When killed, a Medium or Big slime splits into two to four slimes of half its size.
        if (this.level() instanceof ServerLevel serverLevel
                && isDeadOrDying() && getSize() > SMALL && reason == Entity.RemovalReason.KILLED) {
            split(serverLevel);
        }
        super.remove(reason);
    }

    private void split(ServerLevel level) {
        // Worked example: Big gives Medium children and Medium gives Small; 2 to 4 children spread
        // out by size/4, so 1.0 for Big and 0.5 for Medium.
        int half = getSize() / 2;
        int count = 2 + random.nextInt(3);
        float offset = getSize() / 4.0F;
        for (int i = 0; i < count; i++) {
            // Integer division gives the child grid: i 0 to 3 map to corner offsets (-0.5,-0.5),
            // (0.5,-0.5), (-0.5,0.5) and (0.5,0.5), scaled by offset.
            float xd = (i % 2 - 0.5F) * offset;
            float zd = (i / 2 - 0.5F) * offset;
            ManyHeadedSlime child = ModR12uTraps2.MANY_HEADED_SLIME.get().create(level, EntitySpawnReason.TRIGGERED);
            if (child == null) continue;
            BlockPos cell = BlockPos.containing(getX() + xd, getY() + 0.1, getZ() + zd);
            // Children that can't fit their corner cell start at the parent's anchor.
            if (!child.canCreepTo(level, cell)) cell = getAnchor();
            child.setSize(half, true);
            child.setOwner(getOwner());
            // Each child is centred on its cell with a random yaw, then anchored there and kept
            // from despawning.
            child.snapTo(cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5,
                    random.nextFloat() * 360.0F, 0.0F);
            child.setAnchor(cell);
            child.setPersistenceRequired();
            level.addFreshEntity(child);
        }
    }

    @Override
    public void onWorldgen(WorldGenLevel level, BlockPos spot, RandomSource random) {
        // Worldgen colonies are mostly Medium, one in four Small.
        setSize(random.nextInt(4) == 0 ? SMALL : MEDIUM, true);
    }

    @Override
    protected void tickClient() {
        // Each call has a 1 in 40 chance of a slime particle somewhere within the body's width.
        if (random.nextInt(40) == 0) {
            level().addParticle(ParticleTypes.ITEM_SLIME,
                    getX() + (random.nextDouble() - 0.5) * getBbWidth(),
                    getY() + 0.1,
                    getZ() + (random.nextDouble() - 0.5) * getBbWidth(), 0, 0, 0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stored as size minus one: Small 0, Medium 1, Big 3.
        output.putInt("Size", getSize() - 1);
        output.putInt("Meals", this.meals);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Saved as size minus one; a missing key reads as Medium.
        setSize(input.getIntOr("Size", 1) + 1, false);
        super.readAdditionalSaveData(input);
        // Missing meals read as zero.
        this.meals = input.getIntOr("Meals", 0);
    }
}
