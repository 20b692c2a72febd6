/*
 * Runs a trap mob through a cycle of plant states. A DORMANT egg ages to ripe, think() cracks it
 * into TELL when prey is seen or close, and tickAwake() moves TELL to STRIKE to DIGESTING (luring)
 * to RECOVERING and back to DORMANT by counting state ticks. While DIGESTING, nearby lurable mobs
 * are taken into the feeders map, each steered by its own Traps2Mind, and they eat the gleba until
 * it or the lure time runs out. Every path that drops a feeder ends its mind first. The hitbox
 * follows the egg states through refreshShape(), which runs on every tick, on every
 * setPlantState() and after loading.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The veiled stinkhorn: a fungal trap that waits as an egg. Once ripe, it hatches when prey is seen
 * or comes close, rises, and lures nearby creatures to feed on its gleba. A player who hits it while
 * it lures draws the feeders toward themselves instead. It collapses when the gleba runs out, the
 * lure time ends or it burns, and later returns to an unripe egg.
 * <p>
 * While it is an egg its hitbox is shortened.
 */
public class VeiledStinkhorn extends Traps2Organism {

    public static final String ID = "veiled_stinkhorn";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /**
     * Ceiling for eggAge; DORMANT adds one per awake tick, so an egg reset to 0 needs 1200 such
     * ticks to ripen.
     */
    public static final int RIPEN_TICKS = 1200;
    public static final double HATCH_RANGE = 8.0; // prey within this range can hatch a ripe egg
    /**
     * State ticks spent cracking in TELL before rising in STRIKE; RISE_TICKS then counts STRIKE
     * ticks before luring starts.
     */
    public static final int HATCH_TICKS = 40;
    public static final int RISE_TICKS = 20;
    /**
     * Upper limit on DIGESTING state ticks before collapse, even if gleba remains.
     */
    public static final int LURE_TICKS = 600;
    public static final int COLLAPSE_TICKS = 400;
    public static final double LURE_RANGE = 20.0;
    public static final int MAX_FEEDERS = 6;
    /**
     * Full gleba; each bite removes BITE, so 33 bites leave 1 and the 34th clamps it to 0.
     */
    public static final int GLEBA = 100;
    public static final int BITE = 3;
    /**
     * Compared squared (9.0) against feeder-to-player distance in tickFeeders.
     */
    public static final double NOTICE_RANGE = 3.0;
    public static final int REACH_TICKS = 240; // feeders that haven't eaten give up after walking this long
    /**
     * Packed RGB colour shared by the server dust bursts and the client reek particles.
     */
    public static final int REEK_COLOR = 0x6E6A2E;

    /** A creature lured into the gleba, with the {@link Traps2Mind} it's being steered by. */
    private static final class Feeder {
        final Mob mob;
        final Traps2Mind mind;
        /**
         * Ticks this feeder spent outside bite distance; with eaten still 0, passing REACH_TICKS
         * drops it.
         */
        int walking;
        /**
         * Bites taken; any nonzero value stops the walking timeout from applying.
         */
        int eaten;

        Feeder(Mob mob, Traps2Mind mind) {
            this.mob = mob;
            this.mind = mind;
        }
    }

    private int eggAge = RIPEN_TICKS; // starts ripe

    private int gleba = GLEBA;

    /**
     * Keyed by mob UUID so a mob can hold only one slot; wouldLure rejects keys already present.
     */
    private final Map<UUID, Feeder> feeders = new HashMap<>();

    /** The player who hit the stinkhorn while it lured; feeders go for them instead. */
    private @Nullable Player smeared;

    /** Cached shape, for change tracking — dimensions only change when this flips. */
    private boolean eggShape = false;

    /**
     * eggShape starts false, so refreshShape() here recomputes dimensions when the initial state
     * is an egg state.
     */
    public VeiledStinkhorn(EntityType<? extends VeiledStinkhorn> type, Level level) {
        super(type, level);
        refreshShape();
    }

