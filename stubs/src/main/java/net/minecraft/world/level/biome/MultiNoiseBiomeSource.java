// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** Biomes by nearest climate point. Written as the name of its preset (the stand-in's only one is the overworld). */
public class MultiNoiseBiomeSource extends BiomeSource {
    /**
     * Decoding ignores the written name and always builds the overworld table from the biome
     * registry, and a source made by createFromList is written as "custom", which decodes back to
     * that overworld table; Minecraft's codec also accepts an inline list of climate points.
     */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = Codec.STRING.fieldOf("preset").xmap(
            name -> fromPreset(MappedRegistry.forKey(Registries.BIOME)), source -> source.preset);
    private final Climate.ParameterList<Holder<Biome>> parameters;
    private final String preset;

    static {
        Registry.register(BuiltInRegistries.BIOME_SOURCE, "multi_noise", CODEC);
    }

    private MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters, String preset) {
        this.parameters = parameters;
        this.preset = preset;
    }

    public static MultiNoiseBiomeSource createFromList(Climate.ParameterList<Holder<Biome>> parameters) {
        return new MultiNoiseBiomeSource(parameters, "custom");
    }

    /** The overworld preset's table with the biomes looked up. */
    public static MultiNoiseBiomeSource fromPreset(HolderGetter<Biome> biomes) {
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> points = new ArrayList<>();
        Climate.ParameterList<ResourceKey<Biome>> keys =
                MultiNoiseBiomeSourceParameterList.knownPresets().get(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD);
        for (Pair<Climate.ParameterPoint, ResourceKey<Biome>> entry : keys.values()) {
            points.add(Pair.of(entry.getFirst(), biomes.getOrThrow(entry.getSecond())));
        }
        return new MultiNoiseBiomeSource(new Climate.ParameterList<>(points), "minecraft:overworld");
    }

    public Climate.ParameterList<Holder<Biome>> parameters() {
        return parameters;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return parameters.values().stream().map(Pair::getSecond);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return parameters.findValue(sampler.sample(quartX, quartY, quartZ));
    }
}
