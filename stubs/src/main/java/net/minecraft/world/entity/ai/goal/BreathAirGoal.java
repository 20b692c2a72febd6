// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;

/** Swims up for air when its air runs low. */
public class BreathAirGoal extends Goal {
    private final PathfinderMob mob;

    public BreathAirGoal(PathfinderMob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.mob.getAirSupply() < 140;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean isInterruptable() {
        return false;
    }

    @Override
    public void start() {
        this.findAirPosition();
    }

    /**
     * Scans only the mob's own column, 15 blocks up, doing nothing without air; the game's goal
     * scans around it too and otherwise heads 8 blocks up.
     */
    private void findAirPosition() {
        BlockPos pos = this.mob.blockPosition();
        for (int i = 0; i < 16; i++) {
            BlockPos up = pos.above(i);
            if (this.mob.level().getBlockState(up).isAir() && this.mob.level().getFluidState(up).isEmpty()) {
                this.mob.getNavigation().moveTo(up.getX() + 0.5, up.getY() + 1, up.getZ() + 0.5, 1.0);
                return;
            }
        }
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        this.findAirPosition();
        this.mob.moveRelative(0.02F, new net.minecraft.world.phys.Vec3(this.mob.xxa, this.mob.yya, this.mob.zza));
        this.mob.move(MoverType.SELF, this.mob.getDeltaMovement());
    }
}
