// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Flying navigation: straight line in three dimensions. */
public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        // Stored but never read; doors do not change this straight-line path.
        this.canOpenDoors = canOpenDoors;
    }

    @Override
    protected double targetY(BlockPos target) {
        return target.getY() + 0.5;
    }

    @Override
    public boolean isStableDestination(BlockPos pos) {
        return true;
    }
}
