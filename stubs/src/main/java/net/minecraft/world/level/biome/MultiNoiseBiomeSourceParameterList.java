// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

/**
 * The climate tables of the multi-noise presets. Vanilla's overworld table is not rebuilt: the stand-in's
 * overworld is a plain grid (five temperature by five humidity bands on land, oceans by temperature, three caves).
 */
public class MultiNoiseBiomeSourceParameterList {
    private static final Climate.Parameter FULL = Climate.Parameter.span(-1.0F, 1.0F);
    private static final Climate.Parameter[] TEMPERATURES = {
            Climate.Parameter.span(-1.0F, -0.45F), Climate.Parameter.span(-0.45F, -0.15F), Climate.Parameter.span(-0.15F, 0.2F),
            Climate.Parameter.span(0.2F, 0.55F), Climate.Parameter.span(0.55F, 1.0F)};
    private static final Climate.Parameter[] HUMIDITIES = {
            Climate.Parameter.span(-1.0F, -0.35F), Climate.Parameter.span(-0.35F, -0.1F), Climate.Parameter.span(-0.1F, 0.1F),
            Climate.Parameter.span(0.1F, 0.3F), Climate.Parameter.span(0.3F, 1.0F)};
    @SuppressWarnings("unchecked")
    private static final ResourceKey<Biome>[][] LAND = new ResourceKey[][] {
            {Biomes.SNOWY_PLAINS, Biomes.SNOWY_PLAINS, Biomes.SNOWY_PLAINS, Biomes.SNOWY_TAIGA, Biomes.TAIGA},
            {Biomes.PLAINS, Biomes.PLAINS, Biomes.FOREST, Biomes.TAIGA, Biomes.OLD_GROWTH_SPRUCE_TAIGA},
            {Biomes.FLOWER_FOREST, Biomes.PLAINS, Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.DARK_FOREST},
            {Biomes.SAVANNA, Biomes.SAVANNA, Biomes.FOREST, Biomes.JUNGLE, Biomes.JUNGLE},
            {Biomes.DESERT, Biomes.DESERT, Biomes.DESERT, Biomes.DESERT, Biomes.DESERT}};
    @SuppressWarnings("unchecked")
    private static final ResourceKey<Biome>[] OCEANS = new ResourceKey[] {
            Biomes.FROZEN_OCEAN, Biomes.COLD_OCEAN, Biomes.OCEAN, Biomes.LUKEWARM_OCEAN, Biomes.WARM_OCEAN};

    public static Map<Preset, Climate.ParameterList<ResourceKey<Biome>>> knownPresets() {
        return Map.of(Preset.OVERWORLD, overworld());
    }

    private static Climate.ParameterList<ResourceKey<Biome>> overworld() {
        List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> points = new ArrayList<>();
        Climate.Parameter surface = Climate.Parameter.point(0.0F);
        for (int t = 0; t < TEMPERATURES.length; t++) {
            // Each ocean band spans continentalness -1.05 to -0.19 with no deeper split, so the
            // deep ocean and mushroom field keys never come from this table; Minecraft's overworld
            // table gives deep oceans and mushroom fields their own lower continentalness ranges.
            points.add(Pair.of(Climate.parameters(TEMPERATURES[t], FULL, Climate.Parameter.span(-1.05F, -0.19F), FULL, surface, FULL, 0.0F),
                    OCEANS[t]));
            for (int h = 0; h < HUMIDITIES.length; h++) {
                points.add(Pair.of(Climate.parameters(TEMPERATURES[t], HUMIDITIES[h], Climate.Parameter.span(-0.19F, 1.0F), FULL,
                        surface, FULL, 0.0F), LAND[t][h]));
            }
        }
        Climate.Parameter underground = Climate.Parameter.span(0.2F, 0.9F);
        points.add(Pair.of(Climate.parameters(FULL, Climate.Parameter.span(0.7F, 1.0F), FULL, FULL, underground, FULL, 0.0F),
                Biomes.LUSH_CAVES));
        points.add(Pair.of(Climate.parameters(FULL, FULL, Climate.Parameter.span(0.8F, 1.0F), FULL, underground, FULL, 0.0F),
                Biomes.DRIPSTONE_CAVES));
        points.add(Pair.of(Climate.parameters(FULL, FULL, FULL, Climate.Parameter.span(-1.0F, -0.375F), Climate.Parameter.point(1.1F),
                FULL, 0.0F), Biomes.DEEP_DARK));
        return new Climate.ParameterList<>(points);
    }

    /** A named climate table. */
    public record Preset(String id) {
        public static final Preset OVERWORLD = new Preset("overworld");
    }
}
