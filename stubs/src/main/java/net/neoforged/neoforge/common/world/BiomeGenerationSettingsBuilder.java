// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A biome's placed features per generation step, as modifiers change them. */
public class BiomeGenerationSettingsBuilder {
    private final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

    /** A builder holding a biome's features (step i of the settings is the i-th decoration step). */
    public static BiomeGenerationSettingsBuilder of(net.minecraft.world.level.biome.BiomeGenerationSettings settings) {
        BiomeGenerationSettingsBuilder builder = new BiomeGenerationSettingsBuilder();
        GenerationStep.Decoration[] steps = GenerationStep.Decoration.values();
        List<net.minecraft.core.HolderSet<PlacedFeature>> features = settings.features();
        for (int i = 0; i < features.size() && i < steps.length; i++) {
            List<Holder<PlacedFeature>> list = new ArrayList<>();
            features.get(i).forEach(list::add);
            builder.features.put(steps[i], list);
        }
        return builder;
    }

    /** The settings: the original's carvers, these features (one holder set per step, up to the last non-empty one). */
    public net.minecraft.world.level.biome.BiomeGenerationSettings build(net.minecraft.world.level.biome.BiomeGenerationSettings original) {
        List<net.minecraft.core.HolderSet<PlacedFeature>> steps = new ArrayList<>();
        int last = -1;
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            if (!features.getOrDefault(step, List.of()).isEmpty()) last = step.ordinal();
        }
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            if (step.ordinal() > last) break;
            steps.add(net.minecraft.core.HolderSet.direct(List.copyOf(features.getOrDefault(step, List.of()))));
        }
        List<Holder<net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver<?>>> carvers = new ArrayList<>();
        original.getCarvers().forEach(carvers::add);
        return new net.minecraft.world.level.biome.BiomeGenerationSettings(carvers, steps);
    }

    public BiomeGenerationSettingsBuilder copy() {
        BiomeGenerationSettingsBuilder copy = new BiomeGenerationSettingsBuilder();
        features.forEach((step, list) -> copy.features.put(step, new ArrayList<>(list)));
        return copy;
    }

    /** The step's list itself: changing it changes the biome's features. */
    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        return features.computeIfAbsent(step, s -> new ArrayList<>());
    }

    public BiomeGenerationSettingsBuilder addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        getFeatures(step).add(feature);
        return this;
    }
}
