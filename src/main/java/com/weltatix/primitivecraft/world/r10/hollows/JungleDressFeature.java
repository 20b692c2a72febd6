/*
 * Dresses the carved air of each chunk with plants and hazards. place asks
 * HollowsCoatFeature.layer1 for the chunk's vertical range and carve test, builds a HallPlan
 * around the chunk, and hands both to dress. dress copies the area's block states into a Band,
 * counts air runs up and down each column, samples per-column noise, and sends every eligible air
 * cell to exactly one of floor, ceiling or wall. All writes go through the Band, so plants placed
 * earlier in the pass count as non-air for later cells.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Dresses the hollows' carved air as jungle: ferns, grass, moss and frond clumps on floors,
 * hanging strands under ceilings, climbing fern and glowcaps on walls, and - when hazards are
 * enabled - tangleroot, rattan and spore cones. Lanes and trails from the {@link HallPlan} are
 * kept clear.
 */
public class JungleDressFeature extends Feature<NoneFeatureConfiguration> {

  /** Chance of a glowcap on a hall floor. */
  public static final float GLOWCAP_FLOOR = 0.04f;
  /** Density multiplier on the inner ring. */
  public static final float INNER_KEEP = 0.35f;
  /** Density multiplier on the rim ring. */
  public static final float RIM_BOOST = 1.35f;
  /** Clearance around a lane that is kept free of plants. */
  public static final double LANE_CLEAR = 3.0;

  public JungleDressFeature(Codec<NoneFeatureConfiguration> codec) {
    super(codec);
  }

  @Override
  public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
    // Either flag alone is enough to run; dress then checks each flag for each kind of plant.
    if (!HollowsConfig.enabled("jungleDress") && !HollowsConfig.enabled("jungleHazards"))
      return false;

