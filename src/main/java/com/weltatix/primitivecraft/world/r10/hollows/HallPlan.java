package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.weltatix.primitivecraft.world.r12u.strata.StrataOpenings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

import org.jspecify.annotations.Nullable;

/**
 * The jungle halls and tunnels near a block window, built from the world seed.
 *
 * {@link #spot} tells for one block column whether it lies in a hall, how far it is
 * from the hall's centre (as a fraction of the radius) and how far from the nearest
 * lane or tunnel.
 */
public final class HallPlan {

  public static final double LANE = 2.5;
  public static final double LANE_FLAT = 4.0;
  public static final double LANE_STEP = 6.0;

  /** Fraction of a hall's radius inside which a column counts as inner. */
  public static final double INNER = 0.62;
  /** Fraction of a hall's radius beyond which a column counts as rim. */
  public static final double RIM = 0.8;
  /** Tunnel distance below which a column is on the trail. */
  public static final double TRAIL = 1.2;

  private static final Identifier SEED = PrimitiveCraft.id("jungle_halls");

  private final long seed;
  private final JungleHalls.Layout layout;
  private final int minX;
  private final int minZ;
  private final int maxX;
  private final int maxZ;
  private final List<JungleHalls.Hall> halls;
  private final List<JungleHalls.Tunnel> tunnels;

  /** What the halls say about one column. Immutable; {@link #NONE} is outside all halls and tunnels. */
  public record Spot(boolean hall, double t, double lane, boolean tunnel) {
    /**
     * NONE uses t = 2.0, past any rim fraction, and an infinite lane distance, so inner(), rim(),
     * inLane() and onTrail() are all false for it.
     */
    public static final Spot NONE = new Spot(false, 2.0, Double.MAX_VALUE, false);

    public Spot(boolean hall, double t, double lane) {
      this(hall, t, lane, false);
    }

    /** In a tunnel and close to its centre line. */
    public boolean onTrail() {
      return tunnel && lane < TRAIL;
    }

    /** In a hall and closer than {@code clear} to a lane. */
    public boolean inLane(double clear) {
      return hall && lane < clear;
    }

    public boolean inner() {
      return hall && t < INNER;
    }

    public boolean rim() {
      return hall && t > RIM;
    }
  }

  private HallPlan(
      long seed,
      JungleHalls.Layout layout,
      int minX,
      int minZ,
      int maxX,
      int maxZ,
      List<JungleHalls.Hall> halls,
      List<JungleHalls.Tunnel> tunnels
  ) {
    this.seed = seed;
    this.layout = layout;
    this.minX = minX;
    this.minZ = minZ;
    this.maxX = maxX;
    this.maxZ = maxZ;
    this.halls = halls;
    this.tunnels = tunnels;
  }

  /** The classic halls near a block window, from the seed alone. */
  public static HallPlan of(long seed, int minX, int minZ, int maxX, int maxZ) {
    return of(seed, JungleHalls.Layout.CLASSIC, null, minX, minZ, maxX, maxZ);
  }

  public static HallPlan of(
      long seed, JungleHalls.Layout layout, @Nullable Strata strata, int minX, int minZ, int maxX,
      int maxZ
  ) {
    return of(seed, layout, strata, null, minX, minZ, maxX, maxZ);
  }

  public static HallPlan of(
      long seed,
      JungleHalls.Layout layout,
      @Nullable Strata strata,
      @Nullable StrataOpenings openings,
      int minX,
      int minZ,
      int maxX,
      int maxZ
  ) {
    List<JungleHalls.Hall> halls = new ArrayList<>();
    List<JungleHalls.Tunnel> tunnels = new ArrayList<>();
    JungleHalls.near(seed, layout, strata, openings, minX, minZ, maxX, maxZ, halls, tunnels);
    return new HallPlan(seed, layout, minX, minZ, maxX, maxZ, halls, tunnels);
  }

  /** An explicit hall set over an unbounded window. */
  public static HallPlan of(List<JungleHalls.Hall> halls, List<JungleHalls.Tunnel> tunnels) {
    // The window spans the whole int range, so this plan covers any column. Seed 0 and CLASSIC are
    // placeholders because nothing is generated from them. Both lists are copied, so later changes
    // to the caller's lists do not reach the plan.
    return new HallPlan(
        0L, JungleHalls.Layout.CLASSIC, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
        Integer.MAX_VALUE, List.copyOf(halls), List.copyOf(tunnels)
    );
  }

  /** The strata descriptor from the level's height bounds. */
  public static Strata strata(WorldGenLevel level) {
    return Strata.forBottom(level.getMinY(), level.getMaxY());
  }

