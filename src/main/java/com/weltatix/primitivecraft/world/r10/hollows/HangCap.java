package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Caps hanging plants to a length that fits the gap they hang in and the width of the
 * ceiling around it: narrow clefts keep their full hangers, wider spaces get
 * relatively shorter ones. Over-long hangers are cut from the bottom and end in a tip
 * state.
 */
public final class HangCap {

  /** The ceiling width from which the cap is a third of the gap. */
  public static final int WIDE = 15; //at/above this a hanger keeps a third of its gap
  /** The width up to which hangers stay uncapped. */
  public static final int NARROW = 10; //at/below this the cap does not apply
  /** The shortest gap that is capped. */
  public static final int REACH = 8; //only gaps this tall are capped at all
  public static final int LOW = 8;
  public static final int HEAD_CLEAR = 4;
  public static final int MID_MAX = 12;

  private HangCap() {}

  /**
   * The longest hanger allowed in a gap of {@code gap} blocks under a ceiling of
   * {@code width}: from about 70% of the gap just above {@link #NARROW} down to a third
   * at {@link #WIDE}. Widths up to {@link #NARROW}, gaps shorter than {@link #REACH}
   * or a disabled cap leave hangers uncapped.
   */
  public static int maxLength(int gap, int width) {
    if (!HollowsConfig.enabled("vineCap") || width <= NARROW || gap < REACH) {
      return Integer.MAX_VALUE;
    }
    // With gap at least REACH (8) this is at least 2; the max(1) is only a floor.
    int third = Math.max(1, gap / 3);
    if (width >= WIDE) {
      // Wide ceilings: a third of the gap, leaving at least four blocks clear.
      return Math.max(1, Math.min(third, gap - 4));
    }
    // Here NARROW < width < WIDE, so f lies strictly between 0 and 1. Example: width 12, gap 20
    // gives f = 0.4 and a factor of about 0.553. That is round(11.07) = 11, within max(6, 12) = 12
    // and gap - 3 = 17, so the cap is 11.
    float f = (width - NARROW) / (float) (WIDE - NARROW);
    int len = Math.min(
        Math.round(gap * Mth.lerp(f, 0.70F, 1 / 3F)),
        Math.max(third, 12)
    );
    // Always leave at least three blocks clear under whatever survives.
    return Math.max(1, Math.min(len, gap - 3));
  }

  public static int maxLength(LevelReader level, int x, int anchorY, int z, int gap) {
    if (!HollowsConfig.enabled("vineCap") || gap < REACH) return Integer.MAX_VALUE;
    // anchorY - gap + 1 is the lowest block of the gap, which is taken as the feet.
    return maxLength(gap, width(level, x, anchorY - gap + 1, z, gap));
  }

  /** A solid, opaque, non-wood/leaf block is a wall for ceiling-width purposes. */
  static boolean rock(BlockState s) {
    return s.getFluidState().isEmpty()
        && s.isSolidRender()
        && !s.is(BlockTags.LOGS)
        && !s.is(BlockTags.LEAVES);
  }

