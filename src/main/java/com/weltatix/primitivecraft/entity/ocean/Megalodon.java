package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanGiantsConfig;

import java.util.function.Predicate;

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
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Megalodon ocean giant: stalks boats from below and rams them to capsize them, and breaches at targets near the
 * surface.
 */
public class Megalodon extends OceanGiant {
    public static final String ID = "megalodon";
    public static final MobCategory CATEGORY = MobCategory.WATER_CREATURE;

    /** Entity types it hunts when not sated. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("megalodon_prey"));

    public static final double MAX_HEALTH = 100.0;
    public static final double BASE_SPEED = 0.30;
    /** Movement speed it eases toward while it has a target. */
    public static final double ATTACK_SPEED_TARGET = 0.35;
    public static final double KNOCKBACK_RESISTANCE = 0.75;
    public static final double ATTACK_DAMAGE = 12.0;
    public static final double ATTACK_KNOCKBACK = 1.5;
    public static final double FOLLOW_RANGE = 32.0;
    public static final double STEP_HEIGHT = 1.0;
    public static final int XP = 20;

    public static final int ATTACK_DURATION = 10;
    public static final int STUN_DURATION = 40;
    public static final int ROAR_TICKS = 20;
    public static final float ROAR_DAMAGE = 6.0f;
    public static final double ROAR_RANGE = 4.0;

    public static final int TRACKING_RANGE = 10;

    /** Entity event ids broadcast to clients. */
    public static final byte EVENT_STUNNED = 39;
    public static final byte EVENT_ROAR = 69;

    public static final float WIDTH = 3.4f;
    public static final float HEIGHT = 3.6f;

    /** Minimum water depth it hunts in. */
    public static final int MIN_DEPTH = 7;

    // ── The stalk ──────────────────────────────────────────────────────────────────
    /** Ticks of visible tell before it commits to the ram. */
    public static final int STALK_TICKS = 120;
    /** Extra ticks the stalk may run before it rams regardless of the tell. */
    public static final int STALK_RISE_MAX = 300;
    /** Orbit radius around the stalked boat. */
    public static final double STALK_RADIUS = 9.5;
    /** Distance from the boat beyond which the stalk is dropped. */
    public static final double STALK_GIVE_UP = 40.0;
    public static final double STALK_DEPTH = 3.8;
    // ── The breach ─────────────────────────────────────────────────────────────────
    /** Ticks spent moving under the target before launching. */
    public static final int BREACH_TELL = 20;
    public static final double BREACH_UP = 0.85;
    // ── The ram ────────────────────────────────────────────────────────────────────
    /** Maximum depth of the dive spot below the surface. */
    public static final double RAM_DEPTH = 11.0;
    public static final int RAM_TIMEOUT = 100;
    /** Spawn rarity passed to the giant spawn rules. */
    public static final int RARITY = 40;

    /** Entities the roar may hit. */
    private static final Predicate<Entity> ROAR_TARGET = e -> !(e instanceof Megalodon) && e.isAlive();
    /** Client-side counterpart of ROAR_TARGET: only entities this client controls. */
    private static final Predicate<LivingEntity> ROAR_TARGET_ON_CLIENT = e ->
        !(e instanceof Megalodon) && e.isAlive() && e.isLocalInstanceAuthoritative();

    /** Remaining ticks of the attack animation. Saved. */
    private int attackTick;

    /** The boat being stalked or rammed. */
    private @Nullable AbstractBoat stalkBoat;
    /** 0 dive to the spot beside the boat, 1 climb at the boat. */
    private int ramStage;
    private @Nullable Vec3 diveSpot;
    /** Whether the current breach already bit. */
    private boolean breachBitten;
    /** Phase tick of the next heartbeat sound. */
    private int nextBeat;
    /** Ticks of visible tell during the stalk. */
    private int stalkTell;

