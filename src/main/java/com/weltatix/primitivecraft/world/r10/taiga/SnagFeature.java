/*
 * Places a dead standing tree in one pass. place() checks the footprint, samples a height and
 * builds the trunk through wood(), which records every block it places in a bole list. That list
 * then drives the later stages: limbs from twig() start a third of the way along it, an optional
 * broken crown sits above its last entry, and polypore brackets are drawn from its first 70%.
 * Returns false before placing anything when any footprint column is blocked or lacks a sturdy
 * floor.
 */
package com.weltatix.primitivecraft.world.r10.taiga;

import com.weltatix.primitivecraft.block.PolyporeBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.world.r10.core.tree.TreeKit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/** Dead snag: bare trunk with peeled bark, broken limbs and bracket fungus. */
public class SnagFeature extends Feature<SnagFeature.Config> {

    public SnagFeature(Codec<Config> codec) { super(codec); }

    /**
     * @param stub   a stump/log/pipe for low secondary limbs and the crown (optional — a whole snag
     *               is often just trunk).
     * @param height trunk height range
     * @param width  trunk footprint (1 or 2×2) — wide ancient snags vs a lone skeletal pole
     */
    public record Config(BlockStateProvider log, BlockStateProvider stripped,
                         Optional<BlockStateProvider> stub, IntProvider height, int width,
                         float barkLoss, float fungus, float twigs) implements FeatureConfiguration {
        /**
         * Height is limited to 1–24 and width to 1 or 2. When omitted, bark_loss defaults to 0.35,
         * fungus to 0.5 and twigs to 0.30, and stub may be absent entirely.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockStateProvider.CODEC.fieldOf("log").forGetter(Config::log),
                BlockStateProvider.CODEC.fieldOf("stripped").forGetter(Config::stripped),
                BlockStateProvider.CODEC.optionalFieldOf("stub").forGetter(Config::stub),
                IntProviders.codec(1, 24).fieldOf("height").forGetter(Config::height),
                Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(Config::width),
                Codec.floatRange(0, 1).optionalFieldOf("bark_loss", 0.35f).forGetter(Config::barkLoss),
                Codec.floatRange(0, 1).optionalFieldOf("fungus", 0.5f).forGetter(Config::fungus),
                Codec.floatRange(0, 1).optionalFieldOf("twigs", 0.30f).forGetter(Config::twigs)
        ).apply(i, Config::new));
    }

    /**
     * Builds the trunk first, then limbs, crown and fungus. It returns true once at least one
     * trunk block stands, even if every later stage places nothing.
     */
    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config c = context.config();
        BlockPos origin = context.origin();
        int w = c.width();

        // Every column of the w×w footprint must be a valid tree position above a block with a
        // sturdy top face; one failure aborts the whole feature.
        for (int dx = 0; dx < w; dx++)
            for (int dz = 0; dz < w; dz++) {
                BlockPos foot = origin.offset(dx, 0, dz);
                if (!TreeFeature.validTreePos(level, foot)
                        || !level.getBlockState(foot.below()).isFaceSturdy(level, foot.below(), Direction.UP)) return false;
            }

        int h = c.height().sample(random);
        // A crooked pole stands and dies bent; thick snags rise straight.
        Direction lean = (w == 1 && random.nextFloat() < 0.45f && h >= 6) ? Direction.Plane.HORIZONTAL.getRandomDirection(random) : null;
        int leanEvery = 3 + random.nextInt(3);

        List<BlockPos> bole = new ArrayList<>();
        BlockPos.MutableBlockPos at = origin.mutable();
        int[] tops = new int[w * w];
        // For a 2×2 trunk each column stops at its own top: h = 9 gives nextInt(3), so tops of 7
        // to 9. The next line forces one random column to h, so the tallest column is always h.
        for (int i = 0; i < tops.length; i++) tops[i] = w == 1 ? h : Math.max(2, h - random.nextInt(Math.max(1, h / 3)));
        tops[random.nextInt(tops.length)] = h;

        // Bark loss is patchy: peel it from the top down to a random depth, plus a ragged scar somewhere.
        boolean[] bare = new boolean[h + 1];
        // peeled scales h by barkLoss and a random factor from 0.6 to 1.4. h = 10 with barkLoss
        // 0.35 gives 2.1 to 4.9, rounded to 2–5 stripped rows at the top. A value above h is
        // clamped by the loop starting at 0.
        int peeled = (int) Math.round(h * c.barkLoss() * (0.6 + random.nextDouble() * 0.8));
        for (int y = Math.max(0, h - peeled); y <= h; y++) bare[y] = true;
        if (h >= 5 && random.nextFloat() < c.barkLoss() * 1.5f) {
            // The scar lands between row 1 and two rows below the peeled band. The next line may
            // extend it one row up, clamped to h.
            int scar = 1 + random.nextInt(Math.max(1, h - peeled - 2));
            bare[scar] = true;
            bare[Math.min(h, scar + random.nextInt(2))] = true;
        }

        for (int y = 0; y < h; y++) {
            // A lean step places the current block, shifts one block sideways and places again, so
            // the jog stays face-connected before the trunk rises. If either placement fails, the
            // trunk ends there.
            if (lean != null && y > h / 3 && (y - h / 3) % leanEvery == 0) {
                if (!wood(level, random, c, at.immutable(), bare[y], bole)) break;
                at.move(lean);
                if (!wood(level, random, c, at.immutable(), bare[y], bole)) break;
                at.move(Direction.UP);
                continue;
            }
            boolean any = false;
            for (int dx = 0; dx < w; dx++)
                for (int dz = 0; dz < w; dz++) if (y < tops[dx * w + dz])
                    any |= wood(level, random, c, at.offset(dx, 0, dz), bare[y], bole);
            // In a 2×2 trunk a blocked column does not stop the others. Growth ends only at the
            // first row where no column placed wood, either because all were blocked or all had
            // reached their tops.
            if (!any) break;
            at.move(Direction.UP);
        }
        if (bole.isEmpty()) return false;

        // Low secondary limbs and a broken crown in the stub form.
        if (c.stub().isPresent() && h >= 4) {
            BlockStateProvider stub = c.stub().get();
            // The stub form is decided by sampling the provider once at the origin. A pipe block
            // gives branching twigs on both sides; anything else gives sparse single-block stubs.
            boolean thin = stub.getState(level, random, origin).getBlock() instanceof net.minecraft.world.level.block.PipeBlock;
            int from = bole.size() / 3;
            for (int i = from; i < bole.size(); i++) {
                // t runs from 0 at the first limb entry toward 1 at the top of the bole list.
                double t = (double) (i - from) / Math.max(1, bole.size() - from);
                if (!thin) {
                    // Beyond the guaranteed stub at the middle of this range, each bole entry gets
                    // a stub only with chance twigs × 0.3.
                    if (i != from + (bole.size() - from) / 2 && random.nextFloat() >= c.twigs() * 0.3f) continue;
                    twig(level, random, stub, bole.get(i), Direction.Plane.HORIZONTAL.getRandomDirection(random), 1, w);
                } else {
                    // Thin twigs alternate axis with the bole index, north–south on even entries
                    // and east–west on odd ones, and each side rolls separately against twigs.
                    Direction d = i % 2 == 0 ? Direction.NORTH : Direction.EAST;
                    for (Direction side : new Direction[]{ d, d.getOpposite() }) {
                        if (random.nextFloat() >= c.twigs()) continue;
                        // Length shrinks with height: t = 0 gives 3 or 4 blocks, while t near 1
                        // gives 1.
                        int len = Math.max(1, (int) Math.round((1.0 - t) * 3.0) + random.nextInt(2));
                        twig(level, random, stub, bole.get(i), side, len, w);
                    }
                }
            }
            if (thin && w == 1) {
                // The crown of one or two stub blocks starts above the last bole entry, the
                // highest block placed. It stops early at the first position a tree may not
                // replace.
                BlockPos top = bole.get(bole.size() - 1).above();
                for (int k = 0; k < 1 + random.nextInt(2) && TreeFeature.validTreePos(level, top); k++, top = top.above())
                    setBlock(level, top, TreeKit.joined(level, top, stub.getState(level, random, top)));
            }
        }

        // Fungus: brackets on the lower part of the bole, facing outward.
        if (random.nextFloat() < c.fungus()) {
            // n runs from 1 to 3 + w brackets.
            int n = 1 + random.nextInt(3 + w);
            BlockState conk = ModFlora.POLYPORE.get().defaultBlockState();
            for (int b = 0; b < n; b++) {
                // The bole list is ordered bottom-up, so drawing from its first 70% keeps brackets
                // on the lower trunk. A repeated pick just fails the empty check below.
                BlockPos log = bole.get(random.nextInt(Math.max(1, (int) (bole.size() * 0.7))));
                Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                BlockPos spot = log.relative(d);
                if (!level.isEmptyBlock(spot)) continue;
                // The bracket faces away from the log it grows on.
                BlockState s = conk.setValue(PolyporeBlock.FACING, d.getOpposite());
                // Spots where the polypore cannot survive are skipped, so fewer than n brackets
                // may appear.
                if (s.canSurvive(level, spot)) setBlock(level, spot, s);
            }
        }
        return true;
    }

