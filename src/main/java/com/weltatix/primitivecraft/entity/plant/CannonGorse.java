/*
 * Defines a rooted plant that picks prey, turns its pod head toward it, and fires seed projectiles
 * in three-shot volleys. Target choice happens in think every SEARCH_INTERVAL ticks, or in
 * hurtServer when something hits it. tickAwake then drops stale targets, turns the head, estimates
 * how fast the target's bearing is moving, and steps the DORMANT, TELL, STRIKE and RECOVERING
 * states. The sub-state holds the index of the next shot, and fire uses that index to pick the
 * pod. tickClient reads the same state and sub-state to spray particles at the pod that just
 * fired.
 */
package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.wild.CannonGorseModule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Cannon Gorse: a rooted plant with skeleton stats that turns its pod stalk toward
 * prey and fires seeds in three-shot volleys, each shot preceded by a swell, with a
 * reload gap between volleys.
 */
public class CannonGorse extends RootedPlant {
    /**
     * Key passed to WildsConfig when deciding whether a spawn is allowed.
     */
    public static final String ID = "cannon_gorse";

    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Shots per volley, between the reload gap. */
    public static final int VOLLEY = 3;

    /**
     * Swell telegraph before the first shot and before each later shot.
     */
    public static final int FIRST_SWELL_TICKS = 20;
    /**
     * Shorter swell used for shots after the first in a volley; swellTicks picks between the two.
     */
    public static final int QUICK_SWELL_TICKS = 8;

    /**
     * Ticks spent in STRIKE before the shot counter advances.
     */
    public static final int CRACK_TICKS = 4;
    /**
     * Launch speed and spread handed to the projectile shoot call in fire.
     */
    public static final float SEED_SPEED = 1.6F;
    /**
     * Serves both as the head's turn limit in degrees per tick and as the largest smoothed bearing
     * speed that canTrack still accepts.
     */
    public static final float TURN_SPEED = 3F;
    /**
     * Largest aimError, in degrees, at which a swelled shot may fire.
     */
    public static final float AIM_CONE = 10F;
    /**
     * A target unseen for more than this many consecutive awake ticks is dropped by validTarget.
     */
    public static final int FORGET_TICKS = 60;
    public static final int SEARCH_INTERVAL = 10;
    /**
     * Vertical padding of the prey search box; horizontal padding is the full range.
     */
    public static final double SEARCH_HEIGHT = 4D;

    /** Extra experience on top of the base reward. */
    public static final int POD_XP_MIN = 1;
    /**
     * getBaseExperienceReward adds 1 + nextInt(3), so the bonus is 1, 2 or 3.
     */
    public static final int POD_XP_MAX = 3;

    /** Pod offsets (side, height, forward), used as shot origins. */
    private static final double[][] PODS = {
        {-0.21D, 0.81D, 0.66D},
        {0.230D, 0.73D, 0.67D},
        {0.000D, 0.65D, 0.67D},
    };

    /**
     * Consecutive awake ticks the current target has been out of sight; reset to 0 on sight or
     * retarget.
     */
    private int lostSight;
    /**
     * Running total of seeds launched by fire, exposed by getSeedsFired.
     */
    private int seedsFired;
    /**
     * Smoothed degrees per tick that the bearing to the target changes.
     */
    private float bearingSpeed;
    /**
     * NaN marks "no previous bearing", so the next tracked tick starts a fresh estimate.
     */
    private float lastBearing = Float.NaN;
    /**
     * Entity id the bearing estimate belongs to; -1 before any target.
     */
    private int bearingTarget = -1;

