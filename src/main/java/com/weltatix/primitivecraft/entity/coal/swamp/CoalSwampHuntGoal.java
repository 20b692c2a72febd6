package com.weltatix.primitivecraft.entity.coal.swamp;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Drives one {@link Hunter} toward its prey: it chases (pathing on land, steering directly once both are in the
 * water), and when within reach it enters the {@link #TELLING} state for {@link Hunter#tellTicks()} ticks before the
 * strike lands. Strikes are spaced by {@link Hunter#strikeInterval()}.
 *
 * <p>A hunter takes up a provoked target within 16 blocks; otherwise, while hungry and in water, it scans for prey
 * that {@link Hunter#wouldHunt} accepts. A chase is abandoned after {@link #GIVE_UP} ticks or when the prey gets out
 * of range.
 */
final class CoalSwampHuntGoal extends Goal {
    /** The states stored in {@link Hunter#huntState()}. */
    static final byte ROAMING = 0, HUNTING = 1, TELLING = 2;

    /** Ticks after which a chase is abandoned. */
    private static final int GIVE_UP = 300;

    /** The behaviour an implementation exposes to this goal. */
    interface Hunter {
        /** The mob the goal moves. */
        PathfinderMob self();

        /** Whether this predator would hunt the given entity. */
        boolean wouldHunt(LivingEntity target);

        /** How far it searches for prey. */
        double huntRange();

        /** Ticks the tell lasts before the strike. */
        int tellTicks();

        /** The minimum ticks between strikes. */
        int strikeInterval();

        /** The surface-to-surface distance needed to strike. */
        double reach();

        /** Where the jaws sit. */
        Vec3 mouth();

        /** The chase speed. */
        double chaseSpeed();

        /** Whether it is hungry enough to look for prey. */
        boolean hungry();

        /** Called when the hunt ends with the prey dead. */
        void sated();

        /** The current hunt state. */
        byte huntState();

        void setHuntState(byte state);

        /** Called on each tell tick; {@code t} counts up to {@link #tellTicks()}. */
        void tellTick(ServerLevel level, LivingEntity quarry, int t);

        /** The strike lands on the prey. */
        void strike(ServerLevel level, LivingEntity quarry);
    }

    /** The hunter this goal drives. */
    private final Hunter hunter;

    /** The prey, while hunting. */
    private @Nullable LivingEntity quarry;

    /** Ticks on this chase — the give-up clock; reset on start. */
    private int time;

    /** Ticks spent in the current tell — reset each time a tell begins. */
    private int tell;

    /** Ticks until another tell may begin — the strike cadence. */
    private int cooldown;

    /**
     * Claims move and look so other goals using either stand aside during the hunt.
     */
    CoalSwampHuntGoal(Hunter hunter) {
        this.hunter = hunter;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** The fairness gate: players in creative, spectator, or on peaceful difficulty are exempt. */
    static boolean fairGame(LivingEntity entity) {
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && player.level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return true;
    }

    /** Centre distance minus half of both widths — roughly the gap between the two bodies. */
    private static double gap(PathfinderMob mob, LivingEntity entity) {
        // Can go negative when the boxes overlap, which still counts as within reach.
        return mob.getBoundingBox().getCenter().distanceTo(entity.getBoundingBox().getCenter())
                - (mob.getBbWidth() + entity.getBbWidth()) * 0.5;
    }

    /** Turn the body and head toward the target, at most 30 degrees per call. */
    private static void face(PathfinderMob mob, LivingEntity target) {
        final double dx = target.getX() - mob.getX(), dz = target.getZ() - mob.getZ();
        // The yaw is measured from +Z, hence the 90 degree shift; 57.295776 converts radians to
        // degrees.
        final float yaw = (float) (Mth.atan2(dz, dx) * 57.295776F) - 90f;
        final float turned = Mth.approachDegrees(mob.getYRot(), yaw, 30f);
        mob.setYRot(turned);
        mob.yBodyRot = turned;
        mob.yHeadRot = turned;
    }

    @Override
    public boolean canUse() {
        final PathfinderMob mob = hunter.self();
        final LivingEntity foe = mob.getTarget();
        // A provoked target is taken up only within 16 blocks (256 is 16 squared), and even at
        // peaceful or in creative the fairness gate turns it down.
        if (foe != null && foe.isAlive() && fairGame(foe) && mob.distanceToSqr(foe) < 256) { // a provoked hunter fights back
            quarry = foe;
            return true;
        }
        // Staggered scan: each mob searches on its own tick out of every ten.
        if (hunter.hungry() && mob.isInWater() && (mob.tickCount + mob.getId()) % 10 == 0) {
            final double range = hunter.huntRange();
            // The box is half as tall as it is wide, so prey far above or below in the water
            // column is ignored.
            final AABB reach = mob.getBoundingBox().inflate(range, range * 0.5, range);
            quarry = mob.level().getEntitiesOfClass(LivingEntity.class, reach, hunter::wouldHunt).stream()
                    .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
            return quarry != null;
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        final PathfinderMob mob = hunter.self();
        final LivingEntity prey = quarry;
        // The keep range is six blocks past the search range, so prey at the search edge does not
        // drop the chase on its first step away.
        final double range = hunter.huntRange() + 6;
        return prey != null && prey.isAlive() && fairGame(prey) && time < GIVE_UP
                && mob.distanceToSqr(prey) < range * range;
    }

    @Override
    public void start() {
        time = 0;
        tell = 0;
        cooldown = 0;
        hunter.setHuntState(HUNTING);
    }

    @Override
    public void stop() {
        final PathfinderMob mob = hunter.self();
        // Only a hunt that ends with the prey dead calls sated; give-up, range loss and the
        // fairness gate end it hungry.
        if (quarry != null && !quarry.isAlive()) hunter.sated();
        // Clears the mob's target only when it is this prey, so a target set elsewhere survives
        // the hunt ending.
        if (mob.getTarget() == quarry) mob.setTarget(null);
        quarry = null;
        hunter.setHuntState(ROAMING);
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        final PathfinderMob mob = hunter.self();
        final LivingEntity prey = quarry;
        // Hunt logic runs only on the server; client copies of the mob do nothing here.
        if (prey == null || !(mob.level() instanceof ServerLevel level)) return;
        time++;
        if (cooldown > 0) cooldown--;
        mob.getLookControl().setLookAt(prey, 30f, 30f);
        final double gap = gap(mob, prey);

        if (hunter.huntState() == TELLING) {
            mob.getNavigation().stop();
            face(mob, prey); // aim held through the tell
            tell++;
            hunter.tellTick(level, prey, tell);
            // The countdown was reset on entering the tell, so this is the tick the strike
            // resolves; the extra block of reach forgives prey that drifted during the tell.
            if (tell >= hunter.tellTicks()) {
                if (gap <= hunter.reach() + 1) hunter.strike(level, prey);
                // The cooldown starts whether or not the strike landed.
                cooldown = Math.max(0, hunter.strikeInterval() - hunter.tellTicks());
                hunter.setHuntState(HUNTING);
            }
            return;
        }
        if (gap <= hunter.reach() && cooldown <= 0) {
            tell = 0;
            hunter.setHuntState(TELLING);
            mob.getNavigation().stop(); // stand still for the tell
            return;
        }
        // Close and both in the water: steer directly instead of pathing.
        if (mob.isInWater() && prey.isInWater() && mob.distanceToSqr(prey) < 36) {
            mob.getNavigation().stop();
            face(mob, prey);
            final Vec3 toward = prey.getBoundingBox().getCenter().subtract(mob.getBoundingBox().getCenter());
            if (toward.lengthSqr() > 1.0e-4) { // avoid normalizing a near-zero vector
                mob.setDeltaMovement(mob.getDeltaMovement().scale(0.8).add(toward.normalize().scale(0.03 * hunter.chaseSpeed())));
            }
        } else if (time % 10 == 1 || mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(prey, hunter.chaseSpeed());
        }
    }

    /** The current prey, or null when not hunting. */
    @Nullable LivingEntity quarry() {
        return quarry;
    }
}
