// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Orders the placed features of many biomes, step by step, into one list per step. */
public class FeatureSorter {
    /**
     * tryFixing goes unread here.
     */
    public static <T> List<StepFeatureData> buildFeaturesPerStep(List<T> biomes, Function<T, List<HolderSet<PlacedFeature>>> toFeatures,
            boolean tryFixing) {
        List<Set<PlacedFeature>> steps = new ArrayList<>();
        for (T biome : biomes) {
            List<HolderSet<PlacedFeature>> perStep = toFeatures.apply(biome);
            for (int i = 0; i < perStep.size(); i++) {
                while (steps.size() <= i) {
                    steps.add(new LinkedHashSet<>());
                }
                for (Holder<PlacedFeature> feature : perStep.get(i)) {
                    steps.get(i).add(feature.value());
                }
            }
        }
        // The stand-in keeps first-seen order and does not detect ordering cycles between biomes.
        List<StepFeatureData> result = new ArrayList<>();
        for (Set<PlacedFeature> step : steps) {
            result.add(new StepFeatureData(List.copyOf(step)));
        }
        return result;
    }

    public record StepFeatureData(List<PlacedFeature> features) {
    }
}
