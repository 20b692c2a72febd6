/*
 * Builds a tall trunk for a tree configuration. placeTrunk lays a w×w column of logs, adds a
 * three-block tip for width 2, and calls flutes() for ribs and flares at the base. It then walks
 * rings of limbs up the stem, each routed by path() into face-connected blocks and placed through
 * TreeKit. Every limb that places at least one block returns foliage attachments, and a final
 * attachment sits on the trunk tip. Base and limb sizes come from the Base and Limbs records
 * decoded with the placer.
 */
package com.weltatix.primitivecraft.world.r10.taiga;

import com.weltatix.primitivecraft.world.r10.core.tree.TreeKit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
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
 * Tall, nearly branchless trunk with a buttressed base (ribs and flares sunk into the ground),
 * rings of limbs that shorten toward the top, and a foliage seat at the tip.
 */
public class SpireTrunkPlacer extends TrunkPlacer {

    /** The buttressed base: ribs standing around the bole and flares sloping down into the ground. */
    public record Base(int ribs, IntProvider ribHeight, IntProvider flares, IntProvider flareLength) {
        /**
         * NONE yields no ribs and no flares. Its rib height is still sampled but goes unused.
         */
        public static final Base NONE = new Base(0, ConstantInt.of(1), ConstantInt.of(0), ConstantInt.of(1));
        /**
         * A missing base entry gives no ribs, rib height 2, no flares and flare length 2.
         */
        public static final Codec<Base> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 8).optionalFieldOf("ribs", 0).forGetter(Base::ribs),
                IntProviders.codec(1, 12).optionalFieldOf("rib_height", ConstantInt.of(2)).forGetter(Base::ribHeight),
                IntProviders.codec(0, 8).optionalFieldOf("flares", ConstantInt.of(0)).forGetter(Base::flares),
                IntProviders.codec(1, 6).optionalFieldOf("flare_length", ConstantInt.of(2)).forGetter(Base::flareLength)
        ).apply(i, Base::new));
    }

    /**
     * start is the fraction of trunk height where rings begin, spacing the rows between rings, and
     * length the longest limb. count is the number of limbs per ring, and rise is the vertical
     * gain per block of limb length.
     */
    public record Limbs(float start, int spacing, IntProvider length, int count, float rise) {
        public static final Codec<Limbs> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.floatRange(0.1f, 0.9f).optionalFieldOf("start", 0.40f).forGetter(Limbs::start),
                Codec.intRange(1, 4).optionalFieldOf("spacing", 2).forGetter(Limbs::spacing),
                IntProviders.codec(1, 10).fieldOf("length").forGetter(Limbs::length),
                Codec.intRange(1, 6).optionalFieldOf("count", 2).forGetter(Limbs::count),
                Codec.floatRange(0f, 1f).optionalFieldOf("rise", 0.3f).forGetter(Limbs::rise)
        ).apply(i, Limbs::new));
    }

    /**
     * Appends width, an optional base defaulting to NONE, the required limbs, an optional bark
     * provider and the required branch provider to the standard height fields.
     */
    public static final MapCodec<SpireTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(instance ->
            trunkPlacerParts(instance).and(instance.group(
                    Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(p -> p.width),
                    Base.CODEC.optionalFieldOf("base", Base.NONE).forGetter(p -> p.base),
                    Limbs.CODEC.fieldOf("limbs").forGetter(p -> p.limbs),
                    BlockStateProvider.CODEC.optionalFieldOf("bark_provider").forGetter(p -> p.barkProvider),
                    BlockStateProvider.CODEC.fieldOf("branch_provider").forGetter(p -> p.branchProvider)
            )).apply(instance, SpireTrunkPlacer::new));

    private final int width;
    private final Base base;
    private final Limbs limbs;
    private final Optional<BlockStateProvider> barkProvider;   // bark on ribs, flares and thick limb bases
    private final BlockStateProvider branchProvider;

    public SpireTrunkPlacer(int baseHeight, int randA, int randB, int width,
                            Base base, Limbs limbs,
                            Optional<BlockStateProvider> barkProvider, BlockStateProvider branchProvider) {
        super(baseHeight, randA, randB);
        this.width = width;
        this.base = base;
        this.limbs = limbs;
        this.barkProvider = barkProvider;
        this.branchProvider = branchProvider;
    }

    @Override
    protected TrunkPlacerType<?> type() { return ModR10Taiga.SPIRE.get(); }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter,
                                                            RandomSource random, int height, BlockPos origin,
                                                            TreeConfiguration config) {
        int w = width;
        // Bole: full w×w logs up to the given height.
        for (int dx = 0; dx < w; dx++)
            for (int dz = 0; dz < w; dz++) {
                // placeBelowTrunkBlock runs under every footprint column, one block below the
                // origin.
                placeBelowTrunkBlock(level, setter, random, origin.offset(dx, -1, dz), config);
                for (int y = 0; y < height; y++)
                    placeLog(level, setter, random, origin.offset(dx, y, dz), config);
            }
        int top = height;
        if (w == 2) {
            // A short single tip so the wide stem finishes like the thin one.
            for (int y = height; y < height + 3; y++)
                placeLog(level, setter, random, origin.offset(0, y, 0), config);
            top = height + 3;
        }
        // Ribs, flares and thick limb bases use bark, which falls back to the tree's trunk
        // provider when bark_provider is absent.
        BlockStateProvider bark = barkProvider.orElse(config.trunkProvider);
        flutes(level, setter, random, origin, config, bark);

        List<FoliagePlacer.FoliageAttachment> seats = new ArrayList<>();
        // cx and cz are the world coordinates of the footprint's centre, for example origin x + 1
        // for width 2. Limbs are aimed radially from this point.
        double cx = origin.getX() + w / 2.0, cz = origin.getZ() + w / 2.0;

        // Rings of limbs from the start height up, shortening toward the top;
        // each placed limb gets a foliage seat at its end.
        int start = Math.max(2, Math.round(height * limbs.start()));
        int longest = limbs.length().sample(random);
        double turn = random.nextDouble() * Math.PI * 2;
        int ring = 0;
        for (int y = start; y <= height - 2; y += limbs.spacing()) {
            double t = (double) (y - start) / Math.max(1, height - 2 - start);
            // len eases from about longest at the first ring to 1 at the last. Longest 6 gives 6
            // at t = 0, 4 at t = 0.5 (6 × 0.555 + 0.4 = 3.7) and 1 at t = 1.
            int len = Math.max(1, (int) Math.round(longest * Math.pow(1 - t, 0.85) + 0.4));
            for (int z = 0; z < limbs.count(); z++) {
                // Limbs in a ring are spaced evenly. Each ring turns by half that spacing
                // (π/count), plus up to ±0.25 rad of jitter, so neighbouring rings interleave.
                double a = turn + ring * Math.PI / limbs.count()
                        + z * Math.PI * 2 / limbs.count() + (random.nextDouble() - 0.5) * 0.5;
                limb(level, setter, random, config, origin, cx, cz, y, a,
                        Math.max(1, len - random.nextInt(2)), bark, seats);
            }
            ring++;
        }
        // The tip seat sits on the highest log: height - 1 for width 1, height + 2 for width 2.
        seats.add(new FoliagePlacer.FoliageAttachment(origin.offset(0, top - 1, 0), 0, true));
        return seats;
    }

    /** The base detail: bark ribs on random spots around the bole, plus flares sloping from the
     *  trunk down into the ground. Both are sunk so they don't float. */
    private void flutes(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random,
                        BlockPos origin, TreeConfiguration config, BlockStateProvider bark) {
        int w = width;
        // The candidates are the face neighbours of the footprint: one per side for width 1 (four
        // spots) and two per side for width 2 (eight). ribs is capped at that count, and removing
        // each chosen spot keeps ribs from sharing one.
        List<int[]> ring = new ArrayList<>();
        for (int i = 0; i < w; i++) {
            ring.add(new int[]{ -1, i }); ring.add(new int[]{ w, i });
            ring.add(new int[]{ i, -1 }); ring.add(new int[]{ i, w });
        }
        int ribs = Math.min(base.ribs(), ring.size());
        int tallest = base.ribHeight().sample(random);
        for (int r = 0; r < ribs; r++) {
            int[] spot = ring.remove(random.nextInt(ring.size()));
            // Each rib is 0 to 2 blocks shorter than the sampled tallest, but at least 1 block
            // high.
            int h = Math.max(1, tallest - random.nextInt(3));
            BlockPos foot = origin.offset(spot[0], 0, spot[1]);
            for (int y = 0; y < h; y++)
                TreeKit.place(level, setter, random, config, foot.above(y), bark, Direction.Axis.Y);
            sink(level, setter, random, config, foot, bark);
        }
        // With zero flares the loop never runs, so the division by flares inside it is never
        // reached.
        int flares = base.flares().sample(random);
        double centre = w / 2.0;
        double turn = random.nextDouble() * Math.PI * 2;
        for (int f = 0; f < flares; f++) {
            // Flares fan out evenly from a random turn, each jittered by up to ±0.35 rad.
            double a = turn + f * Math.PI * 2 / flares + (random.nextDouble() - 0.5) * 0.7;
            double edge = w / 2.0 + 0.6;
            int len = base.flareLength().sample(random);
            // Each flare starts just outside the bole, 1 or 2 blocks up (half the tallest rib
            // height, clamped to that range). It runs outward len blocks to one below ground
            // level, and the position TreeKit.line returns is then sunk.
            BlockPos from = BlockPos.containing(origin.getX() + centre + Math.cos(a) * edge,
                    origin.getY() + Math.min(2, Math.max(1, tallest / 2)),
                    origin.getZ() + centre + Math.sin(a) * edge);
            BlockPos to = BlockPos.containing(origin.getX() + centre + Math.cos(a) * (edge + len), origin.getY() - 1,
                    origin.getZ() + centre + Math.sin(a) * (edge + len));
            sink(level, setter, random, config,
                    TreeKit.line(level, setter, random, config, from, to, bark), bark);
        }
    }

    /** 1–3 blocks into the ground so nothing floats above its soil. */
    private static void sink(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random,
                             TreeConfiguration config, BlockPos foot, BlockStateProvider bark) {
        // Fills up to three blocks below foot, stopping at the first one TreeFeature.validTreePos
        // rejects.
        for (int d = 1; d <= 3 && TreeFeature.validTreePos(level, foot.below(d)); d++)
            TreeKit.place(level, setter, random, config, foot.below(d), bark, Direction.Axis.Y);
    }

    /**
     * Grows one limb from the bole face that points most along angle a, toward a tip len blocks
     * beyond the bole edge and raised by len × rise. It then adds foliage seats where the limb
     * ends.
     */
    private void limb(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random,
                      TreeConfiguration config, BlockPos origin, double cx, double cz, int y, double a, int len,
                      BlockStateProvider bark, List<FoliagePlacer.FoliageAttachment> seats) {
        int w = width;
        double ux = Math.cos(a), uz = Math.sin(a);
        int sx, sz;
        // The start cell lies just outside the face nearest the direction, and its other
        // coordinate follows the direction across that face, clamped to the footprint. For
        // example, width 2 with a = 0 gives sx = 2, sz = 1.
        if (Math.abs(ux) >= Math.abs(uz)) {
            sx = ux > 0 ? w : -1;
            sz = clamp((int) Math.floor(cz + uz * w / 2.0) - origin.getZ(), 0, w - 1);
        } else {
            sz = uz > 0 ? w : -1;
            sx = clamp((int) Math.floor(cx + ux * w / 2.0) - origin.getX(), 0, w - 1);
        }
        BlockPos from = origin.offset(sx, y, sz);
        // An occupied start cell drops the whole limb along with its seats.
        if (!TreeFeature.validTreePos(level, from)) return;
        double reach = w / 2.0 + 0.5 + len;
        // reach puts the tip len blocks beyond the bole edge; the resulting offsets then pass
        // through TreeKit.clampReach.
        int tx = TreeKit.clampReach((int) Math.floor(cx + ux * reach) - origin.getX());
        int tz = TreeKit.clampReach((int) Math.floor(cz + uz * reach) - origin.getZ());
        // For example, len 4 with rise 0.3 raises the tip round(1.2) = 1 block.
        BlockPos tip = origin.offset(tx, y + Math.round(len * limbs.rise()), tz);
        List<BlockPos> path = path(from, tip);
        // Limbs of 6 or more begin with two bark blocks laid along the dominant horizontal axis,
        // and limbs of 4–5 with one. The rest of the path uses branchProvider, upright.
        int thick = len >= 6 ? 2 : len >= 4 ? 1 : 0;
        Direction.Axis axis = Math.abs(ux) >= Math.abs(uz) ? Direction.Axis.X : Direction.Axis.Z;
        BlockPos last = null;
        for (int i = 0; i < path.size(); i++) {
            BlockPos p = path.get(i);
            // Placement stops at the first block TreeKit.place refuses, so a blocked limb is cut
            // short rather than skipped.
            if (!TreeKit.place(level, setter, random, config, p, i < thick ? bark : branchProvider,
                    i < thick ? axis : Direction.Axis.Y)) break;
            last = p;
        }
        if (last == null) return;
        // The end seat sits on the last block placed. Limbs of 4 or more add a second seat with
        // radius offset -1 at the path midpoint, or at the end if the limb was cut shorter.
        seats.add(new FoliagePlacer.FoliageAttachment(last, 0, false));
        if (len >= 4) // one inner seat so the crown has depth
            seats.add(new FoliagePlacer.FoliageAttachment(path.get(Math.min(path.indexOf(last), path.size() / 2)), -1, false));
    }

    /** Block path from a to b without diagonal steps: consecutive blocks always share a face. */
    static List<BlockPos> path(BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        int dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), dz = b.getZ() - a.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        BlockPos prev = null;
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            BlockPos p = new BlockPos(a.getX() + (int) Math.round(dx * t),
                    a.getY() + (int) Math.round(dy * t), a.getZ() + (int) Math.round(dz * t));
            if (prev != null) {
                BlockPos q = prev;
                if (q.getY() != p.getY() && (q.getX() != p.getX() || q.getZ() != p.getZ()))
                    // Rise first: climb to the new height, then carry the lateral move.
                    { q = new BlockPos(q.getX(), p.getY(), q.getZ()); out.add(q); }
                if (q.getX() != p.getX() && q.getZ() != p.getZ())
                    // Both horizontal axes change: step along X first.
                    out.add(new BlockPos(p.getX(), q.getY(), q.getZ()));
            }
            if (!p.equals(prev)) out.add(p);
            prev = p;
        }
        return out;
    }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
}
