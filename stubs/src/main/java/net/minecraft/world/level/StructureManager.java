// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Structure starts and references of a level (the stand-in generates no structures on its own). */
public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor level() {
        return level;
    }

    public StructureStart getStartForStructure(SectionPos section, Structure structure, ChunkAccess chunk) {
        return chunk.getStartForStructure(structure);
    }

    /** The valid start of the structure whose box holds the position (chunks up to 8 away), else the invalid start. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                StructureStart start = level.getChunk(cx + dx, cz + dz).getStartForStructure(structure);
                if (start != null && start.isValid() && start.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
