// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.carver;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;

/** Cuts caves into a chunk. Chunk generation is not rebuilt, so only code that calls carve reaches it. */
public abstract class WorldCarver<C extends CarverConfiguration> {
    private final Codec<C> configCodec;

    public WorldCarver(Codec<C> configCodec) {
        this.configCodec = configCodec;
    }

    public Codec<C> configCodec() {
        return configCodec;
    }

    /** The codec of this carver's configured carvers: its config under "config". */
    public com.mojang.serialization.MapCodec<ConfiguredWorldCarver<C>> configuredCodec() {
        return configCodec.fieldOf("config").xmap(config -> new ConfiguredWorldCarver<>(this, config), ConfiguredWorldCarver::config);
    }

    public abstract boolean carve(CarvingContext context, C configuration, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeGetter,
            RandomSource random, Aquifer aquifer, ChunkPos sourceChunkPos, CarvingMask mask);

    public abstract boolean isStartChunk(C configuration, RandomSource random);
}
