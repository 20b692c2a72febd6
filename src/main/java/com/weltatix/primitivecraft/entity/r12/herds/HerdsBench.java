/*
 * A single static Run drives a three-phase state machine that advances once per tickEnd call:
 * baseline timing, a settling gap after herds are placed, then a second timing window. Each tick's
 * duration is the gap between the latest tickStart and tickEnd, so the two calls must bracket the
 * same server tick. Only one run exists at a time, and it is dropped when it reports or when its
 * player is removed.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Times the server tick around a player, places herds there, lets them settle, then times the
 * tick again. The comparison is echoed to chat, logged and written to {@code herds_bench.txt}.
 */
public final class HerdsBench {

    /** Ticks timed per measured phase. */
    public static final int SAMPLE = 400;

    /**
     * Ticks waited after herds are placed before the second timing window opens; these ticks are
     * counted but never timed.
     */
    public static final int SETTLE = 200;
    /**
     * The active benchmark, or null when idle; running() reports exactly this.
     */
    private static @Nullable Run run;
    /**
     * Timestamp from the latest tickStart, read by tickEnd to get the tick's length.
     */
    private static long tickStart;

    /**
     * Per-run state. ticks counts within the current phase only, while total and max hold
     * nanoseconds from timed phases and are cleared before phase 2, so the baseline survives only
     * in baseAvg and baseMax.
     */
    private static final class Run {
        final ServerPlayer player;
        final int herds;
        int phase; // 0 = baseline, 1 = settling, 2 = measuring
        int ticks;
        long total;
        long max;
        /**
         * HerdsColumns.nanosSpent() reading when measuring begins; the final report subtracts it
         * to get the herd logic's cost over the window.
         */
        long herdNanos0;
        double baseAvg;
        double baseMax;
        int placed;

        Run(ServerPlayer player, int herds) {
            this.player = player;
            this.herds = herds;
        }
    }

    public static boolean running() {
        return run != null;
    }

    /**
     * A call while a run is active replaces it, and the old run never reports.
     */
    public static void start(ServerPlayer player, int herds) {
        run = new Run(player, herds);
        player.sendSystemMessage(Component.literal("herds bench: timing " + SAMPLE + " ticks as they are..."));
    }

    /** Marks the start of a server tick. */
    static void tickStart() {
        tickStart = System.nanoTime();
    }

    static void tickEnd(MinecraftServer server) {
        Run r = run;
        if (r == null) return;
        long dt = System.nanoTime() - tickStart;
        // If the player has left, the run ends silently, with no chat message, log line or file.
        if (r.player.isRemoved()) {
            run = null;
            return;
        }
        r.ticks++;
        // Phase 1 ticks still advance the counter but add nothing to total or max, so the ticks
        // right after placement don't skew either figure.
        if (r.phase == 0 || r.phase == 2) {
            r.total += dt;
            r.max = Math.max(r.max, dt);
        }
        if (r.phase == 0 && r.ticks >= SAMPLE) {
            // Dividing as a double avoids integer truncation. For example, a total of
            // 2,000,000,000 ns over 400 ticks gives 5,000,000 ns, which is 5.00 ms.
            r.baseAvg = r.total / (double) r.ticks / 1e6;
            r.baseMax = r.max / 1e6;
            // This runs after dt was taken and before the next tickStart, so the cost of placing
            // animals falls into no timed sample.
            r.placed = HerdsCommand.populateAround(r.player.level(), r.player, r.herds);
            r.phase = 1;
            r.ticks = 0;
            r.player.sendSystemMessage(Component.literal(String.format(Locale.ROOT,
                    "herds bench: baseline %.2f ms/tick (max %.1f); placed %d animals, settling...",
                    r.baseAvg, r.baseMax, r.placed)));
        } else if (r.phase == 1 && r.ticks >= SETTLE) {
            r.phase = 2;
            r.ticks = 0;
            r.total = 0;
            r.max = 0;
            r.herdNanos0 = HerdsColumns.nanosSpent();
        } else if (r.phase == 2 && r.ticks >= SAMPLE) {
            double avg = r.total / (double) r.ticks / 1e6;
            double max = r.max / 1e6;
            // Herd logic nanoseconds spent during the window, averaged per measured tick and
            // converted to ms.
            double own = (HerdsColumns.nanosSpent() - r.herdNanos0) / (double) r.ticks / 1e6;
            ServerLevel level = r.player.level();
            // Counts cover every loaded entity in the player's level. Comparing squared distance
            // with 160 * 160 tests for 160 blocks without a square root. Carcasses count at any
            // distance, shadowers only within range, and an entity tagged BIG is counted only as
            // big.
            int big = 0, near = 0, carcasses = 0, shadowers = 0;
            for (Entity e : level.getAllEntities()) {
                double d = e.distanceToSqr(r.player);
                if (HerdsTags.is(e, HerdsTags.BIG)) {
                    big++;
                    if (d < 160 * 160) near++;
                } else if (e instanceof HerdsCarcass) {
                    carcasses++;
                } else if (HerdsTags.is(e, HerdsTags.SHADOWERS) && d < 160 * 160) {
                    shadowers++;
                }
            }
            int herdCount = HerdsColumns.herds().size();
            long travelling = HerdsColumns.herds().stream().filter(HerdsColumns.Herd::travelling).count();
            String text = String.format(Locale.ROOT,
                    "herds bench: baseline %.2f ms/tick (max %.1f) -> with herds %.2f ms/tick (max %.1f), "
                            + "delta %+.2f ms; herd logic %.3f ms/tick; %d big animals loaded (%d within 160 blocks), "
                            + "%d herds (%d travelling), %d predators near, %d carcasses; placed %d",
                    r.baseAvg, r.baseMax, avg, max, avg - r.baseAvg, own, big, near, herdCount, travelling,
                    shadowers, carcasses, r.placed);
            r.player.sendSystemMessage(Component.literal(text));
            PrimitiveCraft.LOGGER.info(text);
            // Files.writeString with no open options truncates, so each finished run replaces the
            // previous report; the path is resolved against the process's working directory.
            try {
                Files.writeString(Path.of("herds_bench.txt"), text + System.lineSeparator(),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                PrimitiveCraft.LOGGER.warn("herds bench: could not write herds_bench.txt: {}", e.toString());
            }
            // Clearing the run here makes tickEnd a no-op until start is called again.
            run = null;
        }
    }

    private HerdsBench() {
    }
}
