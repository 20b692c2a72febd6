// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A biome's carvers and its placed features, one holder set per generation step. */
public class BiomeGenerationSettings {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of(), List.of());
    private final List<Holder<ConfiguredWorldCarver<?>>> carvers;
    private final List<HolderSet<PlacedFeature>> features;

    public BiomeGenerationSettings(List<Holder<ConfiguredWorldCarver<?>>> carvers, List<HolderSet<PlacedFeature>> features) {
        this.carvers = List.copyOf(carvers);
        this.features = List.copyOf(features);
    }

    public Iterable<Holder<ConfiguredWorldCarver<?>>> getCarvers() {
        return carvers;
    }

    public List<HolderSet<PlacedFeature>> features() {
        return features;
    }

    /** Whether any step lists this placed feature. */
    public boolean hasFeature(PlacedFeature feature) {
        for (HolderSet<PlacedFeature> step : features) {
            for (Holder<PlacedFeature> holder : step) {
                if (holder.value() == feature) {
                    return true;
                }
            }
        }
        return false;
    }
}