    public static EntityType.Builder<VeiledStinkhorn> configure(EntityType.Builder<VeiledStinkhorn> builder) {
        return builder
                .sized(0.6F, 1.95F)
                .eyeHeight(1.74F)
                .passengerAttachments(2.0125F)
                .ridingOffset(-0.7F)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23F)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
    }

    /**
     * Rejects only the NATURAL spawn reason; every other reason passes.
     */
    public static boolean checkSpawnRules(
            EntityType<VeiledStinkhorn> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return reason != EntitySpawnReason.NATURAL;
    }

    @Override
    protected String configSwitch() {
        return "veiledStinkhorn";
    }

    @Override
    protected int thinkInterval() {
        return 10;
    }

    @Override
    protected boolean busy() {
        // True while any feeder is held or the egg is cracking (TELL) or rising (STRIKE).
        return !this.feeders.isEmpty() || getPlantState() == RootedPlant.State.TELL
                || getPlantState() == RootedPlant.State.STRIKE;
    }

    // ------------------------------------------------------------------ queries

    public boolean isEgg() {
        RootedPlant.State s = getPlantState();
        // TELL counts as egg, so the short hitbox stays until the stinkhorn rises in STRIKE.
        return s == RootedPlant.State.DORMANT || s == RootedPlant.State.TELL;
    }

    public boolean isRipe() {
        return isEgg() && this.eggAge >= RIPEN_TICKS;
    }

    public boolean isLuring() {
        return getPlantState() == RootedPlant.State.DIGESTING;
    }

    public int getGleba() {
        return this.gleba;
    }

    public void setEggAge(int age) {
        this.eggAge = age;
    }

    public List<Mob> getFeeders() {
        // Builds a fresh list from the map values; order follows HashMap iteration, not distance.
        return this.feeders.values().stream().map(f -> f.mob).toList();
    }

    public boolean isFeeding(Mob mob) {
        return this.feeders.containsKey(mob.getUUID());
    }

    public @Nullable Player getSmeared() {
        return this.smeared;
    }

    // ------------------------------------------------------------------ shape

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions full = super.getDefaultDimensions(pose);
        // Keeps the full width but cuts the height to 0.6 with eye height 0.4 while in an egg
        // state.
        return isEgg() ? EntityDimensions.scalable(full.width(), 0.6F).withEyeHeight(0.4F) : full;
    }

    /**
     * Calls refreshDimensions() only when the egg state has flipped since the last check, not on
     * every tick.
     */
    private void refreshShape() {
        boolean egg = isEgg();
        if (egg != this.eggShape) {
            this.eggShape = egg;
            refreshDimensions();
        }
    }

    @Override
    public void tick() {
        // Catches state changes that did not pass through the setPlantState override below.
        refreshShape();
        super.tick();
    }

    @Override
    public void setPlantState(RootedPlant.State state) {
        super.setPlantState(state);
        refreshShape();
    }

    // ------------------------------------------------------------------ AI

    @Override
    protected void think(ServerLevel level) {
        RootedPlant.State state = getPlantState();
        if (!active()) {
            return;
        }
        // Only a DORMANT egg that is ripe and not burning can hatch.
        if (state == RootedPlant.State.DORMANT && isRipe() && !isOnFire()) {
            // a ripe egg hatches once prey is seen or comes close
            for (LivingEntity near : findPrey(HATCH_RANGE)) {
                // distanceToSqr below 9.0 means within 3 blocks, so prey that close hatches the
                // egg even without line of sight.
                if (hasLineOfSight(near) || near.distanceToSqr(this) < 9.0) {
                    setPlantState(RootedPlant.State.TELL);
                    playSound(
                            SoundEvents.TURTLE_EGG_CRACK,
                            1.0F, 0.6F);
                    return;
                }
            }
        } else if (state == RootedPlant.State.DIGESTING && (this.tickCount + getId()) % 20 < thinkInterval()) {
            gather(level);
        }
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        // Advances the state machine using ticks spent in the current state.
        RootedPlant.State state = getPlantState();
        int t = getStateTicks();
        switch (state) {
            // Clamped so a ripe egg stays at exactly RIPEN_TICKS.
            case DORMANT -> this.eggAge = Math.min(RIPEN_TICKS, this.eggAge + 1);
            case TELL -> {
                // Cracks every 10 ticks with rising pitch: t = 30 gives 0.7 + 0.3 = 1.0.
                if (t % 10 == 0) {
                    playSound(
                            SoundEvents.TURTLE_EGG_CRACK,
                            0.8F, 0.7F + t * 0.01F);
                    level.sendParticles(
                            ParticleTypes.EGG_CRACK,
                            getX(), getY() + 0.3, getZ(), 4, 0.25, 0.1, 0.25, 0.0);
                }
                if (t >= HATCH_TICKS) {
                    setPlantState(RootedPlant.State.STRIKE);
                    playSound(
                            SoundEvents.SLIME_SQUISH,
                            1.0F, 0.6F);
                    playSound(
                            SoundEvents.BIG_DRIPLEAF_TILT_UP,
                            1.0F, 0.8F);
                }
            }
            case STRIKE -> {
                // once risen, refill the gleba and start luring
                if (t >= RISE_TICKS) {
                    // Gleba is refilled here, not in collapse(), so each rise starts at the full
                    // amount.
                    this.gleba = GLEBA;
                    setSubState(this.gleba);
                    setPlantState(RootedPlant.State.DIGESTING);
                    gather(level);
                }
            }
            case DIGESTING -> {
                tickFeeders(level);
                if (t % 40 == 0) {
                    playSound(SoundEvents.BEEHIVE_WORK, 0.6F, 1.6F);
                }
                // Any of three causes ends the lure: empty gleba, LURE_TICKS reached, or fire.
                if (this.gleba <= 0 || t >= LURE_TICKS || isOnFire()) {
                    collapse();
                }
            }
            case RECOVERING -> {
                if (t >= COLLAPSE_TICKS) {
                    // Resetting eggAge means a collapsed stinkhorn must wait the full ripening
                    // time before it can hatch again.
                    this.eggAge = 0; // back to an unripe egg
                    setPlantState(RootedPlant.State.DORMANT);
                }
            }
            default -> {
            }
        }
        // release any feeders once no longer luring
        if (state != RootedPlant.State.DIGESTING && !this.feeders.isEmpty()) {
            freeAll();
        }
    }

    /**
     * Releases feeders and the smeared player and sets the sub-state to 0 before entering
     * RECOVERING.
     */
    private void collapse() {
        freeAll(); // release anyone still feeding
        this.smeared = null;
        setSubState(0);
        setPlantState(RootedPlant.State.RECOVERING);
        playSound(
                SoundEvents.SLIME_DEATH_SMALL,
                1.0F, 0.5F);
    }

    // ------------------------------------------------------------------ gathering

    /**
     * Whether this mob can be lured: lure-tagged valid prey with AI, not already held or feeding,
     * and without a target unless the stinkhorn has an owner.
     */
    public boolean wouldLure(Mob mob) {
        return Traps2Tags.lured(mob)
                && isValidPrey(mob)
                && !mob.isNoAi()
                && !isHeld(mob)
                && !this.feeders.containsKey(mob.getUUID())
                && (getOwner() != null || mob.getTarget() == null);
    }

    /**
     * Returns at once if already at MAX_FEEDERS; otherwise fills free slots nearest-first from
     * mobs that pass wouldLure.
     */
    public void gather(ServerLevel level) {
        if (this.feeders.size() >= MAX_FEEDERS) {
            return;
        }
        // The inflated box is a cube, so its corners reach past LURE_RANGE; the distance check
        // below trims them.
        List<Mob> near = level.getEntitiesOfClass(
                Mob.class, getBoundingBox().inflate(LURE_RANGE), this::wouldLure);
        near.sort((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)));
        for (Mob mob : near) {
            if (this.feeders.size() >= MAX_FEEDERS) {
                break;
            }
            // E.g. a mob offset 20 along both x and z sits inside the box but is about 28.3 away
            // and is skipped.
            if (mob.distanceToSqr(this) > LURE_RANGE * LURE_RANGE) {
                continue;
            }
            // Traps2Mind.take gives the mind that steers this mob until end() is called on it.
            Feeder f = new Feeder(mob, Traps2Mind.take(mob));
            this.feeders.put(mob.getUUID(), f);
            steer(f);
        }
    }

    /**
     * With a smeared player, sends the feeder to that player at speed 1.1; otherwise parks it
     * beside the stinkhorn on the side it came from.
     */
    private void steer(Feeder f) {
        Player smear = this.smeared;
        if (smear != null) {
            f.mind.goTo(smear.position(), 1.1);
            f.mind.lookAt(smear.getEyePosition());
            return;
        }
        Vec3 away = f.mob.position().subtract(position());
        Vec3 flat = new Vec3(away.x, 0, away.z);
        // A mob straight above or below has almost no horizontal offset, so +x is used instead of
        // normalizing a near-zero vector.
        Vec3 dir = flat.lengthSqr() < 1.0E-4
                ? new Vec3(1, 0, 0)
                : flat.normalize();
        // E.g. width 0.6 gives reach 0.7; a mob at offset (3, 0, 4) gets direction (0.6, 0, 0.8)
        // and a target offset of (0.42, 0, 0.56).
        double reach = 0.4 + f.mob.getBbWidth() * 0.5;
        f.mind.goTo(position().add(dir.scale(reach)), 1.0);
        // Feeders face the top of the stinkhorn, 1.6 above its feet.
        f.mind.lookAt(new Vec3(getX(), getY() + 1.6, getZ()));
    }

    private void tickFeeders(ServerLevel level) {
        // The smeared mark lapses on death, in water, or beyond √600 (about 24.5 blocks).
        if (this.smeared != null
                && (!this.smeared.isAlive() || this.smeared.isInWater()
                        || this.smeared.distanceToSqr(this) > 600.0)) {
            this.smeared = null;
        }
        List<UUID> gone = new ArrayList<>();
        for (var e : this.feeders.entrySet()) {
            Feeder f = e.getValue();
            Mob mob = f.mob;
            // When smeared, only that player counts and feeders quit on getting within 3 blocks of
            // them; otherwise any valid-prey player within 3 blocks of a feeder counts.
            boolean noticed = this.smeared != null && mob.distanceToSqr(this.smeared) < NOTICE_RANGE * NOTICE_RANGE;
            if (!noticed && this.smeared == null) {
                Player player = level.getNearestPlayer(mob, NOTICE_RANGE);
                noticed = player != null && isValidPrey(player);
            }
            // A feeder is dropped if dead, in another level, recently hurt, near a noticed player,
            // no longer valid prey, or it walked too long without eating.
            boolean ok = mob.isAlive()
                    && mob.level() == level
                    && !f.mind.hurtRecently()
                    && !noticed
                    && isValidPrey(mob)
                    && (f.eaten != 0 || f.walking <= REACH_TICKS);
            if (!ok) {
                // The mind is ended at once, but the key is only recorded, since removing from the
                // map while iterating its entry set would fail.
                f.mind.end();
                gone.add(e.getKey());
                continue;
            }
            // Re-steering every 20 mob ticks keeps the goal on a smeared player who moves.
            if (mob.tickCount % 20 == 0) {
                steer(f);
            }
            f.mind.tick();
            // Bite radius is 1.6 plus half the mob's width: width 0.6 gives 1.9, squared 3.61. No
            // biting happens while a player is smeared.
            if (this.smeared == null
                    && mob.distanceToSqr(this) < Math.pow(1.6 + mob.getBbWidth() * 0.5, 2)) {
                if (mob.tickCount % 20 == 0) {
                    // each bite eats gleba and heals the feeder slightly
                    this.gleba = Math.max(0, this.gleba - BITE);
                    setSubState(this.gleba);
                    f.eaten++;
                    mob.heal(1.0F);
                    mob.playSound(
                            SoundEvents.GENERIC_EAT.value(),
                            0.6F,
                            0.8F + mob.getRandom().nextFloat() * 0.3F);
                    level.sendParticles(
                            new DustParticleOptions(REEK_COLOR, 0.9F),
                            getX(), getY() + 1.6, getZ(), 3, 0.2, 0.15, 0.2, 0.0);
                }
            } else {
                // Only ticks outside bite range count, so a feeder within reach never times out.
                f.walking++;
            }
        }
        gone.forEach(this.feeders::remove);
    }

    /**
     * Ends every mind before clearing, so no mob is left under this stinkhorn's steering.
     */
    private void freeAll() {
        this.feeders.values().forEach(f -> f.mind.end());
        this.feeders.clear();
    }

    // ------------------------------------------------------------------ the trick

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Requires the player to be both the direct and the causing entity, so a hit from a
        // projectile does not count.
        if (isLuring()
                && source.getDirectEntity() instanceof Player player
                && source.getEntity() == player
                && !isFriend(player)
                && isValidPrey(player)) {
            // the attacker is marked and the feeders turn toward them
            this.smeared = player;
            level.sendParticles(
                    new DustParticleOptions(REEK_COLOR, 1.0F),
                    player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.3, 0.4, 0.3, 0.0);
            // Existing feeders turn to the player at once instead of waiting for the next 20-tick
            // re-steer; the damage itself is still applied below.
            this.feeders.values().forEach(this::steer);
        }
        return super.hurtServer(level, source, damage);
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void die(DamageSource source) {
        // Death and removal both release feeders so their minds are ended however the stinkhorn
        // leaves.
        freeAll();
        super.die(source);
    }

    @Override
    public void onRemoval(RemovalReason reason) {
        freeAll();
        super.onRemoval(reason);
    }

    // ------------------------------------------------------------------ worldgen / client / NBT

    @Override
    public void onWorldgen(WorldGenLevel level, BlockPos spot, RandomSource random) {
        // Sets only eggAge; state and gleba keep their existing values.
        this.eggAge = RIPEN_TICKS; // worldgen eggs start ripe
    }

    @Override
    protected void tickClient() {
        // Roughly one tick in four while luring, a particle appears up to 0.4 off centre
        // horizontally and 1.5 to 2.0 above the feet.
        if (getPlantState() == RootedPlant.State.DIGESTING && this.random.nextInt(4) == 0) {
            RandomSource r = this.random;
            level().addParticle(
                    new DustParticleOptions(REEK_COLOR, 0.6F),
                    getX() + (r.nextDouble() - 0.5) * 0.8, getY() + 1.5 + r.nextDouble() * 0.5, getZ() + (r.nextDouble() - 0.5) * 0.8, 0.0, 0.02, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only eggAge and gleba are stored; feeders and the smeared player are not saved.
        output.putInt("EggAge", this.eggAge);
        output.putInt("Gleba", this.gleba);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.eggAge = input.getIntOr("EggAge", RIPEN_TICKS);
        // Out-of-range values are clamped: a stored 150 loads as 100, a negative one as 0.
        this.gleba = Mth.clamp(input.getIntOr("Gleba", GLEBA), 0, GLEBA);
        // Loaded state may be an egg or not, so the hitbox is rechecked after reading.
        refreshShape();
    }
}
