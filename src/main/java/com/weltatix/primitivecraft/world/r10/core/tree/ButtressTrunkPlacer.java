package com.weltatix.primitivecraft.world.r10.core.tree;

import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

/**
 * Buttress trunk: a solid pedestal of {@code width²} log columns with a number
 * of root flares running from the pedestal edge, starting about
 * {@link #flareHeight} blocks up and reaching outward to just below ground level.
 *
 * <p>Each flare is one {@link TreeKit#line} in the flare provider (or the trunk
 * provider), and its foot is extended up to 3 blocks further down into open
 * space. A 2-wide trunk returns a single double-trunk foliage attachment;
 * otherwise the attachment sits on the centre column.
 *
 * <p>Codec fields: {@code width} (1–3, default 2), {@code flares} (0–12),
 * {@code flare_length} (1–8), {@code flare_height} (1–8, default 3) and the
 * optional {@code flare_provider}.
 */
public class ButtressTrunkPlacer extends TrunkPlacer {
    /**
     * Width and flare height fall back to 2 and 3 when absent; flares and flare_length must be
     * given as int providers.
     */
    public static final MapCodec<ButtressTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(inst ->
            trunkPlacerParts(inst).and(inst.group(
                            Codec.intRange(1, 3).optionalFieldOf("width", 2).forGetter(p -> p.width),
                            IntProviders.codec(0, 12).fieldOf("flares").forGetter(p -> p.flares),
                            IntProviders.codec(1, 8).fieldOf("flare_length").forGetter(p -> p.flareLength),
                            Codec.intRange(1, 8).optionalFieldOf("flare_height", 3).forGetter(p -> p.flareHeight),
                            BlockStateProvider.CODEC.optionalFieldOf("flare_provider").forGetter(p -> p.flareProvider)))
                    .apply(inst, ButtressTrunkPlacer::new));

    private final int width;
    private final IntProvider flares;
    private final IntProvider flareLength;
    private final int flareHeight;
    private final Optional<BlockStateProvider> flareProvider;

    public ButtressTrunkPlacer(int baseHeight, int rand1, int rand2, int width, IntProvider flares,
                               IntProvider flareLength, int flareHeight,
                               Optional<BlockStateProvider> flareProvider) {
        super(baseHeight, rand1, rand2);
        this.width = width;
        this.flares = flares;
        this.flareLength = flareLength;
        this.flareHeight = flareHeight;
        this.flareProvider = flareProvider;
    }

    @Override
    protected TrunkPlacerType<?> type() {
        return ModR10Core.BUTTRESS.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter,
                                                            RandomSource random, int trunkHeight, BlockPos startPos, TreeConfiguration config) {
        // --- pedestal: width² solid columns ----------------------------------
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                placeBelowTrunkBlock(level, blockSetter, random, startPos.offset(dx, -1, dz), config);
                for (int y = 0; y < trunkHeight; y++) {
                    placeLog(level, blockSetter, random, startPos.offset(dx, y, dz), config);
                }
            }
        }

        // --- root flares ------------------------------------------------------
        double mid = width / 2.0;
        int n = flares.sample(random);
        // A random start angle turns the whole fan, so flares of neighbouring trees do not line
        // up. A flare count of 0 places no flares.
        double base = random.nextDouble() * Math.PI * 2.0;      // jittered fan
        BlockStateProvider roots = flareProvider.orElse(config.trunkProvider);
        for (int i = 0; i < n; i++) {
            // The flares are spread evenly round the circle, each shifted by up to ±0.3 rad.
            double a = base + i * Math.PI * 2.0 / Math.max(1, n) + (random.nextDouble() - 0.5) * 0.6;
            double ca = Math.cos(a), sa = Math.sin(a);
            // Example for width 2: mid is 1.0 and fan is 1.5, so at angle 0 the start x is
            // start+2.5, which rounds down to start+2, the first column outside the pedestal.
            double fan = width / 2.0 + 0.5;                     // pedestal edge
            int reach = flareLength.sample(random);
            // The flare starts flareHeight or flareHeight−1 blocks above the trunk base.
            BlockPos from = BlockPos.containing(startPos.getX() + mid + ca * fan,
                    startPos.getY() + flareHeight - random.nextInt(2),
                    startPos.getZ() + mid + sa * fan);
            // The end is one block below the trunk base and reach blocks further out. For example,
            // width 2 with reach 3 at angle 0 ends at start+5.
            BlockPos to = BlockPos.containing(startPos.getX() + mid + ca * (fan + reach),
                    startPos.getY() - 1,
                    startPos.getZ() + mid + sa * (fan + reach));
            // The position returned by line is the flare foot that the downward extension starts
            // from.
            BlockPos base2 = TreeKit.line(level, blockSetter, random, config, from, to, roots);
            // extend the flare foot down into open space, at most 3 blocks
            for (int d = 1; d <= 3 && TreeFeature.validTreePos(level, base2.below(d)); d++) {
                TreeKit.place(level, blockSetter, random, config, base2.below(d), roots, Direction.Axis.Y);
            }
        }
        BlockPos top = startPos.above(trunkHeight);
        // A 2×2 trunk attaches at its corner column with the double-trunk flag set, so the foliage
        // placer centres on all four columns.
        if (width == 2) {
            return List.of(new FoliagePlacer.FoliageAttachment(top, 0, true));
        }
        // width/2 picks the middle column: 0 for width 1 and 1 for width 3. Width 3 also widens
        // the attachment radius by 1.
        int c = width / 2;
        return List.of(new FoliagePlacer.FoliageAttachment(top.offset(c, 0, c), width == 3 ? 1 : 0, false));
    }
}
