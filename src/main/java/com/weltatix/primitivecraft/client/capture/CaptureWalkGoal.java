package com.weltatix.primitivecraft.client.capture;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * {@link CaptureSession}'s auto-walk drive: walks the mob through a list of waypoints, in one of two styles.
 *
 * <ul>
 *   <li>{@code straight == true} — steer straight at each waypoint through the move control.</li>
 *   <li>{@code straight == false} — steer with pathfinding, re-planned every 10 ticks or as soon as the
 *       current path is done.</li>
 * </ul>
 */
final class CaptureWalkGoal extends Goal {
    private final Mob mob;
    private final List<Vec3> path;
    private final double speed;
    private final boolean straight;
    private int index;
    private int repath;
    /**
     * Volatile so that finish() called from another thread is seen by the goal's next
     * canContinueToUse() or tick().
     */
    private volatile boolean done;

    CaptureWalkGoal(Mob mob, List<Vec3> path, double speed, boolean straight) {
        this.mob = mob;
        this.path = path;
        this.speed = speed;
        this.straight = straight;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    boolean isDone() {
        return done;
    }

    /** Ends the walk and stops the mob's navigation. */
    void finish() {
        done = true;
        mob.getNavigation().stop();
    }

    @Override
    public boolean canUse() {
        return !done;
    }

    @Override
    public boolean canContinueToUse() {
        return !done;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (done) {
            return;
        }
        Vec3 target = this.path.get(this.index);
        double dx = target.x - this.mob.getX();
        double dz = target.z - this.mob.getZ();
        // 0.25 is a squared distance, so a waypoint counts as reached within 0.5 blocks
        // horizontally; height is ignored, so a waypoint above or below still counts once the mob
        // stands over it.
        if (dx * dx + dz * dz < 0.25) {
            // Reaching the last waypoint ends the goal right away; an empty path would throw on
            // the first get(), so callers pass at least one point.
            if (++this.index >= this.path.size()) {
                finish();
                return;
            }
            target = this.path.get(this.index);
            this.repath = 0;   // replan for the new target right away
        }
        this.mob.getLookControl().setLookAt(target.x, this.mob.getEyeY(), target.z, 10.0F, 10.0F);
        if (this.straight) {
            this.mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, this.speed);
        } else if (--this.repath <= 0 || this.mob.getNavigation().isDone()) {
            this.repath = 10;
            this.mob.getNavigation().moveTo(target.x, target.y, target.z, this.speed);
        }
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }
}
