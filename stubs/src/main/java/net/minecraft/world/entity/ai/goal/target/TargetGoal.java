// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** A goal that picks the mob's target; keeps it while it stays attackable, in range and (if asked) seen. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    /**
     * The mustReach argument is ignored here. In Minecraft it makes canAttack also require that
     * the mob can path to the target.
     */
    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget() != null ? this.mob.getTarget() : this.targetMob;
        if (target == null || !this.mob.canAttack(target) || this.mob.isAlliedTo(target)) {
            return false;
        }
        double follow = this.getFollowDistance();
        if (this.mob.distanceToSqr(target) > follow * follow) {
            return false;
        }
        if (this.mustSee) {
            if (this.mob.getSensing().hasLineOfSight(target)) {
                this.unseenTicks = 0;
            } else if (++this.unseenTicks > reducedTickDelay(this.unseenMemoryTicks)) {
                return false;
            }
        }
        this.mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
        this.unseenTicks = 0;
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
        this.targetMob = null;
    }

    /**
     * This stub tests only the conditions. Minecraft's TargetGoal also rejects targets outside the
     * mob's home restriction and, with mustReach, targets it cannot path to.
     */
    protected boolean canAttack(LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.test(getServerLevel(this.mob), this.mob, target);
    }
}
