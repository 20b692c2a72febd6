// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk being generated: its own block map (air where unset), biomes and carving mask. */
public class ProtoChunk extends ChunkAccess {
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Holder<Biome> biome;
    private CarvingMask carvingMask;

    public ProtoChunk(ChunkPos pos, LevelHeightAccessor heightAccessor, Holder<Biome> biome) {
        super(pos, heightAccessor);
        this.biome = biome;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        blocks.put(pos.asLong(), state);
        return old;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // Every quart position gives the one biome passed in, unlike Minecraft, which stores
        // biomes per section.
        return biome;
    }

    public CarvingMask getCarvingMask() {
        return carvingMask;
    }

    public CarvingMask getOrCreateCarvingMask() {
        if (carvingMask == null) carvingMask = new CarvingMask(getHeight(), getMinY());
        return carvingMask;
    }
}
