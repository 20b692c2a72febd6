package com.weltatix.primitivecraft.world.feature;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Picks the worldgen (_WG) heightmap types inside a WorldGenRegion and the regular ones otherwise.
 */
final class Heights {
    /** The ground level as the (possibly still-generating) chunk knows it. _WG inside a WorldGenRegion, world otherwise. */
    static Heightmap.Types floor(WorldGenLevel level) {
        // Inside a WorldGenRegion the chunk is still generating, so only the _WG heightmaps are
        // guaranteed to be kept up to date there.
        return level instanceof WorldGenRegion ? Heightmap.Types.OCEAN_FLOOR_WG : Heightmap.Types.OCEAN_FLOOR;
    }

    /** First air block over whatever actually stands at the column — canopy, frond or drift included. */
    static Heightmap.Types surface(WorldGenLevel level) {
        return level instanceof WorldGenRegion ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
    }

    private Heights() {
    }
}
