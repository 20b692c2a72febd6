/*
 * Grows a tall tree with whorls of radial limbs for Minecraft world generation. placeTrunk lays
 * the log columns, then climbs the crown tier by tier and hands each limb to limb. limb draws bark
 * and branch runs through TreeKit and appends foliage attachments to the list placeTrunk owns. A
 * crown fraction of at most 0.5 switches on old-tree mode, which changes the limb length profile,
 * tip dip and sprig height and adds stubs below the crown. The codec nests crown settings in the
 * Crown record, whose ranges bound those fields.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.weltatix.primitivecraft.world.r10.core.tree.TreeKit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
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

/** Araucaria trunk placer. The trunk is one or two columns wide; a two-wide trunk
 * extends one column two logs higher.
 *
 * Whorls of horizontal limbs leave the trunk from the "crown fraction" upward, with tiers
 * spaced {@code spacing} rows apart:
 *   • Old trees (crown fraction at most 0.5) dip long limb tips one block and get short
 *     upright stubs on the bare lower trunk.
 *   • Young trees taper their limbs toward the top and may raise a shorter sprig.
 * Limb tips and points along each limb become foliage attachments. */
public class AraucariaTrunkPlacer extends TrunkPlacer {
    /**
     * On decode the nested Crown is unpacked into constructor arguments; on encode one is rebuilt
     * from the four fields, so both paths stay symmetric.
     */
    public static final MapCodec<AraucariaTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(i ->
        trunkPlacerParts(i).and(i.group(
            Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(p -> p.width),
            Crown.CODEC.fieldOf("crown").forGetter(p -> new Crown(p.crown, p.limbs,
                p.spacing, p.longest)),
            BlockStateProvider.CODEC.fieldOf("bark_provider").forGetter(p -> p.bark),
            BlockStateProvider.CODEC.fieldOf("branch_provider").forGetter(p -> p.branch))
        ).apply(i, (h, rB, rT, width, crown, bark, branch) ->
            new AraucariaTrunkPlacer(h, rB, rT, width, crown.fraction(), crown.limbs(),
                crown.spacing(), crown.longest(), bark, branch)));

    private final int width;
    /**
     * Fraction of the trunk height that carries limbs; 0.8 makes limbs start about 20% of the way
     * up.
     */
    private final float crown;
    private final int limbs;
    private final int spacing;
    /**
     * Sampled once per tree as the maximum limb length; the Crown codec bounds it to 1..10.
     */
    private final IntProvider longest;
    private final BlockStateProvider bark;
    private final BlockStateProvider branch;

    public AraucariaTrunkPlacer(int h, int rB, int rT, int width, float crown, int limbs,
                                int spacing, IntProvider longest,
                                BlockStateProvider bark, BlockStateProvider branch) {
        super(h, rB, rT);
        this.width = width;
        this.crown = crown;
        this.limbs = limbs;
        this.spacing = spacing;
        this.longest = longest;
        this.bark = bark;
        this.branch = branch;
    }

