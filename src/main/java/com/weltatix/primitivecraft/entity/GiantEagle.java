package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModEffects;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Giant Eagle. It perches on high ground and soars in a wide circle around its anchor point,
 * stooping on prey below to carry it off and drop it, and strikes back at whatever hurts it.
 */
public class GiantEagle extends Animal {

    // ── Behavioural states ────────────────────────────────────────────────────
    public static final byte PERCHED = 0;
    public static final byte SOARING = 1;
    public static final byte STOOPING = 2;
    public static final byte CARRYING = 3;
    public static final byte STRIKING = 4;

    public static final double SOAR_HEIGHT = 20.0;
    public static final double SOAR_RADIUS = 14.0;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(GiantEagle.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_GROUNDED =
            SynchedEntityData.defineId(GiantEagle.class, EntityDataSerializers.BOOLEAN);

    private static final byte EVENT_STRIKE = 4;

    // ── State ─────────────────────────────────────────────────────────────────
    private Vec3 anchor = Vec3.ZERO;
    private double circleAngle;
    private int stateTicks;
    private int fedTicks;
    private int angerTicks;
    private int grabs;
    private int releases;
    @Nullable private LivingEntity quarry;

    // Client-side effects
    private int strikeTicks;
    private float bankO, bank;
    private final float[] anim = new float[5];
    private final float[] animO = new float[5];

    /** Wing-pose channels, blended client-side: flapping / gliding / diving / carrying / perched. */
    public static final int ANIM_FLAP = 0;
    public static final int ANIM_GLIDE = 1;
    public static final int ANIM_DIVE = 2;
    public static final int ANIM_CARRY = 3;
    public static final int ANIM_PERCH = 4;

    public GiantEagle(EntityType<? extends GiantEagle> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 32.0);
    }

    /** Spawns on a solid block with open sky above. */
    public static boolean checkGiantEagleSpawnRules(EntityType<GiantEagle> type, LevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return !level.getBlockState(pos.below()).isAir() && level.canSeeSky(pos);
    }

    @Override
    protected void registerGoals() {
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /** Whether the eagle will stoop on and carry off this entity. */
    public static boolean isPrey(LivingEntity target) {
        if (target instanceof Player) return false;
        if (target instanceof GiantEagle) return false;
        if (target instanceof TamableAnimal tame && tame.isTame()) return false; // tamed pets
        // Creatures wider than 1.4 blocks are too big to lift, and a creature already riding
        // something cannot be taken.
        if (target.isPassenger() || target.getBbWidth() > 1.4F) return false; // already riding, or too wide
        // tagged prey, or any baby except a tamed mammoth
        return target.typeHolder().is(ModBeasts.GIANT_EAGLE_PREY)
                || (target instanceof net.minecraft.world.entity.AgeableMob m && m.isBaby()
                    && !(target instanceof Mammoth mammoth && mammoth.isTamed()));
    }

    // ── AI loop ───────────────────────────────────────────────────────────────
    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) return;

        entityData.set(DATA_GROUNDED, onGround());
        // The anchor is taken from the first server tick's position when finalizeSpawn did not set
        // one.
        if (anchor == Vec3.ZERO) anchor = position();
        if (fedTicks > 0) fedTicks--;
        // anger from being hurt wears off after a while
        if (angerTicks > 0 && --angerTicks == 0) setTarget(null);
        stateTicks++;

        // Entangled: falls, drops whatever it carries and settles once on the ground
        if (hasEffect(ModEffects.ENTANGLED)) {
            setNoGravity(false);
            ejectPassengers();
            // The 40 starts the perch part-way through its wait, so the takeoff checks in perch()
            // come sooner.
            if (getState() != PERCHED && onGround()) setState(PERCHED, 40);
            return;
        }

        LivingEntity target = getTarget();
        // stateTicks > 20 stops a fresh target from breaking into a state that has only just
        // begun; STRIKING and CARRYING are left alone so a strike is not restarted and a carry is
        // not dropped here.
        if (target != null && target.isAlive() && getState() != STRIKING && getState() != CARRYING
                && stateTicks > 20) {
            quarry = target;
            setState(STRIKING, 0);
            playSound(SoundEvents.PHANTOM_SWOOP, 2.0F, 0.7F);
        }

