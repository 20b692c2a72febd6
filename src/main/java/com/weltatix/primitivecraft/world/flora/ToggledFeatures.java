/*
 * Adds placed features to the generation settings of matching biomes, but only while a named flora
 * config toggle is on. The codec reads the biome set, feature set, decoration step and toggle name
 * from data, and modify applies them when the biome modifier system calls it.
 */
package com.weltatix.primitivecraft.world.flora;

import com.weltatix.primitivecraft.registry.FloraConfig;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Adds features in a set of biomes, gated by a flora config toggle.
 */
public record ToggledFeatures(HolderSet<Biome> biomes, HolderSet<PlacedFeature> features,
                              GenerationStep.Decoration step, String toggle) implements BiomeModifier {

  public static final MapCodec<ToggledFeatures> CODEC = RecordCodecBuilder.mapCodec(i -> i
      .group(Biome.LIST_CODEC.fieldOf("biomes").forGetter(ToggledFeatures::biomes),
          PlacedFeature.LIST_CODEC.fieldOf("features").forGetter(ToggledFeatures::features),
          GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(ToggledFeatures::step),
          Codec.STRING.fieldOf("toggle").forGetter(ToggledFeatures::toggle))
      .apply(i, ToggledFeatures::new));

  @Override
  public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
    // The phase check limits the addition to the AFTER_EVERYTHING phase, so features are added
    // once per biome rather than once in every phase. The toggle is read when modify runs, not
    // when the codec decodes.
    if (phase == Phase.AFTER_EVERYTHING && FloraConfig.enabled(toggle) && biomes.contains(biome)) {
      // Every feature in the set is added under the same decoration step.
      features.forEach(feature -> builder.getGenerationSettings().addFeature(step, feature));
    }
  }

  @Override
  public MapCodec<? extends BiomeModifier> codec() {
    return ModFlora.TOGGLED_FEATURES.get();
  }
}
