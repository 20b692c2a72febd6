// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * The noise generator of a preset. Chunks are not generated from it; a column is answered plainly from the
 * settings: where the router's final density is positive the default block, below sea level the default fluid,
 * else air.
 */
public final class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(NoiseBasedChunkGenerator::getBiomeSource),
            Codec.lazyInitialized(() -> MappedRegistry.<NoiseGeneratorSettings>forKey(Registries.NOISE_SETTINGS).holderByNameCodec())
                    .fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings))
            .apply(i, NoiseBasedChunkGenerator::new));
    private final Holder<NoiseGeneratorSettings> settings;

    static {
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, "noise", CODEC);
    }

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public int getMinY() {
        return settings.value().noiseSettings().minY();
    }

    @Override
    public int getGenDepth() {
        return settings.value().noiseSettings().height();
    }

    private BlockState stateAt(DensityFunction density, int x, int y, int z) {
        NoiseGeneratorSettings s = settings.value();
        if (density.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0.0) {
            return s.defaultBlock();
        }
        // aquifersEnabled is never read. Any non-solid cell below sea level gets the default
        // fluid, while Minecraft lets aquifers pick the fluid when they are enabled. At y 63,
        // density -0.5 with sea level 63 gives air.
        return y < s.seaLevel() ? s.defaultFluid() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        int minY = Math.max(getMinY(), level.getMinY());
        int top = Math.min(getMinY() + getGenDepth(), level.getMinY() + level.getHeight());
        BlockState[] states = new BlockState[Math.max(0, top - minY)];
        DensityFunction density = random.router().finalDensity();
        for (int i = 0; i < states.length; i++) {
            states[i] = stateAt(density, x, minY + i, z);
        }
        return new NoiseColumn(minY, states);
    }

    /** One above the highest state of the column that the heightmap type counts, or the bottom. */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        int minY = Math.max(getMinY(), level.getMinY());
        int top = Math.min(getMinY() + getGenDepth(), level.getMinY() + level.getHeight());
        DensityFunction density = random.router().finalDensity();
        for (int y = top - 1; y >= minY; y--) {
            BlockState state = stateAt(density, x, y, z);
            if (type.isOpaque().test(state)) {
                return y + 1;
            }
        }
        return minY;
    }
}
