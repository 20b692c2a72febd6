// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Acts only under the universal-anger game rule, which the stand-in's rules leave off: it never runs. */
public class ResetUniversalAngerTargetGoal<T extends Mob & NeutralMob> extends Goal {
    /**
     * Both arguments are dropped here, while vanilla keeps them for alerting others.
     */
    public ResetUniversalAngerTargetGoal(T mob, boolean alertOthersOfSameType) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
