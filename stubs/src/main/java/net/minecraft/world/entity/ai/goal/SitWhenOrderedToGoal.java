// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** A tamed animal ordered to sit stops and sits, unless its nearby owner is under attack. */
public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canContinueToUse() {
        return this.mob.isOrderedToSit();
    }

    @Override
    public boolean canUse() {
        boolean ordered = this.mob.isOrderedToSit();
        if (!ordered && !this.mob.isTame() || this.mob.isInWater() || !this.mob.onGround()) {
            return false;
        }
        LivingEntity owner = this.mob.getOwner();
        if (owner == null || owner.level() != this.mob.level()) {
            return true;
        }
        return this.mob.distanceToSqr(owner) < 144.0 && owner.getLastHurtByMob() != null ? false : ordered;
    }

    @Override
    public void start() {
        this.mob.getNavigation().stop();
        this.mob.setInSittingPose(true);
    }

    @Override
    public void stop() {
        this.mob.setInSittingPose(false);
    }
}
