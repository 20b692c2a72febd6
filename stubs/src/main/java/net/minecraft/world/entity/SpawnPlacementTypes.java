// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType IN_WATER = (level, pos, type) -> level.getFluidState(pos).is(FluidTags.WATER)
            && !level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());
    SpawnPlacementType IN_LAVA = (level, pos, type) -> level.getFluidState(pos).is(FluidTags.LAVA);
    /**
     * This stub checks full collision shapes only; Minecraft asks the ground block whether this
     * type may spawn on it.
     */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockPos below = pos.below();
        return level.getBlockState(below).isCollisionShapeFullBlock(level, below)
                && !level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)
                && !level.getBlockState(pos.above()).isCollisionShapeFullBlock(level, pos.above())
                && level.getFluidState(pos).isEmpty();
    };
}
