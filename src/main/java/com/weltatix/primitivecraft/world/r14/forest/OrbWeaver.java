package com.weltatix.primitivecraft.world.r14.forest;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The <b>Orb Weaver</b> — a spider that sits at the hub of an {@link OrbWebBlock} panel.
 *
 * <ul>
 *   <li><b>The hub.</b> A settled spider holds its place at the panel's centre cell. If that
 *       hub cell stops being an orb web, the spider drops to the ground and behaves as an
 *       ordinary walking mob.</li>
 *   <li><b>The drop.</b> From the hub it scans the column below. Prey inside a
 *       {@value #DROP_RADIUS}-block radius and within {@value #DROP_DEPTH} blocks gets a
 *       {@value #TELL_TICKS}-tick tell, then the spider drops onto it, bites once and climbs
 *       back up.</li>
 *   <li><b>Caught.</b> {@link OrbWebBlock#entityInside} tells the spider owning the panel, which
 *       rushes along the web to the caught victim and bites it on an interval while it stays
 *       stuck.</li>
 * </ul>
 */
public class OrbWeaver extends Monster {
    /**
     * Modes are stored as a synced byte, so these values must stay distinct and fit in a byte.
     * Saves also store the raw byte, so renumbering changes how old saves load.
     */
    public static final String ID = "orb_weaver";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    // --- Modes (the enum byte in DATA_MODE) ---
    public static final byte HUB = 0;
    public static final byte RUSH = 1;
    public static final byte TELL = 2;
    public static final byte DROP = 3;
    public static final byte CLIMB = 4;
    public static final byte GROUND = 5;

    /**
     * Horizontal reach of the drop, measured from the hub cell's centre. preyBelow collects from a
     * square box, and wouldDropOn then trims it to this circle.
     */
    public static final double DROP_RADIUS = 2.2;
    /**
     * Maximum drop in blocks, counted from the hub cell's floor Y to the prey's feet. Prey must
     * also be at least 1 block below.
     */
    public static final double DROP_DEPTH = 9.0;
    public static final int TELL_TICKS = 12;
    /**
     * Ticks the spider rests at the hub after climbing home before it scans for prey again.
     */
    public static final int DROP_COOLDOWN = 160;
    /**
     * Ticks between bites while rushing a caught victim.
     */
    public static final int BITE_INTERVAL = 20;

    // --- Synced state ---
    private static final EntityDataAccessor<Byte> DATA_MODE = SynchedEntityData.defineId(
            OrbWeaver.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_AXIS = SynchedEntityData.defineId(
            OrbWeaver.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_LINE_TOP = SynchedEntityData.defineId(
            OrbWeaver.class, EntityDataSerializers.FLOAT);

    /**
     * Null means the spider is not settled. webIntact then fails, so any non-GROUND mode falls
     * back to GROUND on the next tick.
     */
    private @Nullable BlockPos hub;
    private @Nullable LivingEntity prey;
    /**
     * Ticks spent in the current mode. setMode resets it only when the mode actually changes.
     */
    private int modeTicks;
    private int cooldown;
    /**
     * Counts down only during RUSH. It starts at zero, so the first bite lands as soon as the
     * victim is in range.
     */
    private int biteTimer;
    private boolean bitOnDrop;

    public OrbWeaver(EntityType<? extends OrbWeaver> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static EntityType.Builder<OrbWeaver> configure(EntityType.Builder<OrbWeaver> builder) {
        return builder.sized(0.9F, 0.6F).eyeHeight(0.4F).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.ATTACK_DAMAGE, 2.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    // =====================================================================
    // Synced truth
    // =====================================================================

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh spider starts grounded. It only enters the web through settleIn or a load with a
        // saved hub.
        builder.define(DATA_MODE, GROUND);
        builder.define(DATA_AXIS, (byte) 0);
        builder.define(DATA_LINE_TOP, 0.0F);
    }

    public byte getMode() {
        return this.entityData.get(DATA_MODE);
    }

    /** Hub, tell or rush — held in the panel. */
    public boolean inWeb() {
        byte m = getMode();
        return m == HUB || m == RUSH || m == TELL;
    }

    /** Dropping down from the hub or climbing back to it. */
    public boolean onLine() {
        byte m = getMode();
        return m == DROP || m == CLIMB;
    }

    /** The axis the panel lies along — the {@link OrbWebBlock#AXIS}. */
    public Direction.Axis webAxis() {
        // Byte 0 means the X axis, and any other value means Z. This matches what settleIn writes.
        return this.entityData.get(DATA_AXIS) == 0 ? Direction.Axis.X : Direction.Axis.Z;
    }

    /** The height of the line's top end, at the hub. */
    public float lineTop() {
        return this.entityData.get(DATA_LINE_TOP);
    }

    public @Nullable BlockPos hub() {
        return this.hub;
    }

    private void setMode(byte mode) {
        // Resetting modeTicks on a repeated set would restart the tell and drop timers, so
        // identical modes are ignored.
        if (getMode() != mode) {
            this.entityData.set(DATA_MODE, mode);
            this.modeTicks = 0;
        }
    }

    /**
     * Pins this spider to the hub of a panel lying along {@code axis}. With {@code live} set the
     * web is also registered with {@link HazardAvoidance}.
     */
    public void settleIn(BlockPos hubPos, Direction.Axis axis, boolean live) {
        this.hub = hubPos.immutable();
        this.entityData.set(DATA_AXIS, (byte) (axis == Direction.Axis.X ? 0 : 1));
        // The line top is the centre height of the hub cell.
        this.entityData.set(DATA_LINE_TOP, hubPos.getY() + 0.5F);
        setMode(HUB);
        Vec3 c = hubPoint();
        // Yaw 0 faces along Z and 90 along X, so the body turns side-on to the panel.
        snapTo(c.x, c.y, c.z, axis == Direction.Axis.X ? 0.0F : 90.0F, 0.0F);
        // No gravity while in the web. toGround is the only place that turns gravity back on.
        setNoGravity(true);
        if (live && level() instanceof ServerLevel server) {
            HazardAvoidance.markWeb(server, this);
        }
    }

    private Vec3 hubPoint() {
        BlockPos h = this.hub == null ? blockPosition() : this.hub;
        // Centres the bounding box vertically in the hub cell. With a height of 0.6, the feet sit
        // at hub Y + 0.2.
        return new Vec3(h.getX() + 0.5D, h.getY() + 0.5D - getBbHeight() / 2.0D, h.getZ() + 0.5D);
    }

    /** The hub this spider hangs from is still the centre cell of an orb web. */
    private boolean webIntact(ServerLevel level) {
        if (this.hub == null) return false;
        BlockState s = level.getBlockState(this.hub);
        // The cell must be an OrbWebBlock and the HUB part. Any other web cell at this position
        // counts as broken.
        return s.getBlock() instanceof OrbWebBlock && s.getValue(OrbWebBlock.PART) == OrbWebBlock.HUB;
    }

    // =====================================================================
    // Feeling (called by OrbWebBlock#entityInside)
    // =====================================================================

    /**
     * Routes a trap event on any cell of the panel to the spiders that own it, recomputing the
     * hub from the cell's own state.
     */
    public static void feel(ServerLevel level, BlockPos webPos, LivingEntity victim) {
        BlockState s = level.getBlockState(webPos);
        if (!(s.getBlock() instanceof OrbWebBlock)) return;
        // Every cell of the panel resolves to the same hub, so a catch on any cell reaches the
        // spider.
        BlockPos hubPos = OrbWebBlock.hubOf(s, webPos);
        List<OrbWeaver> spiders = level.getEntitiesOfClass(OrbWeaver.class,
                new AABB(hubPos).inflate(3.0D), w -> hubPos.equals(w.hub));
        for (OrbWeaver w : spiders) {
            w.onCaught(victim);
        }
    }

    void onCaught(LivingEntity victim) {
        // Grounded, dropping or climbing spiders ignore catches. Only HUB, TELL or RUSH can switch
        // to RUSH.
        if (!inWeb() || !mayBite(victim)) return;
        // A spider already busy with living prey keeps it.
        if (this.prey == null || !this.prey.isAlive()) {
            this.prey = victim;
            setMode(RUSH);
            playSound(SoundEvents.SPIDER_STEP, 0.6F, 1.6F);
        }
    }

    /** What a spider may bite: any living non-spider, non-plant, except spectators, creative players and players on peaceful. */
    private boolean mayBite(LivingEntity e) {
        if (e == this || !e.isAlive() || e instanceof OrbWeaver || e instanceof RootedPlant || e.isSpectator()) {
            return false;
        }
        // Players are biteable only outside creative and only when the world is not on peaceful.
        return !(e instanceof final Player p) || (!p.isCreative() && level().getDifficulty() != Difficulty.PEACEFUL);
    }

    /** Any part of the bounding box touches an orb web cell. */
    private static boolean stuckInWeb(Level level, LivingEntity e) {
        AABB box = e.getBoundingBox();
        // Covers every block the box overlaps, including partial overlaps at its edges.
        for (final BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (level.getBlockState(p).getBlock() instanceof OrbWebBlock) return true;
        }
        return false;
    }

    // =====================================================================
    // Modes
    // =====================================================================

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof final ServerLevel level)) return;

        // Cooldown keeps counting in every mode, including on the line and in a rush.
        this.modeTicks++;
        if (this.cooldown > 0) this.cooldown--;

        byte mode = getMode();
        // A vanished hub strands the spider: it drops to the ground.
        if (mode != GROUND && !webIntact(level)) {
            toGround(level);
            return;
        }

        switch (mode) {
            case HUB -> tickHub(level);
            case RUSH -> tickRush(level);
            case TELL -> tickTell(level);
            case DROP -> tickDrop(level);
            case CLIMB -> tickClimb(level);
            default -> {}
        }
    }

    private void toGround(ServerLevel level) {
        setNoGravity(false);
        setMode(GROUND);
        this.prey = null;
        // Unmarking happens here as well as on removal, so a stranded spider no longer registers
        // its web.
        HazardAvoidance.unmarkWeb(level, this);
    }

    /**
     * Moves straight toward {@code point} by at most {@code speed} blocks, with no velocity and
     * no navigation.
     */
    private void holdAt(Vec3 point, double speed) {
        Vec3 here = position();
        Vec3 d = point.subtract(here);
        double len = d.length();
        // If the target is within reach, it snaps exactly onto it. This also avoids dividing by
        // zero when len is 0.
        Vec3 next = len <= speed ? point : here.add(d.scale(speed / len));
        setPos(next.x, next.y, next.z);
        // Velocity and navigation are cleared each tick so nothing else drifts the spider off the
        // point.
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
    }

    private void tickHub(ServerLevel level) {
        holdAt(hubPoint(), 0.08D);
        setYRot(webAxis() == Direction.Axis.X ? 0.0F : 90.0F);
        this.yBodyRot = getYRot();

        // The drop scan: every ten ticks, once the cooldown is over.
        if (this.modeTicks % 10 != 0 || this.cooldown > 0) return;
        if (!R14ForestConfig.on(R14ForestConfig.ORB_WEAVER_DROPS)) return;

        LivingEntity below = preyBelow(level);
        if (below != null) {
            this.prey = below;
            setMode(TELL);
            playSound(SoundEvents.SPIDER_AMBIENT, 0.7F, 1.5F);
        }
    }

    /** The entity below the hub nearest its column that the spider would drop on, or {@code null}. */
    public @Nullable LivingEntity preyBelow(ServerLevel level) {
        if (this.hub == null) return null;
        double cx = this.hub.getX() + 0.5D;
        double cz = this.hub.getZ() + 0.5D;
        // The box stops 1 block below the hub, leaving the hub row itself out.
        AABB column = new AABB(
                cx - DROP_RADIUS, this.hub.getY() - DROP_DEPTH, cz - DROP_RADIUS,
                cx + DROP_RADIUS, this.hub.getY() - 1.0D, cz + DROP_RADIUS);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, column, x -> wouldDropOn(level, x))) {
            double dx = e.getX() - cx;
            double dz = e.getZ() - cz;
            // Squared horizontal distance from the column axis. The closest candidate wins, and
            // ties keep the first one found.
            double h = dx * dx + dz * dz;
            if (h < bestD) {
                bestD = h;
                best = e;
            }
        }
        return best;
    }

    /**
     * The whole column test: biteable, not sneaking, no taller than 2.5 blocks, not already stuck
     * in a web, inside the radius, within depth, and with nothing solid between the web and the
     * victim.
     */
    public boolean wouldDropOn(ServerLevel level, LivingEntity e) {
        if (this.hub == null) return false;
        if (!mayBite(e)) return false;
        // Sneaking prey is never dropped on. The same check during the tell lets the prey escape.
        if (e.isSteppingCarefully()) return false;
        // Entities taller than 2.5 blocks are skipped.
        if (e.getBbHeight() > 2.5F) return false;
        if (stuckInWeb(level, e)) return false;          // already victims, not prey
        double dx = e.getX() - (this.hub.getX() + 0.5D);
        double dz = e.getZ() - (this.hub.getZ() + 0.5D);
        // Example: a hub at Y 70 with prey feet at 64.0 gives a drop of 6.0, which is inside the 1
        // to 9 range.
        double drop = this.hub.getY() - e.getY();
        if (dx * dx + dz * dz > DROP_RADIUS * DROP_RADIUS) return false;
        if (drop < 1.0D || drop > DROP_DEPTH) return false;
        return clearLine(level, e);
    }

    /** No solid collision between the panel and the victim's top — block reads, not a raycast. */
    private boolean clearLine(ServerLevel level, LivingEntity e) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Example: a hub at Y 70 checks from Y 68 down to the block containing the prey's head
        // top.
        int top = this.hub.getY() - 2; // skip the hub row and the panel row below it
        // If the prey's head is already at or above the top row, the loop is empty and the line
        // counts as clear.
        int bottom = Mth.floor(e.getBoundingBox().maxY);
        for (int y = top; y >= bottom; y--) {
            // Blocks are read in the prey's own column, not the hub's column.
            p.set(Mth.floor(e.getX()), y, Mth.floor(e.getZ()));
            BlockState s = level.getBlockState(p);
            if (!s.getCollisionShape(level, p).isEmpty()) return false;
        }
        return true;
    }

    private void tickTell(ServerLevel level) {
        holdAt(hubPoint(), 0.08D);
        // A tremor in the panel, so the hunted one has a warning.
        if (this.modeTicks % 4 == 0 && this.hub != null) {
            BlockState web = level.getBlockState(this.hub);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, web),
                    this.hub.getX() + 0.5D, this.hub.getY() + 0.5D, this.hub.getZ() + 0.5D,
                    4, 0.8D, 0.8D, 0.8D, 0.02D);
        }
        if (this.modeTicks < TELL_TICKS) return;

        // The prey is rechecked only for presence and sneaking. Radius and line of sight are not
        // tested again.
        if (this.prey == null || !this.prey.isAlive() || this.prey.isSteppingCarefully()) {
            // Prey gone or sneaking by the end of the tell: back to the hub.
            this.prey = null;
            setMode(HUB);
            return;
        }
        // Cleared here so each drop can bite at most once.
        this.bitOnDrop = false;
        setMode(DROP);
        playSound(SoundEvents.SPIDER_STEP, 0.8F, 0.7F);
    }

    private void tickDrop(ServerLevel level) {
        LivingEntity p = this.prey;
        // A drop lasts at most 60 ticks (3 seconds). After that the spider climbs back regardless.
        if (p == null || !p.isAlive() || this.modeTicks > 60) {
            setMode(CLIMB);
            return;
        }
        // Drop to just above the prey's head, drawn part of the way toward it.
        Vec3 aim = new Vec3(hubPoint().x, p.getBoundingBox().maxY + 0.1D, hubPoint().z);
        Vec3 toward = new Vec3(
                Mth.lerp(0.35D, aim.x, p.getX()),
                aim.y,
                Mth.lerp(0.35D, aim.z, p.getZ()));
        holdAt(toward, 0.45D);

        if (!this.bitOnDrop && position().distanceTo(new Vec3(p.getX(), p.getBoundingBox().maxY, p.getZ())) < 1.6D) {
            bite(level, p);
            this.bitOnDrop = true;
            setMode(CLIMB);
        }
    }

    private void tickClimb(ServerLevel level) {
        holdAt(hubPoint(), 0.18D);
        // Within 0.1 block of the hub counts as home.
        if (position().distanceToSqr(hubPoint()) < 0.01D) {
            // Home: forget the prey and wait out the drop cooldown.
            this.prey = null;
            this.cooldown = DROP_COOLDOWN;
            setMode(HUB);
        }
    }

    private void tickRush(ServerLevel level) {
        LivingEntity p = this.prey;
        // A victim that frees itself from every web cell ends the rush at once. The rush is also
        // capped at 400 ticks.
        if (p == null || !p.isAlive() || !stuckInWeb(level, p) || this.modeTicks > 400) {
            // Prey gone, free, or held for twenty seconds: back to the hub.
            this.prey = null;
            setMode(HUB);
            return;
        }
        // Move toward the captive, staying within the panel around the hub.
        Vec3 c = hubPoint();
        boolean alongX = webAxis() == Direction.Axis.X;
        // The ±1.3 clamp keeps the spider within about one cell of the hub, along the panel's axis
        // only. Across the panel it stays on the hub line.
        double ax = alongX ? Mth.clamp(p.getX(), c.x - 1.3D, c.x + 1.3D) : c.x;
        double az = alongX ? c.z : Mth.clamp(p.getZ(), c.z - 1.3D, c.z + 1.3D);
        // The spider's box is centred on the victim's mid-height, clamped to the panel's vertical
        // span.
        double ay = Mth.clamp(p.getY(0.5D) - getBbHeight() / 2.0D, c.y - 1.3D, c.y + 1.3D);
        holdAt(new Vec3(ax, ay, az), 0.22D);

        // The timer decrements even when the victim is out of reach, so a bite can land as soon as
        // the spider gets close.
        if (--this.biteTimer <= 0 && distanceTo(p) < 1.8D) {
            bite(level, p);
            this.biteTimer = BITE_INTERVAL;
        }
    }

    private void bite(ServerLevel level, LivingEntity victim) {
        // Rechecked at bite time, because a player may have switched to creative or the difficulty
        // may have changed.
        if (!mayBite(victim)) return;
        if (victim.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            // Poison is added only if the damage actually landed. Invulnerable or blocked hits
            // give no poison.
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), this);
            playSound(SoundEvents.SPIDER_HURT, 0.6F, 1.7F);
        }
    }

    // =====================================================================
    // Movement: only a grounded spider moves by itself
    // =====================================================================

    /** Only a grounded spider walks; in the web its position is set by the mode ticks. */
    @Override
    public void travel(Vec3 input) {
        // Outside GROUND, position comes only from setPos in holdAt, which does not go through
        // travel or move.
        if (getMode() == GROUND) {
            super.travel(input);
        }
    }

    /** A settled spider stays in its panel; only pistons still move it. */
    @Override
    public void move(MoverType type, Vec3 delta) {
        // PISTON moves still pass through. The next tick's holdAt pulls the spider back toward the
        // hub.
        if (getMode() == GROUND || type == MoverType.PISTON) {
            super.move(type, delta);
        }
    }

    @Override
    public boolean isPushable() {
        // In the web the spider can be neither pushed nor knocked back, so collisions cannot
        // dislodge it from the panel.
        return getMode() == GROUND && super.isPushable();
    }

    @Override
    protected void pushEntities() {
        if (getMode() == GROUND) super.pushEntities();
    }

    @Override
    public void knockback(double power, double xd, double zd) {
        if (getMode() == GROUND) super.knockback(power, xd, zd);
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        // It drops onto its prey — never hurt by falling.
        return false;
    }

    /** A hit while dropping or climbing sends the spider back up to the hub. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // A hit only matters while on the line. Hits during HUB, TELL or RUSH change nothing.
        if (hurt && onLine()) {
            setMode(CLIMB);
        }
        return hurt;
    }

    /** On the ground it climbs walls like a spider. */
    public boolean onClimbable() {
        // Wall climbing uses the vanilla horizontal-collision test, but only while grounded.
        return getMode() == GROUND && this.horizontalCollision;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns by distance.
        return false;
    }

    /** Removing the entity also unregisters its web from {@link HazardAvoidance}. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Unregistration runs on the server for every removal reason, before the entity is
        // removed.
        if (level() instanceof final ServerLevel server) {
            HazardAvoidance.unmarkWeb(server, this);
        }
        super.remove(reason);
    }

    // =====================================================================
    // Sound, persistence
    // =====================================================================

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Silent in the web, so the ambient sound does not give away a waiting spider.
        return inWeb() ? null : SoundEvents.SPIDER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.hub != null) output.store("Hub", BlockPos.CODEC, this.hub);
        output.putByte("WebAxis", this.entityData.get(DATA_AXIS));
        output.putByte("Mode", getMode());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The hub is restored only when it was saved. An unsettled spider loads grounded.
        input.read("Hub", BlockPos.CODEC).ifPresent(p -> this.hub = p.immutable());
        this.entityData.set(DATA_AXIS, input.getByteOr("WebAxis", (byte) 0));
        // Any saved non-GROUND mode resumes as HUB. Prey, timers and cooldown are not saved.
        byte mode = input.getByteOr("Mode", GROUND);
        // A spider saved in the web with a known hub resumes at the hub.
        if (this.hub != null && mode != GROUND) {
            // settleIn is not called here, so the web is not marked again with HazardAvoidance on
            // load.
            this.entityData.set(DATA_LINE_TOP, this.hub.getY() + 0.5F);
            setNoGravity(true);
            setMode(HUB);
        } else {
            setMode(GROUND);
        }
    }
}
