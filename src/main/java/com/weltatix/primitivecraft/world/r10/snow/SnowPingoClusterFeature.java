package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.world.r10.tundra.TundraPingoFeature;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A small cluster of pingos scattered around a chunk centre, the first one
 * larger than the rest. Each is built through {@link TundraPingoFeature} and
 * skipped when it would leave reach or come near a structure.
 */
public class SnowPingoClusterFeature extends Feature<SnowGen.Config> {
    public SnowPingoClusterFeature(Codec<SnowGen.Config> c) {
        super(c);
    }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> ctx) {
        if (!ModR10Snow.on(ModR10Snow.PINGO_FIELDS)) return false;
        long t = System.nanoTime();
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos c = SnowGen.chunkCentre(ctx.origin(), random, 0);
        int count = ctx.config().sample(random);
        int made = 0;
        for (int k = 0; k < count; k++) {
            // The first pingo is radius 9 to 13, the rest 6 to 8.
            int radius = k == 0 ? 9 + random.nextInt(5) : 6 + random.nextInt(3);
            // offset from the centre only as far as the pingo's reach leaves room
            int reach = (int) Math.ceil(radius * 1.45) + 1;
            // The offset plus reach stays within 23 of the centre; if reach fills that, the pingo
            // sits on the centre.
            int room = Math.max(0, 23 - reach);
            int ox = room == 0 ? 0 : random.nextInt(2 * room + 1) - room;
            int oz = room == 0 ? 0 : random.nextInt(2 * room + 1) - room;
            BlockPos at = c.offset(ox, 0, oz);
            if (SnowGen.inReach(level, at.getX() - reach, at.getZ() - reach)
                    && SnowGen.inReach(level, at.getX() + reach, at.getZ() + reach)
                    && !SnowGen.nearStructure(level, at.getX(), at.getZ(), reach)
                    && TundraPingoFeature.pingo(level, at, radius,
                    random.nextBoolean(), random)) {
                made++;
            }
        }
        SnowGen.time("snow_pingo_cluster", System.nanoTime() - t);
        // Success means at least one pingo was built; a cluster where all were skipped reports
        // failure.
        return made > 0;
    }
}
