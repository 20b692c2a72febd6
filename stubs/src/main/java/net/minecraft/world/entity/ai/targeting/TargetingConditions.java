// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Whether a looker may target (or notice) an entity: range, line of sight, a selector. */
public class TargetingConditions {
    public static final TargetingConditions DEFAULT = forCombat();
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    private Selector selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions copy() {
        TargetingConditions c = this.isCombat ? forCombat() : forNonCombat();
        c.range = this.range;
        c.checkLineOfSight = this.checkLineOfSight;
        c.testInvisible = this.testInvisible;
        c.selector = this.selector;
        return c;
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions ignoreInvisibilityTesting() {
        this.testInvisible = false;
        return this;
    }

    public TargetingConditions selector(Selector selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(ServerLevel level, LivingEntity looker, LivingEntity target) {
        if (looker == target || !target.canBeSeenByAnyone()) {
            return false;
        }
        if (this.selector != null && !this.selector.test(target, level)) {
            return false;
        }
        // With a null looker, every remaining check is skipped and the target passes. In combat
        // mode, Minecraft still rejects targets that cannot be seen as enemies and rejects all
        // targets on Peaceful.
        if (looker != null) {
            if (this.isCombat && (!looker.canAttack(target) || looker.isAlliedTo(target))) {
                return false;
            }
            if (this.isCombat && level.getDifficulty() == Difficulty.PEACEFUL && target instanceof net.minecraft.world.entity.player.Player) {
                return false;
            }
            if (this.range > 0.0) {
                double visibility = this.testInvisible ? target.getVisibilityPercent(looker) : 1.0;
                double max = Math.max(this.range * visibility, 2.0);
                if (looker.distanceToSqr(target.getX(), target.getY(), target.getZ()) > max * max) {
                    return false;
                }
            }
            if (this.checkLineOfSight && looker instanceof Mob mob && !mob.getSensing().hasLineOfSight(target)) {
                return false;
            }
        }
        return true;
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
