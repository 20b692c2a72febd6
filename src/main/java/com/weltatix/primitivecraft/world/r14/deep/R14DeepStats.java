package com.weltatix.primitivecraft.world.r14.deep;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Timings for the deep's generation paths: total time and call count per name.
 */
public final class R14DeepStats {
    /**
     * Each name holds two counters: total nanoseconds at index 0 and call count at index 1. Both
     * are atomic so generation threads can add at once.
     */
    private static final Map<String, AtomicLong[]> TIMES = new ConcurrentHashMap<>();

    /** Adds one timed call to {@code what} (nanoseconds, count). */
    public static void time(final String what, final long startNanos) {
        // The first call for a name creates its pair; computeIfAbsent makes one pair even under
        // racing threads.
        final AtomicLong[] t = TIMES.computeIfAbsent(what,
                k -> new AtomicLong[]{new AtomicLong(), new AtomicLong()});
        t[0].addAndGet(System.nanoTime() - startNanos);
        t[1].incrementAndGet();
    }

    /** What has been timed since the last reset: milliseconds, calls, and the
     *  mean milliseconds per call. */
    public static Map<String, double[]> snapshot() {
        // Sorted by name so reports read in a fixed order.
        final Map<String, double[]> out = new TreeMap<>();
        TIMES.forEach((k, v) -> {
            final double ms = v[0].get() / 1e6;
            final long n = v[1].get();
            // Calls go in as a double; 5,000,000 ns over 4 calls gives 5 ms, 4 calls, 1.25 ms
            // each. A name with no calls yields mean 0 instead of dividing by zero.
            out.put(k, new double[]{ms, n, n == 0 ? 0 : ms / n});
        });
        return out;
    }

    /** Starts the counters over. */
    public static void reset() {
        TIMES.clear();
    }

    private R14DeepStats() {
    }
}
