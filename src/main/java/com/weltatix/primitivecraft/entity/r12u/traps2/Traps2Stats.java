/*
 * Static counters for organism tick cost and worldgen cost, keyed by entity type path. TICKS
 * counts only while callers respect the `on` flag; start resets it, while WORLDGEN accumulates and
 * is never cleared. WORLDGEN updates and its snapshot are synchronized, but TICKS access is not.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;

/** Performance meters: per-species tick time split active/dozing, and worldgen time per feature. */
public final class Traps2Stats {

  private static boolean on;
  private static long since;
  /** species path -> { activeTicks, activeNanos, dozeTicks, dozeNanos }. */
  private static final Map<String, long[]> TICKS = new LinkedHashMap<>();
  private static final Map<String, long[]> WORLDGEN = new LinkedHashMap<>();

  public static boolean on() {
    return on;
  }

  /**
   * Clears only the tick counters. Worldgen totals carry over between runs.
   */
  public static void start(long gameTime) {
    on = true;
    since = gameTime;
    TICKS.clear();
  }

  public static void stop() {
    on = false;
  }

  public static long since() {
    return since;
  }

  /**
   * Records the sample whether or not `on` is set. Slots 0–1 hold active ticks and nanoseconds,
   * slots 2–3 the dozing ones.
   */
  static void tick(Traps2Organism organism, long nanos, boolean dozing) {
    long[] c = TICKS.computeIfAbsent(BuiltInRegistries.ENTITY_TYPE.getKey(organism.getType()).getPath(),
        k -> new long[4]);
    if (dozing) {
      c[2]++;
      c[3] += nanos;
    } else {
      c[0]++;
      c[1] += nanos;
    }
  }

  /** {attempts, placements, nanos} per feature. */
  static synchronized void worldgen(String feature, long nanos, int placed) {
    long[] c = WORLDGEN.computeIfAbsent(feature, k -> new long[3]);
    c[0]++;
    c[1] += placed;
    c[2] += nanos;
  }

  public static Map<String, long[]> ticks() {
    // Returns the live map, so it keeps changing as ticks are recorded.
    return TICKS;
  }

  public static synchronized Map<String, long[]> worldgen() {
    // A shallow copy: the map is new, but the long[] arrays are shared with later updates.
    return new LinkedHashMap<>(WORLDGEN);
  }

  private Traps2Stats() {
  }
}
