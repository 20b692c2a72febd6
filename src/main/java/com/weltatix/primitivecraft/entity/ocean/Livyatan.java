/*
 * Defines a giant whale mob on the shared ocean-giant base. Static members supply attributes,
 * entity-type sizing and spawn checks, and overrides tune body parts, speeds and sounds. On the
 * server, cruising advances a breath counter; once it reaches a random interval with no target,
 * the whale enters a breathe phase that circles just under the surface and spouts, then a dive
 * phase that resets the counter. Targets are picked in this order: a rival Megalodon, whoever
 * angered it, then tagged prey. Boats are rammed in three stages tracked by ramBoat, ramStage,
 * lineUp and closest, and each spout sets spoutTicks, which aiStep counts down while emitting
 * spray.
 */
package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanGiantsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Giant toothed whale. Cruises deep, surfaces periodically to breathe and spout through its blowhole,
 * hunts tagged prey and whoever angers it, fights Megalodons and rams boats head-on.
 */
public class Livyatan extends OceanGiant implements NeutralMob {
    public static final String ID = "livyatan";
    public static final MobCategory CATEGORY = MobCategory.WATER_CREATURE;
    /**
     * Entity types in this tag are the only candidates pickTarget scans for as prey, and only
     * while the whale is not sated.
     */
    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("livyatan_prey"));
    public static final double MAX_HEALTH = 100.0;
    public static final double SPEED = 0.25;
    public static final double KNOCKBACK_RESISTANCE = 1.0;
    public static final double ATTACK_DAMAGE = 15.0;
    public static final double STEP_HEIGHT = 1.0;
    public static final int ATTACK_ANIMATION = 10;
    public static final float TOSS = 0.4F;
    /**
     * Anger lasts a random 20 to 39 seconds, held as a tick count and sampled anew each time
     * startPersistentAngerTimer runs.
     */
    public static final UniformInt PERSISTENT_ANGER_TIME = TimeUtil.rangeOfSeconds(20, 39);
    public static final int TRACKING_RANGE = 10;

    public static final float WIDTH = 3.8F;
    public static final float HEIGHT = 3.8F;
    public static final int MIN_DEPTH = 7;

    /**
     * Each breath interval is BREATH_MIN plus nextInt(BREATH_SPREAD), so 1200 to 1999 cruise ticks
     * pass between breaths.
     */
    public static final int BREATH_MIN = 1200;
    public static final int BREATH_SPREAD = 800;
    public static final int BREATHE_TICKS = 220;
    /**
     * While at the surface, a spout fires whenever phaseTicks % 50 equals 10, giving blows at 10,
     * 60, 110, 160 and 210 before the 220-tick limit.
     */
    public static final int SPOUT_EVERY = 50;
    public static final int SPOUT_BLOW = 10;
    public static final int DIVE_TICKS = 80;
    /**
     * Breathing and ramming both aim this many blocks below the surface block level.
     */
    public static final double SURFACE_DEPTH = 2.9;
    public static final double RAM_LINE_UP = 20.0;
    public static final int RAM_BLOW = 24;
    /**
     * Ram stages are aborted once phaseTicks passes this value, and stages 0 and 1 also use it to
     * force progress early.
     */
    public static final int RAM_TIMEOUT = 140;

    public static final int RARITY = 40;
    /**
     * x is a sideways offset, y a height compared against axis(), and z a distance forward along
     * the body axis; blowhole() turns these into a world position.
     */
    public static final Vec3 BLOWHOLE = new Vec3(0.5, 3.6, 6.55);

    private int attackAnimationTick;
    private long persistentAngerEndTime = -1L;
    private @Nullable EntityReference<LivingEntity> persistentAngerTarget;

    /**
     * Counts cruise ticks toward the next breath; it is the only breath value saved, under
     * "Breath".
     */
    private int breathTimer;
    /**
     * Not saved; the constructor rolls it, and tickDive rolls it again after each dive.
     */
    private int breathInterval = BREATH_MIN;
    private @Nullable AbstractBoat ramBoat;
    /**
     * 0 moves to the line-up point, 1 turns to face the boat, and 2 or higher charges through it.
     */
    private int ramStage;
    private @Nullable Vec3 lineUp;
    /**
     * Smallest squared distance to the boat seen during the charge, used to detect that the whale
     * has passed it.
     */
    private double closest = Double.MAX_VALUE;
    /**
     * Centre of the breathing circle; fixed once per breathe phase and cleared by tickDive.
     */
    private @Nullable Vec3 breathSpot;
    /**
     * Remaining ticks of spray after a spout; aiStep emits one burst per tick while it is above
     * zero.
     */
    private int spoutTicks;


    public Livyatan(EntityType<? extends Livyatan> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.breathInterval = BREATH_MIN + random.nextInt(BREATH_SPREAD);
        // Starting part-way through the interval makes a new whale's first breath come after
        // anywhere from 0 to breathInterval ticks rather than a full interval.
        this.breathTimer = random.nextInt(this.breathInterval);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.STEP_HEIGHT, STEP_HEIGHT);
    }

    public static EntityType.Builder<Livyatan> configure(EntityType.Builder<Livyatan> builder) {
        return builder.sized(WIDTH, HEIGHT)
                .eyeHeight(1.6F)
                .clientTrackingRange(TRACKING_RANGE);
    }

    public static boolean checkSpawnRules(EntityType<Livyatan> type,
                                          LevelAccessor level,
                                          EntitySpawnReason reason,
                                          BlockPos pos,
                                          RandomSource random) {
        // Passes this species' config flag and rarity to the shared spawn check.
        return checkGiantSpawnRules(type, level, reason, pos, random, OceanGiantsConfig.livyatanSpawns(), RARITY);
    }

    @Override protected OceanGiantPart[] createParts() {
        // Segments run from head to flukes with forward offsets from 5.3 down to -7.2 along the
        // body, each with its own width and height.
        return new OceanGiantPart[] {
                new OceanGiantPart(this, "head", 5.3, 3.0F, 3.4F),
                new OceanGiantPart(this, "front", 2.0, 3.8F, 3.8F),
                new OceanGiantPart(this, "middle", -1.5, 3.4F, 3.4F),
                new OceanGiantPart(this, "tail", -4.5, 1.8F, 2.4F),
                new OceanGiantPart(this, "flukes", -7.2, 4.8F, 0.8F)
        };
    }
    @Override public double axis() { return 1.9; }
    @Override public double pivotForward() { return 0.6; }
    @Override public double jawForward() { return 6.6; }
    @Override public double biteReach() { return 2.8; }
    @Override public int minDepth() { return MIN_DEPTH; }

    @Override public double cruiseMod() { return 1.8; }
    @Override public double huntMod() { return 5.0; }
    @Override public double ramMod() { return 9.0; }
    @Override public float cruiseTurn() { return 2.5F; }
    @Override public float huntTurn() { return 4.5F; }
    /**
     * Grows linearly with speed, for example 0.08 at speed 0 and 0.63 at speed 1.
     */
    @Override protected float beatRate(float speed) { return 0.08F + speed * 0.55F; }
    @Override protected boolean spawnsEnabled() { return OceanGiantsConfig.livyatanSpawns(); }

    protected int getBaseExperienceReward(ServerLevel level) {
        return this.xpReward;
    }

    public int experienceReward() {
        return this.xpReward;
    }

    /**
     * Returning false for any distance keeps the whale from despawning when no player is near.
     */
    @Override public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    protected int decreaseAirSupply(int currentSupply) {
        // Air supply is returned unchanged, so the whale never loses air underwater; surfacing to
        // breathe is behaviour only.
        return currentSupply;
    }

    /**
     * Left empty so that no air handling runs for this mob.
     */
    protected void handleAirSupply(ServerLevel level, int preTickAirSupply) {}

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs on both sides: the server sets the counter in rungHit, and clients set it through
        // entity event 4 in handleEntityEvent.
        if (this.attackAnimationTick > 0) this.attackAnimationTick--;
        if (level() instanceof ServerLevel level) {
            // Lets the NeutralMob anger timer run out and clear the anger target over time.
            updatePersistentAnger(level, true);
            if (this.spoutTicks > 0) {
                this.spoutTicks--;
                // Passes the spray tick index: a fresh spout sets spoutTicks to 10, the first
                // decrement gives index 0, and the last gives 9, which is the tick that also drops
                // falling water.
                spoutSpray(level, SPOUT_BLOW - 1 - this.spoutTicks);
            }
        }
    }

    public int getAttackAnimationTick() {
        return this.attackAnimationTick;
    }

    @Override public boolean rungHit(ServerLevel level, LivingEntity target) {
        // Sets the animation locally and broadcasts event 4 so clients play the same swing.
        this.attackAnimationTick = ATTACK_ANIMATION;
        level.broadcastEntityEvent(this, (byte) 4);
        float attackDamage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // With 15 attack damage this is 7.5 plus nextInt(15), so 7.5 to 21.5; the guard avoids
        // calling nextInt with a bound of zero or less, which throws.
        float damage = (int) attackDamage > 0
                ? attackDamage / 2.0F + random.nextInt((int) attackDamage)
                : attackDamage;
        DamageSource damageSource = damageSources().mobAttack(this);
        boolean hurt = target.hurtServer(level, damageSource, damage);
        if (hurt) {
            double knockbackResistance = target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            // The upward toss of about 0.4 is scaled by 1 minus knockback resistance, clamped at 0
            // so that a resistance of 1 or more gives no toss rather than a downward push.
            double scale = Math.max(0.0, 1.0 - knockbackResistance);
            target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.4000000059604645 * scale, 0.0));
            EnchantmentHelper.doPostAttackEffects(level, target, damageSource);
        }
        playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.0F, 1.0F);
        return hurt;
    }

    @Override public void handleEntityEvent(byte id) {
        if (id == 4) this.attackAnimationTick = ATTACK_ANIMATION;
        else super.handleEntityEvent(id);
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Anger applies only when damage landed and came from a living attacker other than the
        // whale itself that it is allowed to attack.
        if (hurt && source.getEntity() instanceof LivingEntity attacker && attacker != this && this.canAttack(attacker)) {
            // Creative and spectator players are excluded; any other attacker becomes the target
            // and the anger target, and the anger timer restarts.
            if (!(attacker instanceof Player p) || !p.isCreative() && !p.isSpectator()) {
                setTarget(attacker);
                setPersistentAngerTarget(EntityReference.of(attacker));
                startPersistentAngerTimer();
            }
        }
        return hurt;
    }

    public void startPersistentAngerTimer() {
        setTimeToRemainAngry(PERSISTENT_ANGER_TIME.sample(this.random));
    }

    public void setPersistentAngerEndTime(long endTime) {
        this.persistentAngerEndTime = endTime;
    }

    public long getPersistentAngerEndTime() {
        return this.persistentAngerEndTime;
    }

    public void setPersistentAngerTarget(@Nullable EntityReference<LivingEntity> target) {
        this.persistentAngerTarget = target;
    }

    public @Nullable EntityReference<LivingEntity> getPersistentAngerTarget() {
        return this.persistentAngerTarget;
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        addPersistentAngerSaveData(output);
        output.putInt("Breath", this.breathTimer);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        readPersistentAngerSaveData(level(), input);
        // A missing key reads as 0, so loaded whales start their breath count from zero, while
        // breathInterval keeps the value rolled by the constructor.
        this.breathTimer = input.getIntOr("Breath", 0);
    }

    protected @Nullable SoundEvent getAmbientSound() { return SoundEvents.WARDEN_TENDRIL_CLICKS; }
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.IRON_GOLEM_HURT; }
    protected SoundEvent getDeathSound() { return SoundEvents.IRON_GOLEM_DEATH; }

    @Override public float getVoicePitch() { return 0.45F + this.random.nextFloat() * 0.08F; }
    @Override protected float getSoundVolume() { return 2.5F; }
    @Override protected void snapSound() {
        playSound(SoundEvents.EVOKER_FANGS_ATTACK, 3.0F, 0.4F);
        playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 1.5F, 0.5F);
    }

    @Override protected @Nullable LivingEntity pickTarget(ServerLevel level) {
        // A nearby Megalodon always takes priority over anger and prey.
        OceanGiant rival = nearestRival(level, Megalodon.class);
        if (rival != null) return rival;
        LivingEntity angry = EntityReference.getLivingEntity(this.persistentAngerTarget, level);
        // The anger target is used only while it resolves in this level, the whale is still angry
        // at it, and keepTarget accepts it.
        if (angry != null && isAngryAt(angry, level) && keepTarget(angry)) return angry;
        if (!isSated()) {
            LivingEntity prey = null;
            // The search box is a cube inflated by 24 blocks, so comparing squared distances
            // against 576 keeps only prey within a 24-block radius, and the closest one in
            // reachable water wins.
            double bestD = 24 * 24;
            for (LivingEntity e : level.getEntitiesOfClass(
                    LivingEntity.class,
                    getBoundingBox().inflate(24.0),
                    candidate -> candidate.isAlive() && candidate.typeHolder().is(PREY) && candidate != this)) {
                double d = e.distanceToSqr(this);
                if (d < bestD && inReachableWater(e)) {
                    prey = e;
                    bestD = d;
                }
            }
            if (prey != null) return prey;
        }
        LivingEntity current = getTarget();
        // If nothing new is found, the current target is kept only when it is alive and is either
        // the anger target or another ocean giant; otherwise null is returned.
        return current != null && current.isAlive() && (current == angry || current instanceof OceanGiant) ? current : null;
    }

    @Override protected void onBoatTarget(ServerLevel level, AbstractBoat boat) {
        ram(boat);
    }

    /** Starts a head-on ram of a boat. */
    public void ram(AbstractBoat boat) {
        // Resets the stage, line-up point and closest distance so each call starts a fresh
        // approach; stage 2 of tickRam calls this to line up another pass.
        this.ramBoat = boat;
        this.ramStage = 0;
        this.lineUp = null;
        this.closest = Double.MAX_VALUE;
        setPhase(OceanGiantPhase.RAM);
    }

    public void breatheNow() {
        setPhase(OceanGiantPhase.BREATHE);
    }

    public void blowNow() {
        if (level() instanceof ServerLevel level) spout(level);
    }

    @Override protected void tickCruise(ServerLevel level) {
        // The counter only advances while cruising; if it reaches the interval while a target
        // exists, cruising continues and the counter keeps growing, so the breath starts as soon
        // as the target is gone.
        if (++this.breathTimer >= this.breathInterval && getTarget() == null) {
            breatheNow();
            return;
        }
        super.tickCruise(level);
    }

    @Override protected boolean canRetarget() {
        // Also allows retargeting while breathing or diving, so a hunt can cut these phases short.
        return super.canRetarget()
                || getPhase() == OceanGiantPhase.BREATHE
                || getPhase() == OceanGiantPhase.DIVE;
    }

    @Override protected void tickSpecial(ServerLevel level) {
        switch (getPhase()) {
            case BREATHE -> tickBreathe(level);
            case DIVE -> tickDive(level);
            case RAM -> tickRam(level);
            // Any other phase that reaches this method falls back to CRUISE.
            default -> setPhase(OceanGiantPhase.CRUISE);
        }
    }

    private void tickBreathe(ServerLevel level) {
        int surface = surfaceHere();
        // The circle centre is set 12 blocks ahead horizontally on the first breathe tick and kept
        // for the rest of the phase.
        if (this.breathSpot == null) this.breathSpot = position().add(heading().multiply(12.0, 0.0, 12.0));
        this.allowSurface = true;
        double breathY = surface - SURFACE_DEPTH;
        // For example, with the surface at 63, breathY is 60.1 and the whale counts as up once its
        // Y exceeds 59.3.
        boolean up = getY() > breathY - 0.8;
        if (!up) {
            this.pitchLimit = 40.0F;
            circle(new Vec3(this.breathSpot.x, breathY, this.breathSpot.z), 12.0, cruiseMod() * 1.6, 0.0);
            // Holding phaseTicks at 5 or less while still rising means the 220-tick limit, the
            // spout schedule and the 30-tick target cutoff only start counting at the surface.
            this.phaseTicks = Math.min(this.phaseTicks, 5);
        } else {
            this.pitchLimit = 15.0F;
            circle(new Vec3(this.breathSpot.x, breathY, this.breathSpot.z), 12.0, cruiseMod() * 0.7, 0.0);
            if (this.phaseTicks % SPOUT_EVERY == SPOUT_BLOW) spout(level);
        }
        // The breath ends after 220 ticks, or after 30 if a target has appeared.
        if (this.phaseTicks >= BREATHE_TICKS || (getTarget() != null && this.phaseTicks > 30)) setPhase(OceanGiantPhase.DIVE);
    }

    private void tickDive(ServerLevel level) {
        this.breathSpot = null;
        int surface = surfaceHere();
        this.pitchLimit = 40.0F;
        Vec3 ahead = position().add(heading().multiply(14.0, 0.0, 14.0));
        int depth = waterDepth(level, BlockPos.containing(ahead.x, surface - 2, ahead.z));
        // Aims 14 blocks ahead and down to min(24, depth - 2) below the surface, for example 8
        // blocks down over 10-block-deep water and 24 blocks down over 40-block-deep water.
        steer(ahead.x, surface - Math.min(24.0, depth - 2.0), ahead.z, cruiseMod());
        if (this.phaseTicks >= DIVE_TICKS) {
            this.breathTimer = 0;
            // Resets the count and rolls a new interval so the next breath comes 1200 to 1999
            // cruise ticks later.
            this.breathInterval = BREATH_MIN + random.nextInt(BREATH_SPREAD);
            setPhase(getTarget() != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
        }
    }

    public Vec3 blowhole() {
        // In this yaw convention (cos yaw, sin yaw) is perpendicular to the facing, so BLOWHOLE.x
        // shifts the point sideways.
        float yaw = getYRot() * (float) (Math.PI / 180.0);
        Vec3 fwdPoint = alongAxis(BLOWHOLE.z);
        // The height is measured from the body axis, so with axis 1.9 the blowhole sits 1.7 above
        // the point 6.55 forward along it.
        double up = BLOWHOLE.y - axis();
        double lx = Mth.cos(yaw) * BLOWHOLE.x;
        double lz = Mth.sin(yaw) * BLOWHOLE.x;
        return fwdPoint.add(lx, up, lz);
    }

    public void spout(ServerLevel level) {
        // Starts the 10-tick spray that aiStep emits, and plays the three blow sounds once at the
        // blowhole.
        this.spoutTicks = SPOUT_BLOW;
        Vec3 b = blowhole();
        level.playSound(null, b.x, b.y, b.z, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.NEUTRAL, 4.0F, 0.5F);
        level.playSound(null, b.x, b.y, b.z, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.NEUTRAL, 3.0F, 0.6F);
        level.playSound(null, b.x, b.y, b.z, SoundEvents.BREEZE_INHALE, SoundSource.NEUTRAL, 3.0F, 0.5F);
    }

    private void spoutSpray(ServerLevel level, int tick) {
        Vec3 b = blowhole();
        Vec3 h = heading().multiply(1.0, 0.0, 1.0);
        float yaw = getYRot() * (float) (Math.PI / 180.0);
        Vec3 left = new Vec3(Mth.cos(yaw), 0.0, Mth.sin(yaw));
        // The spray leans slightly forward (0.16) and sideways (0.13) instead of rising straight
        // up.
        Vec3 lean = h.scale(0.16).add(left.scale(0.13));
        // Force falls linearly from 1.0 at tick 0 to 0.64 at tick 9, so the column weakens as the
        // blow ends.
        double force = 1.0 - (tick / (double) SPOUT_BLOW) * 0.4;
        for (int i = 0; i < 18; i++) {
            double up = (0.7 + this.random.nextDouble() * 0.6) * force;
            // With a count of 0, the three offsets act as the particle's velocity scaled by the
            // final speed argument, so each cloud is launched along lean with a random upward
            // speed.
            level.sendParticles(
                    ParticleTypes.CLOUD,
                    true,
                    true,
                    b.x,
                    b.y,
                    b.z,
                    0,
                    lean.x + this.random.nextGaussian() * 0.07,
                    up,
                    lean.z + this.random.nextGaussian() * 0.07,
                    1.0);
        }
        for (int i = 0; i < 6; i++) {
            // Puffs appear 1.5 to 6 blocks above the blowhole, pushed further along lean the
            // higher they are.
            double k = 1.5 + this.random.nextDouble() * 4.5;
            level.sendParticles(
                    ParticleTypes.POOF,
                    true,
                    true,
                    b.x + lean.x * k * 6.0,
                    b.y + k,
                    b.z + lean.z * k * 6.0,
                    0,
                    lean.x * 0.5,
                    0.05,
                    lean.z * 0.5,
                    1.0);
        }
        level.sendParticles(ParticleTypes.SPLASH, true, true, b.x, b.y + 0.6, b.z, 30, 0.5, 1.0, 0.5, 0.4);
        // Only on the last spray tick, water falls in a cloud about 5 blocks up and 30 lean
        // lengths downwind.
        if (tick == SPOUT_BLOW - 1) {
            level.sendParticles(
                    ParticleTypes.FALLING_WATER,
                    true,
                    true,
                    b.x + lean.x * 30.0,
                    b.y + 5.0,
                    b.z + lean.z * 30.0,
                    60,
                    1.6,
                    1.8,
                    1.6,
                    0.0);
        }
    }

    private void tickRam(ServerLevel level) {
        AbstractBoat boat = this.ramBoat;
        // The ram is aborted when the boat is gone, the current stage has run past RAM_TIMEOUT, or
        // the water under the boat is shallower than MIN_DEPTH, and boatCooldown is then set to
        // 80.
        if (boat == null || !boat.isAlive() || this.phaseTicks > RAM_TIMEOUT
                || waterDepth(level, BlockPos.containing(boat.getX(), boat.getY() - 0.3, boat.getZ())) < MIN_DEPTH) {
            this.ramBoat = null;
            this.boatCooldown = 80;
            setPhase(getTarget() != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
            return;
        }
        // The ram depth is taken from the surface above the boat, not above the whale.
        int surface = surfaceY(level, BlockPos.containing(boat.getX(), boat.getY() - 0.3, boat.getZ()));
        double ramY = surface - SURFACE_DEPTH;
        this.allowSurface = true;
        // Every boat within the touch range is capsized; hitting the rammed boat itself ends the
        // ram and clears biteCooldown.
        for (AbstractBoat b : boatsTouching(level, 1.0)) {
            capsize(level, b);
            if (b == boat) {
                this.ramBoat = null;
                this.biteCooldown = 0;
                setPhase(getTarget() != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
                return;
            }
        }
        double horiz = Math.sqrt(Mth.square(boat.getX() - getX()) + Mth.square(boat.getZ() - getZ()));
        // When within 8 blocks horizontally and more than 2 blocks below the ram depth, the whale
        // climbs steeply straight at the boat, skipping the stages.
        if (horiz < 8.0 && getY() < ramY - 2.0) {
            this.turnRate = huntTurn();
            this.pitchLimit = 70.0F;
            steer(boat.getX(), boat.getY() + 1.0, boat.getZ(), huntMod());
            return;
        }
        if (this.ramStage == 0) {
            if (this.lineUp == null) {
                Vec3 side = position().subtract(boat.position()).multiply(1.0, 0.0, 1.0);
                // The line-up point lies 20 blocks from the boat on the whale's side; if the whale
                // is directly above or below the boat, +x is used.
                side = side.lengthSqr() < 0.01 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
                this.lineUp = new Vec3(
                        boat.getX() + side.x * RAM_LINE_UP,
                        ramY,
                        boat.getZ() + side.z * RAM_LINE_UP);
            }
            this.turnRate = huntTurn();
            this.pitchLimit = 50.0F;
            steer(this.lineUp.x, this.lineUp.y, this.lineUp.z, huntMod());
            // Stage 0 ends within 6 blocks of the line-up point (36 squared) and above ramY - 2.5,
            // or unconditionally after 120 ticks.
            boolean there = position().distanceToSqr(this.lineUp) < 36.0 && getY() > ramY - 2.5;
            if (there || this.phaseTicks > RAM_TIMEOUT - 20) {
                this.ramStage = 1;
                // phaseTicks resets at each stage change, so RAM_TIMEOUT limits each stage on its
                // own.
                this.phaseTicks = 0;
            }
        } else if (this.ramStage == 1) {
            this.turnRate = huntTurn();
            this.pitchLimit = 35.0F;
            // The whale turns slowly toward the boat at 0.8, or at 1.6 while still more than a
            // block below the ram depth.
            steer(boat.getX(), ramY, boat.getZ(), getY() < ramY - 1.0 ? 1.6 : 0.8);
            if (this.phaseTicks == 12) spout(level);
            // Converts the atan2 angle to degrees and subtracts 90 to match entity yaw, so facing
            // is true when the heading is within 12 degrees of the boat.
            float face = (float) (Mth.atan2(boat.getZ() - getZ(), boat.getX() - getX()) * 57.2957763671875) - 90.0F;
            boolean facing = Math.abs(Mth.wrapDegrees(face - getYRot())) < 12.0F;
            // The charge starts after at least 24 ticks once the whale is facing the boat, or
            // after 84 ticks whether facing or not.
            if (this.phaseTicks >= RAM_BLOW && (facing || this.phaseTicks > RAM_TIMEOUT - 56)) {
                this.ramStage = 2;
                this.phaseTicks = 0;
                this.closest = Double.MAX_VALUE;
                playSound(SoundEvents.IRON_GOLEM_HURT, 3.0F, 0.35F);
            }
        } else {
            // Halving the turn rate during the charge keeps the whale on a straight line.
            this.turnRate = huntTurn() * 0.5F;
            this.pitchLimit = getY() < ramY - 1.0 ? 40.0F : 20.0F;
            Vec3 through = new Vec3(boat.getX() - getX(), 0.0, boat.getZ() - getZ());
            // The whale aims 6.6 blocks beyond the boat along the approach line, so it drives
            // through the boat instead of stopping on it.
            through = through.lengthSqr() < 0.01 ? Vec3.ZERO : through.normalize().scale(jawForward());
            steer(boat.getX() + through.x, ramY, boat.getZ() + through.z, ramMod());
            Vec3 head = alongAxis(jawForward());
            if (this.phaseTicks % 2 == 0) {
                level.sendParticles(ParticleTypes.SPLASH, head.x, surface + 0.2, head.z, 20, 1.2, 0.2, 1.2, 0.3);
            }
            double d = boat.distanceToSqr(this);
            // For example, with closest at 25 (5 blocks), a new pass starts once the squared
            // distance grows past 55.
            this.closest = Math.min(this.closest, d);
            // Passed close by and is moving away again: line up for another run.
            if (this.closest < 8.0 * 8.0 && d > this.closest + 30.0) ram(boat);
        }
    }

    /**
     * Null when no ram is in progress.
     */
    public @Nullable AbstractBoat rammedBoat() {
        return this.ramBoat;
    }
}
