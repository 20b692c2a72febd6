package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.block.wild.BloodvineStrandBlock;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.wild.BloodvineModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Bloodvine Host — a rooted plant ambushing from a fixed anchor through a carpet of strands.
 *
 * <p>Per think tick it scans the territory for prey standing on {@link BloodvineStrandBlock}
 * strands — the trap only exists once prey steps on it — tightens those strands to coils, binds
 * prey that stay long enough, and drains bound prey every {@link #DRAIN_INTERVAL} ticks. Each drain
 * spreads the carpet by a strand and kills spread it further. Spawning is gated by
 * {@link WildsConfig}.
 */
public class Bloodvine extends RootedPlant {
    public static final String ID = "bloodvine";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Territory: horizontal radius around the anchor; Y clamp. */
    public static final int TERRITORY = 6, TERRITORY_HEIGHT = 2;

    /** Prey standing this long on a strand upgrades it to the coiled warning. */
    public static final int COIL_TICKS = 20;
    /** Prey standing this long on a strand is bound and drained on the interval. */
    public static final int BIND_TICKS = 60;
    /** Ticks between drains from each bound prey. */
    public static final int DRAIN_INTERVAL = 60;
    /** Ticks a prey has to be absent from the strands before its grip resets. */
    public static final int FORGET_TICKS = 10;

    /** Base ticks between spreading the carpet one strand. */
    public static final int BASE_SPREAD_TICKS = 300;
    /** Spread interval while livestock is within {@link #LIVESTOCK_RANGE}. */
    public static final int LIVESTOCK_SPREAD_TICKS = 100;
    /** How far the Host senses livestock to steer and speed up its spread. */
    public static final int LIVESTOCK_RANGE = 10;
    /** Ticks between livestock scans (it scans on its think tick, which only acts this often). */
    public static final int LIVESTOCK_SCAN_INTERVAL = 40;
    /** Strand rolls when it appears — a running start so the ambush ground looks established. */
    public static final int SOW_STRANDS = 10;
    /** Extra spread attempts after a kill. */
    public static final int FED_STRANDS = 3;

    /** Ticks a strike lingers before the host settles into holding or goes back to telling. */
    public static final int STRIKE_TICKS = 8;
    /** Ticks without prey on the strands before the host goes from telling back to dormant. */
    public static final int TELL_TIMEOUT = 40;
    /** Ticks spent recovering before going dormant. */
    public static final int RECOVER_TICKS = 30;
    /** Ticks spent digesting a kill before going dormant. */
    public static final int DIGEST_TICKS = 100;
    /** Ticks between think calls. */
    public static final int THINK_TICKS = 5;

    /** Per-prey grip. Time on the strands accumulates; after {@link #FORGET_TICKS} of absence the
     *  grip resets. */
    private static final class Victim {
        int onTicks;
        /**
         * Starting at half of Long.MIN_VALUE keeps "now - lastSeen" and "now - lastDrain" from
         * overflowing. A new Victim therefore counts as long absent, and its first drain fires as
         * soon as it is bound.
         */
        long lastSeen = Long.MIN_VALUE / 2;
        /** Game time of the last drain — keeps {@link #DRAIN_INTERVAL} independent of think timing
         *  and of prey stepping on and off the strands. */
        long lastDrain = Long.MIN_VALUE / 2;
    }

    private final Map<UUID, Victim> victims = new HashMap<>();
    private @Nullable UUID owner;
    // Sowing is deferred to the first server tick after spawning.
    private boolean sown;
    private int spreadClock;

    // Scan cache, refreshed in think() and read by every spread roll.
    private boolean livestockNear;
    private @Nullable Vec3 livestockAt;
    // Game time prey was last seen on the carpet.
    private long lastOnStrands = Long.MIN_VALUE / 2;
    private int bound;
    private int drains;

    public Bloodvine(EntityType<? extends Bloodvine> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Bloodvine> configure(EntityType.Builder<Bloodvine> builder) {
        return builder.sized(1.4f, 0.9f).eyeHeight(0.65f)
                .passengerAttachments(0.765f)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3f);
    }

    public static boolean checkSpawnRules(EntityType<Bloodvine> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Natural spawns are always refused. Other spawn reasons still pass through the config
        // check.
        return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
    }

    public @Nullable UUID getOwner() { return owner; }

    public void setOwner(@Nullable UUID owner) { this.owner = owner; }

    public boolean isFriend(LivingEntity entity) {
        // An unowned Host has no friends at all, and villagers are spared only by an owned one.
        if (owner == null) return false;
        // Pets count as friends only when their owner is the Host's owner.
        if (entity.getUUID().equals(owner) || entity instanceof AbstractVillager) return true;
        if (entity instanceof OwnableEntity pet) {
            EntityReference<LivingEntity> ref = pet.getOwnerReference();
            return ref != null && ref.getUUID().equals(owner);
        }
        return false;
    }

    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        return !(entity instanceof ArmorStand) && !(entity instanceof AbstractGolem) && !isFriend(entity);
    }

    /** Whether a block lies within territory — a disc of radius {@link #TERRITORY} around the anchor, ±Y clamped. */
    public boolean inTerritory(BlockPos pos) {
        BlockPos a = getAnchor();
        int dx = pos.getX() - a.getX();
        int dz = pos.getZ() - a.getZ();
        // The disc uses radius 6.5 (squared 42.25), so dx=6, dz=2 (40) is inside while dx=5, dz=5
        // (50) is outside. Squares of ints cannot overflow at territory scale.
        return dx * dx + dz * dz <= (TERRITORY + 0.5) * (TERRITORY + 0.5)
                && Math.abs(pos.getY() - a.getY()) <= TERRITORY_HEIGHT;
    }

    private AABB territoryBox() {
        // The box is the disc's bounding square. Entity queries use it first, and inTerritory then
        // trims the corners.
        return new AABB(getAnchor()).inflate(TERRITORY + 0.5, TERRITORY_HEIGHT, TERRITORY + 0.5);
    }

    /** Whether prey is actually standing on a (live) strand — the trap only exists once they do. */
    public boolean isOnStrand(LivingEntity entity) {
        BlockPos pos = entity.blockPosition();
        return BloodvineStrandBlock.isLive(level().getBlockState(pos))
                && entity.getY() - pos.getY() < 0.5
                && !entity.isPassenger()
                // Flying players don't step the trap.
                && !(entity instanceof Player player && player.getAbilities().flying)
                && inTerritory(pos);
    }

    /** Living prey standing on any strand in the territory. */
    public List<LivingEntity> preyOnStrands(ServerLevel level) {
        return level.getEntitiesOfClass(LivingEntity.class, territoryBox(),
                e -> isValidPrey(e) && isOnStrand(e));
    }

    @Override
    protected int thinkInterval() { return THINK_TICKS; }

    @Override
    public void tick() {
        super.tick();
        // tickCount > 1 delays sowing past the spawn tick. The saved Sown flag keeps a reloaded
        // Host from sowing a second time.
        if (!sown && tickCount > 1 && isAlive() && level() instanceof ServerLevel level) {
            sown = true;
            sow(level);
        }
    }

    @Override
    protected void think(ServerLevel level) {
        long now = level.getGameTime();
        // Scan before reading the cache this tick so the spread is steered on the Host's very first think.
        if (tickCount % LIVESTOCK_SCAN_INTERVAL < thinkInterval()) scanLivestock(level);
        List<LivingEntity> on = preyOnStrands(level);
        int boundNow = 0;
        boolean bindNew = false;
        for (LivingEntity victim : on) {
            Victim v = victims.computeIfAbsent(victim.getUUID(), id -> new Victim());
            // Absence is measured in game time, so a prey that steps off for more than
            // FORGET_TICKS (10) starts its grip from zero again.
            if (now - v.lastSeen > FORGET_TICKS) v.onTicks = 0; // gone too long: grip lapses
            // The grip grows by 5 per think. COIL_TICKS (20) is reached after 4 thinks on the
            // strands, and BIND_TICKS (60) after 12.
            v.onTicks += thinkInterval();
            v.lastSeen = now;
            BlockPos pos = victim.blockPosition();
            BlockState state = level.getBlockState(pos);
            BloodvineStrandBlock.Stage stage = state.getValue(BloodvineStrandBlock.STAGE);
            // Bound prey are drained every tick they stay, whatever stage the strand under them is
            // at. The coil step applies only to prey not yet bound.
            if (v.onTicks >= BIND_TICKS) {
                if (stage != BloodvineStrandBlock.Stage.BOUND) {
                    BloodvineStrandBlock.tighten(level, pos, state, BloodvineStrandBlock.Stage.BOUND);
                    bindNew = true;
                }
                boundNow++;
                // The interval is checked against lastDrain in game time, so a bound prey is
                // drained at most once per 60 ticks however often think runs.
                if (now - v.lastDrain >= DRAIN_INTERVAL) {
                    v.lastDrain = now;
                    drain(level, victim);
                }
            } else if (v.onTicks >= COIL_TICKS && stage == BloodvineStrandBlock.Stage.LOOSE) {
                BloodvineStrandBlock.tighten(level, pos, state, BloodvineStrandBlock.Stage.COILED);
            }
        }
        bound = boundNow;
        if (!on.isEmpty()) lastOnStrands = now;
        // Records unseen for more than 200 ticks (BIND_TICKS + 140) are dropped so the map does
        // not grow with every passer-by.
        victims.values().removeIf(v -> now - v.lastSeen > BIND_TICKS + 140);

        // State transitions driven by prey on the strands; timed ones run in tickAwake.
        State st = getPlantState();
        // Order matters here. A fresh bind strikes unless the host is digesting. Otherwise
        // already-bound prey move the host to holding. Only prey merely standing on strands wakes
        // it to telling.
        if (bindNew && st != State.DIGESTING) {
            setPlantState(State.STRIKE);
        } else if (boundNow > 0 && (st == State.TELL || st == State.DORMANT || st == State.RECOVERING)) {
            setPlantState(State.HOLDING);
        } else if (!on.isEmpty() && (st == State.DORMANT || st == State.RECOVERING)) {
            setPlantState(State.TELL);
            sound(SoundEvents.WEEPING_VINES_STEP, 0.9f, 0.6f);
        }

        // Slow mindless spread, sped up (and steered) by nearby livestock.
        if (spreadAllowed(level)) {
            // The clock only advances while mob griefing is on, so a paused spread resumes where
            // it stopped. SpreadClock is saved for the same reason.
            spreadClock += thinkInterval();
            if (spreadClock >= spreadInterval()) {
                spreadClock = 0;
                spreadOnce(level, false);
            }
        }
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        int t = getStateTicks();
        switch (getPlantState()) {
            // STRIKE lasts STRIKE_TICKS (8) and then follows the bound count set by the last
            // think.
            case STRIKE -> { if (t >= STRIKE_TICKS) setPlantState(bound > 0 ? State.HOLDING : State.TELL); }
            case HOLDING -> { if (bound == 0) setPlantState(State.RECOVERING); }
            // This uses game time since prey was last on the carpet, not time in state, so prey
            // stepping on and off keeps the host telling.
            case TELL -> { if (level.getGameTime() - lastOnStrands > TELL_TIMEOUT) setPlantState(State.DORMANT); }
            case RECOVERING -> { if (t >= RECOVER_TICKS) setPlantState(State.DORMANT); }
            case DIGESTING -> { if (t >= DIGEST_TICKS) setPlantState(State.DORMANT); }
            default -> { /* DORMANT lurks — think() tells it once prey steps on a strand */ }
        }
    }

    /** One drain from bound prey; each successful drain spreads the carpet, a kill starts digesting
     *  and spreads it further. */
    private void drain(ServerLevel level, LivingEntity victim) {
        // A drain that the damage call rejects does nothing: no count, no effects, no spread.
        if (!hurtPrey(victim, rungDamage())) return;
        drains++;
        sound(SoundEvents.HONEY_DRINK.value(), 0.8f, 0.55f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        BloodvineModule.STRAND.get().defaultBlockState()),
                victim.getX(), victim.getY() + 0.3, victim.getZ(), 8, 0.25, 0.25, 0.25, 0.05);
        // The carpet only grows while mob griefing is allowed.
        boolean griefing = spreadAllowed(level);
        if (!victim.isAlive()) {
            // A kill starts digesting even when griefing blocks the spread.
            setPlantState(State.DIGESTING);
            for (int i = 0; griefing && i < FED_STRANDS; i++) spreadOnce(level, false);
        } else if (griefing) {
            spreadOnce(level, false);
        }
    }

    /** Drains dealt since spawn. */
    public int getDrains() { return drains; }

    /** Prey currently bound on the strands. */
    public int getBound() { return bound; }

    /** Ticks this prey has stood on strands in territory (0 if never seen this spawn). */
    public int getStrandTicks(LivingEntity entity) {
        Victim v = victims.get(entity.getUUID());
        return v == null ? 0 : v.onTicks;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Struck: the carpet tightens for a moment.
        if (hurt && isAlive() && source.getEntity() instanceof LivingEntity attacker && !(attacker instanceof RootedPlant)) {
            tightenCarpet(level);
        }
        return hurt;
    }

    /** The carpet constricts under assault: every prey on the strands is put on notice and loose
     *  strands under them tighten to coils on the spot. Returns the number of prey caught. */
    public int tightenCarpet(ServerLevel level) {
        long now = level.getGameTime();
        int caught = 0;
        for (LivingEntity victim : preyOnStrands(level)) {
            Victim v = victims.computeIfAbsent(victim.getUUID(), id -> new Victim());
            // A prey returning after a lapse is raised only to COIL_TICKS rather than keeping
            // stale time, so being struck never binds instantly.
            if (now - v.lastSeen > FORGET_TICKS) v.onTicks = 0; // fresh tell, not an instant bind
            v.onTicks = Math.max(v.onTicks, COIL_TICKS);        // at least on notice
            v.lastSeen = now;
            BlockPos pos = victim.blockPosition();
            BlockState state = level.getBlockState(pos);
            if (state.getValue(BloodvineStrandBlock.STAGE) == BloodvineStrandBlock.Stage.LOOSE) {
                BloodvineStrandBlock.tighten(level, pos, state, BloodvineStrandBlock.Stage.COILED);
            }
            caught++;
        }
        // The sound plays even when no prey is caught.
        sound(SoundEvents.WEEPING_VINES_HIT, 1.0f, 0.6f);
        if (caught > 0) {
            lastOnStrands = now;
            State st = getPlantState();
            // Holding, striking and digesting are left as they are. Only idle or recovering hosts
            // are woken.
            if (st == State.DORMANT || st == State.RECOVERING) setPlantState(State.TELL);
        }
        return caught;
    }

    // ---------------------------------------------------------------- livestock awareness

    /** Mindless spread only acts while the gameRule allows terrain changes at all. */
    public boolean spreadAllowed(ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    /** Ticks between strand rolls — faster while any livestock is near. */
    public int spreadInterval() {
        return livestockNear ? LIVESTOCK_SPREAD_TICKS : BASE_SPREAD_TICKS;
    }

    /** Rescans around the anchor for livestock and stores the flag plus the nearest animal's position
     *  (the spread drifts toward it). */
    public boolean scanLivestock(ServerLevel level) {
        // The scan box is centred on the anchor and spans 3 blocks up and down, independent of
        // TERRITORY_HEIGHT.
        AABB box = new AABB(getAnchor()).inflate(LIVESTOCK_RANGE, 3.0, LIVESTOCK_RANGE);
        List<Animal> near = level.getEntitiesOfClass(Animal.class, box,
                a -> a.isAlive() && isValidPrey(a));
        livestockNear = !near.isEmpty();
        livestockAt = null;
        double best = Double.MAX_VALUE;
        for (Animal a : near) {
            // Distance is measured to the Host entity, not the anchor. The nearest animal wins,
            // and earlier ones win ties.
            double d = a.distanceToSqr(this);
            if (d < best) {
                best = d;
                livestockAt = a.position();
            }
        }
        return livestockNear;
    }

    // ---------------------------------------------------------------- territory spread

    private void sow(ServerLevel level) {
        BlockPos anchor = getAnchor();
        if (isSpot(level, anchor, true)) placeStrand(level, anchor);
        // Each of the 10 sowing rolls uses the careful rules, so the first carpet never touches
        // crops or farmland.
        for (int i = 0; i < SOW_STRANDS; i++) spreadOnce(level, true);
    }

    public boolean isSown() { return sown; }

    public void setSown(boolean sown) { this.sown = sown; }

    /**
     * One spread attempt: a walk of up to 24 steps from the anchor — follow adjacent live strands,
     * plant on the first open spot, and now and then restart at the anchor. Returns whether a strand
     * was placed.
     */
    public boolean spreadOnce(ServerLevel level, boolean sowing) {
        RandomSource random = getRandom();
        BlockPos anchor = getAnchor();
        BlockPos at = anchor;
        // The walk is capped at 24 steps. When every step lands on existing strands or blocked
        // spots, the attempt ends without placing anything.
        for (int step = 0; step < 24; step++) {
            // The direction is picked from the current position, so steering toward livestock
            // corrects itself as the walk advances.
            BlockPos next = at.relative(direction(random, at));
            BlockPos strand = find(level, next, true, sowing);
            if (strand != null) {
                at = strand;
            } else {
                BlockPos spot = find(level, next, false, sowing);
                if (spot != null) return placeStrand(level, spot);
                // On a dead end there is a 1-in-3 chance to restart at the anchor. Otherwise the
                // next step leaves from the same block.
                if (random.nextInt(3) == 0) at = anchor; // hedge back home
            }
        }
        return false;
    }

    /** The spread's marching direction: half the time toward the nearest cached livestock, so the
     *  carpet reaches the animals. */
    private Direction direction(RandomSource random, BlockPos from) {
        Vec3 target = livestockAt;
        if (target != null && random.nextBoolean()) {
            double dx = target.x - (from.getX() + 0.5);
            double dz = target.z - (from.getZ() + 0.5);
            // When dx and dz are equal in size, the walk moves along z.
            if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        // Without cached livestock, or on the other half of rolls, the direction is any horizontal
        // one.
        return Direction.Plane.HORIZONTAL.getRandomDirection(random);
    }

    /** A live strand (or a usable spot) among {@code p} and the blocks above and below it — keeps
     *  the spread from stalling on one-block steps. */
    private @Nullable BlockPos find(ServerLevel level, BlockPos p, boolean strand, boolean sowing) {
        // The same level is preferred, then one up, then one down.
        for (BlockPos q : new BlockPos[]{p, p.above(), p.below()}) {
            // Only strands inside this Host's territory are followed, so the walk never wanders
            // through a neighbour's carpet.
            if (strand ? BloodvineStrandBlock.isLive(level.getBlockState(q)) && inTerritory(q)
                    : isSpot(level, q, sowing)) {
                return q;
            }
        }
        return null;
    }

    /**
     * Whether a strand may grow at {@code pos} (free or replaceable, ground beneath). {@code careful}
     * — the first sow and every roll of an owned Host — leaves crops, farmland and spots next to
     * crops untouched; otherwise crops may be overwritten.
     */
    public boolean isSpot(ServerLevel level, BlockPos pos, boolean sowing) {
        if (!inTerritory(pos) || !level.isLoaded(pos)) return false;
        BlockState here = level.getBlockState(pos);
        // An owned Host is always careful, not just while sowing.
        boolean careful = sowing || owner != null;
        // Block entities are never replaced, and neither are existing strands of any stage.
        if (here.getBlock() instanceof BloodvineStrandBlock || here.hasBlockEntity()) return false;
        if (here.is(BlockTags.CROPS)) {
            if (careful) return false;
        } else if (!here.isAir() && (!here.canBeReplaced() || !here.getFluidState().isEmpty())
                && !here.is(BlockTags.SMALL_FLOWERS)) {
            return false; // occupied by something that shouldn't be uprooted (flowers give way)
        }
        BlockState ground = level.getBlockState(pos.below());
        if (!BloodvineStrandBlock.isGround(ground)) return false;
        // Careful mode also refuses farmland beneath and any crop in the 3×3 ring at the same
        // height.
        return !careful || (!ground.is(Blocks.FARMLAND) && !cropNear(level, pos));
    }

    private static boolean cropNear(ServerLevel level, BlockPos pos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (level.getBlockState(pos.offset(dx, 0, dz)).is(BlockTags.CROPS)) return true;
            }
        }
        return false;
    }

    /** Grows a strand at {@code pos}: what stands there gives way (crops drop their produce),
     *  farmland beneath turns to dirt. */
    public boolean placeStrand(ServerLevel level, BlockPos pos) {
        BlockState here = level.getBlockState(pos);
        if (here.is(BlockTags.CROPS)) {
            // Crops are broken with drops. Any other block is broken without them.
            level.destroyBlock(pos, true, this);
        } else if (!here.isAir()) {
            level.destroyBlock(pos, false, this);
        }
        BlockPos below = pos.below();
        BlockState ground = level.getBlockState(below);
        // Farmland is reverted before the survival check so the strand can judge the dirt beneath
        // it.
        if (ground.is(Blocks.FARMLAND)) FarmlandBlock.turnToDirt(this, ground, level, below);
        BlockState strand = BloodvineModule.STRAND.get().defaultBlockState();
        // The check runs after clearing. When it fails, the method returns false with the spot
        // already cleared.
        if (!strand.canSurvive(level, pos)) return false;
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, strand, 3);
        level.playSound(null, pos, SoundEvents.CAVE_VINES_PLACE, SoundSource.BLOCKS, 0.5f,
                0.8f + getRandom().nextFloat() * 0.3f);
        return true;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel level) witherStrands(level);
    }

    @Override
    public void onRemoval(Entity.RemovalReason reason) {
        super.onRemoval(reason);
        // Only removals that destroy the entity wither the carpet, so unloading a chunk leaves the
        // strands in place.
        if (reason.shouldDestroy() && level() instanceof ServerLevel level) {
            witherStrands(level);
        }
    }

    /** Withers own territory strands unless another Host's territory claims them. */
    public void witherStrands(ServerLevel level) {
        BlockPos a = getAnchor();
        // The box reaches 14 blocks sideways and 5 up or down, far enough to catch any Host whose
        // 6.5-radius territory can overlap this one.
        List<Bloodvine> others = level.getEntitiesOfClass(Bloodvine.class,
                new AABB(a).inflate(TERRITORY * 2.0 + 2, TERRITORY_HEIGHT * 2.5, TERRITORY * 2.0 + 2),
                b -> b != this && b.isAlive());
        // The cube is trimmed to the disc by inTerritory. Strands that another living Host's
        // territory covers survive.
        for (BlockPos p : BlockPos.betweenClosed(a.offset(-TERRITORY, -TERRITORY_HEIGHT, -TERRITORY),
                a.offset(TERRITORY, TERRITORY_HEIGHT, TERRITORY))) {
            BlockState state = level.getBlockState(p);
            if (BloodvineStrandBlock.isLive(state) && inTerritory(p)
                    && others.stream().noneMatch(o -> o.inTerritory(p))) {
                // The position from betweenClosed is mutable, so it is copied before being handed
                // on.
                BloodvineStrandBlock.wither(level, p.immutable(), state, getRandom());
            }
        }
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WEEPING_VINES_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WEEPING_VINES_BREAK;
    }

    @Override
    protected float getSoundVolume() {
        return 0.9f;
    }

    @Override
    protected void tickClient() {
        State state = getPlantState();
        // Client particles appear only in the active states, about one tick in six.
        boolean busy = state == State.TELL || state == State.STRIKE || state == State.HOLDING;
        if (busy && random.nextInt(6) == 0) {
            double a = random.nextDouble() * Math.PI * 2.0;
            double r = 0.3 + random.nextDouble() * 0.5;
            level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK,
                            BloodvineModule.STRAND.get().defaultBlockState()),
                    getX() + Math.cos(a) * r, getY() + 0.3, getZ() + Math.sin(a) * r,
                    0.0, 0.05, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The owner is written only when set, and a missing key reads back as no owner.
        if (owner != null) output.store("Owner", UUIDUtil.CODEC, owner);
        output.putBoolean("Sown", sown);
        output.putInt("SpreadClock", spreadClock);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        sown = input.getBooleanOr("Sown", false);
        spreadClock = input.getIntOr("SpreadClock", 0);
    }
}