        switch (getState()) {
            case PERCHED -> perch();
            case SOARING -> soar();
            case STOOPING -> stoop();
            case CARRYING -> carry();
            case STRIKING -> strike();
            default -> setState(SOARING, 0);
        }

        // Turn the body toward the heading
        Vec3 v = getDeltaMovement();
        // Below a horizontal speed of 0.01 blocks per tick the heading angle is too unsteady to
        // turn toward.
        if (getState() != PERCHED && v.horizontalDistanceSqr() > 1.0e-4) {
            // atan2 measures from +X while entity yaw measures from +Z, hence the -90 degrees.
            float yaw = (float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90.0F;
            setYRot(Mth.approachDegrees(getYRot(), yaw, 12.0F));
            yBodyRot = getYRot();
            yHeadRot = getYRot();
        }
    }

    // ── Behaviour states ──────────────────────────────────────────────────────
    private void perch() {
        if (!onGround()) {
            // Not down yet: glide forward and downward until it lands
            setNoGravity(true);
            Vec3 ahead = position().add(getLookAngle().multiply(1, 0, 1).scale(3));
            steer(new Vec3(ahead.x, getY() - 3, ahead.z), 0.3, 0.1);
            return;
        }
        setNoGravity(false);
        getNavigation().stop();
        // Takes off now and then after a long perch, or when hungry and prey is in sight
        if ((stateTicks > 400 && random.nextInt(200) == 0)
                || (fedTicks <= 0 && stateTicks > 60 && findPrey() != null)) {
            takeOff();
        }
    }

    /** Leaps into the air and starts soaring. */
    public void takeOff() {
        setNoGravity(true);
        setDeltaMovement(getDeltaMovement().add(0, 0.5, 0));
        playSound(SoundEvents.PHANTOM_FLAP, 1.5F, 0.6F);
        setState(SOARING, 0);
    }

    private void soar() {
        setNoGravity(true);
        // The circle's height follows the ground under the anchor, not under the eagle, so the
        // whole loop keeps one altitude.
        double groundY = level().getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(anchor.x), Mth.floor(anchor.z));
        // Angle step per tick; one full lap takes about 2π / 0.0271 ≈ 231 ticks, which at radius
        // 14 is about 88 blocks, or roughly 0.38 blocks a tick, close to the 0.42 soar speed.
        circleAngle += 0.027142857142857142;
        Vec3 spot = new Vec3(anchor.x + Math.cos(circleAngle) * SOAR_RADIUS,
                groundY + SOAR_HEIGHT, anchor.z + Math.sin(circleAngle) * SOAR_RADIUS);
        steer(spot, 0.42, 0.05); // wide sweeping turn

        if (stateTicks % 20 == 0 && fedTicks <= 0) {
            LivingEntity prey = findPrey();
            if (prey != null) {
                stoopAt(prey);
                return;
            }
        }
        if (stateTicks % 30 == 0 && random.nextInt(3) == 0)
            playSound(SoundEvents.PHANTOM_FLAP, 1.0F, 0.6F);

