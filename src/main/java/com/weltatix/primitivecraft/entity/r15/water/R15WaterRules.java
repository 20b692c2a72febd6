package com.weltatix.primitivecraft.entity.r15.water;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/** Shared spawn-placement predicates for the water mobs. */
public final class R15WaterRules {
    /**
     * Natural spawn: in a surface body of water at least {@code minDepth} blocks
     * deep (counted up to 12), with nothing above the water surface.
     * Non-natural spawns always pass.
     */
    public static boolean surfaceWater(
            LevelAccessor level, BlockPos pos, int minDepth, EntitySpawnReason reason) {
        // Only natural and chunk-generation spawns are checked; every other spawn reason passes.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        BlockPos.MutableBlockPos p = pos.mutable();
        int water = 0;
        // The column is counted upward first and then downward, and both share a single cap of 12,
        // so a deep column stops counting at 12.
        while (water < 12 && level.getFluidState(p).is(FluidTags.WATER)) {
            water++;
            p.move(0, 1, 0);
        }
        // This is the Y of the first non-water block above, for example 63 for water from Y 60 to
        // 62 when spawning at Y 60.
        int above = p.getY();
        // Ice capping the water may stand one block above the surface.
        boolean iced = level.getBlockState(p).is(BlockTags.ICE);
        p.set(pos).move(0, -1, 0);
        while (water < 12 && level.getFluidState(p).is(FluidTags.WATER)) {
            water++;
            p.move(0, -1, 0);
        }
        // The top motion-blocking block must be no higher than that Y. In the example, a heightmap
        // of 63 passes, or 64 if ice caps the water, so anything solid over the surface fails the
        // check.
        return water >= minDepth
                && level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ())
                        <= above + (iced ? 1 : 0);
    }

    private R15WaterRules() {}
}
