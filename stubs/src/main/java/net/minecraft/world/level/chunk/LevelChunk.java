// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk of a level: a view of the level's blocks in its 16x16 column. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        BlockState old = level.getBlockState(pos);
        return level.setBlock(pos, state, flags) ? old : null;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return level.getNoiseBiome(quartX, quartY, quartZ);
    }

    @Override
    public net.minecraft.world.level.levelgen.structure.StructureStart getStartForStructure(net.minecraft.world.level.levelgen.structure.Structure structure) {
        // Starts are kept by the level per chunk position, not in the chunk as Minecraft does.
        return level.structureStartsIn(chunkPos).get(structure);
    }

    @Override
    public void setStartForStructure(net.minecraft.world.level.levelgen.structure.Structure structure,
                                     net.minecraft.world.level.levelgen.structure.StructureStart start) {
        level.structureStartsIn(chunkPos).put(structure, start);
    }

    /** The block entities in this chunk, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // Walks every block entity of the level and keeps those whose x and z fall in this chunk,
        // where Minecraft keeps a map per chunk.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities()) {
            BlockPos p = be.getBlockPos();
            if (p.getX() >> 4 == chunkPos.x() && p.getZ() >> 4 == chunkPos.z()) out.put(p, be);
        }
        return out;
    }
}