    /**
     * The look control is replaced with one whose tick does nothing, so only tickAwake moves the
     * head.
     */
    public CannonGorse(EntityType<? extends CannonGorse> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this) {
            @Override
            public void tick() {
                // Head yaw is set directly in tickAwake.
            }
        };
    }

    /**
     * Hitbox 0.9 wide and 1.4 tall, with eyes at 1.1, which line-of-sight checks use.
     */
    public static EntityType.Builder<CannonGorse> configure(EntityType.Builder<CannonGorse> builder) {
        return builder.sized(0.9F, 1.4F).eyeHeight(1.1F).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Same attributes as a skeleton.
        return AbstractSkeleton.createAttributes();
    }

    public static boolean checkSpawnRules(
        EntityType<CannonGorse> type,
        ServerLevelAccessor level,
        EntitySpawnReason reason,
        BlockPos pos,
        RandomSource random
    ) {
        // Natural spawns are always refused; any other spawn reason still needs WildsConfig to
        // allow it.
        return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
    }

    /** Hard mode matches the stock skeleton scaling that this mirrors. */
    public static int skeletonInterval(Difficulty difficulty) {
        // Example: HARD gives 20 ticks, so shotPeriod is 40, volleyCycle 120 and reloadTicks 72;
        // every other difficulty gives 40, 60, 180 and 132.
        return difficulty == Difficulty.HARD ? 20 : 40;
    }

    public static int shotPeriod(Difficulty difficulty) {
        return skeletonInterval(difficulty) + 20;
    }

    /** Ticks a full volley takes at this difficulty. */
    public static int volleyCycle(Difficulty difficulty) {
        return VOLLEY * shotPeriod(difficulty);
    }

    /** Reload gap after a volley. */
    public static int reloadTicks(Difficulty difficulty) {
        // The 48 ticks taken off are the swell time of a volley: 20 + 8 + 8 + 4 + 4 + 4 = 48.
        return volleyCycle(difficulty) - 48;
    }

    /** Shot inaccuracy; lower on harder difficulties. */
    public static float spread(Difficulty difficulty) {
        // Uses the difficulty id: peaceful 14, easy 10, normal 6, hard 2.
        return 14 - 4 * difficulty.getId();
    }

    public static int swellTicks(int shot) {
        return shot == 0 ? FIRST_SWELL_TICKS : QUICK_SWELL_TICKS;
    }

    @Override
    protected int getBaseExperienceReward(net.minecraft.server.level.ServerLevel level) {
        return this.xpReward + POD_XP_MIN + this.random.nextInt(POD_XP_MAX - POD_XP_MIN + 1);
    }

    @Override
    protected BodyRotationControl createBodyControl() {
        // The no-op clientTick keeps the body from drifting; tick pins it to stemYaw instead.
        return new BodyRotationControl(this) {
            @Override
            public void clientTick() {
                // Body yaw comes from stemYaw() in tick().
            }
        };
    }

    /** Fixed yaw derived from the low 16 bits of the block position hash. */
    public float stemYaw() {
        // The position seed is masked to 0..65535 and scaled to 0..360, so 0x8000 gives 180
        // degrees. Each block position yields the same yaw every time.
        return (Mth.getSeed(this.blockPosition()) & 0xFFFFL) * (360F / 0x10000);
    }

    @Override
    public void tick() {
        // Runs after super.tick, so whatever rotation the base class applied is overwritten each
        // tick. The body therefore never turns; only the head does.
        super.tick();
        float yaw = this.stemYaw();
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
        this.setYRot(yaw);
    }

    // ---- aiming ------------------------------------------------------------------

    public float aimYaw() {
        return this.getYHeadRot();
    }

    public float yawTo(LivingEntity target) {
        // Converts atan2 to yaw by subtracting 90: a target straight along +Z (dx 0, dz 1) gives
        // atan2 90 and yaw 0.
        return (float) (Mth.atan2(target.getZ() - this.getZ(), target.getX() - this.getX())
            * Mth.RAD_TO_DEG) - 90F;
    }

    /** Degrees the pods are off target. */
    public float aimError(LivingEntity target) {
        // Wrapping keeps the error between 0 and 180: aim 350 and bearing 5 differ by 345, which
        // wraps to -15, giving 15.
        return Math.abs(Mth.wrapDegrees(this.aimYaw() - this.yawTo(target)));
    }

    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        // Anything but monsters, armor stands and water animals.
        return !(entity instanceof Enemy) && !(entity instanceof ArmorStand)
            && !(entity instanceof WaterAnimal);
    }

    /** Targeting range, taken from FOLLOW_RANGE. */
    public double range() {
        return this.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    private boolean inRange(LivingEntity target) {
        // Compared squared so no square root is needed.
        return this.distanceToSqr(target) <= this.range() * this.range();
    }

    /** Clears the target once it is no longer valid prey, out of range, or unseen too long. */
    private @Nullable LivingEntity validTarget() {
        LivingEntity target = this.getTarget();
        // lostSight is only incremented after this check in tickAwake, so the target is cleared on
        // the tick after it reaches FORGET_TICKS + 1.
        if (target != null && (!this.isValidPrey(target) || !this.inRange(target)
            || this.lostSight > FORGET_TICKS)) {
            this.setTarget(null);
            this.lostSight = 0;
            return null;
        }
        return target;
    }

    @Override
    protected int thinkInterval() {
        return SEARCH_INTERVAL;
    }

    @Override
    protected void think(ServerLevel level) {
        // Searching is skipped while a target exists or while burning, so a burning plant acquires
        // nothing new.
        if (this.getTarget() != null || this.isOnFire()) {
            return;
        }
        double r = this.range();
        // The box is only a coarse filter; inRange then trims corner hits to the true radius. The
        // first entry that passes both checks wins, so list order decides ties.
        List<LivingEntity> found = this.findPrey(this.getBoundingBox().inflate(r, SEARCH_HEIGHT, r));
        for (LivingEntity prey : found) {
            if (this.inRange(prey) && this.hasLineOfSight(prey)) {
                this.setTarget(prey);
                this.lostSight = 0;
                return;
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Retargets only if the hit landed, the plant survived, and the attacker is a new, valid
        // prey within range.
        if (hurt && this.isAlive() && source.getEntity() instanceof LivingEntity attacker
            && attacker != this.getTarget() && this.isValidPrey(attacker) && this.inRange(attacker)) {
            this.setTarget(attacker);
            this.lostSight = 0;
        }
        return hurt;
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        LivingEntity target = this.validTarget();
        if (target != null) {
            // Sight is checked once per tick through the sensing cache.
            this.lostSight = this.getSensing().hasLineOfSight(target) ? 0 : this.lostSight + 1;
            // The host tracks, it doesn't teleport: the pods chase the angle smoothly,
            // so standing still isn't safety, outrunning the traverse is.
            float bearing = this.yawTo(target);
            // Exponential average, 0.6 of the old value plus 0.4 of this tick's change. A target
            // circling at a steady 5 degrees per tick gives 2, 3.2, 3.92 and tends to 5, above
            // TURN_SPEED, so canTrack turns false.
            if (this.bearingTarget == target.getId() && !Float.isNaN(this.lastBearing)) {
                this.bearingSpeed = 0.6F * this.bearingSpeed
                    + 0.4F * Math.abs(Mth.wrapDegrees(bearing - this.lastBearing));
            } else {
                // A new target restarts the estimate at zero instead of mixing in another entity's
                // motion.
                this.bearingSpeed = 0F;
                this.bearingTarget = target.getId();
            }
            this.lastBearing = bearing;
            // The head turns at most TURN_SPEED degrees per tick toward the bearing.
            this.setYHeadRot(Mth.approachDegrees(this.getYHeadRot(), bearing, TURN_SPEED));
        } else {
            this.lastBearing = Float.NaN;
            this.bearingSpeed = 0F;
        }

        State state = this.getPlantState();
        int ticks = this.getStateTicks();
        int shot = this.getSubState();

        // Setting the sub-state to VOLLEY makes the abandoned volley count as finished, and
        // RECOVERING resets it to 0 after the full reload.
        if (this.isOnFire() && (state == State.TELL || state == State.STRIKE)) {
            // A burning plant abandons the volley and reloads.
            this.setSubState(VOLLEY);
            this.setPlantState(State.RECOVERING);
            return;
        }

        switch (state) {
            case DORMANT -> {
                // A partly spent volley left in DORMANT must reload before another TELL.
                if (shot > 0) {
                    this.setPlantState(State.RECOVERING);
                } else if (target != null && !this.isOnFire()) {
                    this.setPlantState(State.TELL);
                }
            }
            case TELL -> {
                if (target == null) {
                    this.setPlantState(shot > 0 ? State.RECOVERING : State.DORMANT);
                    return;
                }
                int swell = swellTicks(shot);
                // The first swell clicks on ticks 0, 4, …, 20 (six clicks) and the later swells on
                // 0, 3, 6 (three clicks), with pitch rising from 1.2 to 2.0.
                if (ticks <= swell && ticks % (shot == 0 ? 4 : 3) == 0) {
                    this.playSound(SoundEvents.BAMBOO_WOOD_BUTTON_CLICK_ON, 0.9F, 1.2F + 0.8F * ticks / swell);
                }
                if (ticks >= swell) {
                    // Firing needs three things: the target seen this tick, the head within
                    // AIM_CONE, and a bearing slow enough to follow. TELL simply repeats until all
                    // three hold.
                    if (this.lostSight == 0 && this.aimError(target) <= AIM_CONE && this.canTrack()) {
                        // The seedpod fires when the angle is good enough, not when the
                        // actuator reaches the target. It may fire late; it must not wait
                        // forever or be forced to follow a perfect instantaneous solution.
                        this.fire(level, target, shot);
                        this.setPlantState(State.STRIKE);
                    }
                    // else: the stalk is still moving and the shot waits its turn.
                }
            }
            case STRIKE -> {
                if (ticks >= CRACK_TICKS) {
                    // The sub-state is raised only after CRACK_TICKS, so during STRIKE it still
                    // names the pod that fired.
                    int fired = shot + 1;
                    this.setSubState(fired);
                    this.setPlantState(fired >= VOLLEY ? State.RECOVERING
                        : (target != null ? State.TELL : State.RECOVERING));
                }
            }
            case RECOVERING -> {
                // A burning plant stays in RECOVERING past the reload time until the fire is out.
                if (ticks >= reloadTicks(level.getDifficulty()) && !this.isOnFire()) {
                    this.setSubState(0);
                    this.setPlantState(target != null ? State.TELL : State.DORMANT);
                    this.playSound(SoundEvents.CAVE_VINES_PICK_BERRIES, 0.5F, 1.4F);
                }
            }
            // Any state not handled above falls back to DORMANT.
            default -> this.setPlantState(State.DORMANT);
        }
    }

    /**
     * False while the target's bearing moves faster than the head can turn, which stops shots at
     * targets it cannot follow.
     */
    public boolean canTrack() {
        return this.bearingSpeed <= TURN_SPEED;
    }

    public Vec3 podPosition(int pod) {
        // floorMod wraps any index onto the three pods: 3 maps to 0 and -1 maps to 2.
        double[] p = PODS[Math.floorMod(pod, VOLLEY)];
        // Forward is (-sin, cos) and sideways is (cos, sin) in the head's yaw. At yaw 0, pod 0
        // sits at x - 0.21, y + 0.81, z + 0.66.
        float yaw = this.aimYaw() * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw);
        double fz = Mth.cos(yaw);
        double lx = Mth.cos(yaw);
        double lz = Mth.sin(yaw);
        return new Vec3(this.getX() + fx * p[2] + lx * p[0],
            this.getY() + p[1],
            this.getZ() + fz * p[2] + lz * p[0]);
    }

    // ---- shooting ----------------------------------------------------------------

    public CannonGorseSeed fire(ServerLevel level, LivingEntity target, int pod) {
        Vec3 from = this.podPosition(pod);
        ItemStack stack = new ItemStack(CannonGorseModule.SEEDS.get());
        CannonGorseSeed seed = new CannonGorseSeed(level, this, from, stack);
        // Base damage is set through the mob-scaled setter with 1 as the input.
        seed.setBaseDamageFromMob(1F);

        // Aim at a third of the target's height; the lob is added with the upward term below.
        double xd = target.getX() - this.getX();
        double zd = target.getZ() - this.getZ();
        double distance = Math.sqrt(xd * xd + zd * zd);
        // The vertical term is measured from the seed's spawn point, which is the pod, not the
        // plant's feet.
        double yd = target.getY(0.3333333333333333D) - seed.getY();

        // Shoot along the pods' current facing rather than the exact bearing to the target.
        float yaw = this.aimYaw() * Mth.DEG_TO_RAD;
        // The horizontal part follows the head's facing scaled by the distance, and distance * 0.2
        // adds lift: at 10 blocks on level ground the vector is (10 forward, 2 up).
        Projectile.spawnProjectileUsingShoot(
            seed,
            level,
            stack,
            -Mth.sin(yaw) * distance,
            yd + distance * 0.2F,
            Mth.cos(yaw) * distance,
            SEED_SPEED,
            spread(level.getDifficulty())
        );
        // A null player sends the sound to every nearby listener; the pitch varies from 1.3 to
        // 1.6.
        level.playSound(null, from.x, from.y, from.z, SoundEvents.SNIFFER_EGG_CRACK,
            SoundSource.HOSTILE, 1.2F, 1.3F + this.random.nextFloat() * 0.3F);
        this.seedsFired++;
        return seed;
    }

    public int getSeedsFired() {
        return this.seedsFired;
    }

    // ---- feedback ----------------------------------------------------------------

    @Override
    protected void tickClient() {
        // Fires only on the first STRIKE tick, so each shot produces one burst.
        if (this.getPlantState() == State.STRIKE && this.getStateTicks() == 0) {
            Vec3 at = this.podPosition(this.getSubState());
            // Mostly seeds, a few husks.
            ItemParticleOption seeds = new ItemParticleOption(ParticleTypes.ITEM,
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(CannonGorseModule.SEEDS.get())));
            ItemParticleOption husk = new ItemParticleOption(ParticleTypes.ITEM,
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(CannonGorseModule.SPRIG.get())));
            // Six particles per burst: four seeds and two husks, drifting up with small random
            // sideways speed.
            for (int i = 0; i < 6; i++) {
                this.level().addParticle(i < 4 ? seeds : husk, at.x, at.y, at.z,
                    (this.random.nextDouble() - 0.5D) * 0.15D,
                    this.random.nextDouble() * 0.12D,
                    (this.random.nextDouble() - 0.5D) * 0.15D);
            }
        }
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.AZALEA_LEAVES_STEP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SWEET_BERRY_BUSH_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.MANGROVE_ROOTS_BREAK;
    }

    /**
     * Same box that think searches, built from the current range.
     */
    public AABB searchBox() {
        double r = this.range();
        return this.getBoundingBox().inflate(r, SEARCH_HEIGHT, r);
    }
}
