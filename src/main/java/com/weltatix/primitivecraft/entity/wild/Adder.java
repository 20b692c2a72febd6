package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A venomous snake that basks in the sun by day and hides under cover at
 * night. Intruders get a warning (TELL) first; staying close or attacking
 * leads to a STRIKE, after which the adder retreats and calms down again.
 */
public class Adder extends Monster {
    public static final String ID = "adder";

    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Entities the adder warns at as prey. */
    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("adder_prey"));

    /** Ground the adder basks on. */
    public static final TagKey<Block> BASKS_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("adder_basks_on"));

    /** Ground the adder can naturally spawn on. */
    public static final TagKey<Block> SPAWNS_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("adder_spawnable_on"));

    // --- Behaviour tuning ---------------------------------------------------

    public  static final double TELL_RANGE      = 4.0; // players this close get a TELL
    public static final double STRIKE_RANGE   = 2.0; // unprovoked strike distance
    public static final double CALM_RANGE    = 5.5; // beyond this the threat counts as gone
    public static final double PREY_RANGE    = 2.5; // prey detection radius
    // Strike distance once provoked.
    public static final double LUNGE_REACH     = TELL_RANGE - 1.0;
    public static final int    MIN_TELL_TICKS  = 10;
    public static final int    PROVOKED_TELL_TICKS = 6; // provoked snakes strike sooner
    public static final int    HISS_INTERVAL   = 30;
    public static final int    CALM_TICKS      = 10;  // ticks out of range before standing down
    public static final int    STANDOFF_TICKS  = 120; // 6s coiled, then it retreats
    public static final int    STRIKE_TICKS    = 10;  // strike duration before retreating
    public static final int    STRIKE_COOLDOWN = 30;  // 1.5s between strikes
    public static final int    RETREAT_TICKS   = 80;

    public static final double ROAM_SPEED    = 0.6;
    public static final double RETREAT_SPEED = 0.9; // flee speed
    public static final double LUNGE_SPEED   = 0.45; // committed surge

    // Synced state (byte).
    public enum State { BASKING, TELL, STRIKE, RETREAT, HIDING, ROAMING }
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Adder.class, EntityDataSerializers.BYTE);
    /** Colour morph, 0 or 1. */
    private static final EntityDataAccessor<Byte> DATA_MORPH =
            SynchedEntityData.defineId(Adder.class, EntityDataSerializers.BYTE);

    /** Current target of the tell/strike. */
    @Nullable private LivingEntity threat;
    private int stateTicks;
    private int calmTicks;
    private int strikeCooldown;
    private int relocateCooldown;
    private boolean provoked;
    private boolean bitten;
    /** Diagnostics: strike and bite counters. */
    private int strikes;
    private int bites;

    /** Override for night gating (null = use the world). */
    @Nullable private Boolean nightOverride;

    /** Client-side animation state. */
    @Nullable private AdderTrail trail;
    private int strikeAnim;
    private float rear;
    private float rearO;
    private int tongueTicks;
    private int nextFlick = 40;

    public Adder(EntityType<? extends Adder> type, Level level) {
        super(type, level);
    }

    // --- Identity -----------------------------------------------------------

    public static EntityType.Builder<Adder> configure(EntityType.Builder<Adder> builder) {
        return builder.sized(0.7F, 0.5F).eyeHeight(0.45f).clientTrackingRange(8).notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Borrows the cave spider's attributes.
        return CaveSpider.createCaveSpider();
    }

    /**
     * Natural spawns need sky-visible {@link #SPAWNS_ON} ground and at most
     * one other adder nearby; spawners skip the ground checks.
     */
    public static boolean checkSpawnRules(EntityType<Adder> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!WildsConfig.allowsSpawn(ID, reason)) return false;
        if (!checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)) return false;
        // Spawner spawns skip the ground and sky checks but still pass the config and light rules
        // above.
        if (EntitySpawnReason.isSpawner(reason)) return true;
        if (!level.getBlockState(pos.below()).is(SPAWNS_ON) || !level.canSeeSky(pos)) return false;
        // The crowding cap applies only to NATURAL spawns. The count includes any adder in a
        // 49x17x49 box, so a third adder is refused.
        return reason != EntitySpawnReason.NATURAL
                || level.getEntitiesOfClass(Adder.class, new AABB(pos)
                .inflate(24, 8, 24)).size() < 2;
    }

    /** No light-based walk-target preference. */
    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        return 0.0F;
    }

    /** Venom seconds by difficulty (none on EASY or PEACEFUL). */
    public static int venomSeconds(Difficulty difficulty) {
        return difficulty == Difficulty.NORMAL ? 7
                : difficulty == Difficulty.HARD
                        ? 15
                        : 0;
    }

    // --- Synced data --------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, (byte) State.BASKING.ordinal());
        builder.define(DATA_MORPH, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new BehaviourGoal());
        // Only the BehaviourGoal drives state and movement.
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Random colour morph.
        setMorph(level.getRandom().nextBoolean() ? 1 : 0);
        return groupData;
    }

    /** A successful bite also poisons living targets. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        if (!super.doHurtTarget(level, target)) return false;
        if (target instanceof LivingEntity living) {
            int seconds = venomSeconds(level().getDifficulty());
            if (seconds > 0) {
                // The venom duration is in seconds and converted to ticks, e.g. 7 s becomes 140
                // ticks on NORMAL.
                living.addEffect(new MobEffectInstance(MobEffects.POISON, seconds * 20, 0),
                        this);
            }
        }
        bites++;
        playSound(SoundEvents.FOX_BITE, 0.8f, 1.3f);
        return true;
    }

    /** Immune to poison. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Poison is refused before the parent check, whatever the source.
        return !effect.is(MobEffects.POISON) && super.canBeAffected(effect);
    }

    /** Blocks sleep while warning (TELL) or striking. */
    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        State s = getAdderState();
        return s == State.TELL || s == State.STRIKE;
    }

    // --- Perception ---------------------------------------------------------

    /** Players who come close without sneaking. */
    public boolean alarmedBy(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isCreative()
                && !player.isSteppingCarefully()
                && Math.abs(player.getY() - getY()) <= 2
                && horizontalDistance(player) <= TELL_RANGE;
    }

    /** Living, unmounted entities in the {@link #PREY} tag. */
    public boolean wantsPrey(LivingEntity entity) {
        if (!entity.isAlive() || entity == this || !entity.typeHolder().is(PREY)
                || entity.isPassenger()) return false;
        return true;
    }

    private boolean validThreat(@Nullable LivingEntity e) {
        return e != null && e.isAlive() && !e.isRemoved() && e.level() == level()
                && !(e instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    private double horizontalDistance(Entity e) {
        double dx = e.getX() - getX();
        double dz = e.getZ() - getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Enters TELL against a target; shared by every trigger. */
    public void tell(LivingEntity target) {
        threat = target;
        provoked = false;
        calmTicks = 0;
        setState(State.TELL);
        getNavigation().stop();
        hiss(0.8f);
    }

    /**
     * Reaction to being hurt: close attackers get a provoked tell, distant
     * ones make the adder retreat unless it already is.
     */
    public void provoke(LivingEntity attacker) {
        State s = getAdderState();
        // A hit during STRIKE changes nothing, so the strike and its single bite run to
        // completion.
        if (s == State.STRIKE) return;
        // Attackers within LUNGE_REACH are provoked. Farther attackers trigger a retreat, and a
        // second hit during RETREAT does not restart it.
        if (horizontalDistance(attacker) <= LUNGE_REACH) {
            // An existing TELL keeps its stateTicks, so the provoked strike can follow as soon as
            // PROVOKED_TELL_TICKS has passed. Only a fresh tell resets the timer.
            if (s != State.TELL) tell(attacker);
            // Assigned even when already in TELL, so the most recent attacker replaces whoever was
            // being warned.
            threat = attacker;
            provoked = true;
            hiss(1.15f);
        } else if (s != State.RETREAT) {
            retreat(attacker);
        }
    }

    private void strike(LivingEntity target) {
        threat = target;
        bitten = false;
        strikeCooldown = STRIKE_COOLDOWN;
        strikes++;
        setState(State.STRIKE);
        getNavigation().stop();

        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // atan2 gives the angle from +X; the -90 shifts it into Minecraft's yaw convention, where
        // 0 faces +Z.
        float yaw = (float) (Mth.atan2(dz, dx) * (180F / Mth.PI)) - 90.0F;
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
        // Committed surge (not a teleport), blended with existing momentum.
        Vec3 push = new Vec3(dx, 0, dz);
        if (push.lengthSqr() > 1.0E-7D) {
            // The tiny-length guard avoids normalizing a zero vector when the target sits exactly
            // on top of the adder. In that case push stays zero and only the vertical 0.2 is
            // applied.
            push = push.normalize().scale(LUNGE_SPEED).add(getDeltaMovement().scale(0.2D));
        }
        setDeltaMovement(push.x, 0.2D, push.z);
        level().broadcastEntityEvent(this, EVENT_STRIKE);
        hiss(1.35f);
    }

    private void retreat(@Nullable LivingEntity from) {
        setState(State.RETREAT);
        // Flee away from the threat, with some jitter so several snakes scatter.
        double base;
        // If the threat is within 0.05 blocks horizontally or is null, a random base angle is
        // used, since atan2 of near-zero offsets gives no useful direction.
        if (from != null && horizontalDistance(from) > 0.05D) {
            base = Math.atan2(getZ() - from.getZ(), getX() - from.getX());
        } else {
            base = random.nextDouble() * Math.PI * 2.0D;
        }
        base += (random.nextDouble() - 0.5D) * 0.6D;
        // Only directions that yielded a fitting spot count toward the limit of four. Empty
        // directions are skipped, so up to nine angles may be scanned.
        int tries = 0;
        // Try directions fanning out from the base angle in 30-degree steps.
        for (int i = 0; i < 9 && tries < 4; i++) {
            // Candidate i fans out from the base angle as 0, +30, -30, +60, -60 up to +/-120
            // degrees. For example, i=3 gives -1 * 2 * 30 = -60 degrees, and i=8 gives +4 * 30 =
            // +120.
            double a = base + (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2) * (Math.PI / 6.0D);
            BlockPos spot = null;
            // Each angle tries the farthest distance first, stepping from 5 down to 2 blocks, and
            // stops at the first spot that fits.
            for (int d = 5; d >= 2 && spot == null; d--) {
                BlockPos p = BlockPos.containing(getX() + Math.cos(a) * d, getY(),
                        getZ() + Math.sin(a) * d);
                // Same level, one up, then one down.
                for (int dy = 0; dy <= 2 && spot == null; dy++) {
                    // With dy running 0, 1, 2 the offset is 0, +1, then -1. The block one below is
                    // tried last.
                    BlockPos q = p.above(dy == 2 ? -1 : dy);
                    if (fits(q)) spot = q;
                }
            }
            if (spot == null) continue;
            tries++;
            // Only a successful moveTo ends the search. If every candidate fails, the state stays
            // RETREAT with no path, and tickRetreat then calms it once navigation reports done.
            if (getNavigation().moveTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D,
                    RETREAT_SPEED)) return;
        }
    }

    private void calm() {
        threat = null;
        provoked = false;
        getNavigation().stop();
        // Picks the resting state for the current time. relocateCooldown 40 delays the next spot
        // search by about two seconds.
        setState(isNight() ? State.HIDING : State.BASKING);
        relocateCooldown = 40;
    }

    private void hiss(float pitch) {
        playSound(hissSound(), 0.9f, pitch * (0.95f + 0.1f * random.nextFloat()));
    }

    /** The classic cat hiss. */
    public static SoundEvent hissSound() {
        return SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC).adultSounds()
                .hissSound().value();
    }

    /** Valid attackers provoke the adder. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Retaliation requires an entity attacker that passes validThreat, so environmental damage
        // and creative or spectator players never provoke.
        if (hurt && isAlive() && !isNoAi()
                && source.getEntity() instanceof LivingEntity attacker
                && attacker != this && validThreat(attacker)) {
            provoke(attacker);
        }
        return hurt;
    }

    // --- Behaviour --------------------------------------------------------

    private final class BehaviourGoal extends Goal {
        BehaviourGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return !isPassenger();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            behave((ServerLevel) level());
        }
    }

    /** The Adder state machine: resting at sun/shade, striking on intrusion. */
    private void behave(ServerLevel level) {
        stateTicks++;
        if (strikeCooldown > 0) strikeCooldown--;
        if (relocateCooldown > 0) relocateCooldown--;

        switch (getAdderState()) {
            case TELL -> tickTell();
            case STRIKE -> tickStrike(level);
            case RETREAT -> tickRetreat();
            default -> tickResting(level); // BASKING, HIDING, ROAMING
        }
    }

    private void tickResting(ServerLevel level) {
        // The nearest alarming player gets a TELL.
        if (tickCount % 5 == 0) {
            Player best = null;
            double bestD = Double.MAX_VALUE;
            for (Player p : level.players()) {
                if (!alarmedBy(p)) continue;
                double d = horizontalDistance(p);
                if (d < bestD) {
                    best = p;
                    bestD = d;
                }
            }
            if (best != null) {
                tell(best);
                return;
            }
        }

        // By day, nearby prey gets a TELL too.
        if (tickCount % 10 == 3 && !isNight()) {
            List<LivingEntity> prey = level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(PREY_RANGE, 1, PREY_RANGE), this::wantsPrey);
            if (!prey.isEmpty()) {
                // The first entity the query returns is taken, not the nearest.
                tell(prey.get(0));
                return;
            }
        }

        State s = getAdderState();
        if (s == State.ROAMING) {
            // A relocation ends on arrival or after a timeout.
            if ((stateTicks > 5 && getNavigation().isDone()) || stateTicks > 200) {
                getNavigation().stop();
                setState(isNight() ? State.HIDING : State.BASKING);
                relocateCooldown = 80 + random.nextInt(60);
            }
            return;
        }

        // Switch between basking and hiding with the time of day.
        boolean night = isNight();
        // On a day/night flip, relocateCooldown is zeroed so the search for a fitting spot runs on
        // this same tick.
        if ((s == State.BASKING && night) || (s == State.HIDING && !night)) {
            setState(night ? State.HIDING : State.BASKING);
            relocateCooldown = 0;
        }

        // Periodically look for cover at night or a basking spot by day.
        if (relocateCooldown > 0) return;
        relocateCooldown = 80 + random.nextInt(60);
        BlockPos here = blockPosition();
        Path home = null;
        if (night) {
            if (!isUnderCover(here)) {
                home = pathToNearest(here, 5, this::isUnderCover);
            }
        } else if (!isBaskingSpot(here)) {
            home = pathToNearest(here, 6, this::isBaskingSpot);
        } else if (random.nextInt(10) == 0) {
            // Already basking: occasionally move to another nearby basking spot.
            Vec3 dest = DefaultRandomPos.getPos(this, 4, 1);
            if (dest != null) {
                BlockPos d = BlockPos.containing(dest);
                if (!d.equals(here) && isBaskingSpot(d)) home = exactPath(d);
            }
        }
        if (home != null && getNavigation().moveTo(home, ROAM_SPEED)) setState(State.ROAMING);
    }

    /**
     * Path to a nearby position passing {@code test}, giving up after four
     * matching positions that cannot be reached.
     */
    @Nullable
    private Path pathToNearest(BlockPos here, int radius, Predicate<BlockPos> test) {
        int tries = 0;
        for (BlockPos pos : BlockPos.withinManhattan(here, radius, 2, radius)) {
            if (pos.equals(here) || !test.test(pos)) continue;
            Path path = exactPath(pos.immutable());
            if (path != null) return path;
            // Only matching positions whose path fails count toward the four-attempt limit;
            // non-matching positions are free. withinManhattan visits positions in order of
            // increasing distance.
            if (++tries >= 4) break;
        }
        return null;
    }

    /** A path that actually reaches its target. */
    @Nullable
    private Path exactPath(BlockPos pos) {
        Path path = getNavigation().createPath(pos, 0);
        // A partial path that stops short of the target is rejected.
        return path != null && path.canReach() ? path : null;
    }

    private void tickTell() {
        LivingEntity t = threat;
        if (!validThreat(t)) {
            calm();
            return;
        }
        getNavigation().stop(); // coiled: holds still and watches
        getLookControl().setLookAt(t, 40.0F, 40.0F);
        if (stateTicks % HISS_INTERVAL == 0) hiss(0.8f);

        double d = horizontalDistance(t);
        // Provoked snakes strike sooner and from further away.
        if (strikeCooldown == 0 && ((provoked && stateTicks >= PROVOKED_TELL_TICKS
                && d <= LUNGE_REACH)
                || (stateTicks >= MIN_TELL_TICKS && d <= STRIKE_RANGE))) {
            strike(t);
            return;
        }
        // Calm down once the threat has stayed out of range for a while.
        if (d > CALM_RANGE) {
            if (++calmTicks >= CALM_TICKS) {
                calm();
                return;
            }
        } else {
            calmTicks = 0;
        }
        // A standoff that lasts too long ends in a retreat.
        if (stateTicks >= STANDOFF_TICKS) retreat(t);
    }

    private void tickStrike(ServerLevel level) {
        LivingEntity t = threat;
        // Bite once, as soon as the target is in melee range.
        if (!bitten && validThreat(t) && stateTicks >= 2 && isWithinMeleeAttackRange(t)) {
            bitten = true;
            doHurtTarget(level, t);
        }
        // After STRIKE_TICKS the adder retreats whether it bit or not. A null or invalid threat
        // makes the retreat pick a random direction.
        if (stateTicks >= STRIKE_TICKS) retreat(t);
    }

    private void tickRetreat() {
        // Ends when navigation finishes or the timer runs out.
        if ((stateTicks > 5 && getNavigation().isDone()) || stateTicks >= RETREAT_TICKS) calm();
    }

    // --- Ground taste -------------------------------------------------------

    /** A free spot on {@link #BASKS_ON} ground under open sky. */
    public boolean isBaskingSpot(BlockPos pos) {
        Level level = level();
        return fits(pos) && level.getBlockState(pos.below()).is(BASKS_ON)
                && level.canSeeSky(pos);
    }

    /** A free spot on a sturdy floor with a solid, dry block above. */
    public boolean isUnderCover(BlockPos pos) {
        Level level = level();
        if (!fits(pos)) return false;
        if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
            return false;
        }
        BlockState above = level.getBlockState(pos.above());
        return !above.getCollisionShape(level, pos.above()).isEmpty()
                && above.getFluidState().isEmpty();
    }

    private boolean fits(BlockPos pos) {
        Level level = level();
        BlockState here = level.getBlockState(pos);
        return here.getCollisionShape(level, pos).isEmpty()
                && here.getFluidState().isEmpty()
                && !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
    }

    /** Night per the world (or the override). */
    public boolean isNight() {
        return nightOverride != null ? nightOverride : level().isDarkOutside();
    }

    public void setNightOverride(boolean night) {
        this.nightOverride = night;
        // A forced day or night triggers an immediate spot search on the next resting tick.
        this.relocateCooldown = 0;
    }

    public void clearNightOverride() {
        this.nightOverride = null;
    }

    // --- State access & synced morph ---------------------------------------

    public State getAdderState() {
        // The byte is clamped into the enum range, so an out-of-range synced value reads as the
        // nearest valid state instead of throwing.
        return State.values()[Mth.clamp(entityData.get(DATA_STATE), 0, State.values().length - 1)];
    }

    private void setState(State state) {
        entityData.set(DATA_STATE, (byte) state.ordinal());
        // Every state change restarts stateTicks, and all the per-state timers count from that
        // point.
        stateTicks = 0;
    }

    public void setAdderState(State state) {
        setState(state);
    }

    /** Forces the strike state and animation. */
    public void playStrike() {
        setState(State.STRIKE);
        level().broadcastEntityEvent(this, EVENT_STRIKE);
    }

    public int getMorph() {
        return entityData.get(DATA_MORPH);
    }

    public void setMorph(int morph) {
        entityData.set(DATA_MORPH, (byte) Mth.clamp(morph, 0, 1));
    }

    // --- Diagnostics --------------------------------------------------------

    @Nullable
    public LivingEntity getThreat() {
        return threat;
    }

    public int getStrikes() {
        return strikes;
    }

    public int getBites() {
        return bites;
    }

    // --- Persistence & sounds ----------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the morph persists. A reloaded adder starts BASKING with no threat and zeroed
        // cooldowns.
        output.putByte("Morph", (byte) getMorph());
        // State, threat and cooldowns are not saved.
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Values outside 0-1 are clamped by setMorph.
        setMorph(input.getByteOr("Morph", (byte) 0));
    }

    /** Silent when idle. */
    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return hissSound();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.08f, 0.6f);
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.85f; // thin, sibilant
    }

    // --- Client entity events and animation --------------------------------

    public static final byte EVENT_STRIKE = 4;
    /** Strike animation length in ticks. */
    public static final int STRIKE_ANIM = 8;
    private static final int TONGUE_FLICK = 6;

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_STRIKE) {
            strikeAnim = STRIKE_ANIM;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is client-side animation. The server only runs the goal logic.
        if (!level().isClientSide()) return;

        // Rearing eases toward 1 while alarmed and back to 0 otherwise.
        State s = getAdderState();
        boolean alarmed = s == State.TELL || s == State.STRIKE;
        rearO = rear;
        // The rise is capped at 0.2 per tick and the fall at 0.12, so full rearing takes 5 ticks
        // and settling takes about 9.
        rear += Mth.clamp((alarmed ? 1.0F : 0.0F) - rear, -0.12F, 0.2F);
        if (strikeAnim > 0) strikeAnim--;
        // The tongue flicks more often while alarmed.
        if (tongueTicks > 0) {
            tongueTicks--;
        } else if (--nextFlick <= 0) {
            tongueTicks = TONGUE_FLICK;
            // The delay is re-rolled after each flick: 8-13 ticks while alarmed, 40-119 otherwise.
            nextFlick = alarmed ? 8 + random.nextInt(6) : 40 + random.nextInt(80);
        }
        boolean resting = s == State.BASKING || s == State.HIDING || alarmed;
        trail().tick(this, resting);
    }

    public AdderTrail trail() {
        if (trail == null) trail = new AdderTrail();
        return trail;
    }

    /** Smoothed rearing signal in [0,1]. */
    public float getRearAnim(float partialTicks) {
        return Mth.lerp(partialTicks, rearO, rear);
    }

    /** Strike animation progress; 0 when not striking. */
    public float getStrikeProgress(float partialTicks) {
        if (strikeAnim <= 0) return 0.0F;
        // For example, strikeAnim 8 at partialTicks 0 gives 0. Clamping lifts this to 0.001.
        float t = 1.0F - (strikeAnim - partialTicks) / STRIKE_ANIM;
        // Never 0 while the animation runs, since 0 means "not striking".
        return Mth.clamp(t, 0.001F, 1.0F);
    }

    /** Tongue-flick progress in [0,1]. */
    public float getTongueAnim(float partialTicks) {
        if (tongueTicks <= 0) return 0.0F;
        float t = (TONGUE_FLICK - tongueTicks + partialTicks) / (float) TONGUE_FLICK;
        // The sine over [0,1] makes the tongue extend and retract within one flick, peaking at the
        // midpoint.
        return Mth.sin(Mth.PI * Mth.clamp(t, 0.0F, 1.0F));
    }

}
