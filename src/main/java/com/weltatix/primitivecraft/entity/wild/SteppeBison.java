/*
 * Models a herd grazer whose server-side herd state moves between calm, alarm and stampede, kept
 * in synced entity data so the client can ease graze, alarm and stampede animation values toward
 * it each tick. A stampede starts through spook or spookToward, reached from panic-causing damage,
 * from a player scan every ten server steps, or from outside callers; the calm bison within the
 * herd radius share one heading, one tick budget and one group id, the calling bison running at
 * once and the others after a short alarm. customServerAiStep counts down alarm time and then run
 * time, while StampedeGoal calls stampedeTick every tick to probe ahead, turn or jump, steer by
 * move control, break crops and ram other living things. Turns and chaser steering spread to
 * members that share the group id. When calm, goals let calves follow a mother, adults follow a
 * nearby lead cow, and any bison graze now and then.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsFarRender;
import com.weltatix.primitivecraft.registry.wild.SteppeBisonModule;

import java.util.EnumSet;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.AbstractCow;
import net.minecraft.world.entity.animal.cow.CowSoundVariant;
import net.minecraft.world.entity.animal.cow.CowSoundVariants;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The steppe bison: a herd grazer that stampedes when spooked, running
 * in a straight line, trampling crops and knocking aside whatever stands
 * in its path. Calves follow their mothers; adults follow a lead cow.
 */
public class SteppeBison extends Animal {
    /**
     * Key passed to WildsConfig.allowsSpawn in checkSpawnRules.
     */
    public static final String ID = "steppe_bison";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;

    /** Radius of the herd that stampedes together. */
    public static final double HERD_RADIUS = 16.0;
    /** A sprinting player inside this range, heading at a bison, spooks the herd. */
    public static final double SPOOK_RANGE = 8.0;

    /**
     * Inclusive bounds for the Mth.nextInt roll in stampedeHerd; at 20 ticks a second a run lasts
     * 6 to 10 seconds, plus the alarm pause for bison that did not bolt first.
     */
    public static final int STAMPEDE_MIN_TICKS = 120;
    public static final int STAMPEDE_MAX_TICKS = 200;
    /** Alarm pause before the rest of the herd joins the stampede. */
    public static final int ALARM_TICKS = 6;
    /** Move speed while stampeding. */
    public static final double STAMPEDE_SPEED = 2.0;

    /** Speed calves use to follow their mother. */
    public static final double FOLLOW_SPEED = 1.25;

    /** Trample damage dealt by an adult and by a calf. */
    public static final float TRAMPLE_DAMAGE = 2.0F;
    /**
     * Chosen in knockAside when the rammer is a baby; the adult value applies otherwise.
     */
    public static final float CALF_TRAMPLE_DAMAGE = 1.0F;
    /** Trample knockback strength multiplier (on top of impact speed), by size. */
    public static final double TRAMPLE_FORCE = 2.5;
    /**
     * Multiplies the clamped impact speed in knockAside, so a calf at the same speed throws a
     * victim 2.5 times less hard than an adult.
     */
    public static final double CALF_TRAMPLE_FORCE = 1.0;

    /**
     * Hysteresis for FollowLeadCowGoal, compared as squares (64 and 16): following starts only
     * beyond 8 blocks and continues until within 4, so a follower near one edge does not flip on
     * and off.
     */
    public static final double LEADER_START = 8.0;
    public static final double LEADER_STOP = 4.0;

    /**
     * Half the vanilla cow box with an eye height of 0.665; getDefaultDimensions returns it for
     * every pose while the bison is a baby, while adults use the 0.9 by 1.4 size set in configure.
     */
    private static final EntityDimensions BABY_DIMENSIONS =
            EntityType.COW.getDimensions().scale(0.5F).withEyeHeight(1.33F * 0.5F);

    // synced herd state: calm, alarm (pause before joining), stampede
    public static final byte CALM = 0;
    /**
     * ALARM also counts as stampeding in isStampeding, so an alarmed bison is left out of calmHerd
     * and runs StampedeGoal, which just holds it still until the alarm ends.
     */
    public static final byte ALARM = 1;
    public static final byte STAMPEDE = 2;

