// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.presets;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;

/** The vanilla world preset keys. */
public final class WorldPresets {
    public static final ResourceKey<WorldPreset> NORMAL = key("normal");
    public static final ResourceKey<WorldPreset> FLAT = key("flat");
    public static final ResourceKey<WorldPreset> LARGE_BIOMES = key("large_biomes");
    public static final ResourceKey<WorldPreset> AMPLIFIED = key("amplified");

    static {
        // World presets are data in the game; the stand-in registers each with a plain noise overworld.
        Registry<Biome> biomes = MappedRegistry.forKey(Registries.BIOME);
        Holder<DimensionType> type = MappedRegistry.<DimensionType>forKey(Registries.DIMENSION_TYPE).getOrThrow(BuiltinDimensionTypes.OVERWORLD);
        Holder<NoiseGeneratorSettings> settings =
                MappedRegistry.<NoiseGeneratorSettings>forKey(Registries.NOISE_SETTINGS).getOrThrow(NoiseGeneratorSettings.OVERWORLD);
        Registry<WorldPreset> presets = MappedRegistry.forKey(Registries.WORLD_PRESET);
        // All three share one overworld noise setting here, where the game gives large biomes and
        // amplified their own; presets here hold only an overworld, not the nether and end.
        for (ResourceKey<WorldPreset> key : List.of(NORMAL, LARGE_BIOMES, AMPLIFIED)) {
            LevelStem overworld = new LevelStem(type, new NoiseBasedChunkGenerator(MultiNoiseBiomeSource.fromPreset(biomes), settings));
            Registry.register(presets, key, new WorldPreset(Map.of(LevelStem.OVERWORLD, overworld)));
        }
        // Flat here is a noise generator over plains, unlike the game's flat generator of fixed
        // layers.
        LevelStem flat = new LevelStem(type, new NoiseBasedChunkGenerator(new FixedBiomeSource(biomes.getOrThrow(Biomes.PLAINS)), settings));
        Registry.register(presets, FLAT, new WorldPreset(Map.of(LevelStem.OVERWORLD, flat)));
    }

    private WorldPresets() {
    }

    private static ResourceKey<WorldPreset> key(String name) {
        return ResourceKey.create(Registries.WORLD_PRESET, Identifier.withDefaultNamespace(name));
    }

    public static WorldDimensions createNormalWorldDimensions(RegistryAccess registries) {
        return registries.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(NORMAL).value().createWorldDimensions();
    }

    public static WorldDimensions createFlatWorldDimensions(RegistryAccess registries) {
        return registries.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(FLAT).value().createWorldDimensions();
    }
}
