package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanHuntersConfig;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Helicoprion — a shark that hunts in slashing passes.
 *
 * <p>Each pass is driven by {@link SawPassGoal}:
 * <ol>
 *   <li><b>LINE_UP</b> — get {@value #LINE_UP_MIN}–{@value #LINE_UP_MAX} blocks from the
 *       victim, backing off first when too close.</li>
 *   <li><b>TELL</b> — hold for {@value #TELL_TICKS} ticks while the client shows the tell
 *       and mouth bubbles.</li>
 *   <li><b>CHARGE</b> — dash at {@value #CHARGE_SPEED} toward a point {@value #OVERSHOOT}
 *       blocks past the victim, cutting the target and anything in {@link #SHREDS} once
 *       per pass.</li>
 *   <li><b>RECOVER</b> — veer sideways for {@value #RECOVER_TICKS} ticks, then line up again.</li>
 * </ol>
 * Killing non-player prey leaves the shark sated for a while; {@link PodGoal} keeps
 * nearby sharks together when not hunting.
 */
public class Helicoprion extends WaterAnimal {

    public static final String ID = "helicoprion";
    public static final MobCategory CATEGORY = MobCategory.WATER_CREATURE;

    /** Entity types this shark hunts. */
    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("helicoprion_prey"));
    /** Entity types cut when caught in a charge, besides the target itself. */
    public static final TagKey<EntityType<?>> SHREDS =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("helicoprion_shreds"));

    /** Distance band from the victim the shark lines up in (blocks). */
    public static final double LINE_UP_MIN = 3.0, LINE_UP_MAX = 7.0;
    /** Telegraph length: the dodge window. */
    public static final int TELL_TICKS = 15;
    /** Move-control speed during the charge. */
    public static final double CHARGE_SPEED = 1.6;
    /** Mouth offset ahead of the body; cut reach from it. */
    public static final double MOUTH_FORWARD = 1.2;
    /**
     * Reach is measured from the mouth point to the nearest point of the victim's hitbox, not to
     * its centre.
     */
    public static final double SLASH_REACH = 1.2;
    /** Blocks past the victim the charge ends at. */
    public static final double OVERSHOOT = 3.5;
    /**
     * Upper bound on a charge so a missed or blocked pass still ends and moves to RECOVER.
     */
    public static final int CHARGE_MAX_TICKS = 30;
    /** Recovery veer after a pass (break the line so the next line-up isn't a dead straight). */
    public static final int RECOVER_TICKS = 25;
    /** Fed cooldown after killing prey (ticks); players are still hunted meanwhile. */
    public static final int SATED_TICKS = 1200;
    /** Pod search radius, and how far from the pod centre before rejoining it. */
    public static final double POD_RANGE = 16.0, POD_KEEP = 6.0;
    /** Entity event sent to clients when a cut lands. */
    public static final byte EVENT_SLASH = 61;

    public enum Pass { NONE, LINE_UP, TELL, CHARGE, RECOVER }

    /** {@link Pass} ordinal, synced so every client can render the tell. */
    private static final EntityDataAccessor<Byte> DATA_PASS =
            SynchedEntityData.defineId(Helicoprion.class, EntityDataSerializers.BYTE);

    // ---- pass state (server-authoritative) ----
    private Pass pass = Pass.NONE;
    /**
     * Reset to 0 by every setPass, so each phase counts its own ticks.
     */
    private int passTicks;
    /** Pass-end point (CHARGE destination). */
    private Vec3 passEnd = Vec3.ZERO;
    /** Direction of the charge (also RECOVER's lateral veer source). */
    private Vec3 passDir = Vec3.ZERO;
    /** Entity ids already cut this pass (the one-cut-per-pass rule). */
    private final Set<Integer> cutThisPass = new HashSet<>();
    /**
     * Ticks left before non-player prey is hunted again; saved so it survives a reload.
     */
    private int satedTicks;
    /** When set, {@link #wantsToHunt} refuses every target. */
    private boolean noHunt;

    // ---- server-side timestamps and stats exposed through getters ----
    private long tellTime = -1;
    private long slashTime = -1;
    private int bestPass;

    // ---- client-only art state ----
    private float tellAnim, tellAnimO;
    private int slashTicks;
    private float swimPhase, swimPhaseO, swimAmount;

    public Helicoprion(EntityType<? extends Helicoprion> type, Level level) {
        super(type, level);
        // The turn cap of 10 given here is the value the pass goal puts back after a charge lowers
        // it to 4.
        moveControl = new OceanHuntersSwimControl(this, 85, 10, 0.02F, 0.1F, true);
        lookControl = new SmoothSwimmingLookControl(this, 10);
    }

    /** Hitbox and eye height. */
    public static EntityType.Builder<Helicoprion> configure(EntityType.Builder<Helicoprion> builder) {
        return builder.sized(0.9f, 0.6f).eyeHeight(0.3f);
    }

    /** Reuses the dolphin's attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        return Dolphin.createAttributes();
    }

    /** Surface water-animal rules, gated by config. */
    public static boolean checkSpawnRules(EntityType<Helicoprion> type, LevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return OceanHuntersConfig.allows(OceanHuntersConfig.HELICOPRION_SPAWNS, reason)
                && WaterAnimal.checkSurfaceWaterAnimalSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: finding water beats the pass, and the pass beats pod and idle
        // swimming.
        goalSelector.addGoal(0, new TryFindWaterGoal(this)); // never strand on land
        goalSelector.addGoal(1, new SawPassGoal());          // the pass
        goalSelector.addGoal(3, new PodGoal());              // cohesion: keep the pod together
        goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 10));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Target acquisition is gated by wantsToHunt (tag, sated, noHunt and difficulty rules).
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, (t, l) -> wantsToHunt(t, l)));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    // ---- data sync ----

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PASS, (byte) 0);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() { return null; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SALMON_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SALMON_DEATH; }

    @Override
    protected SoundEvent getSwimSound() { return SoundEvents.FISH_SWIM; }

    /** Larger than a salmon → lower voice for whatever sounds played use. */
    @Override
    public float getVoicePitch() { return super.getVoicePitch() * 0.6f; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Sated", satedTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        satedTicks = input.getIntOr("Sated", 0);
    }

    // ---- hunting policy (called by the target goal) ----

    /** Target gate: in-water prey from {@link #PREY}, never another Helicoprion. */
    public boolean wantsToHunt(LivingEntity target, ServerLevel level) {
        // Prey out of water is refused, which matches the pass goal dropping any target that
        // leaves the water.
        if (noHunt || target instanceof Helicoprion || !target.is(PREY) || !target.isInWater()) return false;
        // Players are hunted outside peaceful even when sated; other prey only when not sated.
        return target instanceof Player ? level.getDifficulty() != Difficulty.PEACEFUL : satedTicks <= 0;
    }

    public Pass getPass() {
        // A synced ordinal past the last Pass is clamped to RECOVER instead of throwing.
        return Pass.values()[Math.min(Pass.values().length - 1, entityData.get(DATA_PASS))];
    }

    private void setPass(Pass p) {
        pass = p;
        passTicks = 0;
        entityData.set(DATA_PASS, (byte) p.ordinal());
    }

    /** Mouth position: mid-height, {@link #MOUTH_FORWARD} ahead along the look direction. */
    public Vec3 mouth() {
        Vec3 look = Vec3.directionFromRotation(getXRot(), getYRot());
        return position().add(0, getBbHeight() * 0.5, 0).add(look.scale(MOUTH_FORWARD));
    }

    // ---- the bite ----

    /** Cuts a victim once per pass: attack, slash visuals and sound; killing non-player prey makes the shark sated. */
    private void cut(ServerLevel level, LivingEntity v) {
        // Set.add returns false for an id already cut, which enforces one cut per victim per pass.
        if (!cutThisPass.add(v.getId())) return;

        boolean hit = doHurtTarget(level, v);

        slashTime = level.getGameTime();
        // The size of the cut set is the number of victims hit in this charge, for example 3 when
        // the target and two shreds are cut.
        bestPass = Math.max(bestPass, cutThisPass.size());
        level.broadcastEntityEvent(this, EVENT_SLASH);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, v.getX(), v.getY(0.5), v.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.BUBBLE, v.getX(), v.getY(0.5), v.getZ(), 8, 0.3, 0.3, 0.3, 0.05);
        playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.7f + random.nextFloat() * 0.2f);

        // Only a kill that the hit itself landed counts, and player kills never sate the shark.
        if (hit && !v.isAlive() && !(v instanceof Player)) {
            satedTicks = SATED_TICKS;
        }
    }

    // ---- tick / client shell ----

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            clientTick();
        } else if (satedTicks > 0) {
            satedTicks--;
        }
    }

    @Override
    public void aiStep() {
        // Flop about when stranded on land.
        if (!isInWater() && onGround() && verticalCollision) {
            // The random sideways push is within ±0.05, and the upward push matches the vanilla
            // fish flop.
            setDeltaMovement(getDeltaMovement().add(
                    (random.nextFloat() * 2.0F - 1.0F) * 0.05F, 0.4000000059604645D,
                    (random.nextFloat() * 2.0F - 1.0F) * 0.05F));
            setOnGround(false);
            needsSync = true;
            playSound(SoundEvents.SALMON_FLOP, getSoundVolume(), 0.6f);
        }
        super.aiStep();
    }

    @Override
    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        moveRelative(getSpeed(), input);
        move(MoverType.SELF, getDeltaMovement());
        // Water drag, plus a slow sink while not targeting anything.
        setDeltaMovement(getDeltaMovement().scale(0.9D));
        if (getTarget() == null) {
            setDeltaMovement(getDeltaMovement().add(0.0D, -0.005D, 0.0D));
        }
    }

    /** Head barely turns apart from the body. */
    @Override
    public int getMaxHeadXRot() { return 1; }

    @Override
    public int getMaxHeadYRot() { return 1; }

    private void clientTick() {
        // The tell animation.
        tellAnimO = tellAnim;
        // The tell fades in over about 7 ticks at 0.15 per tick and out over 4 ticks at 0.25 per
        // tick.
        tellAnim = Mth.approach(tellAnim, getPass() == Pass.TELL ? 1.0f : 0.0f,
                getPass() == Pass.TELL ? 0.15f : 0.25f);
        if (slashTicks > 0) slashTicks--;

        // Tail phase and amount follow swim speed.
        double speed = getDeltaMovement().length();
        swimPhaseO = swimPhase;
        swimPhase += (float) (0.025 + speed * 0.2);
        // Tail swing is clamped to 0.3–1.0: speed 0.28 reaches the full 1.0, and it eases in at
        // 20% per tick.
        swimAmount = Mth.lerp(0.2f, swimAmount, (float) Mth.clamp(0.3 + speed * 2.5, 0.3, 1.0));

        if (isInWater()) {
            if (getPass() == Pass.TELL && random.nextInt(2) == 0) {
                Vec3 m = mouth();
                level().addParticle(ParticleTypes.BUBBLE, m.x, m.y, m.z,
                        (random.nextDouble() - 0.5) * 0.1, 0.08, (random.nextDouble() - 0.5) * 0.1);
            } else if (getPass() == Pass.CHARGE) {
                Vec3 back = position().add(0, 0.3, 0).subtract(
                        Vec3.directionFromRotation(getXRot(), getYRot()).scale(MOUTH_FORWARD));
                level().addParticle(ParticleTypes.BUBBLE, back.x, back.y, back.z, 0, 0.02, 0);
            }
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Six ticks matches the divisor in getSlashAnim, so the slash runs from 0 to 1 over the
        // flash.
        if (id == EVENT_SLASH) slashTicks = 6;
        else super.handleEntityEvent(id);
    }

    // ---- renderer accessors ----

    public float getTellAnim(float partialTick) { return Mth.lerp(partialTick, tellAnimO, tellAnim); }
    public float getSlashAnim(float partialTick) {
        return slashTicks > 0 ? 1.0f - (slashTicks - partialTick) / 6.0f : 0.0f;
    }
    public float getSwimPhase(float partialTick) { return Mth.lerp(partialTick, swimPhaseO, swimPhase); }
    public float getSwimAmount() { return swimAmount; }
    public long getTellTime() { return tellTime; }
    public long getSlashTime() { return slashTime; }
    public int getBestPass() { return bestPass; }
    public boolean isSated() { return satedTicks > 0; }

    public void setNoHunt(boolean noHunt) { this.noHunt = noHunt; }

    /**
     * These set the pass outside the goal, so the synced TELL state shows on clients without a
     * real hunt.
     */
    public void startTellForCapture() { setPass(Pass.TELL); }

    public void endTellForCapture() { setPass(Pass.NONE); }

    // ---- the pass goal ----

    /** Runs the pass (line up, tell, charge, recover) while there is a live in-water target.
     * Flags MOVE+LOOK so it takes over from the idle swimming goals. */
    private class SawPassGoal extends Goal {
        SawPassGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        private @Nullable LivingEntity target() {
            LivingEntity t = getTarget();
            if (t instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL) return null;
            return t != null && t.isAlive() && t.isInWater() && Helicoprion.this.isInWater() ? t : null;
        }

        @Override
        public boolean canUse() {
            return target() != null;
        }

        @Override
        public boolean canContinueToUse() {
            Helicoprion h = Helicoprion.this;
            // A started charge runs to its end (then RECOVER hands back to LINE_UP).
            if (h.pass == Pass.CHARGE && h.passTicks < CHARGE_MAX_TICKS && h.isInWater()) return true;
            LivingEntity t = target();
            // The target is dropped beyond 24 blocks, compared squared to avoid a square root.
            return t != null && h.distanceToSqr(t) < 24.0 * 24.0;
        }

        @Override
        public void start() {
            setPass(Pass.LINE_UP);
        }

        @Override
        public void stop() {
            setPass(Pass.NONE);
            ((OceanHuntersSwimControl) Helicoprion.this.getMoveControl()).setMaxTurnY(10); // restore the TURN cap after the charge's 4
            Helicoprion.this.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Helicoprion h = Helicoprion.this;
            LivingEntity target = target();
            if (!(h.level() instanceof ServerLevel level)) return;
            // With no target, only a charge already under way keeps running, heading for passEnd.
            if (target == null && h.pass != Pass.CHARGE) return;
            h.passTicks++;

            // Aim at the victim's middle, or at the pass end once the victim is gone mid-charge.
            Vec3 aim = target != null
                    ? target.position().add(0, target.getBbHeight() * 0.5 - h.getBbHeight() * 0.5, 0)
                    : h.passEnd;
            double dist = h.position().distanceTo(aim);

            switch (h.pass) {
                case LINE_UP -> {
                    if (dist > LINE_UP_MAX) {
                        // Too far: path toward the victim.
                        h.getNavigation().moveTo(target, 1.2);
                    } else if (dist < LINE_UP_MIN && h.passTicks < 60) {
                        // The retreat point is 4 blocks from the shark, directly away from the
                        // victim.
                        Vec3 away = h.position().subtract(aim).normalize().scale(4.0).add(h.position());
                        h.getNavigation().stop();
                        h.getMoveControl().setWantedPosition(away.x, away.y, away.z, 1.2);
                    } else {
                        h.getNavigation().stop();
                        h.setPass(Pass.TELL);
                        h.tellTime = level.getGameTime();
                        h.playSound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, 1.2f, 1.4f);
                    }
                }
                case TELL -> {
                    h.getLookControl().setLookAt(target, 30.0f, 30.0f);
                    h.getMoveControl().setWantedPosition(aim.x, aim.y, aim.z, 0.25); // hold the line
                    if (h.passTicks >= TELL_TICKS) {
                        // The charge direction is locked when the tell ends, so a victim that
                        // moves during the tell can dodge it.
                        h.passDir = aim.subtract(h.position()).normalize();
                        // End the charge past where the victim is now.
                        h.passEnd = aim.add(h.passDir.scale(OVERSHOOT));
                        h.cutThisPass.clear();
                        h.setPass(Pass.CHARGE);
                        ((OceanHuntersSwimControl) h.getMoveControl()).setMaxTurnY(4); // charging turns in an arc, not a swerve
                    }
                }
                case CHARGE -> {
                    h.getMoveControl().setWantedPosition(h.passEnd.x, h.passEnd.y, h.passEnd.z, CHARGE_SPEED);
                    // Cut the target and anything tagged SHREDS within reach of the mouth.
                    Vec3 m = h.mouth();
                    // The 2.2 box around the mouth is only a coarse search; the real hit test is
                    // the exact distance check below.
                    AABB reach = new AABB(m, m).inflate(2.2);
                    List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class, reach,
                            e -> e != h && e.isAlive()
                                    && (e == target || e.is(SHREDS))
                                    && !(e instanceof Helicoprion)
                                    && (!(e instanceof Player) || h.level().getDifficulty() != Difficulty.PEACEFUL));
                    for (LivingEntity e : near) {
                        if (distanceToBox(m, e.getBoundingBox()) <= SLASH_REACH) h.cut(level, e);
                    }
                    // The charge ends within 1.2 blocks of passEnd or when the tick budget runs
                    // out.
                    if (h.position().distanceTo(h.passEnd) < 1.2 || h.passTicks >= CHARGE_MAX_TICKS) {
                        // Veer sideways so the next LINE_UP starts off the old track.
                        h.setPass(Pass.RECOVER);
                        ((OceanHuntersSwimControl) h.getMoveControl()).setMaxTurnY(10);
                    }
                }
                case RECOVER -> {
                    // Turning passDir 90° around the vertical gives a sideways veer of 4 blocks
                    // plus 2 blocks forward, so the shark moves off its old line.
                    Vec3 side = new Vec3(-h.passDir.z, 0, h.passDir.x).scale(4.0);
                    Vec3 to = h.position().add(h.passDir.scale(2.0)).add(side);
                    h.getMoveControl().setWantedPosition(to.x, to.y, to.z, 1.0);
                    if (h.passTicks >= RECOVER_TICKS) h.setPass(Pass.LINE_UP);
                }
                default -> h.setPass(Pass.LINE_UP);
            }
        }
    }

    /** Min distance from a point to a box (the mouth-vs-hitbox cut test). */
    private static double distanceToBox(Vec3 p, AABB box) {
        // Each axis gap is 0 inside the box's span on that axis, so a point inside the box gives
        // 0.
        double dx = Math.max(Math.max(box.minX - p.x, 0.0), p.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - p.y, 0.0), p.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - p.z, 0.0), p.z - box.maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Cohesion: when not targeting, every 20–40 ticks swims toward the average position of
     * Helicoprions within {@value #POD_RANGE} blocks if more than {@value #POD_KEEP} blocks from it. */
    private class PodGoal extends Goal {
        private Vec3 middle = Vec3.ZERO;
        private int cooldown;

        PodGoal() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() {
            // The cooldown is decremented only when there is no target, so the scan runs at most
            // once every 20–39 ticks.
            if (getTarget() != null || --cooldown > 0) return false;
            cooldown = 20 + random.nextInt(20);
            List<Helicoprion> pod = level().getEntitiesOfClass(Helicoprion.class,
                    getBoundingBox().inflate(POD_RANGE), e -> e != Helicoprion.this && e.isAlive());
            // A lone shark has no pod to rejoin.
            if (pod.isEmpty()) return false;
            Vec3 sum = Vec3.ZERO;
            for (Helicoprion e : pod) sum = sum.add(e.position());
            middle = sum.scale(1.0 / pod.size());
            return position().distanceTo(middle) > POD_KEEP;
        }

        @Override
        public boolean canContinueToUse() {
            return getTarget() == null && !getNavigation().isDone();
        }

        @Override
        public void start() {
            getNavigation().moveTo(middle.x, middle.y, middle.z, 1.0);
        }
    }
}
