/*
 * Decides for each placement attempt whether a feature is placed. It looks up the biome at the
 * world-surface height of the origin's column, then rolls a random float against one of two
 * chances. The codec builds the filter from data. shouldPlace reads only the three final fields,
 * so an instance holds no state between calls.
 */
package com.weltatix.primitivecraft.world.flora;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * A placement chance that depends on the biome at the surface above the
 * origin: `chance_under` when that biome is in `biomes`, `chance_elsewhere`
 * otherwise.
 */
public class SurfaceBiomeFilter extends PlacementFilter {

  /**
   * The codec bounds both chances to the range 0 to 1, so data outside that range fails to decode.
   */
  public static final MapCodec<SurfaceBiomeFilter> CODEC = RecordCodecBuilder.mapCodec(i -> i
      .group(Biome.LIST_CODEC.fieldOf("biomes").forGetter(f -> f.biomes),
          Codec.floatRange(0.0F, 1.0F).fieldOf("chance_under").forGetter(f -> f.chanceUnder),
          Codec.floatRange(0.0F, 1.0F).fieldOf("chance_elsewhere").forGetter(f -> f.chanceElsewhere))
      .apply(i, SurfaceBiomeFilter::new));

  private final HolderSet<Biome> biomes;
  private final float chanceUnder;
  private final float chanceElsewhere;

  public SurfaceBiomeFilter(HolderSet<Biome> biomes, float chanceUnder, float chanceElsewhere) {
    this.biomes = biomes;
    this.chanceUnder = chanceUnder;
    this.chanceElsewhere = chanceElsewhere;
  }

  @Override
  protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
    // The origin's own Y is ignored. A cave origin at Y -30 under land with its surface at Y 70
    // samples the biome at Y 70.
    int surface = context.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ());
    boolean under = biomes.contains(
        context.getLevel().getBiome(new BlockPos(origin.getX(), surface, origin.getZ())));
    // The comparison is strict: a chance of 0 never places, and a chance of 1 always places, since
    // nextFloat stays below 1. With chanceUnder 0.25, a roll of 0.3 skips the placement.
    return random.nextFloat() < (under ? chanceUnder : chanceElsewhere);
  }

  @Override
  public PlacementModifierType<?> type() {
    return ModFlora.SURFACE_BIOME_FILTER.get();
  }
}
