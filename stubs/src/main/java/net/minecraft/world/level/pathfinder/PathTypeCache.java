// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;

/** Path types already worked out per position; a changed position is invalidated. */
public class PathTypeCache {
    /**
     * Unbounded, unlike the game's fixed-slot cache.
     */
    private final Map<Long, PathType> cache = new HashMap<>();

    public PathType get(BlockPos pos) {
        return cache.get(pos.asLong());
    }

    public void put(BlockPos pos, PathType type) {
        cache.put(pos.asLong(), type);
    }

    public void invalidate(BlockPos pos) {
        cache.remove(pos.asLong());
    }
}