        // It does not soar forever; after a long while it sets itself down for a spell
        if (stateTicks > 2400 && random.nextInt(400) == 0) {
            setState(PERCHED, 0);
            setNoGravity(false);
        }
    }

    @Nullable
    private LivingEntity findPrey() {
        List<LivingEntity> prey = level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(28.0, 32.0, 28.0),
                e -> e.isAlive() && isPrey(e) && e.getY() < getY() + 2.0);
        // The nearest match wins; null when nothing in the box qualifies.
        return prey.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /** Starts a dive onto the given prey. */
    public void stoopAt(LivingEntity prey) {
        quarry = prey;
        setNoGravity(true);
        setState(STOOPING, 0);
        playSound(SoundEvents.PHANTOM_SWOOP, 2.0F, 0.8F);
    }

    private void stoop() {
        LivingEntity prey = quarry;
        // A dive gives up after 300 ticks, or as soon as the prey dies or is picked up by
        // something else.
        if (prey == null || !prey.isAlive() || prey.isPassenger() || stateTicks > 300) {
            setState(SOARING, 0);
            return;
        }
        // Dive at the prey; once close enough, grab it
        steer(prey.position().add(0, prey.getBbHeight() + 0.2, 0), 0.95, 0.18);
        // The grab distance is measured to the top of the prey, where the talons aim, and 1.8
        // blocks is the reach.
        if (distanceToSqr(prey.position().add(0, prey.getBbHeight(), 0)) < 1.8 * 1.8) {
            // startRiding can still refuse, for example through canAddPassenger; the state changes
            // only if the grab took hold.
            if (prey.startRiding(this, true, true)) {
                grabs++;
                playSound(SoundEvents.PHANTOM_BITE, 1.5F, 0.6F);
                setState(CARRYING, 0);
            }
        }
    }

    private void carry() {
        Entity prey = getFirstPassenger();
        double groundY = level().getHeight(Heightmap.Types.MOTION_BLOCKING, getBlockX(), getBlockZ());
        // The passenger may be gone already, for example ejected when the eagle was hurt.
        if (prey == null) {
            setState(SOARING, 0);
            return;
        }
        // Climb forward, staying at least a few blocks above the ground
        Vec3 up = position().add(getLookAngle().multiply(1, 0, 1).scale(3)).add(0, 2, 0);
        // The climb target is never lower than four blocks over the ground beneath the eagle.
        steer(new Vec3(up.x, Math.max(up.y, groundY + 4), up.z), 0.3, 0.06);

        if (stateTicks % 6 == 0) playSound(SoundEvents.PHANTOM_FLAP, 1.2F, 0.5F);

        // High enough, or carried long enough: drop the prey
        if (getY() > groundY + 16 || stateTicks > 100) {
            ejectPassengers();
            releases++;
            // Feeding blocks hunting for 2400 to 3599 ticks.
            fedTicks = 2400 + random.nextInt(1200); // fed: no hunting for a while
            setState(SOARING, 0);
        }
    }

    private void strike() {
        LivingEntity target = quarry;
        // A quarry more than 48 blocks away ends the attack and clears the target.
        if (target == null || getTarget() == null || !target.isAlive() || distanceToSqr(target) > 48 * 48) {
            setTarget(null);
            setState(SOARING, 0);
            return;
        }
        // Closing for the talons; inside reach, the attack swings on its own
        if (stateTicks < 0) { // pulling up between passes
            steer(position().add(getLookAngle().multiply(1, 0, 1).scale(4)).add(0, 3, 0), 0.5, 0.08);
            return;
        }
        steer(target.position().add(0, target.getBbHeight() * 0.7, 0), 0.85, 0.15);
        if (distanceToSqr(target) < 2.2 * 2.2 && level() instanceof ServerLevel level) {
            doHurtTarget(level, target);
            // Set after the attack so the eagle climbs away rather than hitting again on the very
            // next tick.
            stateTicks = -40; // a moment climbing out before the next pass
        }
        // A pass that has not landed within 200 ticks is abandoned the same way as one that did.
        if (stateTicks > 200) stateTicks = -40; // pass took too long; pull up and try again
    }

    /** Gliding steer: turn a fraction of the way onto the wished course each tick (keeps a turning circle). */
    private void steer(Vec3 to, double speed, double turn) {
        Vec3 want = to.subtract(position());
        double length = want.length();
        // Guards the division below when the eagle is already on the target point.
        if (length < 1.0e-3) return;
        want = want.scale(speed / length);
        // Each tick the velocity moves a fraction "turn" of the way toward the wished velocity, so
        // with turn 0.05 it closes 5% of the gap per tick and bends in a wide arc instead of
        // snapping onto course.
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.add(want.subtract(v).scale(turn)));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        strikeTicks = 10;
        // The entity event lets clients start the same 10-tick talon animation that strikeTicks
        // drives on the server.
        level.broadcastEntityEvent(this, EVENT_STRIKE);
        boolean hit = super.doHurtTarget(level, target);
        if (hit) playSound(SoundEvents.PHANTOM_BITE, 1.5F, 0.6F);
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt) {
            // Wounded, it lets go of whatever it carried
            ejectPassengers();
            // ...and stays angry at its attacker for a while
            angerTicks = 600;
            // A perched eagle takes to the air when hit so the strike state can reach its
            // attacker.
            if (getState() == PERCHED) takeOff();
        }
        return hurt;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // One passenger at a time, and only one that passes the same prey test used for hunting.
        return getPassengers().isEmpty() && passenger instanceof LivingEntity living && isPrey(living);
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // Hangs the passenger below the eagle with its top 0.15 blocks into the eagle's body.
        return new Vec3(0, -passenger.getBbHeight() + 0.15, 0);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false; // never takes fall damage
    }

    // ── Synced data ───────────────────────────────────────────────────────────
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, PERCHED);
        entityData.define(DATA_GROUNDED, true);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    public boolean isGrounded() {
        // onGround is reliable only on the server, so clients read the value that aiStep syncs
        // every tick.
        return level().isClientSide() ? entityData.get(DATA_GROUNDED) : onGround();
    }

    private void setState(byte state, int ticks) {
        entityData.set(DATA_STATE, state);
        // Every state change resets or sets the tick counter that the state methods time
        // themselves by.
        stateTicks = ticks;
    }

    public int getGrabs() { return grabs; }
    public int getReleases() { return releases; }

    // ── Client feel ───────────────────────────────────────────────────────────
    @Override
    public void tick() {
        super.tick();
        if (strikeTicks > 0) strikeTicks--;
        if (level().isClientSide()) {
            bankO = bank;
            float turn = Mth.wrapDegrees(getYRot() - yRotO);
            // A turn of 10 degrees in a tick gives 0.6, the largest bank either way; the bank then
            // moves 20% of the way toward that each tick.
            bank += (Mth.clamp(turn * 0.06F, -0.6F, 0.6F) - bank) * 0.2F;
            // Wing pose by the shape of the flight, blended so the wings move over a few ticks
            // rather than snapping: perched on the ground; carrying a passenger; diving while
            // stooping or striking; gliding while soaring level; otherwise flapping.
            double vy = getY() - yo;
            byte state = getState();
            boolean grounded = isGrounded();
            float[] want = new float[5];
            want[ANIM_PERCH] = grounded ? 1F : 0F;
            want[ANIM_CARRY] = this.isVehicle() ? 1F : 0F;
            // Diving needs a drop of more than 0.12 blocks per tick during a stoop or strike.
            want[ANIM_DIVE] = (!grounded && (state == STOOPING || state == STRIKING) && vy < -0.12) ? 1F : 0F;
            // Gliding needs level flight within 0.06 blocks per tick while soaring and not diving.
            want[ANIM_GLIDE] = (!grounded && want[ANIM_DIVE] == 0 && state == SOARING && Math.abs(vy) < 0.06) ? 1F : 0F;
            // Flapping is the fallback when airborne and neither diving nor gliding.
            want[ANIM_FLAP] = (!grounded && want[ANIM_DIVE] == 0 && want[ANIM_GLIDE] == 0) ? 1F : 0F;
            for (int i = 0; i < 5; i++) {
                animO[i] = anim[i];
                // At most 0.12 per tick, a channel takes about nine ticks to go fully on or off.
                anim[i] += Mth.clamp(want[i] - anim[i], -0.12F, 0.12F); // limited change per tick
            }
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_STRIKE) strikeTicks = 10;
        else super.handleEntityEvent(id);
    }

    /** 1→0 across the clap of the talon strike. */
    public float getStrikeAnim(float partialTicks) {
        // Runs from 1 at strikeTicks 10 down to 0, interpolated between ticks.
        return Math.max(0, strikeTicks - partialTicks) / 10.0F;
    }

    /** Wing-pose blend for the renderer — see {@code ANIM_*} for the channels. */
    public float getAnim(int which, float partialTicks) {
        return Mth.lerp(partialTicks, animO[which], anim[which]);
    }

    /** Render-time bank, following the turn rate. */
    public float getBank(float partialTicks) {
        return Mth.lerp(partialTicks, bankO, bank);
    }

    // ── Breeding ──────────────────────────────────────────────────────────────
    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so the eagle cannot be bred by feeding.
        return false;
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // The spawn group data is replaced with one that allows no babies, so every natural spawn
        // is an adult.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, new AgeableMobGroupData(false));
        setAge(0);
        anchor = position();
        // A random start offsets when takeoff, hunting and landing checks fire between eagles
        // spawned together.
        stateTicks = random.nextInt(300); // not all cruising the same arc
        return result;
    }

    // ── Sound ─────────────────────────────────────────────────────────────────
    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.FOX_SCREECH; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PARROT_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PARROT_DEATH; }
    @Override
    public float getVoicePitch() { return 1.7F + random.nextFloat() * 0.2F; }
    @Override
    public int getAmbientSoundInterval() { return 400; }
}
