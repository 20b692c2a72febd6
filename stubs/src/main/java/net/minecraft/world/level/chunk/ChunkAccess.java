// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A 16x16 column of the world with its sections. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = pos;
        this.levelHeightAccessor = heightAccessor;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return levelHeightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    public LevelHeightAccessor getHeightAccessorForGeneration() {
        return this;
    }

    /** Sets a state; returns the one it replaced (null if none changed). */
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, int flags);

    public BlockState setBlockState(BlockPos pos, BlockState state) {
        return setBlockState(pos, state, 3);
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = getSection(i);
        return sections;
    }

    /**
     * Each call builds a new view section, where Minecraft returns the section objects the chunk
     * stores.
     */
    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(this, getSectionYFromSectionIndex(index) << 4);
    }

    /** The highest state that the heightmap type counts in this chunk's column (x & 15, z & 15); min Y - 1 if none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int wx = chunkPos.getMinBlockX() + (x & 15), wz = chunkPos.getMinBlockZ() + (z & 15);
        // Scans the column's states from the top on each call, where Minecraft reads the chunk's
        // stored heightmap.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(p.set(wx, y, wz)))) return y;
        }
        return getMinY() - 1;
    }

    public StructureStart getStartForStructure(Structure structure) {
        return starts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    public Map<Structure, LongSet> getAllReferences() {
        return references;
    }
}