    /**
     * Extends a limb of up to len blocks outward from log along d, stopping at the first non-empty
     * cell. On a 2×2 trunk the first neighbour may be another bole column, so the limb starts one
     * block past it. A pipe gets its inward face connected, and each new pipe opens the previous
     * one's outward face so the chain joins. A pillar block is placed once, laid along d, and ends
     * the twig.
     */
    private void twig(WorldGenLevel level, RandomSource random, BlockStateProvider stub, BlockPos log,
                      Direction d, int len, int w) {
        BlockPos p = log.relative(d);
        if (w == 2 && level.getBlockState(p).is(net.minecraft.tags.BlockTags.LOGS)) p = p.relative(d);
        BlockPos prev = null;
        for (int s = 0; s < len && level.isEmptyBlock(p); s++, p = p.relative(d)) {
            BlockState st = stub.getState(level, random, p);
            if (st.getBlock() instanceof net.minecraft.world.level.block.PipeBlock)
                st = st.setValue(net.minecraft.world.level.block.PipeBlock.PROPERTY_BY_DIRECTION.get(d.getOpposite()), true);
            else if (st.hasProperty(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)) {
                setBlock(level, p, st.setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, d.getAxis()));
                return;
            }
            setBlock(level, p, st);
            if (prev != null) {
                BlockState ps = level.getBlockState(prev);
                if (ps.getBlock() instanceof net.minecraft.world.level.block.PipeBlock)
                    setBlock(level, prev, ps.setValue(net.minecraft.world.level.block.PipeBlock.PROPERTY_BY_DIRECTION.get(d), true));
            }
            prev = p;
        }
    }

    /**
     * Places one trunk block, stripped when its row is bare and stood upright if it has an axis,
     * then adds it to bole. It returns false without placing when the position is not a valid tree
     * position, which is how callers detect blocked growth.
     */
    private boolean wood(WorldGenLevel level, RandomSource random, Config c, BlockPos p, boolean bare, List<BlockPos> bole) {
        if (!TreeFeature.validTreePos(level, p)) return false;
        BlockState st = (bare ? c.stripped() : c.log()).getState(level, random, p);
        if (st.hasProperty(RotatedPillarBlock.AXIS)) st = st.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        setBlock(level, p, st);
        bole.add(p);
        return true;
    }
}