    public Megalodon(EntityType<? extends Megalodon> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = XP;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, MAX_HEALTH)
            .add(Attributes.MOVEMENT_SPEED, BASE_SPEED)
            .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE)
            .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
            .add(Attributes.ATTACK_KNOCKBACK, ATTACK_KNOCKBACK)
            .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
            .add(Attributes.STEP_HEIGHT, STEP_HEIGHT);
    }

    public static EntityType.Builder<Megalodon> configure(EntityType.Builder<Megalodon> builder) {
        return builder.sized(WIDTH, HEIGHT)
            .eyeHeight(2.3f)
            .clientTrackingRange(TRACKING_RANGE)
            .notInPeaceful();
    }

    public static boolean checkSpawnRules(EntityType<Megalodon> type, LevelAccessor level, EntitySpawnReason reason,
                                          BlockPos pos, RandomSource random) {
        return OceanGiant.checkGiantSpawnRules(type, level, reason, pos, random, OceanGiantsConfig.megalodonSpawns(), RARITY);
    }

    @Override
    protected OceanGiantPart[] createParts() {
        return new OceanGiantPart[] {
            new OceanGiantPart(this, "head", 4.5, 3.0f, 3.0f),
            new OceanGiantPart(this, "front", 1.5, 3.4f, 3.6f),
            new OceanGiantPart(this, "middle", -1.6, 3.0f, 3.0f),
            new OceanGiantPart(this, "tail", -4.2, 1.8f, 2.2f),
            new OceanGiantPart(this, "caudal", -6.4, 1.4f, 5.0f),
        };
    }

    // ─── The body ──────────────────────────────────────────────────────────────────

    @Override
    public double axis() { return 1.8; }

    @Override
    public double pivotForward() { return 0.6; }

    @Override
    public double jawForward() { return 5.4; }

    @Override
    public double biteReach() { return 2.6; }

    @Override
    public int minDepth() { return MIN_DEPTH; }

    @Override
    public double cruiseMod() { return 1.8; }

    // ─── The tempo ─────────────────────────────────────────────────────────────────

    @Override
    public double huntMod() { return 5.0; }

    @Override
    public double ramMod() { return 7.5; }

    @Override
    public float cruiseTurn() { return 3.5f; }

    @Override
    public float huntTurn() { return 6.0f; }

    @Override
    protected float beatRate(float speed) { return 0.12f + speed * 0.9f; }

    @Override
    protected boolean spawnsEnabled() { return OceanGiantsConfig.megalodonSpawns(); }

    protected int getBaseExperienceReward(ServerLevel level) {
        return this.xpReward;
    }

    public int experienceReward() {
        return this.xpReward;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only attackTick is saved. The stalk, ram and breach state start fresh after a reload.
        output.putInt("AttackTick", this.attackTick);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as 0, no animation.
        this.attackTick = input.getIntOr("AttackTick", 0);
    }

    @Nullable protected SoundEvent getAmbientSound() { return null; }

    protected SoundEvent getHurtSound(DamageSource cause) { return SoundEvents.RAVAGER_HURT; }

    protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }

    @Override
    public float getVoicePitch() {
        return 0.55f + this.random.nextFloat() * 0.1f;
    }

    @Override
    protected float getSoundVolume() { return 2.0f; }

    // ─── Tick ──────────────────────────────────────────────────────────────────────

    @Override
    public void aiStep() {
        super.aiStep();

        if (this.isAlive() && !this.level().isClientSide()) {
            var speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            // While locked, its base speed is forced to 0. Otherwise it moves 10% of the way
            // toward the target speed each tick, so the speed eases in and out rather than
            // jumping.
            if (this.locked()) {
                speed.setBaseValue(0.0);
            } else {
                double max = this.getTarget() != null ? ATTACK_SPEED_TARGET : BASE_SPEED;
                speed.setBaseValue(Mth.lerp(0.10, speed.getBaseValue(), max));
            }
        }

        // This counts down on both sides. Clients start the count from entity event 4.
        if (this.attackTick > 0) {
            this.attackTick--;
        }
    }

    @Override
    public boolean locked() {
        OceanGiantPhase ph = getPhase();
        return this.attackTick > 0 || ph == OceanGiantPhase.STUNNED || ph == OceanGiantPhase.THRASH;
    }

    public int getAttackTick() {
        return this.attackTick;
    }

    /** Melee hit: starts the attack animation and deals the mob attack damage. */
    @Override
    public boolean rungHit(ServerLevel level, LivingEntity target) {
        this.attackTick = ATTACK_DURATION;
        level.broadcastEntityEvent(this, (byte) 4);
        playSound(SoundEvents.RAVAGER_ATTACK, 1.0f, 1.0f);
        return mobAttack(level, target);
    }

    /**
     * When its hit is blocked: half the time it is stunned, otherwise the defender is knocked back hard. Nothing
     * happens while it thrashes.
     */
    protected void blockedByItem(LivingEntity defender) {
        // A thrash ignores blocks, so a shield can't stun-lock it while it is already recovering.
        if (getPhase() == OceanGiantPhase.THRASH) return;
        if (this.random.nextDouble() < 0.5) {
            stun();
            defender.push(this);
        } else {
            strongKnockback(defender);
        }
        // This marks the defender so its new velocity reaches the client.
        defender.hurtMarked = true;
    }

    public void stun() {
        setPhase(OceanGiantPhase.STUNNED);
        playSound(SoundEvents.RAVAGER_STUNNED, 1.0f, 0.7f);
        level().broadcastEntityEvent(this, EVENT_STUNNED);
    }

    /**
     * Damages everything near the body and knocks back all but players. Returns the number of entities hit.
     */
    public int roar(ServerLevel level) {
        int hit = 0;
        // The search box covers all parts. nearBody then keeps only entities truly within range of
        // the body or one of its parts, not just inside the combined box.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, bodyBox().inflate(ROAR_RANGE), ROAR_TARGET)) {
            if (!nearBody(e, ROAR_RANGE)) continue;
            e.hurtServer(level, damageSources().mobAttack(this), ROAR_DAMAGE);
            // Players get only the damage here. Their knockback is applied client-side in
            // handleEntityEvent, on the client that controls them.
            if (!(e instanceof Player)) strongKnockback(e);
            hit++;
        }
        gameEvent(GameEvent.ENTITY_ACTION);
        level.broadcastEntityEvent(this, EVENT_ROAR);
        return hit;
    }

    /** Box around the body and all its parts. */
    private AABB bodyBox() {
        var box = getBoundingBox();
        for (OceanGiantPart p : this.parts) {
            box = box.minmax(p.getBoundingBox());
        }
        return box;
    }

    /** Whether the entity is within range of the body or any of its parts. */
    private boolean nearBody(net.minecraft.world.entity.Entity e, double range) {
        if (getBoundingBox().inflate(range).intersects(e.getBoundingBox())) return true;
        for (OceanGiantPart p : this.parts) {
            if (p.getBoundingBox().inflate(range).intersects(e.getBoundingBox())) return true;
        }
        return false;
    }

    private void strongKnockback(net.minecraft.world.entity.Entity entity) {
        double xd = entity.getX() - getX();
        double zd = entity.getZ() - getZ();
        // Clamping the squared distance to 0.001 keeps an entity at the exact centre from dividing
        // by zero. Because it divides by the squared distance, not the distance, the push falls
        // off as 1/d: at 2 blocks it is 2.0 a tick, at 8 blocks 0.5.
        double dd = Math.max(xd * xd + zd * zd, 0.001);
        entity.push(xd / dd * 4.0, 0.2, zd / dd * 4.0);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 4) {
            this.attackTick = ATTACK_DURATION;
        } else if (id == EVENT_ROAR) {
            for (int i = 0; i < 60; i++) {
                var c = alongAxis(-6.0 + 12.0 * this.random.nextDouble());
                level().addParticle(ParticleTypes.BUBBLE, c.x, c.y, c.z,
                    this.random.nextGaussian() * 0.4, this.random.nextGaussian() * 0.4, this.random.nextGaussian() * 0.4);
            }
            // This mirrors the server roar for entities the local client controls, since the
            // server can't move those.
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, bodyBox().inflate(ROAR_RANGE), ROAR_TARGET_ON_CLIENT)) {
                if (nearBody(e, ROAR_RANGE)) strongKnockback(e);
            }
        } else {
            super.handleEntityEvent(id);
        }
    }

    // ─── Targeting ─────────────────────────────────────────────────────────────────

    /**
     * Picks, in order: a nearby Livyatan rival, whoever hurt it, the nearest player, prey when hungry, and finally
     * the current target.
     */
    @Override
    protected @Nullable LivingEntity pickTarget(ServerLevel level) {
        var rival = nearestRival(level, Livyatan.class);
        if (rival != null) return rival;

        // Revenge, if it can reach the attacker.
        LivingEntity hurtBy = getLastHurtByMob();
        // Revenge comes before players, so an attacker is chased even if a player is closer. It
        // needs keepTarget and reachable water.
        if (hurtBy != null && hurtBy.isAlive() && keepTarget(hurtBy) && inReachableWater(hurtBy)) return hurtBy;

        // Nearest reachable player within 32 blocks, except in peaceful and in ignored boats.
        if (level.getDifficulty() != Difficulty.PEACEFUL) {
            Player nearestPlayer = null;
            // Squared radius, compared against distanceToSqr.
            double nearestDist = 32.0 * 32.0;
            for (Player player : level.players()) {
                if (player.isCreative() || player.isSpectator() || !player.isAlive()) continue;
                double d = player.distanceToSqr(this);
                // The vehicle id is checked against ignored, so a player in a boat it gave up on
                // is skipped.
                boolean ignoredBoat = player.getVehicle() != null
                    && this.ignored.contains(player.getVehicle().getId());
                if (d < nearestDist && !ignoredBoat && inReachableWater(player)) {
                    nearestPlayer = player;
                    nearestDist = d;
                }
            }
            if (nearestPlayer != null) return nearestPlayer;
        }

        // Nearest reachable prey within 24 blocks, if still hungry.
        if (!isSated()) {
            LivingEntity best = null;
            double bestD = 24.0 * 24.0;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(24.0),
                    c -> c.isAlive() && c.typeHolder().is(PREY) && c != this)) {
                double d = e.distanceToSqr(this);
                if (d < bestD && inReachableWater(e)) {
                    best = e;
                    bestD = d;
                }
            }
            if (best != null) return best;
        }

        // Otherwise keep the current target while it stays alive and reachable.
        LivingEntity current = getTarget();
        return current != null && current.isAlive() && inReachableWater(current) ? current : null;
    }

    /** Stalks a targeted boat, unless it already gave up on that boat. */
    @Override
    protected void onBoatTarget(ServerLevel level, AbstractBoat boat) {
        if (this.ignored.contains(boat.getId())) {
            setTarget(null);
            setPhase(OceanGiantPhase.CRUISE);
            return;
        }
        stalk(boat);
    }

    /** Starts stalking the boat, resetting the tell and the heartbeat. */
    public void stalk(AbstractBoat boat) {
        this.stalkBoat = boat;
        this.nextBeat = 0;
        // Resetting nextBeat to 0 makes the first heartbeat play on the first stalk tick.
        this.stalkTell = 0;
        setPhase(OceanGiantPhase.STALK);
    }

    /** Ticks of visible tell so far in the stalk. */
    public int stalkTell() { return this.stalkTell; }

    /** Starts ramming the boat. */
    public void ram(AbstractBoat boat) {
        this.stalkBoat = boat;
        this.ramStage = 0;
        // The dive spot is left null so it is picked fresh from the boat's position on the first
        // ram tick.
        this.diveSpot = null;
        setPhase(OceanGiantPhase.RAM);
    }

    /** Starts a breach at the current target. */
    public void breach() {
        this.breachBitten = false;
        setPhase(OceanGiantPhase.BREACH);
    }

    /**
     * Sometimes breaches at a target near the surface when it is well below and close; otherwise attacks as usual.
     */
    @Override
    protected void chooseAttack(ServerLevel level, LivingEntity t) {
        int surface = surfaceY(level, BlockPos.containing(t.getX(), t.getY(), t.getZ()));
        // True when the target's top is within 1.2 blocks of the surface.
        boolean atSurface = t.getY() + t.getBbHeight() > surface - 1.2;
        double horiz = Math.sqrt(Mth.square(t.getX() - getX()) + Mth.square(t.getZ() - getZ()));
        // The breach needs all of these: the target's top within 1.2 of the surface, its own top
        // more than 5 below it, the target under 12 blocks away flat, and the bite ready. Even
        // then it breaches only one time in three.
        if (atSurface && getY() + getBbHeight() < surface - 5.0 && horiz < 12.0 && this.biteCooldown <= 0 && this.random.nextInt(3) == 0) {
            breach();
            return;
        }
        super.chooseAttack(level, t);
    }

    // ─── The phases ────────────────────────────────────────────────────────────────

    @Override
    protected void tickSpecial(ServerLevel level) {
        switch (getPhase()) {
            case STALK -> tickStalk(level);
            case RAM -> tickRam(level);
            case BREACH -> tickBreach(level);
            case STUNNED -> {
                stunEffect(level);
                // After 40 stunned ticks it roars and thrashes. locked() keeps its speed at zero
                // through both phases.
                if (this.phaseTicks >= STUN_DURATION) {
                    playSound(SoundEvents.RAVAGER_ROAR, 1.0f, 0.6f);
                    setPhase(OceanGiantPhase.THRASH);
                }
            }
            case THRASH -> {
                // The roar fires once, at the midpoint of the thrash. phaseTicks equals 10 on
                // exactly one tick.
                if (this.phaseTicks == ROAR_TICKS / 2) roar(level);
                if (this.phaseTicks >= ROAR_TICKS) {
                    setPhase(getTarget() != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
                }
            }
            default -> setPhase(OceanGiantPhase.CRUISE);
        }
    }

    /** Bubbles above the head while stunned. */
    private void stunEffect(ServerLevel level) {
        if (this.phaseTicks % 4 == 0) {
            var head = alongAxis(4.5);
            level.sendParticles(ParticleTypes.BUBBLE, head.x, head.y + 1.2, head.z, 6, 0.6, 0.4, 0.6, 0.02);
        }
    }

    /** Whether the boat is still worth stalking: alive, in this level, over deep water and within range. */
    private boolean boatValid(AbstractBoat boat) {
        return boat.isAlive() && boat.level() == level()
            && waterDepth(level(), BlockPos.containing(boat.getX(), boat.getY() - 0.3, boat.getZ())) >= 8
            && boat.distanceToSqr(this) < STALK_GIVE_UP * STALK_GIVE_UP;
    }

    private void giveUpOn(@Nullable AbstractBoat boat) {
        // The boat id goes into ignored, so pickTarget and onBoatTarget won't take this boat up
        // again.
        if (boat != null) this.ignored.add(boat.getId());
        this.stalkBoat = null;
        setTarget(null);
        setPhase(OceanGiantPhase.CRUISE);
    }

    private void tickStalk(ServerLevel level) {
        AbstractBoat boat = this.stalkBoat;
        if (boat == null || !boatValid(boat)) {
            giveUpOn(boat);
            return;
        }
        // An empty boat is not stalked unless scripted: hunt instead.
        if (boat.getPassengers().isEmpty() && !this.scripted) {
            this.stalkBoat = null;
            setPhase(OceanGiantPhase.HUNT);
            return;
        }

        int surface = surfaceY(level, BlockPos.containing(boat.getX(), boat.getY() - 0.3, boat.getZ()));
        double dist = Math.sqrt(Mth.square(boat.getX() - getX()) + Mth.square(boat.getZ() - getZ()));
        // Height above the stalking depth below the surface.
        double rise = getY() - (surface - STALK_DEPTH);
        boolean low = rise < -0.6; // Too deep: climb more steeply.
        // It swims at hunt speed while out of place, more than 12.5 blocks out or more than 2
        // blocks off depth, and at the slower orbit speed once settled.
        boolean off = dist > 12.5 || Math.abs(rise) > 2.0;
        double mod = off ? huntMod() : cruiseMod() * 1.7;
        // Circle the boat at the stalk radius.
        var off2 = position().subtract(boat.position());
        // It aims a little ahead of its current angle round the boat, which makes it orbit. The
        // smaller step while low makes it circle tighter while it climbs.
        double ang = Math.atan2(off2.z, off2.x) + (low ? 0.22 : 0.4);
        this.allowSurface = true;
        this.pitchLimit = low ? 45.0f : 35.0f;
        this.turnRate = huntTurn() * 0.8f;
        steer(boat.getX() + Math.cos(ang) * STALK_RADIUS, surface - STALK_DEPTH, boat.getZ() + Math.sin(ang) * STALK_RADIUS, mod);

        // Near the surface the fin shows and the tell builds.
        if (!low) this.stalkTell++;
        if (!low && this.phaseTicks % 3 == 0) {
            var fin = alongAxis(0.4);
            level.sendParticles(ParticleTypes.SPLASH, fin.x, surface + 0.1, fin.z, 8, 0.4, 0.05, 0.4, 0.15);
            level.sendParticles(ParticleTypes.BUBBLE, fin.x, surface - 0.4, fin.z, 4, 0.5, 0.2, 0.5, 0.02);
        }
        // Heartbeat at the boat, louder and faster as the tell builds.
        float t = Mth.clamp(this.stalkTell / (float) STALK_TICKS, 0f, 1f);
        if (this.phaseTicks >= this.nextBeat) {
            level.playSound(null, boat.getX(), boat.getY(), boat.getZ(), SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.HOSTILE, 1.5f + 2.0f * t, 0.75f + 0.25f * t);
            // The gap between beats shrinks from 28 ticks to 7 as the tell fills. At half tell it
            // is round(17.5) = 18.
            this.nextBeat = this.phaseTicks + Math.round(Mth.lerp(t, 28.0f, 7.0f));
        }

        // It rams once the tell is full. The tell only counts ticks near the stalking depth, so
        // the hard cap of STALK_TICKS + STALK_RISE_MAX (420) phase ticks makes it ram even if it
        // never got there.
        if (this.stalkTell >= STALK_TICKS || this.phaseTicks >= STALK_TICKS + STALK_RISE_MAX) {
            ram(boat);
        }
    }

    /**
     * Dives to a spot beside the boat, then climbs at it and capsizes every boat it touches.
     */
    private void tickRam(ServerLevel level) {
        AbstractBoat boat = this.stalkBoat;
        // A ram lasts at most RAM_TIMEOUT phase ticks, counted from the start of the dive.
        if (boat == null || !boat.isAlive() || this.phaseTicks > RAM_TIMEOUT) {
            this.stalkBoat = null;
            // Boat gone or timed out: wait before going after a boat again.
            this.boatCooldown = 60;
            setPhase(getTarget() != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
            return;
        }

        int surface = surfaceY(level, BlockPos.containing(boat.getX(), boat.getY() - 0.3, boat.getZ()));
        this.turnRate = huntTurn();
        if (this.ramStage == 0) {
            if (this.diveSpot == null) {
                // Dive spot on its side of the boat, as deep as the water allows up to RAM_DEPTH.
                var side = position().subtract(boat.position()).multiply(1.0, 0.0, 1.0);
                // A zero offset can't be normalised. When it sits almost straight under or over
                // the boat, it falls back to the +X side.
                side = side.lengthSqr() < 0.01 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
                int depth = waterDepth(level, BlockPos.containing(boat.getX(), boat.getY() - 0.3, boat.getZ()));
                // One block is kept above the floor when the water is shallower than RAM_DEPTH. In
                // 6-deep water the spot is 5 below the surface; in 20-deep water it is 11.
                double y = surface - Math.min(RAM_DEPTH, depth - 1.0);
                this.diveSpot = new Vec3(boat.getX() + side.x * 4.0, y, boat.getZ() + side.z * 4.0);
            }
            this.pitchLimit = 60.0f;
            steer(this.diveSpot.x, this.diveSpot.y, this.diveSpot.z, huntMod());
            // Start the climb at the spot, or after 50 ticks regardless.
            if (position().distanceToSqr(this.diveSpot) < 9.0 || this.phaseTicks > 50) {
                this.ramStage = 1;
                playSound(SoundEvents.RAVAGER_ROAR, 1.5f, 0.5f);
            }
            return;
        }

        // The climb at the boat.
        this.allowSurface = true;
        this.pitchLimit = 80.0f;
        steer(boat.getX(), boat.getY() + 1.0, boat.getZ(), ramMod());
        if (this.phaseTicks % 2 == 0) {
            level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, boat.getX(), surface - 0.5, boat.getZ(), 10, 1.2, 0.3, 1.2, 0.05);
        }

        // Every boat it touches is capsized, not only the stalked one. Only touching the stalked
        // boat ends the ram. biteCooldown is cleared so it can bite the spilled riders at once.
        for (AbstractBoat b : boatsTouching(level, 0.6)) {
            capsize(level, b);
            if (b == boat) {
                this.stalkBoat = null;
                this.biteCooldown = 0;
                setPhase(getTarget() != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
                return;
            }
        }
    }

    /**
     * Moves under a target near the surface, launches out of the water, bites once during the leap and crashes back
     * down.
     */
    private void tickBreach(ServerLevel level) {
        LivingEntity t = getTarget();

        if (this.launch == null) {
            // Lining up under the target, with bubbles and splashes at the surface as the warning.
            if (t == null || this.phaseTicks > BREACH_TELL + 20) {
                setPhase(t != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
                return;
            }
            int surface = surfaceY(level, BlockPos.containing(t.getX(), t.getY(), t.getZ()));
            this.pitchLimit = 70.0f;
            this.turnRate = huntTurn();
            // Under the target, at least nine blocks below the surface.
            steer(t.getX(), Math.min(getY(), surface - 9.0), t.getZ(), huntMod());
            if (this.phaseTicks % 2 == 0) {
                level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, t.getX(), surface - 0.3, t.getZ(), 14, 1.6, 0.2, 1.6, 0.08);
                level.sendParticles(ParticleTypes.SPLASH, t.getX(), surface + 0.1, t.getZ(), 10, 1.4, 0.05, 1.4, 0.2);
            }
            if (this.phaseTicks % 8 == 1) {
                level.playSound(null, t.getX(), surface, t.getZ(), SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.HOSTILE, 2.0f, 0.6f);
            }
            if (this.phaseTicks >= BREACH_TELL) {
                // Launch upward with a horizontal drift toward the target, capped at 0.5 per tick.
                var to = t.position().subtract(jawPoint());
                var flat = new Vec3(to.x, 0.0, to.z);
                double h = flat.length();
                // The rise time is at least 6 ticks, so a launch from near the surface doesn't
                // shrink the divisor and aim all the drift at once. With the surface 8.5 above,
                // this gives 8.5 / 0.85 = 10 ticks.
                double reachTicks = Math.max(6.0, (surface - getY()) / BREACH_UP);
                // The drift is spread over the ticks the climb should take to reach the surface.
                // At 3.4 blocks flat and 10 ticks that is 0.34 a tick; at 20 blocks it caps at
                // 0.5. Below 0.01 it stays zero so the scale by 1/h never blows up.
                Vec3 side = h < 0.01 ? Vec3.ZERO : flat.scale(Math.min(0.5, h / reachTicks) / h);
                this.launch = new Vec3(side.x, BREACH_UP, side.z);
                this.leftWater = false;
                this.breachBitten = false;
                playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 3.0f, 0.5f);
            }
            return;
        }

        // One bite per breach when the target is within reach of the jaw.
        if (t != null && !this.breachBitten && t.isAlive() && jawDistance(t) <= biteReach() + 0.5) {
            this.breachBitten = true;
            snapSound();
            rungHit(level, t);
        }
        // Capsizes any boat it touches during the leap.
        for (AbstractBoat b : boatsTouching(level, 0.4)) capsize(level, b);

        // It ends on re-entering water while falling, which needs leftWater to have been set
        // first, or after 90 ticks as a cap.
        if ((this.leftWater && isInWater() && getDeltaMovement().y < 0) || this.phaseTicks > 90) {
            this.launch = null;
            this.leftWater = false;
            crash(level);
            setPhase(t != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
        }
    }

    /** The landing splash: particles, sounds, and a push away for nearby entities. */
    private void crash(ServerLevel level) {
        var c = alongAxis(0.6);
        int surface = surfaceHere();
        level.sendParticles(ParticleTypes.SPLASH, c.x, surface + 0.3, c.z, 300, 4.0, 0.8, 4.0, 0.5);
        level.sendParticles(ParticleTypes.CLOUD, c.x, surface + 0.5, c.z, 40, 3.0, 0.6, 3.0, 0.08);
        level.sendParticles(ParticleTypes.BUBBLE, c.x, surface - 1.5, c.z, 120, 3.5, 1.5, 3.5, 0.2);
        level.playSound(null, c.x, surface, c.z, SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 4.0f, 0.5f);
        level.playSound(null, c.x, surface, c.z, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 4.0f, 0.4f);

        // Push nearby entities, but not its own parts, away from the landing point.
        for (var e : level.getEntities((Entity) this, new AABB(c, c).inflate(7.0, 4.0, 7.0),
                x -> !(x instanceof OceanGiantPart) && x.isAlive())) {
            var away = new Vec3(e.getX() - c.x, 0.0, e.getZ() - c.z);
            if (away.lengthSqr() > 0.0001) {
                away = away.normalize().scale(0.7);
                e.push(away.x, 0.25, away.z);
                e.hurtMarked = true;
            }
        }
    }

    // ─── Targeting state ───────────────────────────────────────────────────────────

    @Override
    protected boolean canRetarget() {
        // The target is held for the whole stalk.
        return super.canRetarget() && getPhase() != OceanGiantPhase.STALK;
    }

    @Override
    protected void onClientPhase(OceanGiantPhase phase) {
        // A bite phase on the client cuts short the attack animation.
        if (phase == OceanGiantPhase.BITE) this.attackTick = 0;
    }

    /** The boat currently stalked or rammed, if any. */
    public @Nullable AbstractBoat stalkedBoat() { return this.stalkBoat; }
}
