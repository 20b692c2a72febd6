// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Points of interest of a level, found by scanning its blocks around the asked position (claims are not tracked). */
public class PoiManager {
    private final LevelReader level;

    public PoiManager(LevelReader level) {
        this.level = level;
    }

    /**
     * Occupancy is ignored, so every matching block is returned, claimed or not. Minecraft filters
     * points by the tickets held on each.
     */
    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        List<PoiRecord> found = new ArrayList<>();
        int r2 = radius * radius;
        int minY = Math.max(this.level.getMinY(), center.getY() - radius);
        int maxY = Math.min(this.level.getMaxY(), center.getY() + radius);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Only horizontal distance is tested, so the search covers a cylinder 2*radius+1
                // blocks tall. Minecraft measures the full three-dimensional distance.
                if (x * x + z * z > r2) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    pos.set(center.getX() + x, y, center.getZ() + z);
                    BlockState state = this.level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    PoiTypes.forState(state).filter(type).ifPresent(h -> found.add(new PoiRecord(pos.immutable(), h)));
                }
            }
        }
        return found.stream();
    }

    public record PoiRecord(BlockPos getPos, Holder<PoiType> getPoiType) {
    }

    public enum Occupancy {
        HAS_SPACE,
        IS_OCCUPIED,
        ANY;
    }
}