    /**
     * Synced so clients can read the bull flag (voice pitch uses it); it is also written to save
     * data under "Bull".
     */
    private static final EntityDataAccessor<Boolean> DATA_BULL =
            SynchedEntityData.defineId(SteppeBison.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds CALM, ALARM or STAMPEDE. It is not written to save data, so a reloaded bison starts
     * from the CALM default.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(SteppeBison.class, EntityDataSerializers.BYTE);
    /**
     * Set by GrazeGoal and cleared by startStampede; the client eases grazeAnim toward it.
     */
    private static final EntityDataAccessor<Boolean> DATA_GRAZING =
            SynchedEntityData.defineId(SteppeBison.class, EntityDataSerializers.BOOLEAN);

    /** Block-probe distance past the front of the body. */
    private static final double PROBE = 0.55;

    /**
     * Remaining run ticks. customServerAiStep only counts it down once alarmTicks is zero, so the
     * alarm pause does not eat into the run.
     */
    private int stampedeTicks;
    /**
     * Remaining alarm pause; when it reaches zero the state becomes STAMPEDE if run ticks remain,
     * otherwise CALM.
     */
    private int alarmTicks;
    /**
     * Heading as a horizontal unit vector, changed only through setDirection; the starting (1, 0)
     * stays in use if the first heading given has near-zero length.
     */
    private double dirX = 1;
    private double dirZ;
    /** Stampede group id, shared by the bison that bolted together. */
    private int group;
    /**
     * Consecutive ticks with horizontal collision while running; more than 6 forces a turn even
     * when the probe reports the way as clear.
     */
    private int blockedTicks;
    /**
     * Set to 10 by driveOn on each steered member and counted down each server step; a chaser can
     * only steer again once it is back to zero.
     */
    private int steerCooldown;
    /**
     * Starts at a random 0 to 9 in the constructor so the bison in a herd do not all scan for
     * players on the same tick.
     */
    private int spookCheck;
    /**
     * Incremented by every startStampede call; not saved.
     */
    private int stampedes;
    /**
     * Assigned only by FollowLeadCowGoal and not saved. A bison that has a leader is never picked
     * as one, and followers drop a leader that starts following another, so each group is one
     * level deep.
     */
    private @Nullable SteppeBison leader;

    /**
     * Stored and read under "Mother"; getMother resolves it to a live entity on demand.
     */
    @Nullable private EntityReference<SteppeBison> mother;

    /**
     * Ticked on the client in tick, at half scale for calves.
     */
    private final SteppeBisonStride.Tracker gait = new SteppeBisonStride.Tracker();
    /**
     * Each animation value is paired with its previous-tick value so the getters can interpolate
     * by partial tick.
     */
    private float grazeAnim;
    private float grazeAnimO;
    private float alarmAnim;
    private float alarmAnimO;
    private float stampedeAnim;
    private float stampedeAnimO;

    /**
     * Seeds the player-scan countdown.
     */
    public SteppeBison(EntityType<? extends SteppeBison> type, Level level) {
        super(type, level);
        spookCheck = level.getRandom().nextInt(10);
    }

    /**
     * Adult hitbox and tracking range; calves replace the box through BABY_DIMENSIONS.
     */
    public static EntityType.Builder<SteppeBison> configure(EntityType.Builder<SteppeBison> builder) {
        return builder
                .sized(0.9F, 1.4F)
                .eyeHeight(1.3F)
                .passengerAttachments(1.36875F)
                .clientTrackingRange(10);
    }

    /** Cow stats. */
    public static AttributeSupplier.Builder createAttributes() {
        return AbstractCow.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<SteppeBison> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // The config gate is checked first, and the vanilla animal rules run only when it allows
        // the spawn reason.
        return WildsConfig.allowsSpawn(ID, reason) && Animal.checkAnimalSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: StampedeGoal claims MOVE and LOOK above everything but floating, and
        // following a mother comes before following a lead cow.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new StampedeGoal());
        goalSelector.addGoal(2, new BreedGoal(this, 1.0D));
        // Tempted by the same cow food that isFood accepts for breeding, at 1.25 speed; false
        // means a moving player does not scare the bison off.
        goalSelector.addGoal(3, new TemptGoal(this, 1.25D, stack -> stack.is(ItemTags.COW_FOOD), false));
        goalSelector.addGoal(4, new FollowMotherGoal());
        goalSelector.addGoal(5, new FollowLeadCowGoal());
        goalSelector.addGoal(6, new GrazeGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ItemTags.COW_FOOD);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // bison can't be milked
        if (player.getItemInHand(hand).is(Items.BUCKET)) {
            // Returning PASS before super keeps the bucket from reaching the inherited
            // interaction; every other item goes on to super.
            return InteractionResult.PASS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Babies take BABY_DIMENSIONS whatever the pose.
        return isBaby() ? BABY_DIMENSIONS : super.getDefaultDimensions(pose);
    }

    public boolean isBull() {
        return entityData.get(DATA_BULL);
    }

    public void setBull(boolean bull) {
        entityData.set(DATA_BULL, bull);
    }

    public @Nullable SteppeBison getMother() {
        // Null when no mother was ever set or when the reference cannot be resolved to an entity
        // in this level.
        return mother == null ? null : mother.getEntity(level(), SteppeBison.class);
    }

    public void setMother(@Nullable SteppeBison mother) {
        this.mother = EntityReference.of(mother);
    }

    public @Nullable SteppeBison getLeader() {
        return leader;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            @Nullable SpawnGroupData groupData) {
        // the first bison of a natural herd is never a bull; the rest are bulls one time in three
        boolean herdStart =
                reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
        // First means no ageable group data was passed in, or it counts no earlier members. For a
        // natural pack of four, the first call sees no data and is a cow; the later three each
        // roll one in three.
        boolean first = !(groupData instanceof AgeableMob.AgeableMobGroupData data) || data.getGroupSize() == 0;
        // Outside natural and chunk-generation spawns, for example a spawn egg, every bison rolls
        // one in three for bull.
        setBull(!(herdStart && first) && random.nextInt(3) == 0);
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    /**
     * Calves are bulls one time in three. A cow parent becomes the
     * calf's mother.
     */
    @Override
    public @Nullable SteppeBison getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Can be null, in which case null is returned and no breeding result is made.
        SteppeBison calf = SteppeBisonModule.TYPE.get().create(level, EntitySpawnReason.BREEDING);
        if (calf != null) {
            calf.setBull(random.nextInt(3) == 0);
            SteppeBison mate = partner instanceof SteppeBison b ? b : null;
            // This bison is the mother if it is a cow; otherwise the partner is, if it is a bison
            // cow. A calf of two bulls gets none and later adopts one in FollowMotherGoal.
            SteppeBison mom = !isBull() ? this : mate != null && !mate.isBull() ? mate : null;
            if (mom != null) {
                calf.setMother(mom);
            }
        }
        return calf;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Defaults give a calm, non-grazing cow until finalizeSpawn, breeding or loading sets the
        // flags.
        entityData.define(DATA_BULL, false);
        entityData.define(DATA_STATE, CALM);
        entityData.define(DATA_GRAZING, false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the bull flag and mother persist; herd state, timers, group, heading and leader
        // start fresh after loading.
        output.putBoolean("Bull", isBull());
        EntityReference.store(mother, output, "Mother");
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without the key load as cows.
        setBull(input.getBooleanOr("Bull", false));
        mother = EntityReference.read(input, "Mother");
    }

    public byte getHerdState() {
        return entityData.get(DATA_STATE);
    }

    public boolean isStampeding() {
        return getHerdState() != CALM;
    }

    public boolean isGrazing() {
        return entityData.get(DATA_GRAZING);
    }

    public void setGrazing(boolean grazing) {
        entityData.set(DATA_GRAZING, grazing);
    }

    public int getStampedeTicks() {
        return stampedeTicks;
    }

    public Vec3 getStampedeDirection() {
        return new Vec3(dirX, 0, dirZ);
    }

    /** How many stampedes this bison has joined. */
    public int getStampedes() {
        return stampedes;
    }

    /**
     * Spooks the calm herd around this bison: it bolts at once, the
     * others after a short alarm pause, all in one direction away from
     * the threat. Does nothing while this bison is already stampeding.
     */
    public void spook(Vec3 threat) {
        // Empty on the client or when this bison is already alarmed or running; otherwise the scan
        // box surrounds this bison, so a live caller is part of the list.
        List<SteppeBison> herd = calmHerd();
        if (herd.isEmpty()) {
            return;
        }
        // bolt away from the herd centre, not the raw threat vector,
        // so the herd runs as one
        double cx = 0;
        double cz = 0;
        for (SteppeBison b : herd) {
            cx += b.getX();
            cz += b.getZ();
        }
        cx /= herd.size();
        cz /= herd.size();
        double dx = cx - threat.x;
        double dz = cz - threat.z;
        // Threat within 0.01 blocks of the centre has no usable direction, so the horizontal part
        // of this bison's look is used; if that is also near zero, setDirection keeps each bison's
        // previous heading.
        if (dx * dx + dz * dz < 1.0E-4) {
            Vec3 look = this.getLookAngle();
            dx = look.x;
            dz = look.z;
        }
        stampedeHerd(herd, dx, dz);
    }

    /**
     * Spooks the calm herd around this bison into running along the
     * given direction.
     */
    public void spookToward(double dx, double dz) {
        // Same herd gathering as spook but with the heading given directly, no centroid involved.
        List<SteppeBison> herd = calmHerd();
        if (!herd.isEmpty()) {
            stampedeHerd(herd, dx, dz);
        }
    }

    private List<SteppeBison> calmHerd() {
        if (!(level() instanceof ServerLevel level) || isStampeding()) {
            return List.of();
        }
        // Box reaches 16 blocks sideways and 6 up and down past this bison's hitbox; bison already
        // alarmed or running in another group are not pulled in.
        return level.getEntitiesOfClass(
                SteppeBison.class,
                getBoundingBox().inflate(HERD_RADIUS, 6.0, HERD_RADIUS),
                b -> b.isAlive() && !b.isStampeding());
    }

    private void stampedeHerd(List<SteppeBison> herd, double dx, double dz) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // One tick budget and one group id for the whole herd, so they run as a unit; members that
        // waited ALARM_TICKS first stop 6 ticks after the spooker.
        int ticks = Mth.nextInt(random, STAMPEDE_MIN_TICKS, STAMPEDE_MAX_TICKS);
        // turn and driveOn match members by this id, and its lowest bit picks which side the group
        // turns toward.
        int groupId = random.nextInt();

        for (SteppeBison b : herd) {
            // The calling bison bolts with no alarm; everyone else enters ALARM and stands for
            // ALARM_TICKS.
            b.startStampede(dx, dz, ticks, b == this ? 0 : ALARM_TICKS, groupId);
        }
        // Ambient moo played at volume 2 and pitch 0.55, louder and deeper than the ordinary call,
        // once per stampede at the spooker.
        level.playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                soundSet().ambientSound().value(),
                SoundSource.NEUTRAL,
                2.0F,
                0.55F);
    }

    /**
     * Runs at once with a fresh random group id, so this bison forms its own group apart from any
     * herd.
     */
    public void startStampede(double dx, double dz, int ticks) {
        startStampede(dx, dz, ticks, 0, random.nextInt());
    }

    /**
     * Stopping navigation and clearing grazing keeps a leftover path or graze flag from carrying
     * into the run; the synced state is written last, after the timers it depends on.
     */
    private void startStampede(double dx, double dz, int ticks, int alarm, int groupId) {
        setDirection(dx, dz);
        stampedeTicks = ticks;
        alarmTicks = alarm;
        group = groupId;
        blockedTicks = 0;
        stampedes++;
        setGrazing(false);
        getNavigation().stop();
        entityData.set(DATA_STATE, alarm > 0 ? ALARM : STAMPEDE);
    }

    /** Puts this bison into the alarm state for the given ticks, without a stampede to follow. */
    public void setAlarm(int ticks) {
        // Clearing stampedeTicks makes customServerAiStep fall back to CALM when the alarm runs
        // out; zero or fewer ticks sets CALM immediately.
        alarmTicks = ticks;
        stampedeTicks = 0;
        entityData.set(DATA_STATE, ticks > 0 ? ALARM : CALM);
    }

    /**
     * Heading and group id are kept; only timers, state and path are cleared.
     */
    public void stopStampede() {
        stampedeTicks = 0;
        alarmTicks = 0;
        entityData.set(DATA_STATE, CALM);
        getNavigation().stop();
    }

    private void setDirection(double dx, double dz) {
        // Normalises the input, for example (3, 4) becomes (0.6, 0.8); vectors shorter than 1.0E-6
        // leave the heading unchanged.
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 1.0E-6) {
            dirX = dx / len;
            dirZ = dz / len;
        }
    }

