package com.weltatix.primitivecraft.world.r10.hollows;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Confines a placement to the cells where {@link HollowsGen#noise} exceeds a per-feature
 * threshold. Both the cell scale and the threshold come from the placement's codec; with
 * the {@code lushPockets} option off, every placement passes.
 */
public class HollowsPocketFilter extends PlacementFilter {
  /**
   * The codec bounds cell to 4..256 and threshold to 0..1, so a data-driven placement outside
   * those ranges fails to decode.
   */
  public static final MapCodec<HollowsPocketFilter> CODEC = RecordCodecBuilder
      .mapCodec(i -> i.group(
              Codec.intRange(4, 256).fieldOf("cell").forGetter(f -> f.cell),
              Codec.floatRange(0.0F, 1f).fieldOf("threshold").forGetter(f -> f.threshold))
          .apply(i, HollowsPocketFilter::new));

  /** Pocket noise salt. */
  public static final long SALT = 111179749L;

  private final int cell;
  private final float threshold;

  public HollowsPocketFilter(int cell, float threshold) {
    this.cell = cell;
    this.threshold = threshold;
  }

  public static boolean inPocket(BlockPos pos, int cell, float threshold) {
    // Y is doubled so pockets come out about half as tall as they are wide for the same cell size.
    return HollowsGen.noise(pos.getX(), pos.getY() * 2, pos.getZ(), cell, SALT) > threshold;
  }

  @Override
  protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
    // With the option off the filter passes everything rather than blocking it, so disabling
    // pockets spreads the feature instead of removing it.
    return !HollowsConfig.enabled("lushPockets") || inPocket(origin, cell, threshold);
  }

  @Override
  public PlacementModifierType<?> type() {
    return ModR10Hollows.POCKET_FILTER.get();
  }
}
