package com.weltatix.primitivecraft.world.r10.forestlife;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HangingMossBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Decorates existing trees in a chunk: things that live in the canopy and
 * on the trunk.
 *
 * <p> Five kinds, each with its own chance in the config:
 * <ul>
 *   <li><b>lichen</b> - pale hanging moss off canopy undersides.</li>
 *   <li><b>nest</b>   - a bird's nest in the crown or beside the trunk.</li>
 *   <li><b>hive</b>   - a bee nest on a trunk.</li>
 *   <li><b>rubbing</b>- stripped bark at a trunk's base with trampled ground around it.</li>
 *   <li><b>liana</b>  - gnetum hanging from canopy edges.</li>
 * </ul>
 */
public class ForestTreeLifeFeature extends Feature<ForestTreeLifeFeature.Config> {

    public record Config(
            int tries,
            float lichen, int lichenMax,
            float nest,
            float hive,
            float rubbing,
            float liana, int lianaMax) implements FeatureConfiguration {

        /**
         * Ranges checked on decode: tries 1..256, each chance 0..1, lichenMax 1..8, lianaMax 1..5,
         * so the nextInt bounds below are always positive.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(1, 256).fieldOf("tries").forGetter(Config::tries),
                Codec.floatRange(0.0F, 1.0F).fieldOf("lichen").forGetter(Config::lichen),
                Codec.intRange(1, 8).fieldOf("lichen_max").forGetter(Config::lichenMax),
                Codec.floatRange(0.0F, 1.0F).fieldOf("nest").forGetter(Config::nest),
                Codec.floatRange(0.0F, 1.0F).fieldOf("hive").forGetter(Config::hive),
                Codec.floatRange(0.0F, 1.0F).fieldOf("rubbing").forGetter(Config::rubbing),
                Codec.floatRange(0.0F, 1.0F).fieldOf("liana").forGetter(Config::liana),
                Codec.intRange(1, 5).fieldOf("liana_max").forGetter(Config::lianaMax)).apply(i, Config::new));
    }

    // Indices into PLACED, with matching labels in KINDS.
    public static final int LICHEN = 0;
    public static final int NEST = 1;
    public static final int HIVE = 2;
    public static final int RUBBING = 3;
    public static final int LIANA = 4;
    public static final String[] KINDS = { "lichen", "nest", "hive", "rubbing", "liana" };

    /**
     * Run-wide totals shared by every placement call, hence the atomics; NANOS sums time spent in
     * place, CHUNKS counts calls.
     */
    public static final AtomicLong NANOS = new AtomicLong();
    public static final AtomicLong CHUNKS = new AtomicLong();
    /**
     * One slot per kind, indexed by the constants above; sized from KINDS so the two stay the same
     * length.
     */
    public static final AtomicLongArray PLACED = new AtomicLongArray(KINDS.length);

    /** How far down from the column top the crown and trunk scans reach. */
    private static final int CROWN_DEPTH = 28;
    private static final int KEEP_OPEN = 2;

    /** Stripped twin per log block, found by the {@code stripped_} id prefix.
     *  Air marks a log that is already stripped or has no stripped variant. */
    private static final Map<Block, BlockState> STRIPPED = new ConcurrentHashMap<>();

    public ForestTreeLifeFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        long t0 = System.nanoTime();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config c = context.config();
        // Clearing the low four bits rounds down to the chunk corner, e.g. x = -5 gives -16 and x
        // = 37 gives 32.
        int cx = context.origin().getX() & ~15;
        int cz = context.origin().getZ() & ~15;

        // Per-chunk placement budgets.
        int[] budget = { 2, 1, // nest, hive
                1 }; // rubbing
        boolean any = false;
        for (int i = 0; i < c.tries(); i++) {
            int x = cx + random.nextInt(16);
            int z = cz + random.nextInt(16);
            // Heightmaps hold the first free y, so subtracting one gives the topmost blocking
            // block; with leaves it is the crown top.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            if (level.getBlockState(new BlockPos(x, top, z)).is(BlockTags.LEAVES)) {
                any |= crown(level, random, c, x, top, z, budget);
            }
            // The heightmap that skips leaves finds the highest non-leaf block, which is the top
            // log when the column runs through a trunk.
            int floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            BlockState f = level.getBlockState(new BlockPos(x, floor, z));
            // Only upright logs count as trunk tops; sideways branch logs are skipped.
            if (f.is(BlockTags.LOGS)
                    && f.hasProperty(BlockStateProperties.AXIS)
                    && f.getValue(BlockStateProperties.AXIS) == Direction.Axis.Y) {
                any |= trunk(level, random, c, new BlockPos(x, floor, z), budget);
            }
        }