    /** A sprinting player close by, looking toward this bison: the bison spooks. */
    public boolean spookedBy(Player player) {
        // Range is compared squared, so the player must be within 8 blocks (64 squared).
        if (player.isSpectator() || !player.isSprinting() || player.distanceToSqr(this) > SPOOK_RANGE * SPOOK_RANGE) {
            return false;
        }
        double tx = this.getX() - player.getX();
        double tz = this.getZ() - player.getZ();
        Vec3 look = player.getLookAngle();
        double lx = look.x;
        double lz = look.z;
        double t = Math.sqrt(tx * tx + tz * tz);
        double l = Math.sqrt(lx * lx + lz * lz);
        // Horizontal cosine between the player's look and the line to this bison; 0.5 or more is
        // within 60 degrees. Zero-length vectors, such as a player standing on the bison's centre
        // or looking straight up or down, never spook.
        return t > 0.001 && l > 0.001 && (tx * lx + tz * lz) / (t * l) >= 0.5; // within ~60° of a straight line
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Reacts only when damage was actually applied and the damage type is tagged as a panic
        // cause.
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.is(DamageTypeTags.PANIC_CAUSES)) {
            // Threat point is the attacker, else the source position, else one block behind along
            // the look, which makes a lone bison bolt the way it faces.
            Vec3 from = source.getEntity() != null ? source.getEntity().position() : source.getSourcePosition();
            if (from == null) {
                from = this.position().subtract(this.getLookAngle());
            }
            // An alarmed or running bison is not re-spooked; its run is kept to at least 60 ticks
            // instead.
            if (isStampeding()) {
                stampedeTicks = Math.max(stampedeTicks, 60); // fear keeps the charge alive
            } else {
                spook(from);
            }
        }
        return hurt;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Alarm counts down first; the else-if means run time only drains once the alarm is over.
        if (alarmTicks > 0) {
            if (--alarmTicks == 0) {
                entityData.set(DATA_STATE, stampedeTicks > 0 ? STAMPEDE : CALM);
            }
        } else if (stampedeTicks > 0 && --stampedeTicks == 0) {
            stopStampede();
        }
        if (steerCooldown > 0) {
            steerCooldown--;
        }

