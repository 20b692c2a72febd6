package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.ThornThicketBlock;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.wild.LashbriarModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Lashbriar — a rooted plant with four canes, one per 90° sector around it. When prey stands in reach of
 * a grown cane it telegraphs ({@link RootedPlant.State#TELL}), then lashes along the last shown aim
 * ({@link RootedPlant.State#STRIKE}), hurting everything on the line and snagging the first victim.
 * The extended cane leaves a {@link LashbriarWhip} hurtbox; cutting it takes that cane down for
 * {@link #REGROW_TICKS}.
 */
public class Lashbriar extends RootedPlant {

    public static final String ID = "lashbriar";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Draw ticks added to the rest in {@link #lashCycle}. */
    public static final int DRAW_TICKS = 20;

    /** Rest ticks after a lash below Hard... */
    public static final int REST_TICKS = 40;

    /** ...and on Hard. */
    public static final int REST_TICKS_HARD = 20;

    /** Scales the rolled lash damage in {@link #lashAmount}. */
    public static final float ARROW_SPEED = 1.6f;

    public static final double ARROW_DIFFICULTY_STEP = 0.11;
    public static final double ARROW_SPREAD = 0.57425;
    public static final float DRAW_POWER = 1.0f;

    public static final int XP = 5;

    /** Four canes, one per 90° sector around the plant. */
    public static final int CANES = 4;

    public static final int STRIKE_TICKS = 3;

    public static final int TELL_TICKS = 17;
    public static final int AIM_LOCK_TICKS = 5; // tip commits this many ticks before TELL ends
    public static final int SNAG_TICKS = 20;
    public static final int EXTEND_TICKS = 20;
    public static final int RETRACT_TICKS = 6;

    /** Sweep reach, and the cane's half width. */
    public static final double REACH = 5.0;

    public static final double REACH_UP = 2.5;
    public static final double REACH_DOWN = 1.0;
    public static final double LASH_HALF_WIDTH = 0.5;
    public static final float KNOCK = 0.4f;

    /** Knockback when a snag runs out. */
    public static final float FLING = 0.8f;

    /** Grace after a release before the victim can be held again. */
    public static final int RE_HOOK_TICKS = 30;

    /** Ticks a cut cane takes to regrow. */
    public static final int REGROW_TICKS = 400;

    /** {@code subState} bits: which cane swung, and whether it snagged. */
    public static final int CANE_MASK = 3;

    public static final int SNAG_BIT = 4;

    public static final ResourceKey<DamageType> LASH_TYPE =
            ResourceKey.create(Registries.DAMAGE_TYPE, PrimitiveCraft.id(ID));

    /** Horizontal aim bearing of the active cane. */
    private static final EntityDataAccessor<Float> DATA_AIM =
            SynchedEntityData.defineId(Lashbriar.class, EntityDataSerializers.FLOAT);

    /** Synced copy of {@link #regrow}, byte-per-cane growth. */
    private static final EntityDataAccessor<Integer> DATA_GROWTH =
            SynchedEntityData.defineId(Lashbriar.class, EntityDataSerializers.INT);

    private static final int FULL_GROWTH = -1;

    /** Per-cane regrowth countdown; 0 means the cane is grown. */
    private final int[] regrow = new int[CANES];

    /** Next tick the plant may commit to a lash — set when a lash strikes. */
    private long nextLash;

    /** Who the TELL is aiming for. */
    private @Nullable LivingEntity target;

    /** Prey found by {@link #think}, re-checked before committing. */
    private @Nullable LivingEntity candidate;

    /** The extended cane's hurtbox. */
    private @Nullable LashbriarWhip whip;

    public Lashbriar(EntityType<? extends Lashbriar> type, Level level) {
        super(type, level);
        xpReward = XP;
    }

    public static EntityType.Builder<Lashbriar> configure(EntityType.Builder<Lashbriar> builder) {
        return builder.sized(0.6f, 1.99f).eyeHeight(1.74f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractSkeleton.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<Lashbriar> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_AIM, 0.0f);
        entityData.define(DATA_GROWTH, FULL_GROWTH);
    }

    // --- canes ------------------------------------------------------------------------------------------

    /** World yaw of a cane: canes sit 90° apart, offset 45° from the plant's facing. */
    public float caneHeading(int cane) {
        return Mth.wrapDegrees(getYRot() + 45f + 90f * cane);
    }

    /** Quarter-sector (0-3) a given world yaw falls in, counted from the plant's facing. */
    public int sectorOf(float worldYaw) {
        float rel = Mth.wrapDegrees(worldYaw - getYRot());
        if (rel < 0f) {
            rel += 360f;
        }
        // Yaw relative to the facing is folded into [0, 360) and split into quarters. Sector 0
        // therefore spans 0° to 90° from the facing, which is where cane 0 points (facing plus
        // 45°). The min guards the edge where rounding in the float arithmetic lands exactly on
        // 360.
        return Math.min(3, (int) (rel / 90f));
    }

    /** World bearing from one entity to another, in the same space as {@link #getYRot}. */
    public static float yawTo(Entity from, Entity to) {
        // atan2 of dz and dx gives the math angle from the +X axis. Taking away 90° turns it into
        // the entity-yaw convention, where 0 faces +Z. For example, prey due south (+Z) gives 90 −
        // 90 = 0.
        return (float) (Mth.atan2(to.getZ() - from.getZ(), to.getX() - from.getX()) * Mth.RAD_TO_DEG)
                - 90f;
    }

    /** Clamps a desired bearing into the cane's own 90° arc. */
    public float clampToSector(float worldYaw, int cane) {
        float centre = caneHeading(cane);
        // The offset from the cane centre is wrapped first, then clamped to ±45°. A target behind
        // the cane therefore pins the aim to the nearer edge of the arc, never to the far side.
        return Mth.wrapDegrees(centre + Mth.clamp(Mth.wrapDegrees(worldYaw - centre), -45f, 45f));
    }

    public float getAim() {
        return entityData.get(DATA_AIM);
    }

    public void setAim(float worldYaw) {
        entityData.set(DATA_AIM, Mth.wrapDegrees(worldYaw));
    }

    /** The cane the current (or last) lash used. */
    public int activeCane() {
        return getSubState() & CANE_MASK;
    }

    public float getCaneGrowth(int cane) {
        // Each cane owns one byte of the synced int: cane 0 sits in the low byte and cane 3 in the
        // high byte. The unsigned shift keeps cane 3's top bit from sign-extending. FULL_GROWTH
        // (-1) is all bytes 0xFF, so every cane reads 1.0.
        return ((entityData.get(DATA_GROWTH) >>> (8 * cane)) & 0xFF) / 255f;
    }

    public boolean isCaneGrown(int cane) {
        return regrow[cane] <= 0;
    }

    public int regrowTicks(int cane) {
        return regrow[cane];
    }

    // --- regrowth ---------------------------------------------------------------------------------------

    /** Fast-forwards the regrowth clocks. */
    public void advanceRegrowth(int ticks) {
        for (int i = 0; i < CANES; i++) {
            regrow[i] = Math.max(0, regrow[i] - ticks);
        }
        syncGrowth();
    }

    private void syncGrowth() {
        int packed = 0;
        for (int i = 0; i < CANES; i++) {
            // Growth runs from 0 (just cut, regrow = REGROW_TICKS) to 255 (grown). Halfway
            // through, at regrow 200, the byte is round(255 × 0.5) = 128.
            int g = Math.round(255f * (1f - regrow[i] / (float) REGROW_TICKS));
            packed |= (Mth.clamp(g, 0, 255) & 0xFF) << (8 * i);
        }
        // Writing only on change avoids resending synced data every tick.
        if (entityData.get(DATA_GROWTH) != packed) {
            entityData.set(DATA_GROWTH, packed);
        }
    }

    /** Rest after a lash: shorter on Hard. */
    public static int restTicks(Difficulty difficulty) {
        return difficulty == Difficulty.HARD ? REST_TICKS_HARD : REST_TICKS;
    }

    /** Rest plus the draw: the full cycle length. */
    public static int lashCycle(Difficulty difficulty) {
        return restTicks(difficulty) + DRAW_TICKS;
    }

    /**
     * Lash damage: {@code ARROW_SPEED * (2 + triangle(difficulty * ARROW_DIFFICULTY_STEP, ARROW_SPREAD))},
     * clamped and rounded up.
     */
    public static float lashAmount(RandomSource random, Difficulty difficulty) {
        double base = 2.0 + random.triangle(difficulty.getId() * ARROW_DIFFICULTY_STEP, ARROW_SPREAD);
        return Mth.ceil(Mth.clamp(ARROW_SPEED * base, 0.0, Integer.MAX_VALUE));
    }

    // --- the whip ---------------------------------------------------------------------------------------

    public @Nullable LashbriarWhip getWhip() {
        return whip;
    }

    /** Whether this is the plant's current whip. */
    public boolean isWhip(LashbriarWhip candidate) {
        return candidate == whip;
    }

    // --- prey -------------------------------------------------------------------------------------------

    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        return !(entity instanceof ArmorStand);
    }

    public boolean inReach(LivingEntity entity) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        return Math.sqrt(dx * dx + dz * dz) - entity.getBbWidth() / 2.0 <= REACH
                && entity.getY() <= getY() + REACH_UP
                && entity.getBoundingBox().maxY >= getY() - REACH_DOWN;
    }

    /** Box around the whole reachable column. */
    private AABB reachBox() {
        return new AABB(
                getX() - 5, getY() - REACH_DOWN, getZ() - 5,
                getX() + 5, getY() + REACH_UP, getZ() + 5);
    }

    /** On the swept strip from the trunk to {@link #REACH} along {@code dir}, by projection onto the line. */
    private boolean onLashLine(LivingEntity entity, Vec3 dir) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double along = Mth.clamp(dx * dir.x + dz * dir.z, 0.0, REACH);
        double ox = dx - dir.x * along;
        double oz = dz - dir.z * along;
        return dx * dir.x + dz * dir.z > -entity.getBbWidth() / 2.0
                && Math.sqrt(ox * ox + oz * oz) <= LASH_HALF_WIDTH + entity.getBbWidth() / 2.0
                && inReach(entity);
    }

    public DamageSource lashDamage() {
        return new DamageSource(
                level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(LASH_TYPE),
                this,
                this);
    }

    @Override
    public void tick() {
        // A rooted plant keeps head and body locked to its yaw.
        super.tick();
        float yRot = getYRot();
        yHeadRotO = yRot;
        yHeadRot = yRot;
        yBodyRotO = yRot;
        yBodyRot = yRot;

        if (level() instanceof ServerLevel level && isAlive()) {
            tickRegrowth(level);
        }
    }

    private void tickRegrowth(ServerLevel level) {
        boolean changed = false;
        for (int i = 0; i < CANES; i++) {
            if (regrow[i] <= 0) {
                continue;
            }
            regrow[i]--;
            // The client is only refreshed every tenth tick of countdown; 400 ticks gives 40
            // updates. A countdown reaching 0 is also a multiple of 10, so the final grown state
            // is always synced.
            changed |= regrow[i] % 10 == 0;
            if (regrow[i] == 0) {
                playSound(SoundEvents.SWEET_BERRY_BUSH_PLACE, 1f, 0.6f);
            }
        }
        if (changed) {
            syncGrowth();
        }
    }

    // --- the cycle --------------------------------------------------------------------------------------

    /**
     * While dormant and close to the next lash, looks for prey a grown cane can reach, and commits if the
     * lash is due.
     */
    @Override
    protected void think(ServerLevel level) {
        if (getPlantState() != State.DORMANT) {
            return;
        }
        // Skips the prey search when even the next think would come before the lash is due. This
        // keeps the area scan off most ticks during the rest period.
        if (level.getGameTime() + thinkInterval() < nextLash) {
            return; // no lash can come due before the next think
        }

        // The candidate is rebuilt on every think, so a stale pick from an earlier scan never
        // survives into tickAwake.
        candidate = null;
        for (LivingEntity prey : findPrey(reachBox())) {
            if (canLashAt(prey)) {
                candidate = prey;
                break;
            }
        }
        if (candidate == null) {
            return;
        }
        // Not due yet: tickAwake commits to the candidate once it is.
        if (level.getGameTime() >= nextLash) {
            // The cane is chosen from the prey's current sector. canLashAt just confirmed that
            // this sector's cane is grown.
            startTell(candidate, sectorOf(yawTo(this, candidate)));
        }
    }

    /** In reach, in the sector of a grown cane, and in sight. */
    private boolean canLashAt(LivingEntity prey) {
        return inReach(prey) && isCaneGrown(sectorOf(yawTo(this, prey))) && hasLineOfSight(prey);
    }

    private void startTell(LivingEntity prey, int cane) {
        candidate = null;
        target = prey;
        setSubState(cane);
        setAim(clampToSector(yawTo(this, prey), cane));
        setPlantState(State.TELL);
        playSound(SoundEvents.CROSSBOW_LOADING_START.value(), 1.2f, 0.5f);
        playSound(SoundEvents.AZALEA_LEAVES_STEP, 1f, 0.6f);
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        int t = getStateTicks();
        switch (getPlantState()) {
            case DORMANT -> {
                // Commit to the candidate think() found once the lash is due and it still qualifies.
                LivingEntity prey = candidate;
                if (prey != null && level.getGameTime() >= nextLash) {
                    // The candidate may have moved, died or broken sight since think() picked it.
                    // It is re-checked here before committing.
                    if (isValidPrey(prey) && canLashAt(prey)) {
                        startTell(prey, sectorOf(yawTo(this, prey)));
                    } else {
                        candidate = null;
                    }
                }
            }
            case TELL -> {
                // Track the target, clamped to the cane's arc, until the aim locks.
                if (target != null && target.isAlive() && t < TELL_TICKS - AIM_LOCK_TICKS) {
                    setAim(clampToSector(yawTo(this, target), activeCane()));
                }
                // The mid-tell sound plays at tick 8.
                if (t == TELL_TICKS - 9) {
                    playSound(SoundEvents.CROSSBOW_LOADING_MIDDLE.value(), 1.2f, 0.55f);
                }
                if (t >= TELL_TICKS) {
                    setPlantState(State.STRIKE);
                    playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.3f, 0.6f);
                }
            }
            case STRIKE -> {
                if (t >= STRIKE_TICKS) {
                    impact(level);
                }
            }
            case HOLDING -> {
                if (getHolds().isEmpty()) {
                    recover(true); // hold ended early (victim slipped off or died): resume normally
                }
            }
            case RECOVERING -> {
                // A lash that snagged has already held its victim, so the whip is dropped at once.
                // A miss or plain hit leaves the whip out for EXTEND_TICKS first. Either way the
                // plant goes dormant RETRACT_TICKS after the whip goes.
                int lies = (getSubState() & SNAG_BIT) != 0 ? 0 : EXTEND_TICKS;
                if (t >= lies) {
                    dropWhip();
                }
                if (t >= lies + RETRACT_TICKS) {
                    setPlantState(State.DORMANT);
                }
            }
        }
    }

    /** The sweep itself: one {@code hurtServer} per victim on the lash line, the first grab snags. */
    private void impact(ServerLevel level) {
        // Resting is measured from the strike, not from the end of recovery. On Hard the next lash
        // can come due 20 ticks after impact.
        nextLash = level.getGameTime() + restTicks(level.getDifficulty()); // committed to a strike, whether or not anyone was in it
        target = null;
        int cane = activeCane();
        // With pitch 0 the direction is flat, so dir has no Y part. The dot products in onLashLine
        // stay purely horizontal.
        Vec3 dir = Vec3.directionFromRotation(0f, getAim());
        Vec3 tip = position().add(dir.scale(REACH));
        // The search box covers trunk to tip and is padded 1.5 blocks. Wide prey whose centre is
        // off the line still get found; onLashLine does the exact test.
        AABB strip = new AABB(
                Math.min(getX(), tip.x) - 1.5, getY() - REACH_DOWN, Math.min(getZ(), tip.z) - 1.5,
                Math.max(getX(), tip.x) + 1.5, getY() + REACH_UP, Math.max(getZ(), tip.z) + 1.5);

        boolean snagged = false;
        double first = -1.0;
        // Damage is rolled once per strike, so every victim on the line takes the same amount.
        float amount = lashAmount(random, level.getDifficulty());
        for (LivingEntity prey : findPrey(strip)) {
            // Line of sight is checked per prey at the moment of impact.
            if (onLashLine(prey, dir) && hasLineOfSight(prey) && prey.hurtServer(level, lashDamage(), amount)) {
                setLastHurtMob(prey);
                if (first < 0.0) {
                    // This is the horizontal distance from the trunk to the first victim actually
                    // hurt. It sets where the whip rests.
                    first = Math.sqrt(prey.distanceToSqr(getX(), prey.getY(), getZ()));
                }
                // Only one victim is snagged per lash: the first still alive whose hold succeeds.
                // Everyone else hit, including a failed snag, is knocked back.
                if (!snagged && prey.isAlive() && hold(prey, prey.position(), SNAG_TICKS, false) != null) {
                    snagged = true;
                    playSound(SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, 1.2f, 0.7f);
                } else {
                    throwOut(prey, KNOCK);
                }
            }
        }

        // The hurtbox rests just short of the first victim hit, or mid-cane on a miss.
        double whipAt = first > 0 ? Mth.clamp(first - 0.8, 1.0, REACH - 0.5) : REACH - 2.0;
        spawnWhip(level, cane, dir, whipAt);

        // Ground particles along the lash line.
        playSound(SoundEvents.BAMBOO_HIT, 1.4f, 0.6f);
        // Samples every 0.75 blocks from 0.8 out to 5.5, about seven points. Dust appears only
        // where the block below is not air.
        for (double d = 0.8; d <= REACH + 0.5; d += 0.75) {
            Vec3 at = position().add(dir.scale(d));
            BlockPos ground = BlockPos.containing(at.x, getY() - 0.5, at.z);
            if (!level.getBlockState(ground).isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(ground)),
                        at.x, getY() + 0.1, at.z, 3, 0.2, 0.05, 0.2, 0.05);
            }
        }

        // The low two bits keep the cane and bit 4 marks a snag. RECOVERING reads that bit to skip
        // the whip's rest time.
        setSubState(cane | (snagged ? SNAG_BIT : 0));
        if (snagged) {
            setPlantState(State.HOLDING);
        } else {
            setPlantState(State.RECOVERING);
        }
    }

    private void throwOut(LivingEntity prey, float strength) {
        prey.knockback(strength, getX() - prey.getX(), getZ() - prey.getZ());
        prey.hurtMarked = true;
    }

    private void recover(boolean snag) {
        setSubState(activeCane() | (snag ? SNAG_BIT : 0));
        setPlantState(State.RECOVERING);
    }

    // --- the hold ---------------------------------------------------------------------------------------

    @Override
    protected int maxHoldTicks() {
        return SNAG_TICKS;
    }

    @Override
    protected int releaseGraceTicks() {
        return RE_HOOK_TICKS;
    }

    @Override
    protected void onRelease(Hold hold, ReleaseReason reason) {
        if (reason == ReleaseReason.TIMEOUT && hold.victim().isAlive()) {
            throwOut(hold.victim(), FLING);
            playSound(SoundEvents.SWEET_BERRY_BUSH_BREAK, 1.2f, 0.7f);
        }
        // Resume the cycle, unless the release comes from the plant itself going away.
        if (getPlantState() == State.HOLDING && reason != ReleaseReason.PLANT_GONE) {
            recover(true);
        }
    }

    // --- whip lifecycle ---------------------------------------------------------------------------------

    private void spawnWhip(ServerLevel level, int cane, Vec3 dir, double distance) {
        dropWhip(); // at most one whip per plant
        // The old whip is always dropped first, even when the cane is cut.
        if (!isCaneGrown(cane)) {
            return; // a cut cane leaves no hurtbox
        }
        LashbriarWhip box = new LashbriarWhip(LashbriarModule.WHIP.get(), level);
        Vec3 at = position().add(dir.scale(distance));
        box.setup(this, cane);
        box.setPos(at.x, getY(), at.z);
        // The whip is only recorded if the level accepted it. Otherwise whip stays null and no cut
        // can target it.
        if (level.addFreshEntity(box)) {
            whip = box;
        }
    }

    private void dropWhip() {
        if (whip != null) {
            whip.discard();
            whip = null;
        }
    }

    /**
     * A hit on the box. Only the plant's current whip on a grown cane counts; the cane is cut, any hold
     * released, and a cutting dropped.
     */
    public boolean cutCane(LashbriarWhip box, DamageSource source) {
        // A hit counts only on this plant's current whip. Hits on a replaced whip, on the client,
        // or on a cane already cut do nothing and return false, so the hit is not consumed.
        if (box != whip || !(level() instanceof ServerLevel level) || !isCaneGrown(box.cane())) {
            return false;
        }
        int cane = box.cane();
        // The full countdown restarts; the cane regrows over REGROW_TICKS ticks.
        regrow[cane] = REGROW_TICKS;
        syncGrowth();
        dropWhip();
        releaseAll(ReleaseReason.MANUAL);

        level.playSound(null, box.getX(), box.getY(), box.getZ(),
                SoundEvents.GROWING_PLANT_CROP, SoundSource.HOSTILE, 1.4f, 0.8f);
        level.playSound(null, box.getX(), box.getY(), box.getZ(),
                SoundEvents.SWEET_BERRY_BUSH_BREAK, SoundSource.HOSTILE, 1.0f, 0.9f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        ModFlora.THORN_THICKET.get().defaultBlockState().setValue(ThornThicketBlock.AGE, 2)),
                box.getX(), box.getY() + 0.3, box.getZ(), 16, 0.4, 0.2, 0.4, 0.08);

        box.spawnAtLocation(level, new ItemStack(ModFlora.THORN_CUTTING.get()));

        // A cut during HOLDING or RECOVERING ends the lash early, with the snag bit set so
        // retraction follows at once. A cut during DORMANT leaves the state as it is.
        if (getPlantState() == State.HOLDING || getPlantState() == State.RECOVERING) {
            recover(true);
        }
        return true;
    }

    // --- misc / persistence -----------------------------------------------------------------------------

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // The reward is 6 to 8 with XP = 5.
        return xpReward + 1 + random.nextInt(3);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.AZALEA_LEAVES_STEP;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AZALEA_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SWEET_BERRY_BUSH_BREAK;
    }

    @Override
    public void die(DamageSource source) {
        dropWhip();
        super.die(source);
    }

    @Override
    public void onRemoval(Entity.RemovalReason reason) {
        dropWhip();
        super.onRemoval(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saves a clone so the stored array never aliases the live countdowns.
        output.putIntArray("CaneRegrow", regrow.clone());
        output.putFloat("Aim", getAim());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getIntArray("CaneRegrow").ifPresent(saved -> {
            for (int i = 0; i < CANES && i < saved.length; i++) {
                // Values are clamped so a bad save cannot put a countdown out of range. An array
                // that is short or missing leaves the other canes grown.
                regrow[i] = Mth.clamp(saved[i], 0, REGROW_TICKS);
            }
        });
        setAim(input.getFloatOr("Aim", 0f));
        syncGrowth();
        // A save mid-tell: re-arm rather than strike from a stale target we can't trust.
        if (getPlantState() == State.TELL) {
            setPlantState(State.DORMANT);
        }
    }
}
