/*
 * Grows a giant tree whose shape is chosen by the config's kind. place runs grow only when the
 * GIANTS switch is on, and it adds the elapsed time to a shared table keyed by kind. grow declines
 * when the spot is too low, is not soil, or is crowded by other logs. Otherwise it builds the
 * staged shape and commits it. The table accumulates total nanoseconds and call counts across
 * threads, and times() formats it.
 */
package com.weltatix.primitivecraft.world.r13.giants;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class GiantTreeFeature extends Feature<GiantTree.Config> {
    public GiantTreeFeature(Codec<GiantTree.Config> codec) { super(codec); }

    /**
     * Each value holds the total nanoseconds in [0] and the call count in [1].
     */
    static final Map<String, LongAdder[]> TIMES = new ConcurrentHashMap<>();

    static void time(String what, long nanos) {
        // computeIfAbsent makes concurrent first calls for one kind share a single pair of adders.
        var a = TIMES.computeIfAbsent(what, k -> new LongAdder[]{new LongAdder(), new LongAdder()});
        a[0].add(nanos);
        a[1].increment();
    }

    /** " kind count x mean ms;" per timed kind, sorted by kind. */
    static String times(boolean reset) {
        StringBuilder sb = new StringBuilder();
        TIMES.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e ->
                sb.append(String.format(" %s %d x %.3f ms;", e.getKey(), e.getValue()[1].sum(),
                        e.getValue()[0].sum() / 1e6 / Math.max(1, e.getValue()[1].sum()))));
        if (reset) TIMES.clear();
        return sb.toString();
    }

    @Override
    public boolean place(FeaturePlaceContext<GiantTree.Config> context) {
        if (!ModR13Giants.on(ModR13Giants.GIANTS)) return false;
        long t0 = System.nanoTime();
        boolean ok = grow(context.level(), context.random(), context.origin(), context.config());
        time(context.config().kind(), System.nanoTime() - t0);
        return ok;
    }

    public static boolean grow(WorldGenLevel level, RandomSource random, BlockPos origin, GiantTree.Config cfg) {
        int x = origin.getX(), z = origin.getZ();
        int y = level.getHeight(GiantTree.floor(level), x, z) - 1;
        // The ground must be more than four blocks above the world's minimum height.
        if (y <= level.getMinY() + 4) return false;
        BlockState ground = level.getBlockState(new BlockPos(x, y, z));
        if (!GiantTree.soil(ground)) return false;

        // Another tree's wood too close: decline before a block moves.
        String kind = cfg.kind();
        // The mean of the radius range sets the crowding check. For example, min 1.0 and max 2.0
        // give 1.5.
        double r0 = (cfg.minRadius() + cfg.maxRadius()) / 2.0;
        if (GiantTree.crowded(level, x, y, z, GiantShapes.space(kind, r0))) return false;

        GiantTree tree = GiantShapes.build(kind, level, random, x, y, z, cfg);
        // A null shape or a declined commit both report failure.
        return tree != null && tree.commit(level);
    }
}
