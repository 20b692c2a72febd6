// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/** A mob that walks to targets; prefers positions by getWalkTargetValue. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public float getWalkTargetValue(BlockPos pos) {
        return this.getWalkTargetValue(pos, this.level());
    }

    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        return 0.0F;
    }

    /** Panicking while a panic goal of its own runs. */
    public boolean isPanicking() {
        // Unlike the game, this stub never consults the brain's panicking memory, only running
        // panic goals.
        for (net.minecraft.world.entity.ai.goal.WrappedGoal goal : this.goalSelector.getAvailableGoals()) {
            if (goal.isRunning() && goal.getGoal() instanceof net.minecraft.world.entity.ai.goal.PanicGoal) {
                return true;
            }
        }
        return false;
    }
}
