/*
 * Builds a wind-shaped tree at the origin by reading the level and recording each chosen block
 * state in one insertion-ordered map; no method here writes to the level itself. place checks the
 * origin and dispatches on the form to mat, flag or snag, which all fill that shared map, and flag
 * also calls mat for its skirt. log and twig turn provider states into oriented states. leaf fills
 * only positions the map doesn't already hold.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Wind-shaped trees (mat, flag, snag) built from the configured log, stripped
 * log, leaves and twig providers. The placed blocks are collected first and
 * then handed to HighlandsGen.settleLeaves.
 */
public class WindTreeFeature extends Feature<WindTreeFeature.Config> {

    public enum Form implements StringRepresentable {
        MAT,    // prone trunk under a flat leaf mat
        FLAG,   // upright trunk with a one-sided crown
        SNAG;   // bare, partly stripped trunk with twig branches

        /**
         * Decodes from and encodes to the lower-case names that getSerializedName returns.
         */
        public static final Codec<Form> CODEC =
                StringRepresentable.fromEnum(Form::values);

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the serialized names the same under any default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public record Config(
            Form form,
            BlockStateProvider log,
            BlockStateProvider stripped,
            BlockStateProvider leaves,
            BlockStateProvider twig
    ) implements FeatureConfiguration {
        /**
         * All five fields use fieldOf, so each must be present; none has a default.
         */
        public static final Codec<Config> CODEC =
                RecordCodecBuilder.create(i -> i.group(
                        Form.CODEC.fieldOf("form").forGetter(Config::form),
                        BlockStateProvider.CODEC.fieldOf("log").forGetter(Config::log),
                        BlockStateProvider.CODEC.fieldOf("stripped").forGetter(Config::stripped),
                        BlockStateProvider.CODEC.fieldOf("leaves").forGetter(Config::leaves),
                        BlockStateProvider.CODEC.fieldOf("twig").forGetter(Config::twig)
                ).apply(i, Config::new));
    }

    public WindTreeFeature(Codec<Config> codec) {
        super(codec);
    }

