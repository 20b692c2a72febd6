package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.wild.GluewortModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Gluewort - a sap-bead mat that glues the feet of whatever walks onto it,
 * holding them for a few seconds while it digests them.
 *
 * <p>It keeps a swarm of {@link GluewortAssassinBug}s, regrows them over time
 * and sends them out at glued prey or at whoever hurt it.</p>
 */
public class Gluewort extends RootedPlant {
    /** Entity id, also the spawn config key. */
    public static final String ID = "gluewort";
    /** Spawn category. */
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Horizontal reach of the sap-bead mat, centred under it. */
    public static final double LEAF_REACH = 1.22;
    /** Maximum catchable height above the plant's base. */
    public static final double LEAF_TOP = 0.45;
    /** Radius it watches for to start tensing, before anyone is on the leaf. */
    public static final double TELL_RANGE = 4.0;
    /** Glue ticks on entry - about four seconds. */
    public static final int GLUE_TICKS = 80;
    /** Glue ticks taken off every held victim when the plant is hurt. */
    public static final int HIT_SHORTEN = 20;
    /** Damage needed to break a victim free. */
    public static final float BREAK_FREE_DAMAGE = 8.0f;
    /** Ticks of striking after gluing before dropping into holding. */
    public static final int STRIKE_TICKS = 6;
    /** Ticks of blank recovery after every victim is free, before re-tensing. */
    public static final int RECOVER_TICKS = 60;
    /** Minimum ticks in the tell before relaxing when nothing is near. */
    public static final int TELL_TIMEOUT = 40;
    /** How often a glued victim takes damage (about every two seconds). */
    public static final int DIGEST_INTERVAL = 40;
    /** Ticks from the first glue to releasing the bugs. */
    public static final int BUG_DELAY = 10;
    /** Ticks per bug regrown (30 seconds). */
    public static final int BUG_REGROW_TICKS = 600;
    /** Guard radius around the plant. */
    public static final double GUARD_RADIUS = 5.0;
    /** Beyond this distance from home a bug is considered gone for good. */
    public static final double STRAY_DISTANCE = 24.0;
    /** Ticks an attacker stays a bug target after hurting it. */
    public static final int ATTACKER_MEMORY = 200;
    /** Widest a gluewort will take. */
    public static final double MAX_PREY_WIDTH = 2.0;
    /** Up to three under one mat. */
    public static final int MAX_HOLDS = 3;
    /** Degrees per tick a glued mob may turn. */
    public static final float GLUED_TURN = 4.0f;
    /** Spacing between tell scans for prey. */
    public static final int TELL_SCAN_INTERVAL = 10;

    /** Owning player; they, their pets and villagers are friends. */
    private @Nullable UUID owner;
    /** Bugs at home; {@code -1} until first tended. */
    private int bugsHome = -1;
    /** Bugs currently out hunting, tracked server-side. */
    private final List<GluewortAssassinBug> bugsOut = new ArrayList<>();
    /** Game time of the last regrowth. */
    private long lastRegrow;
    /** Countdown to the next deliberate bug release; {@code -1} when idle. */
    private int bugsDue = -1;
    /** The last thing that damaged it, for the bugs to target. */
    private @Nullable LivingEntity attacker;
    /**
     * Half of Long.MIN_VALUE, so that gameTime - attackedAt cannot overflow and stays far above
     * ATTACKER_MEMORY until a real hit is recorded.
     */
    private long attackedAt = Long.MIN_VALUE / 2;
    /** Glue ticks remaining per victim. */
    private final Map<UUID, Integer> glueLeft = new HashMap<>();
    /** The yaw each glued victim is held at, so turning them is a choice. */
    private final List<String> bugLosses = new ArrayList<>();
    private final Map<UUID, Float> gluedYaw = new HashMap<>();

    public Gluewort(EntityType<? extends Gluewort> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Gluewort> configure(EntityType.Builder<Gluewort> builder) {
        return builder.sized(1.4f, 0.9f)
                .eyeHeight(0.65f)
                .passengerAttachments(0.765f)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3f);
    }

    public static boolean checkSpawnRules(EntityType<Gluewort> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Natural spawning is always refused, and the config decides every other reason.
        return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
    }

    // --- Owner ---------------------------------------------------------------

