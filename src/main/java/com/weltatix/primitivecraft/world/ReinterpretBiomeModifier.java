/*
 * Applies datapack-set changes to a chosen set of biomes, but only while the
 * REINTERPRET_VANILLA_BIOMES world option is on. modify is called for each biome in each phase. In
 * the ADD phase it appends the configured placed features for each generation step, skipping those
 * already present. In the MODIFY phase it writes any given temperature, downfall and colors into
 * the builder. Other phases, and biomes outside the set, are left unchanged.
 */
package com.weltatix.primitivecraft.world;

import com.weltatix.primitivecraft.config.WorldConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Datapack-driven reinterpretation of vanilla biomes: re-tunes climate, overrides
 * grass/foliage/dry-foliage/water colors in the MODIFY phase, and appends placed features
 * to the live feature lists in the ADD phase. Every field is optional.
 */
public record ReinterpretBiomeModifier(HolderSet<Biome> biomes,
                                       Optional<Float> temperature,
                                       Optional<Float> downfall,
                                       Optional<Integer> grassColor,
                                       Optional<Integer> foliageColor,
                                       Optional<Integer> dryFoliageColor,
                                       Optional<Integer> waterColor,
                                       Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features)
        implements BiomeModifier
{
    /**
     * Biomes accepts a tag or an explicit list; colors use the string RGB form; features defaults
     * to an empty map keyed by decoration step.
     */
    public static final MapCodec<ReinterpretBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            inst.group(
                    RegistryCodecs.homogeneousList(Registries.BIOME)
                            .fieldOf("biomes").forGetter(ReinterpretBiomeModifier::biomes),
                    Codec.FLOAT.optionalFieldOf("temperature").forGetter(ReinterpretBiomeModifier::temperature),
                    Codec.FLOAT.optionalFieldOf("downfall").forGetter(ReinterpretBiomeModifier::downfall),
                    ExtraCodecs.STRING_RGB_COLOR.optionalFieldOf("grass_color").forGetter(ReinterpretBiomeModifier::grassColor),
                    ExtraCodecs.STRING_RGB_COLOR.optionalFieldOf("foliage_color").forGetter(ReinterpretBiomeModifier::foliageColor),
                    ExtraCodecs.STRING_RGB_COLOR.optionalFieldOf("dry_foliage_color").forGetter(ReinterpretBiomeModifier::dryFoliageColor),
                    ExtraCodecs.STRING_RGB_COLOR.optionalFieldOf("water_color").forGetter(ReinterpretBiomeModifier::waterColor),
                    Codec.unboundedMap(GenerationStep.Decoration.CODEC, PlacedFeature.CODEC.listOf())
                            .optionalFieldOf("features", Map.of()).forGetter(ReinterpretBiomeModifier::features)
            ).apply(inst, ReinterpretBiomeModifier::new));

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder)
    {
        // The option is read at modify time, so turning it off makes every call return without
        // touching the builder.
        if (!this.biomes.contains(biome) || !WorldConfig.on(WorldConfig.REINTERPRET_VANILLA_BIOMES))
        {
            return;
        }
        if (phase == Phase.ADD)
        {
            // Loops over every decoration step rather than the map's keys; steps with no entry get
            // an empty list and add nothing.
            for (GenerationStep.Decoration step : GenerationStep.Decoration.values())
            {
                // The builder's feature list for this step, changed in place, so additions land
                // directly in the biome being built.
                List<Holder<PlacedFeature>> list = builder.getGenerationSettings().getFeatures(step);
                for (Holder<PlacedFeature> feature : this.features.getOrDefault(step, List.of()))
                {
                    // Skips features already in the biome or listed twice in the config, so each
                    // placed feature appears once per step.
                    if (!list.contains(feature))
                    {
                        list.add(feature);
                    }
                }
            }
        }
        else if (phase == Phase.MODIFY)
        {
            // Only values present in the config override; absent fields leave the biome's existing
            // climate and colors alone.
            this.temperature.ifPresent(v -> builder.getClimateSettings().setTemperature(v));
            this.downfall.ifPresent(v -> builder.getClimateSettings().setDownfall(v));

            var effects = builder.getSpecialEffects();
            // These are overrides that sit on top of the biome's own color settings; water color
            // is set directly.
            this.grassColor.ifPresent(effects::grassColorOverride);
            this.foliageColor.ifPresent(effects::foliageColorOverride);
            this.dryFoliageColor.ifPresent(effects::dryFoliageColorOverride);
            this.waterColor.ifPresent(effects::waterColor);
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec()
    {
        return CODEC;
    }
}