  // The four horizontal probe axes: the two straight ones and the two diagonals,
  // whose steps count 1.41 each.
  private static final int[][] AXES = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};

  /**
   * The width of the gap: measured one block above the feet and, for gaps of six or
   * more, also at mid-gap, taking the wider reading. Each reading is the narrowest
   * axis, counting open blocks both ways until rock or an unloaded chunk, at most
   * eight each way.
   */
  public static int width(LevelReader level, int x, int feetY, int z, int gap) {
    int body = width(level, x, feetY + 1, z);
    return gap >= 6 ? Math.max(body, width(level, x, feetY + gap / 2, z)) : body;
  }

  private static int width(LevelReader level, int x, int y, int z) {
    BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
    float narrowest = Float.MAX_VALUE;
    for (int[] a : AXES) {
      // Starts at 1 so the probed column itself counts in the width.
      int steps = 1;
      for (int sign = -1; sign <= 1; sign += 2) {
        for (int k = 1; k <= 8; k++) {
          int px = x + a[0] * k * sign;
          int pz = z + a[1] * k * sign;
          // An unloaded chunk ends the probe as if it were rock; it is never read.
          if (!level.hasChunk(px >> 4, pz >> 4)) break;
          if (rock(level.getBlockState(p.set(px, y, pz)))) break;
          steps++;
        }
      }
      // A diagonal step is about 1.41 blocks. 17 diagonal steps give 23.97, which the clamp below
      // cuts to 17.
      float w = a[0] != 0 && a[1] != 0 ? steps * 1.41F : steps;
      narrowest = Math.min(narrowest, w);
    }
    return Math.min(17, Math.round(narrowest)); //8 diag steps can overshoot 8 orthogonal
  }

  /**
   * The gap a hanger anchored at {@code top} could descend: counts air and
   * non-colliding blocks downward, stopping at fluids, colliding blocks, leaves or
   * logs, at most {@code max}.
   */
  public static int gapBelow(LevelReader level, BlockPos top, int max) {
    BlockPos.MutableBlockPos p = top.mutable();
    int gap = 0;
    while (gap < max) {
      BlockState s = level.getBlockState(p);
      if (!s.getFluidState().isEmpty()) break;
      if (!s.isAir()
          && (s.blocksMotion() || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS))) {
        break;
      }
      gap++;
      p.move(Direction.DOWN);
    }
    return gap;
  }

  /**
   * The hanging plant family of a block: 1 liana, 2 glowworm threads, 3 rattan,
   * 4 cave vines, 5 root strand, 0 none.
   */
  static int family(BlockState s) {
    Block b = s.getBlock();
    if (b == ModR10Hollows.LIANA.get()) return 1;
    if (b == ModR10Hollows.GLOWWORM_THREADS.get()) return 2;
    if (b == ModR10Hollows.RATTAN.get()) return 3;
    if (b == Blocks.CAVE_VINES || b == Blocks.CAVE_VINES_PLANT) return 4;
    if (b == ModFlora.ROOT_STRAND.get()) return 5;
    return 0;
  }

  /** The state that ends a truncated hanger: the plant's own tip state, or a cave vine
   *  head keeping its berries with age 25; other blocks are returned unchanged. */
  static BlockState tip(BlockState s) {
    if (s.hasProperty(HangingPlantBlock.TIP)) return s.setValue(HangingPlantBlock.TIP, true);
    if (s.hasProperty(RootStrandBlock.TIP)) return s.setValue(RootStrandBlock.TIP, true);
    if (s.is(Blocks.CAVE_VINES_PLANT) || s.is(Blocks.CAVE_VINES)) {
      return Blocks.CAVE_VINES.defaultBlockState()
          .setValue(CaveVines.BERRIES, s.getValue(CaveVines.BERRIES))
          .setValue(CaveVinesBlock.AGE, 25);
    }
    return s;
  }

  /**
   * Caps every hanger in the {@code size}×{@code size} columns from {@code x0, z0}
   * between {@code lo} and {@code hi} that lies inside the region and hangs from a
   * log, leaves or a solid ceiling: blocks beyond {@link #maxLength} are cleared from
   * the bottom and the new end gets a tip state. Returns the number of blocks removed.
   */
  public static int capAll(
      WorldGenLevel level,
      int x0,
      int z0,
      int size,
      int lo,
      int hi,
      HollowsCoatFeature.Inside inside
  ) {
    if (!HollowsConfig.enabled("vineCap")) return 0;
    BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
    int removed = 0;
    for (int x = x0; x < x0 + size; x++) {
      for (int z = z0; z < z0 + size; z++) {
        // While scanning down, `above` always holds the state one block above y. It starts at hi +
        // 1 so a hanger topped exactly at hi is seen with its real support.
        BlockState above = level.getBlockState(p.set(x, hi + 1, z));
        for (int y = hi; y >= lo; y--) {
          BlockState s = level.getBlockState(p.set(x, y, z));
          int fam = family(s);
          // A block of the same family as the one above is a continuation, not a top, so each
          // hanger is handled once from its top.
          if (fam == 0 || family(above) == fam || !inside.test(x, y, z)) {
            above = s;
            continue;
          }
          // y is the top of a hanger; check what holds it.
          boolean held = !above.isAir()
              && (above.is(BlockTags.LOGS)
                  || above.is(BlockTags.LEAVES)
                  || above.isFaceSturdy(level, p.above(), Direction.DOWN)
                  || above.isSolidRender());
          int top = y;
          int bottom = y;
          // Walks down to the hanger's lowest block, never below the world's minimum Y.
          while (bottom - 1 >= level.getMinY() && family(level.getBlockState(p.set(x, bottom - 1, z))) == fam) {
            bottom--;
          }
          // Jumping y to the bottom makes the outer loop resume below the hanger. `above` is reset
          // to match.
          y = bottom;
          above = level.getBlockState(p.set(x, bottom, z));
          // Rattan is only capped when it hangs free.
          BlockState under = level.getBlockState(p.set(x, bottom - 1, z));
          boolean free = under.isAir() || (!under.blocksMotion() && under.getFluidState().isEmpty());
          // Unsupported hangers are left alone, and rattan is left when it rests on something.
          if (!held || (fam == 3 && !free)) continue;
          int len = top - bottom + 1;
          // The gap is counted from the top block itself, so non-colliding hanger blocks count as
          // part of it. Gaps under REACH leave the hanger uncapped.
          int gap = gapBelow(level, new BlockPos(x, top, z), 128);
          int allowed = maxLength(level, x, top, z, gap);
          if (len <= allowed) continue;
          // Example: top 60 and allowed 10 give newBottom 51. Blocks from bottom up to 50 become
          // air and block 51 gets the tip state.
          int newBottom = top - allowed + 1;
          for (int k = bottom; k < newBottom; k++) {
            // Flag 18 is UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE: clients are told, but neighbours are
            // not updated.
            level.setBlock(p.set(x, k, z), Blocks.AIR.defaultBlockState(), 18);
            removed++;
          }
          BlockState last = level.getBlockState(p.set(x, newBottom, z));
          level.setBlock(p, tip(last), 18); //tip state, berries kept for cave vines
          // The block below the new tip was just cleared, so the next y sees air above it.
          above = Blocks.AIR.defaultBlockState();
        }
      }
    }
    return removed;
  }

  /** World-gen feature that runs {@link #capAll} over each chunk's layer-1 region. */
  public static class Pass extends Feature<NoneFeatureConfiguration> {

    public Pass(Codec<NoneFeatureConfiguration> codec) {
      super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
      if (!HollowsConfig.enabled("vineCap")) return false;
      long t = System.nanoTime();
      WorldGenLevel level = ctx.level();
      ChunkPos chunk = ChunkPos.containing(ctx.origin());
      HollowsCoatFeature.Region r =
          HollowsCoatFeature.layer1(level, chunk.getMinBlockX(), chunk.getMinBlockZ());
      int n = r == null
          ? 0
          : capAll(level, chunk.getMinBlockX(), chunk.getMinBlockZ(), 16, r.lo(), r.hi(), r.inside());
      HollowsGen.time("hang_cap", t);
      // The feature reports success only when at least one block was removed.
      return n > 0;
    }
  }
}
