// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Straight-line navigation (no real pathfinding): a path is the target block alone; each tick the move
 * control is pointed at it until the mob is close enough, or makes no progress for a while (stuck).
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected boolean canFloat;
    private float requiredPathLength = 16.0F;
    private int reachRange;
    private Vec3 lastProgressPos = Vec3.ZERO;
    private int lastProgressTick;
    private boolean stuck;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setRequiredPathLength(float length) {
        this.requiredPathLength = length;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public Path createPath(BlockPos pos, int reach) {
        return this.createPath(pos, reach, false);
    }

    private Path createPath(BlockPos pos, int reach, boolean unused) {
        if (pos == null) {
            return null;
        }
        double dist = Math.sqrt(pos.distToCenterSqr(this.mob.getX(), this.mob.getY(), this.mob.getZ()));
        if (dist > this.requiredPathLength * 8.0F) {
            return null;
        }
        this.reachRange = reach;
        // The path is the target block alone, built without any pathfinding. Minecraft searches a
        // chain of nodes around obstacles and may return a partial path.
        return new Path(List.of(new Node(pos.getX(), pos.getY(), pos.getZ())), pos, true);
    }

    public Path createPath(double x, double y, double z, int reach) {
        return this.createPath(BlockPos.containing(x, y, z), reach);
    }

    public Path createPath(Entity entity, int reach) {
        return this.createPath(entity.blockPosition(), reach);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return this.moveTo(this.createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(double x, double y, double z, int reach, double speed) {
        return this.moveTo(this.createPath(x, y, z, reach), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path p = this.createPath(entity, 1);
        return p != null && this.moveTo(p, speed);
    }

    public boolean moveTo(Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        this.stuck = false;
        this.lastProgressPos = this.mob.position();
        this.lastProgressTick = this.mob.tickCount;
        return true;
    }

    public Path getPath() {
        return this.path;
    }

    public BlockPos getTargetPos() {
        return this.path != null ? this.path.getTarget() : null;
    }

    public void tick() {
        if (this.isDone()) {
            return;
        }
        BlockPos target = this.path.getTarget();
        Vec3 goal = new Vec3(target.getX() + 0.5, this.targetY(target), target.getZ() + 0.5);
        double dx = goal.x - this.mob.getX(), dz = goal.z - this.mob.getZ(), dy = goal.y - this.mob.getY();
        double reach = Math.max(this.reachRange, this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.5);
        if (dx * dx + dz * dz < reach * reach && Math.abs(dy) < 1.0 + reach) {
            this.path.advance();
            this.stop();
            return;
        }
        if (this.mob.tickCount - this.lastProgressTick > 100) {
            if (this.mob.position().distanceToSqr(this.lastProgressPos) < 2.25) {
                this.stuck = true;
                this.stop();
                return;
            }
            this.lastProgressTick = this.mob.tickCount;
            this.lastProgressPos = this.mob.position();
        }
        this.mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, this.speedModifier);
        if (this.mob.horizontalCollision && this.mob.onGround()) {
            // no path nodes: hop over a one-block step in the way
            this.mob.getJumpControl().jump();
        }
    }

    protected double targetY(BlockPos target) {
        return target.getY();
    }

    public boolean isDone() {
        return this.path == null || this.path.isDone();
    }

    public boolean isInProgress() {
        return !this.isDone();
    }

    public boolean isStuck() {
        return this.stuck;
    }

    public void stop() {
        this.path = null;
    }

    public void recomputePath() {
        if (this.path != null) {
            this.path = this.createPath(this.path.getTarget(), this.reachRange);
        }
    }

    public boolean isStableDestination(BlockPos pos) {
        BlockPos below = pos.below();
        return this.level.getBlockState(below).isSolidRender();
    }

    /** A path to the nearest of several targets. */
    public Path createPath(java.util.Set<BlockPos> targets, int reach) {
        // The nearest target by straight-line distance is chosen, whatever lies between.
        // Minecraft's pathfinder searches toward all the targets at once.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : targets) {
            double d = pos.distToCenterSqr(this.mob.getX(), this.mob.getY(), this.mob.getZ());
            if (d < bestDist) {
                bestDist = d;
                best = pos;
            }
        }
        return best == null ? null : this.createPath(best, reach);
    }
}
