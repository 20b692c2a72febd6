// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;

/** Keeps a bow user within range of its target, shooting once per interval while it sees it. */
public class RangedBowAttackGoal<T extends Monster> extends Goal {
    private final T mob;
    private final double speedModifier;
    private int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public void setMinAttackInterval(int attackIntervalMin) {
        this.attackIntervalMin = attackIntervalMin;
    }

    @Override
    public boolean canUse() {
        // Unlike the host, this stub needs no bow in hand to start or keep the goal.
        return this.mob.getTarget() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse() || !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.mob.setAggressive(true);
    }

    @Override
    public void stop() {
        this.mob.setAggressive(false);
        this.seeTime = 0;
        this.attackTime = -1;
        this.mob.stopUsingItem();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) {
            return;
        }
        double d = this.mob.distanceToSqr(target.getX(), target.getY(), target.getZ());
        boolean sees = this.mob.getSensing().hasLineOfSight(target);
        this.seeTime = sees ? Math.max(this.seeTime, 0) + 1 : Math.min(this.seeTime, 0) - 1;
        // The host also strafes around a close target it sees; this stub only stops or chases.
        if (d <= this.attackRadiusSqr && this.seeTime >= 20) {
            this.mob.getNavigation().stop();
        } else {
            this.mob.getNavigation().moveTo(target, this.speedModifier);
        }
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // The bow is drawn for 20 ticks before each shot, then the interval runs.
        if (this.mob.isUsingItem()) {
            if (!sees && this.seeTime < -60) {
                this.mob.stopUsingItem();
            } else if (sees && this.mob.getTicksUsingItem() >= 20) {
                int drawn = this.mob.getTicksUsingItem();
                this.mob.stopUsingItem();
                // Only skeletons shoot in this stub, where the host calls performRangedAttack on
                // any mob the goal drives.
                if (this.mob instanceof net.minecraft.world.entity.monster.skeleton.AbstractSkeleton skeleton) {
                    skeleton.performRangedAttack(target, net.minecraft.world.item.BowItem.getPowerForTime(drawn));
                }
                this.attackTime = this.attackIntervalMin;
            }
        } else if (--this.attackTime <= 0 && this.seeTime >= -60) {
            this.mob.startUsingItem(net.minecraft.world.entity.projectile.ProjectileUtil.getWeaponHoldingHand(
                    this.mob, item -> item instanceof net.minecraft.world.item.BowItem));
        }
    }
}
