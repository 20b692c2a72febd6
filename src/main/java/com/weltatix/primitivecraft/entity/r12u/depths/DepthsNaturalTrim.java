package com.weltatix.primitivecraft.entity.r12u.depths;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jspecify.annotations.Nullable;

/**
 * Thins natural spawn attempts in the depths to a configured share. Whether an
 * attempt is kept is decided by a hash of position, mob category and game
 * time, so the same inputs always give the same verdict.
 */
public final class DepthsNaturalTrim {

    /** When set, replaces the configured kept share (1.0 = keep all, 0.0 = drop all). */
    public static volatile @Nullable Double override;

    public static double share() {
        Double o = override;
        // The config is read only once its spec is loaded. Before that the declared default is
        // used, so early spawn events get a defined share.
        return o != null ? o
                : R12uDepthsConfig.SPEC.isLoaded() ? R12uDepthsConfig.NATURAL_SHARE.getAsDouble()
                        : R12uDepthsConfig.NATURAL_SHARE.getDefault();
    }

    public static final AtomicLong KEPT = new AtomicLong();
    public static final AtomicLong DROPPED = new AtomicLong();

    public static void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
        double share = share();
        if (share >= 1.0) return; // keeping everything
        LevelAccessor level = event.getLevel();
        BlockPos pos = event.getPos();
        // Only a real Level gives a game time, so a spawn on any other accessor is left alone.
        if (!(level instanceof Level real) || !DepthsLife.inDepths(level, pos)) return;
        if (keeps(pos, event.getMobCategory().ordinal(), real.getGameTime(), share)) {
            KEPT.incrementAndGet();
        } else {
            DROPPED.incrementAndGet();
            event.setCanceled(true);
        }
    }

    /** Deterministic verdict: hashes position, category and time to a value in
     * [0, 1) and keeps the attempt if it falls below {@code share}. */
    public static boolean keeps(BlockPos pos, int category, long gameTime, double share) {
        // Multiplying y by 31 and adding the category keeps categories at the same position apart.
        long h = Mth.getSeed(pos.getX(), pos.getY() * 31 + category, pos.getZ())
                ^ (gameTime * -7046029254386353131L);
        // This is a mix of shifts and multiplies that spreads every input bit across the whole
        // word.
        h ^= h >>> 33; h *= -49064778989728563L; h ^= h >>> 33;
        // The top 53 bits times 2^-53 give a double that is uniform in [0, 1). A share of 0
        // therefore drops every attempt.
        return (h >>> 11) * 0x1.0p-53 < share;
    }

    private DepthsNaturalTrim() {}
}