        NANOS.addAndGet(System.nanoTime() - t0);
        CHUNKS.incrementAndGet();
        return any;
    }

    /** Part of a tree crown: leaves or logs. */
    private static boolean crownBlock(BlockState s) {
        return s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }

    /**
     * Counts air blocks downward from p, p included, stopping at the first non-air or at max.
     */
    private static int gapBelow(WorldGenLevel level, BlockPos p, int max) {
        BlockPos.MutableBlockPos m = p.mutable();
        int n = 0;
        while (n < max && level.getBlockState(m).isAir()) {
            n++;
            m.move(Direction.DOWN);
        }
        return n;
    }

    /** Scans the column down through the crown for a leaf underside, a leaf
     *  edge with open air beside it, and a fork to rest a nest on; the scan
     *  stops at anything that is neither air nor crown. */
    private boolean crown(WorldGenLevel level, RandomSource random, Config c,
            int x, int top, int z, int[] budget) {
        BlockPos underside = null;
        int gap = 0;
        BlockPos edge = null;
        Direction edgeFace = null;
        BlockPos fork = null;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, top, z);
        // The scan spans CROWN_DEPTH blocks at most. A leaf with enough clear air under it ends
        // it, since that underside is the lowest point lichen can hang from.
        for (int y = top; y > top - CROWN_DEPTH; y--) {
            p.setY(y);
            BlockState s = level.getBlockState(p);
            if (s.is(BlockTags.LEAVES)) {
                // The last matching leaf in the scan wins, so the edge is the lowest one found
                // before the loop stops.
                if (c.liana() > 0.0F) {
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos n = p.relative(d);
                        if (level.getBlockState(n).isAir()
                                && level.getBlockState(n.below()).isAir()) {
                            edge = n.immutable();
                            edgeFace = d.getOpposite(); // face toward the canopy
                        }
                    }
                }
                BlockPos below = p.below();
                if (level.getBlockState(below).isAir()) {
                    int g = gapBelow(level, below, 32);
                    // At least four air blocks under the leaf, so lichen capped at gap - 2 leaves
                    // two or more blocks clear under its tip.
                    if (g >= 4) {
                        underside = below.immutable();
                        gap = g;
                        break;
                    }
                }
            } else if (!s.isAir() && !crownBlock(s)) {
                break;
            }
            // Fork: a crown block with air above and at least two crown
            // blocks beside it.
            if (fork == null && y < top - 1 && crownBlock(s)
                    && level.getBlockState(p.above()).isAir()) {
                int around = 0;
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    around += crownBlock(level.getBlockState(p.relative(d))) ? 1 : 0;
                }
                if (around >= 2) {
                    fork = p.above().immutable();
                }
            }
        }

        boolean placed = false;
        if (underside != null && c.lichen() > 0.0F && random.nextFloat() < c.lichen()) {
            // Length is 1..lichenMax, capped by gap - 2; gap is at least 4, so len is always at
            // least 2 minus zero, never below 1 here. E.g. lichenMax 8 and gap 5 gives at most 3.
            int len = Math.min(1 + random.nextInt(c.lichenMax()), gap - 2);
            for (int k = 0; k < len; k++) {
                level.setBlock(underside.below(k), Blocks.PALE_HANGING_MOSS.defaultBlockState()
                        .setValue(HangingMossBlock.TIP, k == len - 1), 2);
            }
            PLACED.incrementAndGet(LICHEN);
            placed = true;
        }
        if (edge != null && c.liana() > 0.0F && random.nextFloat() < c.liana()) {
            int g = gapBelow(level, edge, 32);
            // Here g can be small, so len can fall below 1, which the next check rejects.
            int len = Math.min(1 + random.nextInt(c.lianaMax()), g - 2);
            if (len >= 1) {
                BlockState liana = ModR10Forestlife.GNETUM_LIANA.get().defaultBlockState()
                        .setValue(GnetumLianaBlock.getPropertyForFace(edgeFace), true);
                for (int k = 0; k < len; k++) {
                    level.setBlock(edge.below(k), liana, 2);
                }
                PLACED.incrementAndGet(LIANA);
                placed = true;
            }
        }
        // The nest needs a block below it that ForestNestBlock accepts as a rest.
        if (fork != null && budget[0] > 0 && c.nest() > 0.0F
                && random.nextFloat() < c.nest()
                && ForestNestBlock.canRestOn(level, fork.below())) {
            level.setBlock(fork, ModR10Forestlife.BIRD_NEST.get().defaultBlockState(), 2);
            budget[0]--;
            PLACED.incrementAndGet(NEST);
            placed = true;
        }
        return placed;
    }

    private boolean trunk(WorldGenLevel level, RandomSource random, Config c, BlockPos topLog, int[] budget) {
        BlockPos.MutableBlockPos p = topLog.mutable();
        // Walks down to the lowest connected log to find the base.
        while (level.getBlockState(p.below()).is(BlockTags.LOGS)) {
            p.move(Direction.DOWN);
        }
        BlockPos base = p.immutable();
        // Only trunks at least three logs tall standing on overworld ground.
        if (topLog.getY() - base.getY() < 3
                || !level.getBlockState(base.below()).is(BlockTags.SUBSTRATE_OVERWORLD)) {
            return false;
        }
        // Nest on leaves next to the trunk, searched upward from the base.
        boolean nested = false;
        // Doubled chance, since this placement needs a bare trunk side with leaves, which is
        // rarer; nest values above 0.5 always pass.
        if (budget[0] > 0 && c.nest() > 0.0F && random.nextFloat() < c.nest() * 2.0F) {
            BlockPos.MutableBlockPos t = base.mutable();
            // Starts two above the base and stops at the first non-log, so the search stays on the
            // trunk.
            for (int dy = 2; dy < CROWN_DEPTH; dy++) {
                t.setY(base.getY() + dy);
                if (!level.getBlockState(t).is(BlockTags.LOGS)) {
                    break;
                }
                for (Direction d : Direction.Plane.HORIZONTAL.shuffledCopy(random)) {
                    BlockPos q = t.relative(d);
                    if (level.getBlockState(q).is(BlockTags.LEAVES)
                            && level.getBlockState(q.above()).isAir()) {
                        level.setBlock(q.above(),
                                ModR10Forestlife.BIRD_NEST.get().defaultBlockState(), 2);
                        budget[0]--;
                        PLACED.incrementAndGet(NEST);
                        nested = true;
                        break;
                    }
                }
                if (nested) {
                    break;
                }
            }
        }
        // Rubbing: strip the lowest two or three logs and trample the ground.
        if (budget[2] > 0 && c.rubbing() > 0.0F && random.nextFloat() < c.rubbing()) {
            boolean rubbed = false;
            for (int dy = 0; dy <= 2; dy++) {
                // The third log is stripped only half the time, giving two or three stripped logs.
                if (dy == 2 && random.nextBoolean()) {
                    continue;
                }
                BlockPos q = base.above(dy);
                BlockState log = level.getBlockState(q);
                BlockState bare = stripped(log);
                // Null for already stripped logs or those without a variant; the rubbing counts
                // only if at least one log changed.
                if (bare != null) {
                    level.setBlock(q, bare, 2);
                    rubbed = true;
                }
            }
            if (rubbed) {
                trample(level, random, base);
                budget[2]--;
                PLACED.incrementAndGet(RUBBING);
                return true;
            }
        }
        if (budget[1] > 0 && c.hive() > 0.0F && random.nextFloat() < c.hive()) {
            // Hive goes 2 to 4 blocks above the base, and only if that block is still a log.
            BlockPos at = base.above(2 + random.nextInt(3));
            if (level.getBlockState(at).is(BlockTags.LOGS)) {
                for (Direction d : Direction.Plane.HORIZONTAL.shuffledCopy(random)) {
                    BlockPos front = at.relative(d);
                    // Needs two blocks of air in front of the trunk.
                    if (level.getBlockState(front).isAir()
                            && level.getBlockState(front.relative(d)).isAir()) {
                        level.setBlock(front, Blocks.BEE_NEST.defaultBlockState()
                                .setValue(BeehiveBlock.FACING, d), 2);
                        level.getBlockEntity(front, BlockEntityType.BEEHIVE)
                                .ifPresent(hive -> {
                                    int bees = 2 + random.nextInt(2);
                                    for (int k = 0; k < bees; k++) {
                                        // Each bee gets a random time already spent inside, 0..598
                                        // ticks.
                                        hive.storeBee(BeehiveBlockEntity.Occupant.create(
                                                random.nextInt(599)));
                                    }
                                });
                        budget[1]--;
                        PLACED.incrementAndGet(HIVE);
                        return true;
                    }
                }
            }
        }
        return nested;
    }

    /** Turns a few grass, podzol or moss blocks around the base into dirt or
     *  coarse dirt and clears plants standing on them. */
    private static void trample(WorldGenLevel level, RandomSource random, BlockPos base) {
        int n = 4 + random.nextInt(4);
        for (int k = 0; k < n; k++) {
            // Samples a 5 by 5 square centred on the base, e.g. base x 10 gives x in 8..12.
            int x = base.getX() + random.nextInt(5) - 2;
            int z = base.getZ() + random.nextInt(5) - 2;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            // Skips spots more than one block above or below the ground under the base.
            if (Math.abs(y - (base.getY() - 1)) > 1) {
                continue;
            }
            BlockPos g = new BlockPos(x, y, z);
            BlockState s = level.getBlockState(g);
            if (s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL) || s.is(Blocks.MOSS_BLOCK)) {
                // Cleared before the ground changes so no plant is left standing on bare dirt.
                clearPlant(level, g.above());
                // Roughly one in three becomes dirt, the rest coarse dirt.
                level.setBlock(g, (random.nextInt(3) == 0 ? Blocks.DIRT : Blocks.COARSE_DIRT)
                        .defaultBlockState(), 2);
            }
        }
    }

    /** Clears a plant at {@code p} (both halves of a tall plant). Returns true
     *  if the spot is now air, false if it held something that isn't a plant. */
    static boolean clearPlant(WorldGenLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        if (s.isAir()) {
            return true;
        }
        if (!s.is(BlockTags.REPLACEABLE) && !s.is(BlockTags.FLOWERS)
                && !s.is(Blocks.LEAF_LITTER) && !s.is(Blocks.BUSH)
                && !s.is(Blocks.SWEET_BERRY_BUSH) && !s.is(Blocks.BROWN_MUSHROOM)
                && !s.is(Blocks.RED_MUSHROOM)) {
            return false;
        }
        // For a lower half the upper half is cleared first; an upper half alone is cleared without
        // touching the lower one.
        if (s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) {
            level.setBlock(p.above(), Blocks.AIR.defaultBlockState(), 2);
        }
        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        return true;
    }

    /** The stripped state for {@code log} with its axis kept, or null for
     *  anything that is not a log with a stripped variant. The variant is
     *  looked up by the {@code stripped_} id prefix in the same namespace. */
    static BlockState stripped(BlockState log) {
        if (!log.is(BlockTags.LOGS)) {
            return null;
        }
        // Lookup is cached per block; ConcurrentHashMap because features can run on several worker
        // threads.
        BlockState bare = STRIPPED.computeIfAbsent(log.getBlock(), b -> {
            Identifier id = BuiltInRegistries.BLOCK.getKey(b);
            if (id.getPath().startsWith("stripped_")) {
                // Air is stored rather than null because computeIfAbsent stores nothing for a null
                // result, which would repeat the lookup every time.
                return Blocks.AIR.defaultBlockState(); // sentinel: no-op
            }
            return BuiltInRegistries.BLOCK
                    .getOptional(Identifier.fromNamespaceAndPath(id.getNamespace(), "stripped_" + id.getPath()))
                    .map(Block::defaultBlockState)
                    .orElse(Blocks.AIR.defaultBlockState());
        });
        if (bare.isAir()) {
            return null;
        }
        // The axis is copied so a sideways log stays sideways once stripped.
        return log.hasProperty(BlockStateProperties.AXIS)
                && bare.hasProperty(BlockStateProperties.AXIS)
                        ? bare.setValue(BlockStateProperties.AXIS, log.getValue(BlockStateProperties.AXIS))
                        : bare;
    }
}