        // every 10 ticks, look for a sprinting player charging at this bison
        if (--spookCheck <= 0) {
            spookCheck = 10;
            for (Player player : level.players()) {
                if (spookedBy(player)) {
                    if (!isStampeding()) {
                        spook(player.position());
                    } else if (getHerdState() == STAMPEDE && steerCooldown == 0) {
                        // a chaser steers the running herd away from itself
                        driveOn(level, player);
                    }
                    // Handles at most one qualifying player per scan.
                    return;
                }
            }
        }
    }

    /**
     * Bends the heading of the whole running group away from the chaser
     * and keeps the stampede going for at least a few more seconds.
     */
    private void driveOn(ServerLevel level, Player chaser) {
        // Away-from-chaser vector, added at half weight to the current heading. Example: heading
        // (1, 0) with the chaser straight to the -z side gives (1, 0.5), normalised to about
        // (0.89, 0.45), a bend of about 27 degrees.
        double ax = this.getX() - chaser.getX();
        double az = this.getZ() - chaser.getZ();
        double len = Math.sqrt(ax * ax + az * az);
        // A chaser within 0.001 blocks gives no away direction, so nothing changes.
        if (len < 1.0E-3) {
            return;
        }
        double nx = dirX + 0.5 * (ax / len);
        double nz = dirZ + 0.5 * (az / len);
        // Matches running members of this group within the herd radius, this bison included, and
        // gives each the same new heading worked out from this bison's heading.
        for (SteppeBison b : level.getEntitiesOfClass(
                SteppeBison.class,
                this.getBoundingBox().inflate(HERD_RADIUS, 6.0, HERD_RADIUS),
                other -> other.group == group && other.getHerdState() == STAMPEDE)) {
            b.setDirection(nx, nz);
            b.stampedeTicks = Math.max(b.stampedeTicks, 60);
            b.steerCooldown = 10;
        }
    }

    private void stampedeTick(ServerLevel level) {
        // Alarmed bison only hold still; they neither trample nor ram until the pause ends.
        if (getHerdState() == ALARM) {
            getNavigation().stop(); // stand still during the alarm pause
            return;
        }

        // obstacles ahead: turn the herd's heading (walls, fences,
        // fire, campfires); single-block steps get jumped
        double reach = this.getBbWidth() / 2.0 + PROBE;
        // Probe point just past the front edge: half width 0.45 plus 0.55 puts it 1.0 block ahead
        // of an adult's centre, about 0.78 for a calf.
        int ahead = obstacle(level, this.getX() + dirX * reach, this.getZ() + dirZ * reach);
        // Counts consecutive blocked ticks so collisions the single probe point misses still lead
        // to a turn.
        if (this.horizontalCollision) {
            blockedTicks++;
        } else {
            blockedTicks = 0;
        }
        // A hard block ahead, or more than 6 stuck ticks, turns the heading and resets the
        // counter; a step that needs a jump only triggers one while on the ground.
        if (ahead == 2 || blockedTicks > 6) {
            turn(level);
            blockedTicks = 0;
        } else if (ahead == 1 && onGround()) {
            getJumpControl().jump();
        }

        // steer directly at a point three blocks ahead, bypassing navigation
        double tx = this.getX() + dirX * 3.0;
        double tz = this.getZ() + dirZ * 3.0;
        getMoveControl().setWantedPosition(tx, this.getY(), tz, STAMPEDE_SPEED);
        getLookControl().setLookAt(tx, this.getEyeY() - 0.5, tz);

        // Crops are broken and bystanders rammed every running tick, after steering is set.
        trample(level);
        knockAside(level);

        // dust under the hooves
        if (onGround() && tickCount % 2 == 0) {
            BlockState ground = level.getBlockState(getBlockPosBelowThatAffectsMyMovement());
            if (!ground.isAir()) {
                level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        this.getX(),
                        this.getY() + 0.1,
                        this.getZ(),
                        2,
                        this.getBbWidth() * 0.4,
                        0.05,
                        this.getBbWidth() * 0.4,
                        0.05);
            }
        }
    }

    /** 0 = clear, 1 = needs a jump, 2 = blocking. */
    private int obstacle(ServerLevel level, double x, double z) {
        // Samples the block at foot level (0.1 above the feet) at the probe point, plus the block
        // above it.
        BlockPos feet = BlockPos.containing(x, this.getY() + 0.1, z);
        BlockState s0 = level.getBlockState(feet);
        BlockState s1 = level.getBlockState(feet.above());
        // Fences, walls, fire, lit campfires and closed gates at foot or head level block
        // regardless of height.
        if (turnsStampede(s0) || turnsStampede(s1)) {
            return 2;
        }
        VoxelShape shape0 = s0.getCollisionShape(level, feet);
        boolean c1 = !s1.getCollisionShape(level, feet.above()).isEmpty();
        // Nothing to climb at the feet: blocked only if the head-level block has collision.
        if (shape0.isEmpty()) {
            return c1 ? 2 : 0;
        }
        // Top of the foot-level shape. A half slab rising 0.5 counts as a step when maxUpStep is
        // at least 0.5; a full block rises 1.0 and needs a jump.
        double top = feet.getY() + shape0.max(Direction.Axis.Y);
        if (top - this.getY() <= this.maxUpStep()) {
            // low enough to step up onto
            return c1 ? 2 : 0;
        }
        // A jump needs both blocks above the obstacle clear for the body to pass; otherwise it
        // counts as blocking.
        boolean c2 = !level.getBlockState(feet.above(2)).getCollisionShape(level, feet.above(2)).isEmpty();
        return (!c1 && !c2) ? 1 : 2;
    }

    /** Blocks a stampede turns away from: fences, walls, fire, lit campfires, closed gates. */
    public static boolean turnsStampede(BlockState state) {
        // Open fence gates are not in this list, so a stampede runs through them.
        return state.is(BlockTags.FENCES)
                || state.is(BlockTags.WALLS)
                || state.is(BlockTags.FIRE)
                || CampfireBlock.isLitCampfire(state)
                || (state.is(BlockTags.FENCE_GATES) && !state.getValue(FenceGateBlock.OPEN));
    }

    /**
     * Picks a new heading: if only one axis is blocked, run along the
     * other; otherwise try the perpendicular side chosen by the group,
     * then the opposite side, and reverse if both are blocked. Nearby
     * group members heading the same way take the new heading too.
     */
    private void turn(ServerLevel level) {
        // The old heading is kept to decide which group members adopt the turn.
        double ox = dirX;
        double oz = dirZ;
        double reach = this.getBbWidth() / 2.0 + PROBE;
        // Tests each axis on its own: the straight x neighbour, only when the heading has more
        // than 0.1 of x, and likewise for z.
        boolean bx = Math.abs(ox) > 0.1 && obstacle(level, this.getX() + Math.signum(ox) * reach, this.getZ()) == 2;
        boolean bz = Math.abs(oz) > 0.1 && obstacle(level, this.getX(), this.getZ() + Math.signum(oz) * reach) == 2;

        double nx;
        double nz;
        // Slide along a wall when one axis is blocked. Example: heading (0.6, 0.8) with a wall to
        // +x gives bx true, bz false and |oz| 0.8, so the new heading is (0, 1).
        if (bx && !bz && Math.abs(oz) > 0.2) {
            nx = 0;
            nz = Math.signum(oz);
        } else if (bz && !bx && Math.abs(ox) > 0.2) {
            nx = Math.signum(ox);
            nz = 0;
        } else {
            // Otherwise turn square to the dominant axis. Example: heading (1, 0) into a fence has
            // no z part to slide along, so alongZ is true and the sides tried are +z and -z, in
            // the order set by the group.
            boolean alongZ = Math.abs(ox) >= Math.abs(oz);
            double ax = alongZ ? 0 : 1;
            double az = alongZ ? 1 : 0;
            // Group parity gives every member of one group the same preferred side, so the herd
            // does not split around an obstacle.
            double side = (group & 1) == 0 ? 1 : -1;
            if (obstacle(level, this.getX() + ax * side * reach, this.getZ() + az * side * reach) != 2) {
                nx = ax * side;
                nz = az * side;
            } else if (obstacle(level, this.getX() - ax * side * reach, this.getZ() - az * side * reach) != 2) {
                nx = -ax * side;
                nz = -az * side;
            } else {
                // Both sides blocked: reverse the original heading.
                nx = -ox;
                nz = -oz;
            }
        }
        setDirection(nx, nz);

        // aligned members adopt the turn, diverged ones keep their heading
        for (SteppeBison b : level.getEntitiesOfClass(
                SteppeBison.class,
                this.getBoundingBox().inflate(6.0, 3.0, 6.0),
                b -> b != this && b.group == group && b.getHerdState() != CALM && b.dirX * ox + b.dirZ * oz > 0.9)) {
            b.setDirection(nx, nz);
        }
    }

    /**
     * Hooves break crops and trample farmland, only when mob griefing
     * is enabled.
     */
    private void trample(ServerLevel level) {
        // Skipped in the air or when the mob-griefing game rule is off.
        if (!onGround() || !level.getGameRules().get(GameRules.MOB_GRIEFING)) {
            return;
        }
        AABB box = this.getBoundingBox();
        // On farmland at block 63 the bison stands at about 63.94, so y0 is 63: the loop checks
        // 64, where crops sit, then 63, the farmland.
        int y0 = Mth.floor(this.getY() - 0.5);
        // Every block column overlapped by the hitbox is checked, the upper block first.
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                for (int y = y0 + 1; y >= y0; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(BlockTags.CROPS)) {
                        // Crops are broken with drops, credited to this bison; farmland goes
                        // through the vanilla turn-to-dirt helper.
                        level.destroyBlock(pos, true, this);
                    } else if (state.getBlock() instanceof FarmlandBlock) {
                        FarmlandBlock.turnToDirt(this, state, level, pos);
                    }
                }
            }
        }
    }

    /**
     * Ramming: any other living entity in the charge corridor is hurt
     * and thrown aside. Adults hit harder and throw farther than calves.
     */
    private void knockAside(ServerLevel level) {
        // Hitbox widened 0.2 on each side and stretched half a block along the heading; other
        // bison are excluded, so herd members never ram each other.
        AABB reach = this.getBoundingBox().inflate(0.2, 0.0, 0.2).expandTowards(dirX * 0.5, 0.0, dirZ * 0.5);
        List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class, reach, e -> e != this
                && !(e instanceof SteppeBison)
                && e.isAlive()
                && !e.isSpectator()
                && e.isPickable()
                && !isPassengerOfSameVehicle(e));
        for (LivingEntity victim : hit) {
            DamageSource source = damageSources().noAggroMobAttack(this);
            // When the hit is refused, for example during the victim's post-hurt invulnerability,
            // no push or sound follows, so a victim is not thrown on every tick.
            if (!victim.hurtServer(level, source, isBaby() ? CALF_TRAMPLE_DAMAGE : TRAMPLE_DAMAGE)) {
                continue;
            }
            // push the victim out toward its own side of the lane
            double side = ((victim.getX() - this.getX()) * -dirZ + (victim.getZ() - this.getZ()) * dirX) >= 0 ? 1 : -1;
            // Push is 0.6 forward plus 0.8 sideways, a unit vector for a unit heading: heading (1,
            // 0) with side +1 gives (0.6, 0.8).
            double px = dirX * 0.6 - dirZ * side * 0.8;
            double pz = dirZ * 0.6 + dirX * side * 0.8;
            // Speed 0.4 gives 0.66 after the 1.65 factor, times 2.5 for an adult is 1.65.
            // knockback pushes away from the given vector, hence the negated push.
            double force = Mth.clamp(getSpeed() * 1.65F, 0.2F, 3.0F) * (isBaby() ? CALF_TRAMPLE_FORCE : TRAMPLE_FORCE);
            victim.knockback(force, -px, -pz);
            victim.hurtMarked = true; // make sure the new velocity is sent to the client
            level.playSound(
                    null,
                    victim.getX(),
                    victim.getY(),
                    victim.getZ(),
                    SoundEvents.GOAT_RAM_IMPACT,
                    SoundSource.NEUTRAL,
                    1.0F,
                    0.8F);
        }
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void tick() {
        // Client-only easing of each value toward its flag. Grazing moves 0.1 per tick, about 10
        // ticks to full; alarm 0.34, 3 ticks; stampede 0.15, 7 ticks.
        super.tick();
        if (level().isClientSide()) {
            byte state = getHerdState();
            grazeAnimO = grazeAnim;
            grazeAnim += Mth.clamp((isGrazing() ? 1.0F : 0.0F) - grazeAnim, -0.1F, 0.1F);
            alarmAnimO = alarmAnim;
            alarmAnim += Mth.clamp((state == ALARM ? 1.0F : 0.0F) - alarmAnim, -0.34F, 0.34F);
            stampedeAnimO = stampedeAnim;
            stampedeAnim += Mth.clamp((state == STAMPEDE ? 1.0F : 0.0F) - stampedeAnim, -0.15F, 0.15F);
            // Calves run the stride tracker at half scale.
            gait.tick(this, isBaby() ? 0.5F : 1.0F);
        }
    }

    public SteppeBisonStride.Tracker gait() {
        return gait;
    }

    /**
     * Blends the previous and current tick values for smooth rendering between ticks.
     */
    public float getGrazeAnim(float partialTicks) {
        return Mth.lerp(partialTicks, grazeAnimO, grazeAnim);
    }

    public float getAlarmAnim(float partialTicks) {
        return Mth.lerp(partialTicks, alarmAnimO, alarmAnim);
    }

    public float getStampedeAnim(float partialTicks) {
        return Mth.lerp(partialTicks, stampedeAnimO, stampedeAnim);
    }

    private CowSoundVariant soundSet() {
        // One moody cow sound set supplies the ambient, hurt, death, step and spook sounds.
        return SoundEvents.COW_SOUNDS.get(CowSoundVariants.SoundSet.MOODY);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected SoundEvent getAmbientSound() {
        return soundSet().ambientSound().value();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected SoundEvent getHurtSound(DamageSource source) {
        return soundSet().hurtSound().value();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected SoundEvent getDeathSound() {
        return soundSet().deathSound().value();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {
        // Gallop only in STAMPEDE; calm and alarmed bison use the quiet cow step.
        if (getHerdState() == STAMPEDE) {
            // galloping hooves while stampeding
            playSound(SoundEvents.HORSE_GALLOP, 0.35F, 0.6F + random.nextFloat() * 0.1F);
        } else {
            playSound(soundSet().stepSound().value(), 0.15F, 0.9F);
        }
    }

    @Override
    protected float getSoundVolume() {
        // Scales the ambient, hurt and death sounds.
        return 0.4F;
    }

    @Override
    public float getVoicePitch() {
        float pitch = super.getVoicePitch();
        // Calves keep the base pitch; adults are lowered, to 0.7 for bulls and 0.8 for cows, so a
        // base of 1.0 gives 0.7 or 0.8.
        return isBaby() ? pitch : pitch * (isBull() ? 0.7F : 0.8F);
    }

    /** The charge itself: straight-line run on a fixed heading, priority over everything but floating. */
    private class StampedeGoal extends Goal {
        /**
         * Claiming MOVE and LOOK stops lower-priority goals using them; the default continue check
         * repeats canUse, so the goal ends when the state returns to CALM.
         */
        StampedeGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return isStampeding();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes the goal selector call tick every game tick, needed because steering and
            // probing are redone each tick.
            return true;
        }

        @Override
        public void start() {
            getNavigation().stop(); // movement is driven directly from here on
        }

        @Override
        public void tick() {
            if (level() instanceof ServerLevel level) {
                stampedeTick(level);
            }
        }

        @Override
        public void stop() {
            // Drops any move target left from the run once the herd state is calm.
            getNavigation().stop();
        }
    }

    /**
     * Calves walk with their mother, taking priority over following the
     * lead cow.
     */
    private class FollowMotherGoal extends Goal {
        /**
         * Mother being followed, refreshed on each scan.
         */
        private @Nullable SteppeBison target;
        /**
         * Scan countdown; only 1 in 20 canUse calls looks for a mother.
         */
        private int recheck;
        /**
         * Countdown between path requests, so the path is rebuilt every 10 adjusted ticks instead
         * of every tick.
         */
        private int repath;

        FollowMotherGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Adults return before decrementing, so only calves spend scan attempts.
            if (!isBaby() || --recheck > 0) {
                return false;
            }
            recheck = 20;
            target = findMother();
            // Starts only when the mother is 3 or more blocks away (9 squared).
            return target != null && distanceToSqr(target) >= 9.0;
        }

        private @Nullable SteppeBison findMother() {
            SteppeBison mom = getMother();
            // A mother beyond 16 blocks (256 squared) or dead is replaced by the nearest adult cow
            // within 8 blocks; bulls are never adopted.
            if (mom != null && mom.isAlive() && distanceToSqr(mom) < 256.0) {
                return mom;
            }
            // orphan: adopt the nearest adult cow as mother
            SteppeBison best = null;
            double bestDist = Double.MAX_VALUE;
            for (SteppeBison b : level()
                    .getEntitiesOfClass(
                            SteppeBison.class,
                            getBoundingBox().inflate(8.0, 4.0, 8.0),
                            b -> !b.isBaby() && !b.isBull() && b.isAlive())) {
                double d = distanceToSqr(b);
                if (d < bestDist) {
                    bestDist = d;
                    best = b;
                }
            }
            if (best != null) {
                // setMother makes the adoption permanent and saved.
                setMother(best);
            }
            return best;
        }

        @Override
        public boolean canContinueToUse() {
            if (isBaby() && target != null && target.isAlive()) {
                double d = distanceToSqr(target);
                // Keeps following between 3 and 16 blocks; closer it stops, farther it drops the
                // target until the next scan.
                return d >= 9.0 && d <= 256.0;
            }
            return false;
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void tick() {
            if (--repath > 0 || target == null) {
                return;
            }
            repath = adjustedTickDelay(10);
            getNavigation().moveTo(target, FOLLOW_SPEED);
        }

        @Override
        public void stop() {
            target = null;
            // Zeroing the countdown makes the next canUse scan at once.
            recheck = 0;
        }
    }

    /**
     * Adults follow the nearest cow that isn't following anyone itself.
     * The leader scan only runs every few seconds.
     */
    private class FollowLeadCowGoal extends Goal {
        /**
         * Countdown to the next leader scan; each refresh resets it to 40 to 59 canUse calls.
         */
        private int search;
        /**
         * Countdown between path requests, reset to 20 adjusted ticks after each one.
         */
        private int repath;

        FollowLeadCowGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (isBaby()) {
                return false;
            }
            if (--search <= 0) {
                search = 40 + random.nextInt(20);
                refreshLeader();
            }
            // Starts only when the leader is more than 8 blocks away.
            return leader != null && distanceToSqr(leader) > LEADER_START * LEADER_START;
        }

        private void refreshLeader() {
            SteppeBison lead = leader;
            // A leader is dropped when dead, a baby, following someone itself, or more than 32
            // blocks away (1024 squared).
            if (lead != null
                    && (!lead.isAlive()
                            || lead.isBaby()
                            || lead.leader != null
                            || distanceToSqr(lead) > 1024.0)) {
                leader = null;
            }
            if (leader != null) {
                return; // keep a still valid leader
            }
            SteppeBison best = null;
            double bestDist = Double.MAX_VALUE;
            // Candidates lie within 16 blocks sideways and 4 up or down, excluding this bison and
            // bulls.
            for (SteppeBison b : level()
                    .getEntitiesOfClass(
                            SteppeBison.class,
                            getBoundingBox().inflate(16.0, 4.0, 16.0),
                            // only adult cows that aren't following anyone themselves
                            b -> b != SteppeBison.this
                                    && b.isAlive()
                                    && !b.isBaby()
                                    && !b.isBull()
                                    && b.leader == null))
            {
                double d = distanceToSqr(b);
                if (d < bestDist) {
                    bestDist = d;
                    best = b;
                }
            }
            leader = best;
        }

        @Override
        public boolean canContinueToUse() {
            // Also ends once the current path is finished, even if the follower is still beyond 4
            // blocks.
            return leader != null && leader.isAlive() && !getNavigation().isDone() && distanceToSqr(leader) > LEADER_STOP * LEADER_STOP;
        }

        @Override
        public void start() {
            repath = 0;
            // With repath at zero, the first tick issues a path immediately.
            tick();
        }

        @Override
        public void tick() {
            SteppeBison lead = leader;
            if (lead == null || --repath > 0) {
                return;
            }
            repath = adjustedTickDelay(20);
            // jitter the stop point so followers spread out around the
            // leader; hurry when far behind
            double far = distanceToSqr(lead);
            // Up to 2 blocks of random offset on each axis around the leader.
            double ox = (random.nextDouble() - 0.5) * 4.0;
            double oz = (random.nextDouble() - 0.5) * 4.0;
            getNavigation()
                    .moveTo(
                            lead.getX() + ox,
                            lead.getY(),
                            lead.getZ() + oz,
                            far > 196.0 ? STAMPEDE_SPEED * 0.625 : 1.0);
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    /**
     * Rare idle grazing, only when standing on dirt-type ground.
     */
    private class GrazeGoal extends Goal {
        private int ticks;

        GrazeGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Per canUse call, adults try 1 in 200 and calves 1 in 400, and only on a calm,
            // grounded bison above a block in the dirt tag.
            return !isStampeding()
                    && onGround()
                    && random.nextInt(isBaby() ? 400 : 200) == 0
                    && level().getBlockState(blockPosition().below()).is(BlockTags.DIRT);
        }

        @Override
        public void start() {
            // Grazes for 60 to 119 adjusted ticks; holding MOVE, LOOK and JUMP with navigation
            // stopped keeps it standing still.
            ticks = adjustedTickDelay(60 + random.nextInt(60));
            setGrazing(true);
            getNavigation().stop();
        }

        @Override
        public boolean canContinueToUse() {
            // a stampede interrupts grazing
            return ticks > 0 && !isStampeding();
        }

        @Override
        public void tick() {
            ticks--; // stand in place while grazing
        }

        @Override
        public void stop() {
            // Clears the synced flag however the goal ends, including when a stampede interrupts
            // it.
            setGrazing(false);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Far-render decisions are handed to HerdsFarRender instead of the default distance check.
        return HerdsFarRender.shouldRender(this, distance);
    }
}