  public static long seed(RandomState state) {
    // The value is drawn at the fixed position 0,0,0 of a factory keyed by SEED, so every call
    // with the same RandomState gets the same seed.
    return state.getOrCreateRandomFactory(SEED).at(0, 0, 0).nextLong();
  }

  /**
   * The plan around a placement window, cached per thread and reused while it covers
   * the window; null when "jungleLanes" or "jungleHalls" is disabled or there is no
   * server level. A new plan is built with a 16-block margin around the window.
   */
  private static final ThreadLocal<HallPlan> LAST = new ThreadLocal<>();

  /**
   * The cache is per thread, so concurrent world-gen threads never share or overwrite each other's
   * plan.
   */
  public static @Nullable HallPlan around(WorldGenLevel level, int minX, int minZ, int maxX,
                                          int maxZ) {
    if (!HollowsConfig.enabled("jungleLanes") || !HollowsConfig.enabled("jungleHalls")) return null;
    ServerLevel server = level.getLevel();
    if (server == null) return null;
    long seed = seed(server.getChunkSource().randomState());
    Strata strata = strata(level);
    JungleHalls.Layout layout = JungleHalls.Layout.of(strata);
    HallPlan last = LAST.get();
    // A cached plan is reused only for the same seed and layout and when its window fully contains
    // the requested one. Otherwise halls near the requested edges could be missing.
    if (last != null && last.seed == seed && last.layout == layout
        && last.minX <= minX && last.minZ <= minZ && last.maxX >= maxX && last.maxZ >= maxZ) {
      return last;
    }
    // Openings are only computed for sealed strata; in all other cases null is passed on.
    StrataOpenings openings = strata.sealed()
        ? strata.openings(server.getChunkSource().randomState())
        : null;
    // The 16-block margin lets a plan built for one chunk also serve slightly shifted windows. It
    // also picks up halls whose centre lies just outside the window.
    HallPlan plan = of(seed, layout, strata, openings, minX - 16, minZ - 16, maxX + 16, maxZ + 16);
    LAST.set(plan);
    return plan;
  }

  /**
   * Whether a block can be walked through: air, moss carpet and luminous moss always;
   * otherwise only a non-colliding, dry block that is no hanging plant, leaf, log or
   * one of the listed plants.
   */
  public static boolean walkThrough(BlockState s) {
    // These three count as walkable before the checks below, whatever their other properties.
    if (s.isAir() || s.is(Blocks.MOSS_CARPET)
        || s.is(ModR10Hollows.LUMINOUS_MOSS.get())) return true;
    return !s.blocksMotion()
        && s.getFluidState().isEmpty()
        && HangCap.family(s) == 0
        && !s.is(BlockTags.LEAVES)
        && !s.is(BlockTags.LOGS)
        && !s.is(ModR10Hollows.TANGLEROOT.get())
        && !s.is(ModR10Hollows.SPORE_CONE.get())
        && !s.is(ModR10Hollows.RESIN_SEEP.get())
        && !s.is(Blocks.LARGE_FERN)
        && !s.is(Blocks.TALL_GRASS);
  }

  public List<JungleHalls.Hall> halls() {
    return halls;
  }

  public JungleHalls.Layout layout() {
    return layout;
  }

  public List<JungleHalls.Tunnel> tunnels() {
    return tunnels;
  }

  public Spot spot(int x, int z) {
    // Lane and tunnel distances are measured from the column centre, but radius2 is given the
    // integer corner coordinates.
    double px = x + 0.5;
    double pz = z + 0.5;
    boolean in = false;
    double bestT = 2.0;
    double lane = Double.MAX_VALUE;

    for (JungleHalls.Hall h : halls) {
      double t2 = JungleHalls.radius2(h, x, z);
      // radius2 is the squared distance as a fraction of the hall radius: values of 1 or more lie
      // outside, so t = sqrt(t2) stays in [0, 1).
      if (t2 >= 1.0) continue;
      in = true;
      // Where halls overlap, the column takes the smallest t and the nearest lane over all of
      // them.
      bestT = Math.min(bestT, Math.sqrt(t2));
      lane = Math.min(lane, JungleHalls.laneDistance(h, px, pz, tunnels));
    }
    // Being in a hall takes priority: tunnels are only checked for columns outside every hall.
    if (in) return new Spot(true, bestT, lane);

    JungleHalls.Tunnel[] nearest = new JungleHalls.Tunnel[1];
    double d = JungleHalls.tunnelDistance(px, pz, tunnels, nearest);
    // nearest[0] stays null when there are no tunnels; the column is then NONE.
    return nearest[0] != null && d < nearest[0].radius()
        ? new Spot(false, 2.0, d, true)
        : Spot.NONE;
  }

}
