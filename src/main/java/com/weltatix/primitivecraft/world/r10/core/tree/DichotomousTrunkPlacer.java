package com.weltatix.primitivecraft.world.r10.core.tree;

import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

/**
 * Recursive Y-splits: a solid {@code width²} bole of {@code bole_fraction} of
 * the tree height, then {@code forks} generations in which every tip splits into
 * two rising segments pointing to opposite sides. The split axis alternates
 * between X and Z each generation, and the reach from the trunk is limited by
 * {@link TreeKit#clampReach}.
 *
 * <p>Every final tip gets its own foliage attachment, so the crown is made of
 * {@code 2^forks} separate tips. Codec fields: {@code forks} (1–3),
 * {@code fork_length} (1–6), {@code bole_fraction} (0.3–0.95, default 0.7),
 * {@code width} (1–2, default 1) and the optional {@code branch_provider}.
 */
public class DichotomousTrunkPlacer extends TrunkPlacer {
    public static final MapCodec<DichotomousTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(inst ->
            trunkPlacerParts(inst).and(inst.group(
                            Codec.intRange(1, 3).fieldOf("forks").forGetter(p -> p.forks),
                            IntProviders.codec(1, 6).fieldOf("fork_length").forGetter(p -> p.forkLength),
                            Codec.floatRange(0.3f, 0.95f).optionalFieldOf("bole_fraction", 0.7f).forGetter(p -> p.boleFraction),
                            Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(p -> p.width),
                            BlockStateProvider.CODEC.optionalFieldOf("branch_provider").forGetter(p -> p.branchProvider)))
                    .apply(inst, DichotomousTrunkPlacer::new));

    private final int forks;
    private final IntProvider forkLength;
    private final float boleFraction;
    private final int width;
    private final Optional<BlockStateProvider> branchProvider;

    public DichotomousTrunkPlacer(int baseHeight, int rand1, int rand2, int forks, IntProvider forkLength,
                                  float boleFraction, int width, Optional<BlockStateProvider> branchProvider) {
        super(baseHeight, rand1, rand2);
        this.forks = forks;
        this.forkLength = forkLength;
        this.boleFraction = boleFraction;
        this.width = width;
        this.branchProvider = branchProvider;
    }

    @Override
    protected TrunkPlacerType<?> type() {
        return ModR10Core.DICHOTOMOUS.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter,
                                                            RandomSource random, int trunkHeight, BlockPos startPos, TreeConfiguration config) {
        // Example: trunkHeight 10 × 0.7 = 7. The minimum of 3 applies even when trunkHeight is
        // smaller, so the bole can be taller than the tree height.
        int bole = Math.max(3, Math.round(trunkHeight * boleFraction));
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                placeBelowTrunkBlock(level, blockSetter, random, startPos.offset(dx, -1, dz), config);
                for (int y = 0; y < bole; y++) {
                    placeLog(level, blockSetter, random, startPos.offset(dx, y, dz), config);
                }
            }
        }
        // Forking starts from the top log of the startPos column. For width 2 this is a corner
        // column, not the middle of the bole.
        List<BlockPos> lines = new ArrayList<>(List.of(startPos.above(bole - 1)));
        // The first split axis is random; it is flipped after every generation.
        boolean alongX = random.nextBoolean();
        for (int gen = 0; gen < forks; gen++) {
            List<BlockPos> next = new ArrayList<>();
            // the first generation uses the trunk material, later ones the
            // branch provider when one is set
            BlockStateProvider mat = gen == 0 ? config.trunkProvider
                    : branchProvider.orElse(config.trunkProvider);
            for (BlockPos line : lines) {
                for (int side = -1; side <= 1; side += 2) {
                    // Each side samples its own reach, so the two halves of a split can differ in
                    // length.
                    int reach = forkLength.sample(random);
                    // The rise is reach or reach−1, never below 1, so every segment climbs.
                    int rise = Math.max(1, reach - random.nextInt(2));
                    // Along the split axis the offset is ±reach. On the other axis it is jittered
                    // by −1..1.
                    int dx = alongX ? side * reach : random.nextInt(3) - 1;
                    int dz = alongX ? random.nextInt(3) - 1 : side * reach;
                    // clampReach receives the offset from startPos, not from the parent tip, so it
                    // bounds the total horizontal spread. Height is not clamped.
                    BlockPos tip = new BlockPos(
                            startPos.getX() + TreeKit.clampReach(line.getX() + dx - startPos.getX()),
                            line.getY() + rise,
                            startPos.getZ() + TreeKit.clampReach(line.getZ() + dz - startPos.getZ()));
                    // The next generation grows from the position line returns.
                    next.add(TreeKit.line(level, blockSetter, random, config, line, tip, mat));
                }
            }
            // Each generation doubles the tips: forks 3 gives 8. Tips are not deduplicated, so two
            // can coincide.
            lines = next;
            alongX = !alongX;
        }
        List<FoliagePlacer.FoliageAttachment> tips = new ArrayList<>();
        for (BlockPos t : lines) {
            tips.add(new FoliagePlacer.FoliageAttachment(t.above(), 0, false));
        }
        return tips;
    }
}
