package com.weltatix.primitivecraft.world.r10.core.tree;

import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

/**
 * Multi-stem clumps: {@code stems} slender stems, the first at the centre with
 * the full trunk height, the rest jittered within ±{@code spread} of centre,
 * each 0.6–1.0× the trunk height (at least 3). Off-centre stems take a one-block
 * step away from the centre halfway up, and every stem ends in its own foliage
 * attachment.
 *
 * <p>Codec fields: {@code stems} (1–9) and {@code spread} (1–3).
 */
public class ClumpTrunkPlacer extends TrunkPlacer {
    public static final MapCodec<ClumpTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(inst ->
            trunkPlacerParts(inst).and(inst.group(
                            IntProviders.codec(1, 9).fieldOf("stems").forGetter(p -> p.stems),
                            IntProviders.codec(1, 3).fieldOf("spread").forGetter(p -> p.spread)))
                    .apply(inst, ClumpTrunkPlacer::new));

    private final IntProvider stems;
    private final IntProvider spread;

    public ClumpTrunkPlacer(int baseHeight, int rand1, int rand2, IntProvider stems, IntProvider spread) {
        super(baseHeight, rand1, rand2);
        this.stems = stems;
        this.spread = spread;
    }

    @Override
    protected TrunkPlacerType<?> type() {
        return ModR10Core.CLUMP.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter,
                                                            RandomSource random, int trunkHeight, BlockPos startPos, TreeConfiguration config) {
        List<FoliagePlacer.FoliageAttachment> tips = new ArrayList<>();
        // These are the stem base columns already used. A later stem that lands on one is dropped,
        // so fewer stems than sampled can appear.
        Set<Long> done = new HashSet<>();
        int stemCount = stems.sample(random);
        for (int i = 0; i < stemCount; i++) {
            // stem 0 always centres; the rest scatter within ±spread
            int spr = i == 0 ? 0 : spread.sample(random);
            // nextInt(2·spr+1)−spr gives −spr..spr. For example, spr 2 gives −2..2 on each axis.
            int dx = i == 0 ? 0 : random.nextInt(2 * spr + 1) - spr;
            int dz = i == 0 ? 0 : random.nextInt(2 * spr + 1) - spr;
            BlockPos base = startPos.offset(dx, 0, dz);
            // Stem 0 claims the centre first, so any later stem that rolls (0,0) is skipped here.
            if (!done.add(base.asLong())) {
                continue;
            }
            // only the centre stem may start without solid ground beneath it
            if (i > 0 && !level.isStateAtPosition(base.below(), BlockBehaviour.BlockStateBase::isSolid)) {
                continue;
            }
            placeBelowTrunkBlock(level, blockSetter, random, base.below(), config);
            // Example: trunkHeight 10 gives 6..10 blocks for side stems, but never fewer than 3
            // even on short trees.
            int height = i == 0 ? trunkHeight
                    : Math.max(3, Math.round(trunkHeight * (0.6f + 0.4f * random.nextFloat())));
            // The step direction is the sign of the offset. A stem offset on only one axis steps
            // along that axis alone.
            int lx = Integer.signum(dx), lz = Integer.signum(dz);
            BlockPos.MutableBlockPos cursor = base.mutable();
            for (int y = 0; y < height; y++) {
                // At y = height/2 a log is placed, then one after moving x, then the loop places
                // one after moving z. All three sit in the same layer, so the stem stays
                // connected.
                if (y == height / 2 && (lx != 0 || lz != 0)) {
                    // halfway up: a small L-step away from the centre
                    placeLog(level, blockSetter, random, cursor, config);
                    cursor.move(lx, 0, 0);
                    placeLog(level, blockSetter, random, cursor, config);
                    cursor.move(0, 0, lz);
                }
                placeLog(level, blockSetter, random, cursor, config);
                // The cursor does not move up after the last log, so the attachment lands directly
                // above the stem top.
                if (y < height - 1) {
                    cursor.move(0, 1, 0);
                }
            }
            tips.add(new FoliagePlacer.FoliageAttachment(cursor.immutable().above(), 0, false));
        }
        return tips;
    }
}
