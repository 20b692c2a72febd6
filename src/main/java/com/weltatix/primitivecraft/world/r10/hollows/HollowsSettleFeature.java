package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.FluidState;

/**
 * Settles water in the root hollows and glacier caves: washable blocks that cannot stay
 * where they are get cleared, and water with somewhere to run floods outwards - straight
 * down first, then sideways with falling strength - washing away what lies in its path.
 */
public class HollowsSettleFeature extends Feature<NoneFeatureConfiguration> {

  /** Upper bound on flood steps per call. */
  private static final int MAX_NODES = 6000;

  public HollowsSettleFeature(Codec<NoneFeatureConfiguration> codec) {
    super(codec);
  }

  @Override
  public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
    if (!HollowsConfig.enabled("settle")) return false;

    WorldGenLevel level = context.level();
    ChunkPos chunk = ChunkPos.containing(context.origin());
    long start = System.nanoTime();
    int n = settle(level, chunk.getMinBlockX(), chunk.getMinBlockZ());
    HollowsGen.time("settle", start);
    return n > 0;
  }

  private static boolean layer(WorldGenLevel level, int x, int y, int z) {
    Holder<Biome> biome = level.getNoiseBiome(
        QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z));
    return biome.is(ModWorld.IS_ROOT_HOLLOWS) || biome.is(ModCaveWorld.IS_GLACIER_CAVES);
  }

  public static int settle(WorldGenLevel level, int x0, int z0) {
    // Starts at the world floor so a chunk with no heightmap entries above it still gives a valid
    // upper bound.
    int top = level.getMinY();
    for (int x = x0; x < x0 + 16; x++) {
      for (int z = z0; z < z0 + 16; z++) {
        top = Math.max(top, level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z));
      }
    }

    // A section with no water and nothing washable has nothing to settle, so it is skipped.
    ChunkAccess chunk = level.getChunk(x0 >> 4, z0 >> 4);
    // One flag per chunk section; maybeHas may report true without a match, so this only ever
    // skips sections, never wrongly keeps them out.
    boolean[] work = new boolean[chunk.getSectionsCount()];
    for (int i = 0; i < work.length; i++) {
      net.minecraft.world.level.chunk.LevelChunkSection section = chunk.getSection(i);
      work[i] = !section.hasOnlyAir()
          && section.getStates().maybeHas(st -> st.is(Blocks.WATER) || HollowsGen.washable(st));
    }

    // The scan never goes below y -24 or the first block above the world floor, and stops one
    // below the build top so reading above a cell stays in range.
    return settle(level, x0, z0, 16, Math.max(level.getMinY() + 1, -24), Math.min(level.getMaxY() - 1, top),
        (x, y, z) -> work[chunk.getSectionIndex(y)] && layer(level, x, y, z));
  }

  /**
   * Settles the {@code size x size} area at {@code x0,z0} between {@code lo} and {@code hi}.
   * {@code inside} is tested once per quart of each column. Returns the number of blocks removed.
   */
  public static int settle(WorldGenLevel level, int x0, int z0, int size, int lo, int hi,
                           HollowsCoatFeature.Inside inside) {
    int removed = 0;
    BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
    Map<BlockPos, Integer> seen = new HashMap<>();
    ArrayDeque<long[]> queue = new ArrayDeque<>();
    for (int x = x0; x < x0 + size; x++) {
      for (int z = z0; z < z0 + size; z++) {
        // MIN_VALUE is never a real quart, so the first y of each column always runs the inside
        // test.
        int quart = Integer.MIN_VALUE;
        boolean in = false;
        for (int y = lo; y <= hi; y++) {
          if (QuartPos.fromBlock(y) != quart) {
            quart = QuartPos.fromBlock(y);
            in = inside.test(x, y, z);
          }
          if (!in) continue;
          BlockState s = level.getBlockState(p.set(x, y, z));
          if (s.isAir()) continue;
          FluidState f = s.getFluidState();
          if (!f.isEmpty() && s.is(Blocks.WATER)) {
            // A source counts as strength 8; flowing water uses its own amount, so thinner flows
            // spread fewer steps.
            int strength = f.isSource() ? 8 : f.getAmount();
            if (runsFrom(level, p)) queue.add(new long[]{p.asLong(), strength});
          } else if (HollowsGen.washable(s) && !s.canSurvive(level, p)) {
            removed += wash(level, p.immutable());
          }
        }
      }
    }

    // Water falls first; only where it cannot fall does it spread sideways, one strength per step.
    int nodes = 0;
    // Caps flood work per call at MAX_NODES polled entries; whatever is still queued is dropped,
    // so a huge cave settles only partly.
    while (!queue.isEmpty() && nodes++ < MAX_NODES) {
      long[] e = queue.poll();
      BlockPos at = BlockPos.of(e[0]);
      int strength = (int) e[1];
      BlockPos down = at.below();
      if (passable(level, down) && inReach(down, x0, z0)) {
        removed += wash(level, down);
        // Falling water is re-queued at full strength 8, so a drop restores its reach: after
        // falling, it can spread seven cells sideways.
        visit(seen, queue, down, 8);
        continue;
      }
      // Strength 1 cannot spread further, since neighbours would get 0.
      if (strength <= 1) continue;
      for (Direction d : Direction.Plane.HORIZONTAL) {
        BlockPos n = at.relative(d);
        if (passable(level, n) && inReach(n, x0, z0)) {
          removed += wash(level, n);
          // A cell reached at strength 5 gives its neighbours 4, so sideways spread ends after at
          // most seven steps from a source.
          visit(seen, queue, n, strength - 1);
        }
      }
    }
    return removed;
  }

  /** Whether water at {@code p} has an open cell below or beside it. */
  private static boolean runsFrom(WorldGenLevel level, BlockPos p) {
    if (passable(level, p.below())) return true;
    for (Direction d : Direction.Plane.HORIZONTAL) {
      if (passable(level, p.relative(d))) return true;
    }
    return false;
  }

  private static boolean passable(WorldGenLevel level, BlockPos p) {
    BlockState s = level.getBlockState(p);
    return s.isAir() || HollowsGen.washable(s);
  }

  /** The chunk plus an eight-block margin on every side. */
  private static boolean inReach(BlockPos p, int x0, int z0) {
    // With x0 = 32 this allows x from 24 to 55, sixteen blocks plus eight on each side, so
    // flooding can wash into neighbouring chunks.
    return p.getX() >= x0 - 8 && p.getX() < x0 + 24 && p.getZ() >= z0 - 8 && p.getZ() < z0 + 24;
  }

  /**
   * Clears a washable block, then any washable blocks above and below it (up to 24 each way)
   * that can no longer stand. Returns the number of blocks cleared.
   */
  private static int wash(WorldGenLevel level, BlockPos p) {
    BlockState s = level.getBlockState(p);
    if (s.isAir() || !HollowsGen.washable(s)) return 0;
    // Flag 18 is 16|2: clients are told, neighbour shape updates are skipped, so removals do not
    // set off cascades elsewhere.
    level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
    int n = 1;
    for (Direction d : new Direction[]{Direction.UP, Direction.DOWN}) {
      BlockPos.MutableBlockPos q = p.mutable().move(d);
      for (int i = 0; i < 24; i++) {
        BlockState t = level.getBlockState(q);
        // Stops at the first cell that is air, not washable, or can still survive, so only a
        // connected run is cleared.
        if (t.isAir() || !HollowsGen.washable(t) || t.canSurvive(level, q)) break;
        level.setBlock(q, Blocks.AIR.defaultBlockState(), 18);
        n++;
        q.move(d);
      }
    }
    return n;
  }

  /** Queues {@code p} unless it was already reached with at least this strength. */
  private static void visit(Map<BlockPos, Integer> seen, ArrayDeque<long[]> queue, BlockPos p, int strength) {
    Integer before = seen.get(p);
    // Re-queues only on strictly greater strength, which bounds how often a cell can enter the
    // queue to about eight.
    if (before == null || before < strength) {
      // Copied because callers may pass a mutable position that changes after this call.
      seen.put(p.immutable(), strength);
      queue.add(new long[]{p.asLong(), strength});
    }
  }
}
