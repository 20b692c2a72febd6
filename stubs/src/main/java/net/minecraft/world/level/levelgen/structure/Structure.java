// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A structure: where it may go (biomes, step, spawn overrides) and how it finds its point in a chunk. */
public abstract class Structure {
    public static final Codec<Structure> DIRECT_CODEC = Codec.lazyInitialized(() -> MappedRegistry.<StructureType<?>>forKey(
            Registries.STRUCTURE_TYPE).byNameCodec().dispatch(Structure::type, StructureType::codec));
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    /** A codec for a structure made from its settings alone. */
    public static <S extends Structure> MapCodec<S> simpleCodec(java.util.function.Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, s -> s.settings);
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    public Map<MobCategory, StructureSpawnOverride> spawnOverrides() {
        return settings.spawnOverrides();
    }

    public GenerationStep.Decoration step() {
        return settings.step();
    }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Finds the point and builds the pieces; an invalid start if there is none. */
    public StructureStart generate(GenerationContext context) {
        // There is no biome check here: the game finds the point through findValidGenerationPoint,
        // which drops a point whose biome fails validBiome.
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isEmpty()) {
            return StructureStart.INVALID_START;
        }
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        // References are always 0 here, where the game passes in the caller's count.
        return new StructureStart(this, context.chunkPos(), 0, builder.build());
    }

    /** Biomes it may start in, forced spawns, and the decoration step its pieces are placed in. */
    public record StructureSettings(HolderSet<Biome> biomes, Map<MobCategory, StructureSpawnOverride> spawnOverrides,
            GenerationStep.Decoration step) {
        /**
         * There is no terrain_adaptation field, which the game's settings carry, so that key in
         * data is ignored here.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(StructureSettings::biomes),
                Codec.unboundedMap(StringRepresentable.fromEnum(MobCategory::values), StructureSpawnOverride.CODEC)
                        .optionalFieldOf("spawn_overrides", Map.of()).forGetter(StructureSettings::spawnOverrides),
                GenerationStep.Decoration.CODEC.optionalFieldOf("step", GenerationStep.Decoration.SURFACE_STRUCTURES)
                        .forGetter(StructureSettings::step))
                .apply(i, StructureSettings::new));

        public StructureSettings(HolderSet<Biome> biomes) {
            this(biomes, Map.of(), GenerationStep.Decoration.SURFACE_STRUCTURES);
        }
    }

    /** What finding a structure's point reads. */
    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, WorldgenRandom random, long seed,
            ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
                LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
            this(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager, makeRandom(seed, chunkPos), seed,
                    chunkPos, heightAccessor, validBiome);
        }

        private static WorldgenRandom makeRandom(long seed, ChunkPos chunkPos) {
            // Xoroshiro is used here, where the game seeds a legacy random source, so rolls differ
            // from the game's for the same seed and chunk.
            WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(0L));
            random.setLargeFeatureSeed(seed, chunkPos.x(), chunkPos.z());
            return random;
        }
    }

    /** The point a structure starts at, and what adds its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
