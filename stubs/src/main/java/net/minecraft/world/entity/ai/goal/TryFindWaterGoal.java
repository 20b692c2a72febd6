// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;

/** On land, walks to a nearby water block. */
public class TryFindWaterGoal extends Goal {
    private final PathfinderMob mob;

    public TryFindWaterGoal(PathfinderMob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return this.mob.onGround() && !this.mob.level().getFluidState(this.mob.blockPosition()).is(FluidTags.WATER);
    }

    @Override
    public void start() {
        BlockPos here = this.mob.blockPosition();
        // Only adjacent blocks on the mob's own level are searched. The game's goal searches two
        // blocks out and lower.
        for (BlockPos pos : BlockPos.betweenClosed(here.offset(-1, -1, -1), here.offset(1, 1, 1))) {
            if (pos.getY() == here.getY() && this.mob.level().getFluidState(pos).is(FluidTags.WATER)) {
                this.mob.getMoveControl().setWantedPosition(pos.getX(), pos.getY(), pos.getZ(), 1.0);
                return;
            }
        }
    }
}
