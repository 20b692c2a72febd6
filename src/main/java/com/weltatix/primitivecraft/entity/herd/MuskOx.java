package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.entity.herd.gait.MuskOxGait;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsFarRender;
import com.weltatix.primitivecraft.registry.ModHerds;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The musk ox.
 *
 * <p>Builds on vanilla {@link Sheep} for wool, shearing and breeding; the coat colour is picked
 * from the musk ox's natural shades on spawn and mixed from the parents on breeding.</p>
 *
 * <p>The signature is the {@link RingCalvesGoal herd ring}: when a predator comes near, each
 * adult takes its own point on a circle around the calves, starting on the side facing the
 * threat, while the calves {@link HuddleGoal huddle} at their shared centre.</p>
 */
public class MuskOx extends Sheep implements HerdAnimal {

    /** Scan radius for threats. */
    public static final double THREAT_RANGE = 16.0D;

    /** Radius of the ring around the calves' centre, in blocks. */
    public static final double RING_RADIUS = 2.4D;

    /**
     * Synced so the client can drive the guard pose; only the server sets it, in the ring goal's
     * start and stop.
     */
    private static final EntityDataAccessor<Boolean> DATA_GUARDING =
            SynchedEntityData.defineId(MuskOx.class, EntityDataSerializers.BOOLEAN);

    private final GaitTracker gait = new GaitTracker(MuskOxGait.SPEC);
    private float guardAnim;
    private float guardAnimO;

    public MuskOx(EntityType<? extends MuskOx> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(1, new RingCalvesGoal());
        goalSelector.addGoal(1, new HuddleGoal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_GUARDING, false);
    }

    /** True while this adult is holding its place in the ring around the calves. */
    public boolean isGuarding() {
        return entityData.get(DATA_GUARDING);
    }

