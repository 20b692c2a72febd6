// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Chases the target (sprinting when close) and bites when in reach. */
public class OcelotAttackGoal extends Goal {
    private final Mob mob;
    private LivingEntity target;
    private int attackTime;

    public OcelotAttackGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = this.mob.getTarget();
        if (t == null) {
            return false;
        }
        this.target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return this.target.isAlive() && this.mob.distanceToSqr(this.target) <= 225.0
                && (!this.mob.getNavigation().isDone() || this.canUse());
    }

    @Override
    public void stop() {
        this.target = null;
        this.mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        this.mob.getLookControl().setLookAt(this.target, 30.0F, 30.0F);
        double reach = this.mob.getBbWidth() * 2.0F * this.mob.getBbWidth() * 2.0F;
        double d = this.mob.distanceToSqr(this.target.getX(), this.target.getY(), this.target.getZ());
        double speed = d > reach && d < 16.0 ? 1.33 : d < 225.0 ? 0.6 : 0.8;
        this.mob.getNavigation().moveTo(this.target, speed);
        this.attackTime = Math.max(this.attackTime - 1, 0);
        if (d <= reach && this.attackTime <= 0) {
            this.attackTime = 20;
            this.mob.doHurtTarget((ServerLevel) this.mob.level(), this.target);
        }
    }
}