    /**
     * free reads only the level, never the map, so a position already chosen in this run still
     * reads as free; callers that must not overwrite add a containsKey check.
     */
    private static boolean free(BlockState s) {
        return s.isAir() || s.is(Blocks.SNOW) || (s.canBeReplaced() && !s.liquid());
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        if (!ModR10Highlands.WIND_TREES.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config config = context.config();
        BlockPos origin = context.origin();

        // needs a free origin above a sturdy top face that isn't leaves
        BlockState below = level.getBlockState(origin.below());
        // Rejects the site if the origin is occupied or the block under it has no sturdy top face
        // or is leaves.
        if (!free(level.getBlockState(origin))
                || !below.isFaceSturdy(level, origin.below(), Direction.UP)
                || below.is(BlockTags.LEAVES)) return false;

        // LinkedHashMap keeps the order in which each form chose its blocks for settleLeaves.
        Map<BlockPos, BlockState> placed = new LinkedHashMap<>();
        switch (config.form()) {
            // Trunk 3-7 long, leaf mat half-width 2-4, one leaf layer before the per-column
            // adjustments.
            case MAT -> mat(level, random, config, origin, placed,
                    3 + random.nextInt(5), 2 + random.nextInt(3), 1);
            case FLAG -> flag(level, random, config, origin, placed);
            case SNAG -> snag(level, random, config, origin, placed);
        }
        // An empty map means the chosen form found no room or cleared its own result as too short.
        if (placed.isEmpty()) return false;
        HighlandsGen.settleLeaves(level, placed);
        return true;
    }

    /**
     * The provider state gets the requested axis only if it has one.
     */
    private BlockState log(WorldGenLevel level, RandomSource random, BlockStateProvider p,
                           BlockPos at, Direction.Axis axis) {
        BlockState s = p.getState(level, random, at);
        return s.hasProperty(RotatedPillarBlock.AXIS)
                ? s.setValue(RotatedPillarBlock.AXIS, axis) : s;
    }

    private void leaf(WorldGenLevel level, RandomSource random, Config c, BlockPos at,
                      Map<BlockPos, BlockState> placed) {
        // The containsKey check stops leaves from replacing trunk or twig blocks chosen earlier at
        // the same position.
        if (!placed.containsKey(at) && free(level.getBlockState(at)))
            placed.put(at.immutable(), c.leaves().getState(level, random, at));
    }

    private void mat(WorldGenLevel level, RandomSource random, Config c, BlockPos o,
                     Map<BlockPos, BlockState> placed, int len, int sizeW, int sizeH) {
        // off centres the ellipse on the trunk: for len 5, off is 2.5 and u runs from
        // (-1-2.5+0.5)/3.3 = -0.91 at dx -1 to 0.91 at dx 5, so the mat overhangs the trunk by one
        // block at each end.
        double off = len / 2.0;
        // prone trunk running east along the ground; stops where the ground
        // steps more than 2 from the origin height
        for (int i = 0; i < len; i++) {
            int x = o.getX() + i;
            int gy = HighlandsGen.ground(level, x, o.getZ()) + 1;
            if (Math.abs(gy - o.getY()) > 2) break;
            BlockPos at = new BlockPos(x, gy, o.getZ());
            // The first block stands upright as a root end; the rest lie along x. Here a free
            // check alone is enough because nothing is in the map yet.
            if (free(level.getBlockState(at)))
                placed.put(at, log(level, random, c.log(), at,
                        i == 0 ? Direction.Axis.Y : Direction.Axis.X));
        }
        // Nothing free along the trunk path leaves no mat either.
        if (placed.isEmpty()) return;
        // elliptical leaf mat over the trunk, ragged at the rim and lower toward the edge
        for (int dx = -1; dx <= len; dx++) {
            for (int dz = -sizeW; dz <= sizeW; dz++) {
                double u = (dx - off + 0.5) / (off + 0.8);
                double v = dz / (sizeW + 0.3);
                double e = Math.pow(u, 2.0) + Math.pow(v, 2.0);
                // e above 1 is outside the ellipse; between 0.7 and 1 a column is kept only half
                // the time, which makes the rim ragged.
                if (e > 1.0 || (e > 0.7 && random.nextFloat() < 0.5f)) continue;
                int x = o.getX() + dx;
                int z = o.getZ() + dz;
                int gy = HighlandsGen.ground(level, x, z) + 1;
                if (Math.abs(gy - o.getY()) > 2) continue;
                // With sizeH 1, up ranges 0-2: a column past the first third of the trunk gains a
                // layer 60% of the time, and one with e above 0.6 loses one; Math.max then keeps
                // at least one layer.
                int up = sizeH + (dx > len / 3 && random.nextFloat() < 0.6f ? 1 : 0) - (e > 0.6 ? 1 : 0);
                for (int y = 0; y < Math.max(1, up); y++)
                    leaf(level, random, c, new BlockPos(x, gy + y, z), placed);
            }
        }
        // dead branch stub on the west side, sometimes two blocks long
        BlockPos dead = new BlockPos(o.getX() - 1, o.getY(), o.getZ());
        // The stub sits at origin height, not at ground height. When flag calls this for its
        // skirt, the stub lands on the flag's trunk base and is dropped by putIfAbsent there.
        if (free(level.getBlockState(dead)) && !placed.containsKey(dead)) {
            boolean two = random.nextBoolean() && free(level.getBlockState(dead.west()));
            // A two-block stub links east to the trunk and west to its outer piece, and the outer
            // piece links only east.
            placed.put(dead, twig(level, random, c, dead, Direction.EAST, two ? Direction.WEST : null));
            if (two) placed.put(dead.west(), twig(level, random, c, dead.west(), Direction.EAST, null));
        }
    }

    private void flag(WorldGenLevel level, RandomSource random, Config c, BlockPos o,
                      Map<BlockPos, BlockState> placed) {
        // trunk 4-8 tall, cut short at the first obstruction
        int height = 4 + random.nextInt(5);
        for (int y = 0; y < height; y++) {
            BlockPos at = o.above(y);
            // height is cut to the number of trunk blocks actually chosen, so the crown and tuft
            // below scale with the real trunk.
            if (!free(level.getBlockState(at))) { height = y; break; }
            placed.put(at, log(level, random, c.log(), at, Direction.Axis.Y));
        }
        // A trunk under 3 is discarded; the map held nothing before this call.
        if (height < 3) { placed.clear(); return; }
        // one-sided crown reaching east, widest low down
        for (int y = 2; y <= height; y++) {
            // Leaves for step y go one block below it. For height 6 at y 2, round(4 × 0.45) + 1
            // gives reach 3, or 4 with the 40% bonus; at y 6 reach is 1 or 2.
            int reach = Math.max(1, (int) Math.round((height - y) * 0.45) + 1 + (random.nextFloat() < 0.4f ? 1 : 0));
            if (y % 2 == 0 && reach >= 2) {
                BlockPos twig = o.offset(1, y - 1, 0);
                // Chosen before the leaves of this step, so leaf() skips this position and the
                // branch log stays.
                if (free(level.getBlockState(twig))) placed.put(twig, log(level, random, c.log(), twig, Direction.Axis.X));
            }
            for (int dx = 1; dx <= reach; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    // Side leaves never reach the tip of a row and skip 35% of the positions
                    // before it, giving a tapered flag.
                    if (dz != 0 && (dx == reach || random.nextFloat() < 0.35f)) continue;
                    leaf(level, random, c, o.offset(dx, y - 1, dz), placed);
                }
            if (random.nextFloat() < 0.3f) leaf(level, random, c, o.offset(0, y - 1, random.nextBoolean() ? 1 : -1), placed);
        }
        // The trunk fills heights 0 to height-1, so this tuft sits directly on top of it.
        leaf(level, random, c, o.above(height), placed); // tuft on top
        leaf(level, random, c, o.offset(1, height, 0), placed);
        // dead limbs on the west side
        for (int y = 2; y < height; y += 2) {
            BlockPos dead = o.offset(-1, y, 0);
            if (random.nextFloat() < 0.6f && free(level.getBlockState(dead)))
                placed.put(dead, twig(level, random, c, dead, Direction.EAST, null));
        }
        // small mat skirt at the east foot
        Map<BlockPos, BlockState> skirt = new LinkedHashMap<>();
        // The skirt gets its own map so mat's empty checks and containsKey checks see only skirt
        // blocks.
        mat(level, random, c, o.east(), skirt, 2 + random.nextInt(3), 1 + random.nextInt(2), 1);
        // putIfAbsent keeps every trunk, crown and limb block where the skirt overlaps them.
        skirt.forEach(placed::putIfAbsent);
    }

    private void snag(WorldGenLevel level, RandomSource random, Config c, BlockPos o,
                      Map<BlockPos, BlockState> placed) {
        if (random.nextFloat() < 0.33f) { // toppled snag: short stump, fallen trunk lying east
            // Stump blocks are chosen without a free check.
            int short_ = 1 + random.nextInt(2);
            for (int i = 0; i < short_; i++)
                placed.put(o.above(i), log(level, random, c.log(), o.above(i), Direction.Axis.Y));
            int len = 3 + random.nextInt(4);
            for (int i = 2; i < 2 + len; i++) {
                int x = o.getX() + i;
                int gy = HighlandsGen.ground(level, x, o.getZ()) + 1;
                if (Math.abs(gy - o.getY()) > 2) break;
                BlockPos at = new BlockPos(x, gy, o.getZ());
                if (!free(level.getBlockState(at))) break;
                // i runs from 2 to len+1, leaving a gap at x+1; blocks with i above len-1 are
                // stripped, so the last two fallen blocks are stripped whenever the run gets that
                // far.
                placed.put(at, log(level, random, i > len - 1 ? c.stripped() : c.log(), at, Direction.Axis.X));
            }
            return;
        }
        // standing snag, stripped above its lower third
        int height = 4 + random.nextInt(6);
        // Example with side 3 and height 7: layers 0-2 stack in column 0; at i 3 a block goes at
        // (0,3), then the trunk steps to (1,3); at i 6 it jogs again from (1,6) to (2,6).
        int side = 3 + random.nextInt(2); // the trunk jogs one block east every this many layers
        BlockPos.MutableBlockPos at = o.mutable();
        List<BlockPos> stem = new ArrayList<>();
        for (int i = 0; i < height; i++) {
            // A jog adds a second block at the same height, so the stem can hold more blocks than
            // height; both take the log choice of the current i.
            if (i > 1 && i % side == 0) {
                if (!free(level.getBlockState(at))) break;
                placed.put(at.immutable(), log(level, random, i < height / 3 ? c.log() : c.stripped(), at, Direction.Axis.Y));
                stem.add(at.immutable());
                at.move(Direction.EAST);
            }
            if (!free(level.getBlockState(at))) break;
            placed.put(at.immutable(), log(level, random, i < height / 3 ? c.log() : c.stripped(), at, Direction.Axis.Y));
            stem.add(at.immutable());
            at.move(Direction.UP);
        }
        // Fewer than 3 stem blocks discards the whole snag.
        if (stem.size() < 3) { placed.clear(); return; }
        // twig branches off the upper two thirds of the stem: east runs or single north/south stubs
        for (int i = stem.size() / 3; i < stem.size(); i++) {
            BlockPos s = stem.get(i);
            // 60% of the upper stem blocks get an eastward run of 1-3; of the rest, 30% (12%
            // overall) get a single north or south stub.
            if (random.nextFloat() < 0.6f) {
                int len = 1 + random.nextInt(3);
                BlockPos prev = s;
                for (int l = 1; l <= len; l++) {
                    BlockPos p = s.east(l);
                    // A run ends at an obstruction or at a block already chosen, such as the east
                    // block of a jog.
                    if (!free(level.getBlockState(p)) || placed.containsKey(p)) break;
                    // Each run piece links back west; every piece but the last planned one also
                    // links east to the next.
                    placed.put(p, twig(level, random, c, p, Direction.WEST, l < len ? Direction.EAST : null));
                    prev = p;
                }
            } else if (random.nextFloat() < 0.3f) {
                Direction d = random.nextBoolean() ? Direction.NORTH : Direction.SOUTH;
                BlockPos p = s.relative(d);
                if (free(level.getBlockState(p)) && !placed.containsKey(p))
                    placed.put(p, twig(level, random, c, p, d.getOpposite(), null));
            }
        }
        // The topmost stem block, possibly the east block of a jog, carries an upright twig linked
        // downward.
        BlockPos top = stem.get(stem.size() - 1).above();
        if (free(level.getBlockState(top)))
            placed.put(top, twig(level, random, c, top, Direction.DOWN, null));
    }

    /** Pipe blocks connect only toward {@code back} and {@code on}; blocks with
     * an axis are aligned with {@code back}; anything else is used as is. */
    private BlockState twig(WorldGenLevel level, RandomSource random, Config c, BlockPos at,
                            Direction back, Direction on) {
        BlockState s = c.twig().getState(level, random, at);
        if (s.getBlock() instanceof PipeBlock) {
            // Sets all six sides, so only back and on end up connected; with back EAST and on
            // WEST, east and west are true and the other four are false.
            for (Direction d : Direction.values())
                s = s.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), d == back || d == on);
            return s;
        }
        return s.hasProperty(RotatedPillarBlock.AXIS)
                ? s.setValue(RotatedPillarBlock.AXIS, back.getAxis()) : s;
    }
}