    @Override protected TrunkPlacerType<?> type() { return ModR10Highlands.ARAUCARIA_TRUNK.get(); }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter,
                                              RandomSource random, int height, BlockPos origin,
                                              TreeConfiguration config) {
        // Each column of the width-by-width footprint gets the below-trunk block and height logs.
        for (int i = 0; i < width; i++) for (int j = 0; j < width; j++) {
            placeBelowTrunkBlock(level, setter, random, origin.offset(i, -1, j), config);
            for (int y = 0; y < height; y++) placeLog(level, setter, random, origin.offset(i, y, j), config);
        }
        int trunkTop = height;
        // Only the column at offset (0,0) grows two extra logs, so trunkTop must be raised to
        // match it.
        if (width == 2) {
            for (int y = height; y < height + 2; y++) placeLog(level, setter, random, origin.offset(0, y, 0), config);
            trunkTop = height + 2;
        }

        List<FoliagePlacer.FoliageAttachment> seats = new ArrayList<>();
        boolean old = crown <= 0.5F;
        // Example: height 20, crown 0.8 gives round(20 * 0.2) = 4; the max keeps limbs off the
        // bottom row.
        int firstLimb = Math.max(1, Math.round(height * (1F - crown)));
        int maxLimbLen = longest.sample(random);
        // Footprint centre: +0.5 for width 1, +1.0 for width 2, which is the shared corner of the
        // four columns.
        double cx = origin.getX() + width / 2.0;
        double cz = origin.getZ() + width / 2.0;
        double theta = random.nextDouble() * Math.PI * 2.0;
        int y = firstLimb;
        int tier = 0;
        // Limbs stop two rows below trunkTop. Each tier's angle is shifted by pi*tier/limbs, half
        // the gap between limbs, so neighbouring tiers interleave.
        for (; y <= trunkTop - 2; y += spacing, tier++) {
            // t goes from 0 at the first tier to 1 at the top row; the max avoids division by zero
            // when the crown span is 0 or negative.
            double t = (y - firstLimb) / (double) Math.max(1, (trunkTop - 2) - firstLimb);
            // Example with maxLimbLen 8 at t = 1: old trees keep 8 * 0.45 = 3.6, young trees fall
            // to 0.6. At t = 0.5 a young limb is about 8 * 0.536 + 0.6 = 4.9.
            double len = old ? maxLimbLen * (1.0 - 0.55 * t * t)
                : maxLimbLen * Math.pow(1.0 - t, 0.9) + 0.6;
            for (int j = 0; j < limbs; j++) {
                if (random.nextFloat() < 0.12F) continue;   // a few limbs are skipped
                double angle = theta + (Math.PI * tier / limbs)
                    + (Math.PI * 2.0 * j / limbs) + (random.nextDouble() - 0.5) * 0.4;
                // Rounds len, randomly removes one more block and never goes below 1.
                int ll = Math.max(1, (int) Math.round(len) - random.nextInt(2));
                limb(level, setter, random, config, origin, cx, cz, y, angle, ll, old, seats);
            }
        }
        if (old) {   // short upright stubs on the bare lower trunk
            // Stubs start at row 3 and stay below firstLimb - 1, stepping 2 to 4 rows; half of the
            // candidates are skipped.
            for (int sy = 3; sy < firstLimb - 1; sy += 2 + random.nextInt(3)) {
                if (random.nextFloat() >= 0.5F) continue;
                Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                // The stepping axis lands just outside the footprint (width or -1), and the other
                // axis picks a random column inside it.
                BlockPos p = origin.offset(dir.getStepX() > 0 ? width : dir.getStepX() < 0 ? -1 : random.nextInt(width),
                    sy, dir.getStepZ() > 0 ? width : dir.getStepZ() < 0 ? -1 : random.nextInt(width));
                TreeKit.place(level, setter, random, config, p, branch, Direction.Axis.Y);
            }
        }
        // Last attachment sits on the top log of column (0,0), which is the tallest column for
        // either width.
        seats.add(new FoliagePlacer.FoliageAttachment(origin.offset(0, trunkTop - 1, 0), 0, true));
        return seats;
    }

    private void limb(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter,
                      RandomSource random, TreeConfiguration config, BlockPos origin,
                      double cx, double cz, int y, double angle, int len, boolean old,
                      List<FoliagePlacer.FoliageAttachment> seats) {
        double ux = Math.cos(angle), uz = Math.sin(angle);
        int sx;
        int sz;
        // Leave from the cardinal trunk face nearest the requested angle.
        if (Math.abs(ux) >= Math.abs(uz)) {
            // The limb starts just outside the chosen face, in the column nearest the direction,
            // clamped to the footprint. Width 2 at angle 0 gives sx 2 and sz floor(cz) - z = 1.
            sx = ux > 0 ? width : -1;
            sz = Math.max(0, Math.min(width - 1,
                (int) Math.floor(cz + uz * width / 2.0) - origin.getZ()));
        } else {
            sz = uz > 0 ? width : -1;
            sx = Math.max(0, Math.min(width - 1,
                (int) Math.floor(cx + ux * width / 2.0) - origin.getX()));
        }
        BlockPos from = origin.offset(sx, y, sz);
        // If the start block fails TreeFeature.validTreePos, the whole limb is dropped and adds no
        // seat.
        if (!TreeFeature.validTreePos(level, from)) return;

        // Reach is measured from the centre. Width 1 with len 4 gives 0.5 + 0.5 + 4 = 5.
        double startReach = width / 2.0 + 0.5;
        double reach = startReach + len;
        // Tip offsets relative to origin pass through TreeKit.clampReach before use.
        int endX = TreeKit.clampReach((int) Math.floor(cx + ux * reach) - origin.getX());
        int endZ = TreeKit.clampReach((int) Math.floor(cz + uz * reach) - origin.getZ());
        // Long limbs on old trees dip one block at the tip.
        BlockPos tip = origin.offset(endX, y - (old && len >= 5 ? 1 : 0), endZ);

        BlockPos keyEnd;
        // keyEnd takes the position TreeKit.line returns, so the branch run continues from
        // wherever the bark run ended.
        if (len >= 5) {
            // Long limbs are bark for the first 35% of their run, then branch.
            BlockPos cp = BlockPos.containing(
                from.getX() + (tip.getX() - from.getX()) * 0.35,
                from.getY(),
                from.getZ() + (tip.getZ() - from.getZ()) * 0.35);
            keyEnd = TreeKit.line(level, setter, random, config, from, cp, bark);
            keyEnd = TreeKit.line(level, setter, random, config, keyEnd, tip, branch);
        } else {
            keyEnd = TreeKit.line(level, setter, random, config, from, tip, branch);
        }

        // Limbs shorter than 3 get no sprig. Longer ones get 1, or 2 on old trees or on a coin
        // flip.
        int sprig = len >= 3 ? 1 + (old || random.nextBoolean() ? 1 : 0) : 0;
        BlockPos keyTip = keyEnd;
        for (int i = 1; i <= sprig; i++) {
            BlockPos p = keyEnd.above(i);
            // Stops at the first invalid block, so keyTip is the highest sprig block actually
            // placed.
            if (!TreeFeature.validTreePos(level, p)) break;
            TreeKit.place(level, setter, random, config, p, branch, Direction.Axis.Y);
            keyTip = p;
        }
        // The tip seat gets radius offset 1; the seats along the limb below get 0.
        seats.add(new FoliagePlacer.FoliageAttachment(keyTip, 1, false));
        // Extra foliage seats every two blocks back along the limb.
        int sub = Math.max(1, (int) Math.round(len * 0.6));
        for (int i = 2; i <= sub; i += 2) {
            // With reach 5 and i = 2, t is 0.6, so the seat lies 3 blocks from the centre along
            // the limb, at keyEnd's height.
            double t = (reach - i) / reach;   // fraction of the reach, stepping back toward the trunk
            seats.add(new FoliagePlacer.FoliageAttachment(BlockPos.containing(
                cx + ux * reach * t, keyEnd.getY(), cz + uz * reach * t), 0, false));
        }
    }

    /**
     * Crown settings read from the "crown" object. fraction, limbs and spacing default to 0.8, 5
     * and 2; longest is required and limited to 1..10.
     */
    public record Crown(float fraction, int limbs, int spacing, IntProvider longest) {
        public static final Codec<Crown> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.floatRange(0.1F, 0.95F).optionalFieldOf("fraction", 0.8F).forGetter(Crown::fraction),
            Codec.intRange(3, 7).optionalFieldOf("limbs", 5).forGetter(Crown::limbs),
            Codec.intRange(1, 4).optionalFieldOf("spacing", 2).forGetter(Crown::spacing),
            IntProviders.codec(1, 10).fieldOf("longest").forGetter(Crown::longest)
        ).apply(i, Crown::new));
    }
}
