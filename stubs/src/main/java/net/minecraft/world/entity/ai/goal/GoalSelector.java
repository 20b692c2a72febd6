// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs goals by priority: each tick running goals that can't continue stop, then every idle goal whose
 * flags are free (or held by a lower-priority interruptable goal) and that can be used starts; running
 * goals tick. The mob does this full update every other tick and only ticks the goals needing every tick between.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        this.availableGoals.removeIf(wrapped -> {
            if (filter.test(wrapped.getGoal())) {
                wrapped.stop();
                this.lockedFlags.values().removeIf(w -> w == wrapped);
                return true;
            }
            return false;
        });
    }

    public void removeGoal(Goal goal) {
        this.removeAllGoals(g -> g == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return this.availableGoals;
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = this.lockedFlags.get(flag);
            if (holder != null && holder != goal && holder.isRunning() && !holder.canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }

    public void tick() {
        // snapshots: goals may add or remove goals while they start, stop or tick
        for (WrappedGoal goal : java.util.List.copyOf(this.availableGoals)) {
            if (goal.isRunning() && !goal.canContinueToUse()) {
                goal.stop();
            }
        }
        this.lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());
        java.util.List<WrappedGoal> ordered = new java.util.ArrayList<>(this.availableGoals);
        ordered.sort(java.util.Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal goal : ordered) {
            // This stub has no disabled flags, so a goal is never held back or stopped for a
            // disabled flag. Minecraft's selector checks disabled flags here.
            if (!goal.isRunning() && this.availableGoals.contains(goal) && this.canReplaceAll(goal)
                    && goal.canUse()) {
                for (Goal.Flag flag : goal.getFlags()) {
                    WrappedGoal holder = this.lockedFlags.get(flag);
                    if (holder != null && holder != goal) {
                        holder.stop();
                    }
                    this.lockedFlags.put(flag, goal);
                }
                goal.start();
            }
        }
        this.tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal goal : java.util.List.copyOf(this.availableGoals)) {
            if (goal.isRunning() && (tickAll || goal.requiresUpdateEveryTick())) {
                goal.tick();
            }
        }
    }
}
