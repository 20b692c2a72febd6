package com.weltatix.primitivecraft.entity.r12.herds;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * In daylight, a free mob finds the nearest prey-tagged animal within {@link #SEARCH}
 * blocks and shadows it, slowly circling at a distance between {@link #NEAR} and
 * {@link #FAR} without attacking.
 */
public class HerdsShadowGoal extends Goal {

    public static final double SEARCH = 48.0D;
    /** Standoff band: closer than NEAR or farther than FAR, the mob re-paths to the ring. */
    public static final double NEAR = 14.0D;
    public static final double FAR = 26.0D;

    private final PathfinderMob mob;
    private @Nullable LivingEntity prey;
    private int wait, repath, time, rest;
    private double bearing;

    public HerdsShadowGoal(PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** True for an adult mob without a target that is not tame, sitting, leashed or ridden. */
    public static boolean free(PathfinderMob mob) {
        // The same test gates scavenging, so both goals share its rules.
        return !mob.isBaby()
                && mob.getTarget() == null
                && !(mob instanceof TamableAnimal t && (t.isTame() || t.isOrderedToSit()))
                && !mob.isLeashed()
                && !mob.isVehicle();
    }

    @Override
    public boolean canUse() {
        if (rest > 0) { rest -= 2; return false; }
        if (--wait > 0) return false;
        wait = 20;
        if (!HerdsConfig.on(HerdsConfig.SHADOWING) || !free(mob) || !mob.level().isBrightOutside()) {
            return false;
        }
        long t0 = System.nanoTime();
        prey = nearestPrey(mob, SEARCH);
        HerdsColumns.nanos += System.nanoTime() - t0;
        if (prey == null) return false;
        Vec3 d = mob.position().subtract(prey.position());
        // The bearing is measured from the prey to the mob, so the orbit starts on the mob's
        // current side.
        bearing = Math.atan2(d.z, d.x);
        return true;
    }

    /** The nearest living entity tagged as prey within range, or null. */
    public static @Nullable LivingEntity nearestPrey(PathfinderMob mob, double range) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(range, 10.0D, range),
                e -> e.isAlive() && HerdsTags.is(e, HerdsTags.PREY))) {
            double d = e.distanceToSqr(mob);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    @Override
    public boolean canContinueToUse() {
        // 3136 is 56 squared: shadowing stops once the prey is more than 56 blocks away or after
        // 1600 ticks.
        return prey != null && prey.isAlive() && free(mob) && time < 1600
                && mob.distanceToSqr(prey) < 3136.0;
    }

    @Override
    public void start() {
        time = 0;
        repath = 0;
    }

    @Override
    public void stop() {
        prey = null;
        rest = 400 + mob.getRandom().nextInt(400);
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        time++;
        LivingEntity p = prey;
        if (p == null) return;
        mob.getLookControl().setLookAt(p, 20f, 20f);
        if (--repath > 0) return;
        repath = 20;
        double d = mob.distanceTo(p);
        // One slow orbit: drift the bearing with a steady bias and a little fuzz.
        bearing += (mob.getRandom().nextDouble() - 0.35) * 0.25;
        // The target radius stays between 16 and 24, two blocks inside the band.
        double want = Mth.clamp(d, NEAR + 2.0, FAR - 2.0);
        // Re-path to the ring when out of band or when the last path is finished.
        if (d < NEAR || d > FAR || mob.getNavigation().isDone()) {
            double x = p.getX() + Math.cos(bearing) * want;
            double z = p.getZ() + Math.sin(bearing) * want;
            // Beyond 34 blocks the mob closes at normal speed; otherwise it moves slowly.
            mob.getNavigation().moveTo(x, p.getY(), z, d > FAR + 8.0 ? 1.0 : 0.75);
        }
    }

    public @Nullable LivingEntity prey() {
        return prey;
    }
}
