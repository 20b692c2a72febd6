/*
 * Places one small den-warren decoration per call, chosen by the configured kind, by trying up to
 * `tries` random anchors within four blocks of the origin on the same Y. For each anchor, `find`
 * scans that column top down for a cell whose shape fits the kind, lies in a den-warrens biome
 * and, if a tag is set, has a tagged block nearby. `build` then writes the kind's pattern there,
 * and the first success ends the loop. `buildAt` reaches `build` directly and skips every search
 * check.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Den-warren "things". The <em>kind</em> field decides whether the thing
 * hangs from a ceiling (bat roost, deep root), lies on a floor, or taps a
 * wall (burrow mouth), and which surface the thing must stand on.
 *
 * <p>Every kind needs a den-warrens biome cell, air where the kind says air
 * and a sturdy surface where it must stand. Optional {@code config.near}
 * requires a block of that tag within the radius. {@code tries} random
 * anchors are tried until one pattern is placed.</p>
 */
public class Traps2ThingFeature extends Feature<Traps2ThingFeature.Config> {
    /**
     * Each constant carries the lower-case name that `CODEC` reads and writes in the feature
     * config.
     */
    public enum Kind implements StringRepresentable {
        BAT_ROOST("bat_roost"),
        GUANO_HEAP("guano_heap"),
        BONE_PILE("bone_pile"),
        INK_CAP("ink_cap"),
        CAVE_PEARL("cave_pearl"),
        BURROW_MOUTH("burrow_mouth"),
        DEEP_ROOT("deep_root");

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * `tries` is limited to 1..32 and `near_radius` to 1..6, defaulting to 3; `nearRadius` is read
     * only when `near` is present.
     */
    public record Config(Kind kind, int tries, Optional<TagKey<Block>> near, int nearRadius) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Kind.CODEC.fieldOf("kind").forGetter(Config::kind),
                Codec.intRange(1, 32).fieldOf("tries").forGetter(Config::tries),
                TagKey.codec(Registries.BLOCK).optionalFieldOf("near").forGetter(Config::near),
                Codec.intRange(1, 6).optionalFieldOf("near_radius", 3).forGetter(Config::nearRadius)
        ).apply(i, Config::new));
    }

    /**
     * Half-height of the vertical search, so each column scan covers up to 25 cells before
     * clamping to the world.
     */
    public static final int SCAN = 12;

    public Traps2ThingFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        long t0 = System.nanoTime();
        Config config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        boolean made = false;
        // The `!made` condition stops at the first anchor whose pattern is built, so later tries
        // never add a second pattern.
        for (int t = 0; t < config.tries() && !made; t++) {
            BlockPos at = context.origin().offset(
                    random.nextIntBetweenInclusive(-4, 4), 0, random.nextIntBetweenInclusive(-4, 4));
            BlockPos spot = find(level, config, at);
            if (spot != null) {
                made = build(level, config.kind(), spot, random);
            }
        }
        // Reports the kind name, the elapsed nanoseconds and 1 or 0 for success, whether or not
        // anything was placed.
        Traps2Stats.worldgen(config.kind().getSerializedName(), System.nanoTime() - t0, made ? 1 : 0);
        return made;
    }

    private boolean ceilingKind(Kind kind) {
        // These two kinds hang from a ceiling and are matched by `vault`; every other kind goes
        // through `floor`.
        return kind == Kind.BAT_ROOST || kind == Kind.DEEP_ROOT;
    }

    /** Highest matching cell in the SCAN window at this column, or null. */
    private @Nullable BlockPos find(WorldGenLevel level, Config config, BlockPos at) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The lower bound stays one above the level minimum so `p.below()` is never under the
        // world. The upper bound stays two under the maximum, leaving room above `p`.
        int minY = Math.max(level.getMinY() + 1, at.getY() - SCAN);
        int maxY = Math.min(level.getMaxY() - 2, at.getY() + SCAN);
        for (int y = maxY; y >= minY; y--) { // scan from the top down
            p.set(at.getX(), y, at.getZ());
            boolean ok = ceilingKind(config.kind()) ? vault(level, p, config.kind()) : floor(level, p, config.kind());
            // Shape is tested first, then biome, then the costlier `near` box scan, which runs
            // only on cells that already fit.
            if (ok && level.getBiome(p).is(Traps2Tags.DEN_WARRENS)
                    && (config.near().isEmpty()
                    || near(level, p, config.near().get(), config.nearRadius()))) {
                return p.immutable();
            }
        }
        return null;
    }

    private static boolean air(WorldGenLevel level, BlockPos p) {
        // A fluid-filled or waterlogged cell counts as blocked even if its block state is air.
        return level.getBlockState(p).isAir() && level.getFluidState(p).isEmpty();
    }

    /** p is the thing's floor cell; demands air at p and above, sturdy ground below, plus the kind's own check. */
    private boolean floor(WorldGenLevel level, BlockPos p, Kind kind) {
        BlockPos below = p.below();
        if (!air(level, p) || !air(level, p.above())
                || !level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return false;
        }
        // `GUANO_HEAP` needs nothing beyond the shared air and sturdy-ground test, so it falls to
        // the default.
        return switch (kind) {
            case BONE_PILE -> nearWall(level, p);
            case INK_CAP -> level.getBlockState(below).is(Traps2Things.INK_CAP_GROUND);
            case CAVE_PEARL -> CavePearlBlock.underDrip(level, p);
            case BURROW_MOUTH -> burrowWall(level, p) != null;
            default -> true;
        };
    }

    /** p is the thing's own top cell; demands air against a sturdy ceiling and
     *  4..14 clear below it. */
    private boolean vault(WorldGenLevel level, BlockPos p, Kind kind) {
        BlockPos above = p.above();
        if (!air(level, p) || !level.getBlockState(above).isFaceSturdy(level, above, Direction.DOWN)) {
            return false;
        }
        // Counting starts at `p` itself, so the drop includes `p`. For example, air at `p` through
        // `p.below(5)` with stone at `p.below(6)` gives 6, which is accepted.
        int drop = dropTo(level, p, 16);
        return drop >= 4 && drop <= 14;
    }

    /** Distance from p to the first non-air cell below, or 99 when none within max. */
    private static int dropTo(WorldGenLevel level, BlockPos p, int max) {
        for (int d = 0; d <= max; d++) {
            // Both 16 and 99 fall outside `vault`'s 4..14 and the roost's under-16 test, so a
            // too-deep shaft is rejected either way.
            if (!air(level, p.below(d))) return d;
        }
        return 99;
    }

    private static boolean nearWall(WorldGenLevel level, BlockPos p) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int r = 1; r <= 2; r++) {
                BlockPos c = p.relative(d, r);
                // Any cell with a non-empty collision shape counts as a wall, one or two steps
                // away in any of the four horizontal directions.
                if (!level.getBlockState(c).getCollisionShape(level, c).isEmpty()) return true;
            }
        }
        return false;
    }

    /** The first horizontal neighbour that is earth with a non-air cell above and
     *  sturdy floor below — the burrow face. Null when the cell taps no earth. */
    private @Nullable Direction burrowWall(WorldGenLevel level, BlockPos floor) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos w = floor.relative(d);
            // The earth block must be roofed by something non-air and stand on a sturdy face.
            if (level.getBlockState(w).is(Traps2Things.BURROW_EARTH)
                    && !level.getBlockState(w.above()).isAir()
                    && level.getBlockState(w.below()).isFaceSturdy(level, w.below(), Direction.UP)) {
                return d;
            }
        }
        return null;
    }

    private static boolean near(WorldGenLevel level, BlockPos p, TagKey<Block> tag, int radius) {
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The box spans `dy` from -2 to 1 around `p`. At radius 3 that is 7×7×4 = 196
                // block reads, returning on the first match.
                for (int dy = -2; dy <= 1; dy++) {
                    if (level.getBlockState(c.setWithOffset(p, dx, dy, dz)).is(tag)) return true;
                }
            }
        }
        return false;
    }

    /** Place the kind's little pattern at p. */
    private boolean build(WorldGenLevel level, Kind kind, BlockPos p, RandomSource random) {
        switch (kind) {
            case BAT_ROOST -> {
                level.setBlock(p, ModR12uTraps2.BAT_ROOST.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                // Measuring from the cell under the roost makes `p.below(drop)` the last air cell
                // before ground. If `drop` is 0, `floor` is the roost cell itself and the `air`
                // test rejects it.
                int drop = dropTo(level, p.below(), 16);
                BlockPos floor = p.below(drop);
                // `drop < 16` also excludes the 99 "no ground" result, so guano is only laid on a
                // floor that was found.
                if (drop < 16 && air(level, floor)
                        && level.getBlockState(floor.below()).isFaceSturdy(level, floor.below(), Direction.UP)) {
                    level.setBlock(floor, ModR12uTraps2.GUANO_HEAP.get().defaultBlockState()
                                    .setValue(GuanoHeapBlock.LAYERS, 1 + random.nextInt(3)),
                            Block.UPDATE_CLIENTS);
                }
                return true;
            }
            case GUANO_HEAP -> {
                int n = 0;
                // Two to four heaps are wanted, from up to 12 tries. Cells already filled fail
                // `floorFor`'s air test, so repeated offsets are never counted twice.
                int want = 2 + random.nextInt(3);
                for (int t = 0; t < 12 && n < want; t++) {
                    // The first try uses the anchor, which `find` already checked, so a
                    // search-found anchor normally yields at least one heap.
                    BlockPos c = (t == 0) ? p : p.offset(
                            random.nextIntBetweenInclusive(-2, 2), 0, random.nextIntBetweenInclusive(-2, 2));
                    if (floorFor(level, c)) {
                        level.setBlock(c, ModR12uTraps2.GUANO_HEAP.get().defaultBlockState()
                                        .setValue(GuanoHeapBlock.LAYERS, 1 + random.nextInt(3)),
                                Block.UPDATE_CLIENTS);
                        n++;
                    }
                }
                return n > 0;
            }
            case BONE_PILE -> {
                level.setBlock(p, ModR12uTraps2.BONE_PILE.get().defaultBlockState()
                                .setValue(BonePileBlock.LURKER, random.nextFloat() < 0.6f),
                        Block.UPDATE_CLIENTS);
                return true;
            }
            case INK_CAP -> {
                int n = 0;
                // Three to six caps are wanted, from up to 16 tries within ±2 on the same Y. Each
                // cell needs its own ground-tag check because scattered cells were not tested by
                // `find`.
                int want = 3 + random.nextInt(4);
                for (int t = 0; t < 16 && n < want; t++) {
                    BlockPos c = (t == 0) ? p : p.offset(
                            random.nextIntBetweenInclusive(-2, 2), 0, random.nextIntBetweenInclusive(-2, 2));
                    if (floorFor(level, c)
                            && level.getBlockState(c.below()).is(Traps2Things.INK_CAP_GROUND)) {
                        level.setBlock(c, ModR12uTraps2.INK_CAP.get().defaultBlockState()
                                        .setValue(InkCapBlock.AGE, random.nextInt(3)),
                                Block.UPDATE_CLIENTS);
                        n++;
                    }
                }
                return n > 0;
            }
            case CAVE_PEARL -> {
                level.setBlock(p, ModR12uTraps2.CAVE_PEARL_CUP.get().defaultBlockState()
                                .setValue(CavePearlBlock.PEARLS, 1 + random.nextInt(3)),
                        Block.UPDATE_CLIENTS);
                return true;
            }
            case BURROW_MOUTH -> {
                // The face is looked up again because `find` returns only the position; when
                // reached through `buildAt` without earth beside `p`, this returns false and
                // places nothing.
                Direction d = burrowWall(level, p);
                if (d == null) return false;
                // The earth block next to `p` is replaced by the mouth, turned to face back toward
                // `p`.
                level.setBlock(p.relative(d), ModR12uTraps2.BURROW_MOUTH.get().defaultBlockState()
                                .setValue(BurrowMouthBlock.FACING, d.getOpposite())
                                .setValue(BurrowMouthBlock.RESIDENTS, 1 + random.nextInt(3)),
                        Block.UPDATE_CLIENTS);
                return true;
            }
            case DEEP_ROOT -> {
                int strands = 1 + random.nextInt(3);
                int made = 0;
                for (int s = 0; s < strands; s++) {
                    // Extra strands start beside `p` in a random horizontal direction. A repeated
                    // direction meets the earlier root and fails the air test.
                    BlockPos top = (s == 0) ? p : p.relative(Direction.Plane.HORIZONTAL.getRandomDirection(random));
                    if (!air(level, top)
                            || !level.getBlockState(top.above()).isFaceSturdy(level, top.above(), Direction.DOWN)) {
                        continue;
                    }
                    int drop = dropTo(level, top, 16);
                    // Strands accept drops of 3..15, wider than `vault`'s 4..14, because side
                    // strands are checked only here.
                    if (drop < 3 || drop > 15) continue;
                    // This leaves one or two air cells above the ground. For example, a drop of 5
                    // gives `len` 4 or 3, filling `top` down to `top.below(3)` or `top.below(2)`,
                    // with the lowest block marked as the tip.
                    int len = drop - 1 - random.nextInt(2);
                    for (int i = 0; i < len; i++) {
                        level.setBlock(top.below(i), ModR12uTraps2.DEEP_ROOT.get().defaultBlockState()
                                        .setValue(DeepRootBlock.TIP, i == len - 1),
                                Block.UPDATE_CLIENTS);
                    }
                    made++;
                }
                return made > 0;
            }
        }
        return false;
    }

    /** Floor placement for the patch kinds (guano/ink): air cell, sturdy
     *  floor, den biome. */
    private boolean floorFor(WorldGenLevel level, BlockPos c) {
        BlockPos below = c.below();
        return air(level, c)
                && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && level.getBiome(c).is(Traps2Tags.DEN_WARRENS);
    }

    /** Builds the kind at a fixed anchor, skipping the search. */
    public boolean buildAt(WorldGenLevel level, Kind kind, BlockPos p, RandomSource random) {
        return build(level, kind, p, random);
    }

    /** Whether the state is one of the things this feature places. */
    public static boolean isThing(BlockState s) {
        // The `instanceof` tests also match any subclass of these block classes.
        Block b = s.getBlock();
        return b instanceof BatRoostBlock
                || b instanceof GuanoHeapBlock
                || b instanceof BonePileBlock
                || b instanceof InkCapBlock
                || b instanceof CavePearlBlock
                || b instanceof BurrowMouthBlock
                || b instanceof DeepRootBlock;
    }
}