    public @Nullable UUID getOwner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    /** The owner, villagers and the owner's pets are never attacked. */
    public boolean isFriend(LivingEntity entity) {
        // Without an owner nothing is a friend, villagers and pets included.
        if (owner == null) return false;
        if (entity.getUUID().equals(owner) || entity instanceof AbstractVillager) return true;
        if (entity instanceof OwnableEntity pet) {
            EntityReference<LivingEntity> ref = pet.getOwnerReference();
            return ref != null && ref.getUUID().equals(owner);
        }
        return false;
    }

    // --- Prey: anything walking under its mat --------------------------------

    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        // Its own bugs, armour stands and anything wider than two blocks are never prey.
        return !(entity instanceof GluewortAssassinBug)
                && !(entity instanceof ArmorStand)
                && entity.getBbWidth() <= MAX_PREY_WIDTH
                && !isFriend(entity);
    }

    /**
     * Whether the entity stands on the mat: within its reach horizontally,
     * between just below the base and the leaf top, and on the ground or
     * close to it.
     */
    public boolean isOnLeaf(LivingEntity entity) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getY() - getY();
        // A circular reach test, while leafBox is the square that bounds it.
        return dx * dx + dz * dz <= LEAF_REACH * LEAF_REACH
                && dy > -0.3
                && dy <= LEAF_TOP
                && (entity.onGround() || dy < 0.2)
                // Prey in water is not caught.
                && !entity.isInWater();
    }

    private AABB leafBox() {
        return new AABB(getX() - LEAF_REACH, getY() - 0.3, getZ() - LEAF_REACH,
                getX() + LEAF_REACH, getY() + LEAF_TOP + 0.1, getZ() + LEAF_REACH);
    }

    // --- Attachments ---------------------------------------------------------

    @Override
    protected int thinkInterval() {
        // Thinks every other tick.
        return 2;
    }

    @Override
    protected int maxHolds() {
        return MAX_HOLDS;
    }

    @Override
    protected int maxHoldTicks() {
        // A hold lasts at most five seconds.
        return 100;
    }

    @Override
    protected float breakFreeDamage() {
        return BREAK_FREE_DAMAGE;
    }

    @Override
    protected int releaseGraceTicks() {
        return RECOVER_TICKS;
    }

    public int maxBugs() {
        return switch (level().getDifficulty()) {
            case PEACEFUL -> 0;
            case EASY -> 3;
            case NORMAL -> 4;
            case HARD -> 5;
        };
    }

    public int getBugsHome() {
        return Math.max(0, bugsHome);
    }

    /** Sets the number of bugs at home. */
    public void setBugsHome(int bugs) {
        bugsHome = Math.max(0, bugs);
        // Restarts the regrow clock, so a manual set does not grant an instant regrowth.
        lastRegrow = level().getGameTime();
        setSubState(bugsHome);
    }

    public List<GluewortAssassinBug> getBugsOut() {
        // Prunes dead bugs before copying, so callers never see one.
        bugsOut.removeIf(bug -> !bug.isAlive());
        return List.copyOf(bugsOut);
    }

    // --- Ambush core ---------------------------------------------------------

    @Override
    protected void think(ServerLevel level) {
        tendBugs(level);
        State state = getPlantState();
        // While recovering, it neither glues nor tells, but the swarm is still tended.
        if (state == State.RECOVERING) return;
        // Glue anything standing on the leaf, up to the hold limit.
        int glued = 0;
        // The check is done both before and inside the loop: each glue adds a hold, and the limit
        // must stop mid-scan.
        if (getHolds().size() < MAX_HOLDS) {
            for (LivingEntity prey : findPrey(leafBox())) {
                if (getHolds().size() >= MAX_HOLDS) break;
                if (!isHolding(prey) && isOnLeaf(prey) && glue(prey)) glued++;
            }
        }
        // Any new glue jumps straight to STRIKE, restarting the strike even while already holding.
        if (glued > 0) {
            setPlantState(State.STRIKE);
            return;
        }
        // Dormant or tensing: tell when something comes near, relax again
        // when it wanders off.
        if ((state == State.DORMANT || state == State.TELL)
                && (tickCount + getId()) % TELL_SCAN_INTERVAL < thinkInterval()) {
            boolean near = !findPrey(TELL_RANGE).isEmpty();
            if (near && state == State.DORMANT) {
                setPlantState(State.TELL);
                sound(SoundEvents.HONEY_BLOCK_SLIDE, 0.7f, 0.6f);
                sound(SoundEvents.BIG_DRIPLEAF_TILT_UP, 0.5f, 1.3f);
            } else if (!near && state == State.TELL && getStateTicks() > TELL_TIMEOUT) {
                setPlantState(State.DORMANT);
            }
        }
    }

    /** Glues {@code victim} to the leaf. */
    public boolean glue(LivingEntity victim) {
        Hold hold = hold(victim, victim.position());
        if (hold == null) return false;
        // Release the bugs shortly after the first glue.
        if (bugsDue < 0 && getBugsHome() > 0) bugsDue = BUG_DELAY;
        return true;
    }

    @Override
    protected void onHoldStart(Hold hold) {
        LivingEntity victim = hold.victim();
        glueLeft.put(victim.getUUID(), GLUE_TICKS);
        gluedYaw.put(victim.getUUID(), victim.getYRot());
        sound(SoundEvents.HONEY_BLOCK_PLACE, 1.0f, 0.6f);
        sound(SoundEvents.BIG_DRIPLEAF_TILT_DOWN, 0.8f, 0.7f);
        if (level() instanceof ServerLevel level) {
            level.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                            net.minecraft.core.particles.ParticleTypes.ITEM,
                            GluewortModule.RESIN.get()),
                    victim.getX(), victim.getY() + 0.1, victim.getZ(), 10, 0.25, 0.05, 0.25, 0.05);
        }
    }

    @Override
    protected void onHoldTick(ServerLevel level, Hold hold) {
        LivingEntity victim = hold.victim();
        UUID id = victim.getUUID();
        // A victim with no entry starts from GLUE_TICKS, so a hold made without onHoldStart still
        // times out.
        int left = glueLeft.getOrDefault(id, GLUE_TICKS) - 1;
        glueLeft.put(id, left);
        if (left <= 0) {
            release(hold, ReleaseReason.TIMEOUT);
            return;
        }
        // Digest the victim every two seconds.
        if (hold.ticks() % DIGEST_INTERVAL == 0) {
            hurtPrey(victim, rungDamage());
        }
        if (victim instanceof Mob mob) {
            // Stuck by the feet; it can still turn slowly to look around.
            float yaw = gluedYaw.getOrDefault(id, mob.getYRot());
            yaw = Mth.approachDegrees(yaw, mob.getYRot(), GLUED_TURN);
            gluedYaw.put(id, yaw);
            mob.setYRot(yaw);
            mob.setYBodyRot(yaw);
            mob.setYHeadRot(Mth.approachDegrees(yaw, mob.getYHeadRot(), GLUED_TURN));
        }
        // Sap dripping down them - the anchoring is obvious at a glance.
        if (hold.ticks() % 10 == 5) {
            level.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                            net.minecraft.core.particles.ParticleTypes.ITEM,
                            GluewortModule.RESIN.get()),
                    victim.getX(), victim.getY() + 0.05, victim.getZ(), 2, 0.2, 0.02, 0.2, 0.0);
        }
    }

    @Override
    protected void onRelease(Hold hold, ReleaseReason reason) {
        glueLeft.remove(hold.victim().getUUID());
        gluedYaw.remove(hold.victim().getUUID());
        // Once the last victim is gone it goes into recovery.
        if (reason != ReleaseReason.PLANT_GONE && !isRemoved()) {
            sound(SoundEvents.HONEY_BLOCK_BREAK, 0.8f, 0.8f);
            if (getHolds().isEmpty()) {
                setPlantState(State.RECOVERING);
            }
        }
    }

    public int getGlueLeft(LivingEntity victim) {
        // Non-held entities read 0 even if a stale entry survived.
        return isHolding(victim) ? glueLeft.getOrDefault(victim.getUUID(), 0) : 0;
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        State state = getPlantState();
        if (state == State.STRIKE && getStateTicks() >= STRIKE_TICKS) {
            // If every victim broke free during the strike, it goes straight to recovery.
            setPlantState(getHolds().isEmpty() ? State.RECOVERING : State.HOLDING);
        } else if (state == State.HOLDING && getHolds().isEmpty()) {
            setPlantState(State.RECOVERING);
        } else if (state == State.RECOVERING && getStateTicks() >= RECOVER_TICKS) {
            // Recovered = ready again, and it will re-tense on its own when
            // something comes near.
            setPlantState(State.DORMANT);
        }
        // Post-decrement fires the release on the tick the countdown reads zero, then leaves it at
        // -1 (idle). BUG_DELAY of 10 fires on the eleventh awake tick.
        if (bugsDue >= 0 && bugsDue-- == 0) {
            releaseBugs(level);
        }
    }

    // --- Being hurt ----------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (!hurt || !isAlive()) return hurt;
        // Every held victim's glue weakens; those with none left break free.
        for (Hold held : getHolds()) {
            UUID id = held.victim().getUUID();
            // Each hit takes HIT_SHORTEN off every victim at once. A fresh 80-tick glue breaks
            // after four hits, or sooner if it has already run down.
            int left = glueLeft.getOrDefault(id, GLUE_TICKS) - HIT_SHORTEN;
            if (left <= 0) {
                release(held, ReleaseReason.BROKEN_FREE);
            } else {
                glueLeft.put(id, left);
            }
        }
        // Remember the attacker for the bugs.
        Entity source0 = source.getEntity();
        // Self-damage and its own bugs never become the attacker, so bugs are not sent at each
        // other.
        if (source0 instanceof LivingEntity living
                && living != this && !(living instanceof GluewortAssassinBug)) {
            attacker = living;
            attackedAt = level.getGameTime();
            if (bugsDue < 0 && getBugsHome() > 0) {
                // Being hit releases the bugs sooner than a glue does.
                bugsDue = 5;
            }
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Its bugs scatter when it dies.
        scatterBugs();
    }

    @Override
    public void onRemoval(RemovalReason reason) {
        super.onRemoval(reason);
        // Only chunk or player unloads count as unloading. Any other removal, such as being killed
        // or discarded, scatters the bugs.
        if (reason != RemovalReason.UNLOADED_TO_CHUNK && reason != RemovalReason.UNLOADED_WITH_PLAYER) {
            scatterBugs();
        } else {
            // Unloaded: the bugs out vanish with it; the swarm size is saved.
            for (GluewortAssassinBug bug : getBugsOut()) bug.vanishWithPlant();
        }
    }

    // --- The swarm -----------------------------------------------------------

    /** Recalls strays, caps the swarm and regrows it over time. */
    private void tendBugs(ServerLevel level) {
        int max = maxBugs();
        // The first tend fills to the current difficulty's cap and starts the regrow clock from
        // now.
        if (bugsHome < 0) {
            bugsHome = max;
            lastRegrow = level.getGameTime();
        }
        bugsOut.removeIf(bug -> !bug.isAlive());

        // Recall bugs that strayed too far or are out of ticking range.
        if (!bugsOut.isEmpty() && (tickCount + getId()) % 20 < thinkInterval()) {
            // This iterates a copy because bugReturned removes from bugsOut.
            for (GluewortAssassinBug bug : List.copyOf(bugsOut)) {
                if (bug.distanceToSqr(this) > STRAY_DISTANCE * STRAY_DISTANCE
                        || !level.isPositionEntityTicking(bug.blockPosition())) {
                    bugReturned(bug);
                    bug.vanishWithPlant();
                }
            }
        }
        // Never over the cap, e.g. after the difficulty dropped.
        if (bugsHome + bugsOut.size() > max) {
            bugsHome = Math.max(0, max - bugsOut.size());
        }

        // Regrowth toward the cap.
        if (bugsHome + bugsOut.size() < max) {
            if (level.getGameTime() - lastRegrow >= BUG_REGROW_TICKS) {
                bugsHome++;
                lastRegrow = level.getGameTime();
            }
        } else {
            lastRegrow = level.getGameTime();
        }
        if (getSubState() != bugsHome) setSubState(bugsHome);
    }

    /** Releases every bug at home at once. */
    public void releaseBugs(ServerLevel level) {
        if (bugsHome < 0) tendBugs(level);
        // Peaceful releases nothing even if bugs are counted home. The cap of 0 then clears them
        // on the next tend.
        if (bugsHome <= 0 || level.getDifficulty() == Difficulty.PEACEFUL) return;
        RandomSource random = getRandom();
        // The count is read once because bugsHome falls inside the loop. A failed create or add
        // leaves that bug at home.
        int claimed = bugsHome;
        for (int i = 0; i < claimed; i++) {
            GluewortAssassinBug bug = GluewortModule.BUG.get()
                    .create(level, EntitySpawnReason.MOB_SUMMONED);
            if (bug == null) continue;
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = 0.15 + random.nextDouble() * 0.3;
            bug.snapTo(getX() + Math.cos(angle) * radius, getY() + 0.1,
                    getZ() + Math.sin(angle) * radius,
                    (float) Math.toDegrees(angle) - 90.0f, 0.0f);
            bug.setHome(this);
            if (level.addFreshEntity(bug)) {
                bugsOut.add(bug);
                bugsHome--;
            }
        }
        setSubState(bugsHome);
        sound(SoundEvents.SILVERFISH_AMBIENT, 0.8f, 1.4f);
        sound(SoundEvents.BIG_DRIPLEAF_TILT_UP, 0.6f, 1.6f);
    }

    /** A bug is back in the cluster. */
    void bugReturned(GluewortAssassinBug bug) {
        bugsOut.remove(bug);
        // This is capped at maxBugs(), so a returning bug cannot push the home count over the cap
        // after a difficulty drop.
        bugsHome = Math.min(maxBugs(), getBugsHome() + 1);
        setSubState(bugsHome);
    }

    /** A bug left for good - killed, missing, or strayed too far to find home. */
    void noteBugLost(String why) {
        // Keeps only the last six reasons, dropping the oldest first.
        if (bugLosses.size() >= 6) bugLosses.removeFirst();
        bugLosses.add(why);
    }

    /** The last few reasons a bug left the cluster for good. */
    public List<String> getBugLosses() {
        return List.copyOf(bugLosses);
    }

    private void scatterBugs() {
        for (GluewortAssassinBug bug : getBugsOut()) bug.scatter();
        bugsOut.clear();
    }

    // --- What the bugs go after ---------------------------------------------

    /**
     * The target for a bug: the nearest living, valid held victim, or failing
     * that a recent attacker within five blocks of the plant.
     */
    public @Nullable LivingEntity bugTarget(GluewortAssassinBug bug) {
        // Held victims always win over the attacker, whatever the distance. Among victims, the
        // nearest to the bug wins.
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (Hold hold : getHolds()) {
            LivingEntity victim = hold.victim();
            double d = victim.distanceToSqr(bug);
            if (victim.isAlive() && isValidPrey(victim) && d < bestD) {
                best = victim;
                bestD = d;
            }
        }
        // With nothing held, a recent attacker close by is worth a short chase.
        if (best != null) return best;
        LivingEntity recent = attacker;
        if (recent != null && recent.isAlive()
                && level().getGameTime() - attackedAt < ATTACKER_MEMORY
                && isValidPrey(recent)
                && recent.distanceToSqr(this) < 25.0) {
            return recent;
        }
        return null;
    }

    // --- Feedback ------------------------------------------------------------

    private void sound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    @Override
    protected void tickClient() {
        // Honey drips from the leaf, more often while it is active.
        State state = getPlantState();
        // Drips come about 1 in 10 ticks while active and 1 in 60 otherwise.
        int chance = state == State.TELL || state == State.HOLDING || state == State.STRIKE ? 10 : 60;
        if (random.nextInt(chance) == 0) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The radius runs from 0.3 to LEAF_REACH - 0.1 (1.12), inside the mat's edge.
            double radius = 0.3 + random.nextDouble() * (LEAF_REACH - 0.4);
            level().addParticle(net.minecraft.core.particles.ParticleTypes.DRIPPING_HONEY,
                    getX() + Math.cos(angle) * radius, getY() + 0.14,
                    getZ() + Math.sin(angle) * radius, 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (owner != null) output.store("Owner", net.minecraft.core.UUIDUtil.CODEC, owner);
        // What it can summon persists with the swarm - no free restock on reload.
        output.putInt("Bugs", bugsHome < 0 ? -1 : getBugsHome() + getBugsOut().size());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        owner = input.read("Owner", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
        // -1 when absent makes tendBugs fill the swarm to maxBugs() on its first run.
        bugsHome = input.getIntOr("Bugs", -1);
    }
}
