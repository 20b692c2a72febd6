// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;

/** A baby follows the nearest adult of its kind. */
public class FollowParentGoal extends Goal {
    private final Animal animal;
    private Animal parent;
    private final double speedModifier;
    private int timeToRecalcPath;

    public FollowParentGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        if (this.animal.getAge() >= 0) {
            return false;
        }
        Animal best = null;
        double bestDist = Double.MAX_VALUE;
        for (Animal a : this.animal.level().getEntitiesOfClass(this.animal.getClass(), this.animal.getBoundingBox().inflate(8.0, 4.0, 8.0), e -> true)) {
            if (a.getAge() >= 0) {
                double d = this.animal.distanceToSqr(a);
                if (d <= bestDist) {
                    bestDist = d;
                    best = a;
                }
            }
        }
        if (best == null || bestDist < 9.0) {
            return false;
        }
        this.parent = best;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.animal.getAge() >= 0 || !this.parent.isAlive()) {
            return false;
        }
        double d = this.animal.distanceToSqr(this.parent);
        return d >= 9.0 && d <= 256.0;
    }

    @Override
    public void start() {
        this.timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        this.parent = null;
    }

    @Override
    public void tick() {
        if (--this.timeToRecalcPath <= 0) {
            this.timeToRecalcPath = this.adjustedTickDelay(10);
            this.animal.getNavigation().moveTo(this.parent, this.speedModifier);
        }
    }
}
