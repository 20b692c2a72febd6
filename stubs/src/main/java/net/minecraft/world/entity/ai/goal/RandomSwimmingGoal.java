// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;

/** Swims to random positions in the water around. */
public class RandomSwimmingGoal extends RandomStrollGoal {
    public RandomSwimmingGoal(PathfinderMob mob, double speedModifier, int interval) {
        super(mob, speedModifier, interval);
    }

    /**
     * A random spot around, drawn again up to ten times until it is water. A spot still dry leads nowhere: the host's
     * swim paths never leave the water, and the stand-in's straight line would.
     */
    @Override
    protected Vec3 getPosition() {
        for (int draw = 0; draw <= 10; draw++) {
            Vec3 pos = DefaultRandomPos.getPos(this.mob, 10, 7);
            if (pos == null || this.mob.level().getBlockState(BlockPos.containing(pos)).isPathfindable(PathComputationType.WATER)) {
                return pos;
            }
        }
        return null;
    }
}