    /**
     * Natural musk ox coat colours: brown is by far the most common, black and the grays are
     * rarer, white rarest of all.
     */
    public static DyeColor naturalColor(RandomSource random) {
        // Rolls 0..99 across the bands: 82 brown, then 5 each for black, gray and light gray, and
        // 3 white.
        int roll = random.nextInt(100);
        if (roll < 82) return DyeColor.BROWN;
        if (roll < 87) return DyeColor.BLACK;
        if (roll < 92) return DyeColor.GRAY;
        if (roll < 97) return DyeColor.LIGHT_GRAY;
        return DyeColor.WHITE;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, groupData);
        // Runs after super so this roll overrides whatever colour the sheep spawn logic picked.
        setColor(naturalColor(level.getRandom()));
        return result;
    }

    @Override
    public @Nullable MuskOx getBreedOffspring(ServerLevel level, AgeableMob partner) {
        MuskOx calf = ModHerds.MUSK_OX.get().create(level, EntitySpawnReason.BREEDING);
        // A partner that is not a Sheep leaves the calf with the colour it got at creation.
        if (calf != null && partner instanceof Sheep other) {
            calf.setColor(DyeColor.getMixedColor(level, getColor(), other.getColor()));
        }
        return calf;
    }

    // ----- Body plan -----

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions adult = getType().getDimensions();
        // Calves are half size, and the eye height is halved with them so it stays inside the
        // smaller box.
        return isBaby() ? adult.scale(0.5F).withEyeHeight(adult.eyeHeight() * 0.5F) : adult;
    }

    // ----- Gait -----

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            guardAnimO = guardAnim;
            float target = isGuarding() ? 1.0F : 0.0F;
            // Moves at most 0.1 per tick, so a full swing between 0 and 1 takes 10 ticks.
            guardAnim += Mth.clamp(target - guardAnim, -0.1F, 0.1F);
            HerdAnimal.tickGait(this);
        }
    }

    /** 0 not guarding, 1 guarding, eased in between. */
    public float getGuardAnim(float partialTicks) {
        return Mth.lerp(partialTicks, guardAnimO, guardAnim);
    }

    @Override
    public float getVoicePitch() {
        // Adults sound 30% lower than calves.
        return super.getVoicePitch() * (isBaby() ? 1.0F : 0.7F);
    }

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        return isBaby() ? MuskOxGait.SPEC.youngScale() : 1.0F;
    }

    /** Nearest living, non-tame herd predator within {@link #THREAT_RANGE}, or null. */
    @Nullable
    public LivingEntity findThreat() {
        // Tamed predators are skipped so a player's pet does not set off the ring.
        List<LivingEntity> threats = level().getEntitiesOfClass(
                LivingEntity.class, getBoundingBox().inflate(THREAT_RANGE),
                e -> e.isAlive() && e.is(ModHerds.HERD_PREDATORS)
                        && !(e instanceof TamableAnimal pet && pet.isTame()));
        return threats.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /** Living musk oxen (adults or calves only) within {@code range} blocks. */
    private List<MuskOx> herd(double range, boolean calves) {
        return level().getEntitiesOfClass(MuskOx.class, getBoundingBox().inflate(range),
                m -> m.isAlive() && m.isBaby() == calves);
    }

    /** Mean position of the calves in range, or null if there are none. */
    @Nullable
    private Vec3 calfCentre() {
        List<MuskOx> calves = herd(12.0D, true);
        if (calves.isEmpty()) return null;
        Vec3 sum = Vec3.ZERO;
        for (MuskOx calf : calves) sum = sum.add(calf.position());
        // The centre is the plain average; with one calf it is that calf's position.
        return sum.scale(1.0D / calves.size());
    }

    // ----- AI: the ring and the huddle -----

    /**
     * The ring: each adult takes a slot on a circle around the calves' centre. The slot angle
     * starts at the direction of the threat and is offset by the adult's rank (by entity id)
     * among the adults in range, so the adults spread out instead of piling onto one point.
     * The slot is refreshed every ~20 ticks; once inside the slot's block the ox is nudged
     * the rest of the way with the move control instead of a path.
     */
    private class RingCalvesGoal extends Goal {
        private static final double SPEED = 1.2D;
        private static final double SETTLED = 0.3D;

        private @Nullable LivingEntity threat;
        private Vec3 slot = Vec3.ZERO;
        private int recheck;
        private int cooldown;

        RingCalvesGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Calves never ring, and a panicking adult flees instead of holding a slot.
            if (isBaby() || isPanicking()) return false;
            // Throttles the entity scans in findThreat and updateSlot to about one try every 10
            // calls.
            if (--cooldown > 0) return false;
            cooldown = 10;
            threat = findThreat();
            return threat != null && updateSlot();
        }

        private boolean updateSlot() {
            Vec3 centre = calfCentre();
            // With no calves in range there is nothing to circle, so the goal does not start or
            // re-aim.
            if (centre == null || threat == null) return false;
            List<MuskOx> adults = herd(12.0D, false);
            // Sorting by id gives every adult the same order, so each one works out a different
            // slot without coordination.
            adults.sort(Comparator.comparingInt(Entity::getId));
            // Clamped to 0 in case this ox is not in its own scan result, which puts it on the
            // threat-facing slot.
            int index = Math.max(0, adults.indexOf(MuskOx.this));
            double toThreat = Math.atan2(threat.getZ() - centre.z, threat.getX() - centre.x);
            // Adults are spaced evenly: with 4 adults the slots sit 90 degrees apart, starting
            // toward the threat.
            double angle = toThreat + index * Mth.TWO_PI / Math.max(1, adults.size());
            slot = centre.add(Math.cos(angle) * RING_RADIUS, 0.0D, Math.sin(angle) * RING_RADIUS);
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up once the threat dies, moves past 24 blocks (wider than the 16-block scan
            // that started it), the ox panics, or the calves leave.
            return threat != null && threat.isAlive()
                    && distanceToSqr(threat) < 24.0D * 24.0D
                    && !isPanicking() && calfCentre() != null;
        }

        @Override
        public void start() {
            entityData.set(DATA_GUARDING, true);
            walkToSlot();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        private void walkToSlot() {
            // An accept distance of 0 asks the path to end on the slot's own block.
            getNavigation().moveTo(slot.x, slot.y, slot.z, 0, SPEED);
        }

        private boolean inSlotBlock() {
            Vec3 at = position();
            // Block-level check: paths cannot place the ox closer than one block, so this decides
            // when to switch to the move control.
            return Mth.floor(at.x) == Mth.floor(slot.x)
                    && Mth.floor(at.z) == Mth.floor(slot.z)
                    && Math.abs(at.y - slot.y) < 1.0D;
        }

        private double slotDistanceSqr() {
            Vec3 at = position();
            return Mth.lengthSquared(slot.x - at.x, slot.z - at.z);
        }

        @Override
        public void tick() {
            if (--recheck <= 0) {
                recheck = adjustedTickDelay(20);
                // Re-aims every 20 ticks as the threat and calves move, but skips a new path when
                // already in the slot block or within half a block.
                if (updateSlot() && !inSlotBlock() && slotDistanceSqr() > 0.5D * 0.5D) {
                    walkToSlot();
                }
            }
            if (inSlotBlock() && getNavigation().isDone()
                    && slotDistanceSqr() > SETTLED * SETTLED) {
                // Closes the last fraction of a block the path cannot reach; stops once within 0.3
                // blocks.
                getMoveControl().setWantedPosition(slot.x, slot.y, slot.z, SPEED);
            }
            if (threat != null) getLookControl().setLookAt(threat, 30.0F, 30.0F);
        }

        @Override
        public void stop() {
            entityData.set(DATA_GUARDING, false);
            threat = null;
            // Stops the pending path so the ox does not keep walking to a stale slot.
            getNavigation().stop();
        }
    }

    /**
     * The huddle: while an adult nearby is guarding, calves gather at the calves' shared
     * centre.
     */
    private class HuddleGoal extends Goal {
        private int recheck;
        private int cooldown;

        HuddleGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Only calves huddle; adults get the ring instead.
            if (!isBaby()) return false;
            if (--cooldown > 0) return false;
            cooldown = 10;
            // Starts only while some adult within 12 blocks is guarding, which makes the huddle
            // follow the ring.
            return guarded();
        }

        private boolean guarded() {
            return !level().getEntitiesOfClass(
                    MuskOx.class, getBoundingBox().inflate(12.0D),
                    m -> !m.isBaby() && m.isGuarding()).isEmpty();
        }

        @Override
        public boolean canContinueToUse() {
            return guarded();
        }

        @Override
        public void tick() {
            if (--recheck > 0) return;
            recheck = 10;
            Vec3 centre = calfCentre();
            // Within 0.8 blocks of the centre the calf stays put, so calves do not keep pathing
            // onto one another.
            if (centre != null && position().distanceToSqr(centre) > 0.8D * 0.8D) {
                getNavigation().moveTo(centre.x, centre.y, centre.z, 1.1D);
            }
        }
    }

    // ----- Render distance -----

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return HerdsFarRender.shouldRender(this, distance);
    }
}