    WorldGenLevel level = context.level();
    ChunkPos chunk = ChunkPos.containing(context.origin());
    long start = System.nanoTime();
    // A null region means nothing in this chunk is dressed. The timer is still recorded and the
    // feature reports nothing placed.
    HollowsCoatFeature.Region r = HollowsCoatFeature.layer1(
        level, chunk.getMinBlockX(), chunk.getMinBlockZ());
    HallPlan plan = r == null ? null : HallPlan.around(level,
        chunk.getMinBlockX(), chunk.getMinBlockZ(), chunk.getMaxBlockX(), chunk.getMaxBlockZ());
    int n = r == null ? 0
        : dress(level, context.random(), chunk.getMinBlockX(), chunk.getMinBlockZ(), 16,
            r.lo(), r.hi(), r.inside(), plan);
    HollowsGen.time("dress", start);
    return n > 0;
  }

  /**
   * The cache covers the area plus a one-block margin on every horizontal side and one block above
   * hi and below lo, so neighbour reads at the edges need no extra world lookups. Example: size
   * 16, lo 0, hi 9 gives w 18, h 12, 3888 states.
   */
  private static final class Band {
    final WorldGenLevel level;
    final int x0;
    final int z0;
    final int size;
    final int lo;
    final int h;
    final int w;
    final BlockState[] states;

    Band(WorldGenLevel level, int x0, int z0, int size, int lo, int hi) {
      this.level = level;
      this.x0 = x0;
      this.z0 = z0;
      this.size = size;
      this.lo = lo;
      // Three extra rows: hi - lo + 1 band rows plus lo - 1 and hi + 1.
      h = hi - lo + 3;
      w = size + 2;
      states = new BlockState[w * w * h];
      BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
      for (int x = -1; x <= size; x++)
        for (int z = -1; z <= size; z++)
          for (int y = lo - 1; y <= hi + 1; y++)
            states[index(x, y, z)] = level.getBlockState(p.set(x0 + x, y, z0 + z));
    }

    /**
     * Layout is x-major, then z, then y, shifted by one so the margin at -1 maps to 0. Example:
     * (-1, lo - 1, -1) is 0 and (0, lo, 0) is (w + 1) * h + 1.
     */
    int index(int x, int y, int z) {
      return ((x + 1) * w + (z + 1)) * h + (y - (lo - 1));
    }

    BlockState get(int x, int y, int z) {
      return states[index(x, y, z)];
    }

    boolean inside(int x, int z) {
      return x >= 0 && z >= 0 && x < size && z < size;
    }

    /**
     * The upper bound works out to hi + 1, so the margin rows count as in band.
     */
    boolean inBand(int y) {
      return y >= lo - 1 && y <= (lo - 1) + h - 1;
    }

    /**
     * Margin columns and out-of-band rows are refused, so nothing is written outside the area. The
     * cache is updated too, so later checks in the same pass see the new block.
     */
    boolean set(int x, int y, int z, BlockState state) {
      if (!inside(x, z) || !inBand(y)) return false;
      // 16|2: send to clients, skip neighbour shape updates.
      level.setBlock(new BlockPos(x0 + x, y, z0 + z), state, 16 | 2);
      states[index(x, y, z)] = state;
      return true;
    }

    /**
     * Returns false outside the band, so run counts and strand loops stop at the band edge instead
     * of indexing past the array.
     */
    boolean air(int x, int y, int z) {
      return inBand(y) && get(x, y, z).isAir();
    }

    /** Fluid above the cell or beside it. */
    boolean wet(int x, int y, int z) {
      if (!get(x, y + 1, z).getFluidState().isEmpty()) return true;
      for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL)
        if (!get(x + d.getStepX(), y, z + d.getStepZ()).getFluidState().isEmpty()) return true;
      return false;
    }
  }

  /**
   * Waterlogged or fluid blocks never count as solid, even if they render as full blocks.
   */
  private static boolean solid(BlockState s) {
    return s.getFluidState().isEmpty() && s.isSolidRender();
  }

  /**
   * Builds the hall plan from the area's own corners.
   */
  public static int dress(WorldGenLevel level, RandomSource random,
                          int x0, int z0, int size, int lo, int hi,
                          HollowsCoatFeature.Inside inside) {
    return dress(level, random, x0, z0, size, lo, hi, inside,
        HallPlan.around(level, x0, z0, x0 + size - 1, z0 + size - 1));
  }

  /**
   * Dresses the surfaces of the carved air in the band. {@code inside} limits it to carved
   * cells; air over a solid floor gets floor plants, air under a solid ceiling with at least
   * three blocks of drop gets hanging plants, and other air gets wall plants.
   */
  public static int dress(WorldGenLevel level, RandomSource random,
                          int x0, int z0, int size, int lo, int hi,
                          HollowsCoatFeature.Inside inside, HallPlan plan) {
    boolean dress = HollowsConfig.enabled("jungleDress");
    boolean hazards = HollowsConfig.enabled("jungleHazards");
    Band b = new Band(level, x0, z0, size, lo, hi);
    int placed = 0;
    // Both arrays are indexed by y - (lo - 1) and reused across columns. down[0] is never written
    // and stays 0, and up[h - 1] is reset per column, so the band edges act as non-air. Each count
    // includes the cell itself. Example: air at lo..lo+2 gives down 3 at lo+2.
    int[] up = new int[b.h];
    int[] down = new int[b.h];
    for (int x = 0; x < size; x++)
      for (int z = 0; z < size; z++) {
        for (int y = lo; y <= hi; y++) {
          int i = y - (lo - 1);
          down[i] = b.air(x, y, z) ? down[i - 1] + 1 : 0;
        }
        up[b.h - 1] = 0;
        for (int y = hi; y >= lo; y--) {
          int i = y - (lo - 1);
          up[i] = b.air(x, y, z) ? up[i + 1] + 1 : 0;
        }
        int wx = x0 + x;
        int wz = z0 + z;
        // Each field is sampled at y 0, so a column gets the same values at every height. Scale
        // and salt differ per field.
        float under = HollowsGen.noise(wx, 0, wz, 7, 62437L);
        float lume = HollowsGen.noise(wx, 0, wz, 9, 24838L);
        float tangle = HollowsGen.noise(wx, 0, wz, 8, 31302L);
        float rattan = HollowsGen.noise(wx, 0, wz, 11, 19063L);
        float brake = HollowsGen.noise(wx, 0, wz, 9, 46243L);
        float worms = HollowsGen.noise(wx, 0, wz, 10, 28174L);
        HallPlan.Spot spot = plan == null ? HallPlan.Spot.NONE : plan.spot(wx, wz);
        boolean lane = spot.inLane(LANE_CLEAR) || spot.onTrail();
        // Lanes stay bare; the inner ring is thinned and the rim ring thickened.
        float keep = lane ? 0f : spot.inner() ? INNER_KEEP
            : spot.rim() ? RIM_BOOST : 1f;
        for (int y = lo; y <= hi; y++) {
          int i = y - (lo - 1);
          // Cells with fluid above or beside them are skipped.
          if (!b.get(x, y, z).isAir() || !inside.test(wx, y, wz) || b.wet(x, y, z)) continue;
          BlockState below = b.get(x, y - 1, z);
          BlockState above = b.get(x, y + 1, z);
          int headroom = up[i];
          int drop = down[i];
          // A floor wins over a ceiling, so an air cell with solid blocks both above and below
          // gets floor plants.
          if (solid(below))
            placed += floor(b, random, x, y, z, headroom, dress, hazards,
                under, lume, tangle, rattan, brake, keep);
          else if (solid(above) && drop >= 3)
            placed += ceiling(b, random, x, y, z, drop, dress, hazards,
                rattan, worms, wx, wz, lane);
          else
            if (dress) placed += wall(b, random, x, y, z, wx, wz);
        }
      }
    return placed;
  }

  /**
   * Branches run in priority order and each returns, so a cell gets at most one kind. A hall means
   * at least eight air blocks from this cell upward.
   */
  private static int floor(Band b, RandomSource random,
                           int x, int y, int z, int headroom, boolean dress, boolean hazards,
                           float under, float lume, float tangle, float rattan, float brake,
                           float keep) {
    boolean hall = headroom >= 8;
    BlockPos at = new BlockPos(b.x0 + x, y, b.z0 + z);
    if (hall && dress && random.nextFloat() < GLOWCAP_FLOOR)
      return b.set(x, y, z, ModR10Hollows.GLOWCAP.get().attachedTo(net.minecraft.core.Direction.DOWN)) ? 1 : 0;
    if (hazards && tangle > 0.72f && random.nextFloat() < 0.80f * keep) {
      BlockState state = ModR10Hollows.TANGLEROOT.get().defaultBlockState();
      return state.canSurvive(b.level, at) && b.set(x, y, z, state) ? 1 : 0;
    }
    if (hazards && rattan > 0.78f && headroom >= 4 && random.nextFloat() < 0.35f * keep) {
      BlockState cane = ModR10Hollows.RATTAN.get().defaultBlockState();
      if (!cane.canSurvive(b.level, at)) return 0;
      // Two to four canes, capped so at least two air blocks stay above. Example: headroom 4 gives
      // 2 canes.
      int length = Math.min(headroom - 2, 2 + random.nextInt(3));
      int placed = 0;
      for (int i = 0; i < length && b.air(x, y + i, z); i++)
        placed += b.set(x, y + i, z, cane) ? 1 : 0;
      return placed;
    }
    if (hazards && random.nextFloat() < 0.008f * keep) {
      BlockState state = ModR10Hollows.SPORE_CONE.get().defaultBlockState();
      return state.canSurvive(b.level, at) && b.set(x, y, z, state) ? 1 : 0;
    }
    if (!dress) return 0;
    if (hall && lume > 0.62f && random.nextFloat() < 0.75f) {
      BlockState moss = ModR10Hollows.LUMINOUS_MOSS.get().defaultBlockState();
      return moss.canSurvive(b.level, at) && b.set(x, y, z, moss) ? 1 : 0;
    }
    if (brake > 0.76f && headroom >= 4 && random.nextFloat() < 0.7f * keep) {
      BlockState leaf = ModR10Refuge.TREE_FERN.leaves.get().defaultBlockState();
      if (leaf.hasProperty(LeavesBlock.PERSISTENT)) leaf = leaf.setValue(LeavesBlock.PERSISTENT, true);
      int height = 1 + random.nextInt(2);
      int placed = 0;
      for (int i = 0; i < height && b.air(x, y + i, z); i++)
        placed += b.set(x, y + i, z, leaf) ? 1 : 0;
      return placed;
    }
    // Halls need stronger undergrowth noise than low passages.
    if (under > (hall ? 0.30f : 0.22f) && random.nextFloat() < 0.72f) {
      float roll = random.nextFloat();
      // The cumulative cuts give fern 46%, short grass 16%, moss carpet 12%, firefly bush 6%, bush
      // 8% and large fern 12%.
      BlockState plant = roll < 0.46f ? Blocks.FERN.defaultBlockState()
          : roll < 0.62f ? Blocks.SHORT_GRASS.defaultBlockState()
          : roll < 0.74f ? Blocks.MOSS_CARPET.defaultBlockState()
          : roll < 0.80f ? Blocks.FIREFLY_BUSH.defaultBlockState()
          : roll < 0.88f ? Blocks.BUSH.defaultBlockState()
          : Blocks.LARGE_FERN.defaultBlockState();
      if (!plant.canSurvive(b.level, at)) return 0;
      // A large fern becomes a fern with chance 1 - keep. At keep 1 or above this never happens;
      // at 0 it always does.
      if (plant.is(Blocks.LARGE_FERN) && random.nextFloat() >= keep)
        plant = Blocks.FERN.defaultBlockState();
      if (plant.is(Blocks.LARGE_FERN)) {
        // placeAt bypasses Band.set, so this method checks the area itself. With headroom of at
        // least 3, the upper half stays within hi.
        if (headroom < 3 || !b.inside(x, z)) return 0;
        DoublePlantBlock.placeAt(b.level, plant, at, 16 | 2);
        // Both halves are written into the cache by hand so the cache matches the world.
        b.states[b.index(x, y, z)] = plant;
        b.states[b.index(x, y + 1, z)] = plant;
        return 2;
      }
      return b.set(x, y, z, plant) ? 1 : 0;
    }
    return 0;
  }

  private static int ceiling(Band b, RandomSource random,
                             int x, int y, int z, int drop, boolean dress, boolean hazards,
                             float rattan, float worms, int wx, int wz,
                             boolean lane) {
    BlockPos at = new BlockPos(b.x0 + x, y, b.z0 + z);
    // In a lane, strands stop at least three blocks above the floor.
    int laneCap = lane ? drop - 3 : Integer.MAX_VALUE;
    // Lianas are likelier under tall drops. 45% of them reach down to two or three blocks above
    // the floor. The rest are 2 plus a random amount below min(8, drop - 3), floored at 1.
    // Example: drop 5 gives 2 or 3 either way.
    if (dress && random.nextFloat() < (drop >= 8 ? 0.09f : 0.04f)) {
      int length = random.nextFloat() < 0.45f
          ? drop - 2 - random.nextInt(2)
          : 2 + random.nextInt(Math.max(1, Math.min(8, drop - 3)));
      // The final cap of drop - 2 keeps at least two air blocks under the tip.
      length = Math.min(Math.min(length, laneCap), HangCap.maxLength(b.level, wx, y, wz, drop));
      return hang(b, x, y, z, Math.min(length, drop - 2),
          ModR10Hollows.LIANA.get().defaultBlockState());
    }
    if (dress && worms > 0.55f && drop >= 6 && random.nextFloat() < 0.30f) {
      int length = Math.min(
          Math.min(1 + random.nextInt(3), laneCap), HangCap.maxLength(b.level, wx, y, wz, drop));
      return hang(b, x, y, z, length, ModR10Hollows.GLOWWORM_THREADS.get().defaultBlockState());
    }
    // Ceiling rattan is limited to drops of twelve or less and can reach to one block above the
    // floor. Survival is only checked at the top cell.
    if (hazards && rattan > 0.68f && drop <= 12 && random.nextFloat() < 0.30f) {
      BlockState cane = ModR10Hollows.RATTAN.get().defaultBlockState();
      int length = Math.min(Math.min(drop - 1, laneCap), HangCap.maxLength(b.level, wx, y, wz, drop));
      int placed = 0;
      if (!cane.canSurvive(b.level, at)) return 0;
      for (int i = 0; i < length && b.air(x, y - i, z); i++)
        placed += b.set(x, y - i, z, cane) ? 1 : 0;
      return placed;
    }
    return 0;
  }

  /**
   * Stops early at the first non-air cell. TIP is set on the last piece placed, or wherever the
   * cell below is not air.
   */
  private static int hang(Band b, int x, int y, int z, int length, BlockState strand) {
    int placed = 0;
    for (int i = 0; i < length && b.air(x, y - i, z); i++)
      placed += b.set(x, y - i,
          z, strand.setValue(HangingPlantBlock.TIP, i == length - 1 || !b.air(x, y - i - 1, z))) ? 1 : 0;
    return placed;
  }

  /**
   * Only runs when dressing is enabled. With dripping noise, each solid side independently gets a
   * 62% chance to add that face to one climbing-fern state. spore keeps the last solid side in
   * iteration order, and the 1.2% glowcap roll is used only when no vine was placed.
   */
  private static int wall(Band b, RandomSource random, int x, int y, int z, int wx,
                          int wz) {
    BlockState vine = null;
    net.minecraft.core.Direction spore = null;
    boolean dripping = HollowsGen.noise(wx, y, wz, 6, 61858L) > 0.33f;
    for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
      if (!solid(b.get(x + d.getStepX(), y, z + d.getStepZ()))) continue;
      spore = d;
      if (dripping && random.nextFloat() < 0.62f)
        vine = (vine == null ? ModR10Hollows.CLIMBING_FERN.get().defaultBlockState() : vine)
            .setValue(net.minecraft.world.level.block.VineBlock.getPropertyForFace(d), true);
    }
    if (vine != null) return b.set(x, y, z, vine) ? 1 : 0;
    if (spore != null && random.nextFloat() < 0.012f)
      return b.set(x, y, z, ModR10Hollows.GLOWCAP.get().attachedTo(spore)) ? 1 : 0;
    return 0;
  }

}
