package com.weltatix.primitivecraft.world.r14.cold;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /primitivecraft cold stats: the measured cost of the cold zone's work. The timing accumulators
 * are filled elsewhere; stats prints them per call and logs the line.
 */
public final class ColdCommand {

    /** Nanoseconds and chunks of the icicle fringe pass. */
    public static final AtomicLong FRINGE_NANOS = new AtomicLong();
    /**
     * Counts are never reset here, so averages cover everything since the accumulators were last
     * cleared.
     */
    public static final AtomicLong FRINGE_CALLS = new AtomicLong();
    /** Nanoseconds and chunks of the snow ghost pass. */
    public static final AtomicLong RIME_NANOS = new AtomicLong();
    public static final AtomicLong RIME_CALLS = new AtomicLong();
    /** Nanoseconds and checks of the icicle watch. */
    public static final AtomicLong WATCH_NANOS = new AtomicLong();
    public static final AtomicLong WATCH_CALLS = new AtomicLong();

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .then(Commands.literal("cold")
                        .then(Commands.literal("stats")
                                .executes(ctx -> stats(ctx.getSource())))));
    }

    private static double micros(AtomicLong nanos, AtomicLong calls) {
        long c = calls.get();
        // A pass that has not run yet reports 0 instead of dividing by zero. The two counters are
        // read separately, so a pass running during the read can skew one sample slightly.
        return c == 0 ? 0 : nanos.get() / 1000.0 / c;
    }

    private static int stats(CommandSourceStack source) {
        // Locale.ROOT keeps the decimal point a dot whatever the server's default locale, so
        // logged lines stay uniform.
        String line = String.format(Locale.ROOT,
                "cold stats: icicle fringe %d chunks, %.1f us/chunk | snow ghosts %d chunks, %.1f us/chunk | icicle watch %d checks, %.2f us/check",
                FRINGE_CALLS.get(), micros(FRINGE_NANOS, FRINGE_CALLS),
                RIME_CALLS.get(), micros(RIME_NANOS, RIME_CALLS),
                WATCH_CALLS.get(), micros(WATCH_NANOS, WATCH_CALLS));
        // The false flag keeps the reply from being broadcast to other operators; the log line
        // below still records every call.
        source.sendSuccess(() -> Component.literal(line), false);
        PrimitiveCraft.LOGGER.info(line);
        // Returns 1 as the success count.
        return 1;
    }

    private ColdCommand() {
    }
}
