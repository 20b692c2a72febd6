/*
 * Builds one of four glacier landforms, chosen by the config's kind, by sampling terrain through
 * the HighlandsGen helpers (ground height, ice, rock and soil tests, slope, hash) and then writing
 * blocks. place checks the GLACIER_FORMS toggle and then dispatches to seracs, moulin, nunatak or
 * snoutCave, and snoutCave hands off to tunnel once it finds a snout edge. Every write goes
 * through put, and open decides which existing blocks a shape may overwrite. Each shape returns
 * false when its site test at the origin fails; once that test passes it reports success even if
 * little was written.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Glacier landforms; the {@link Kind} in the feature config picks which of the
 * four shapes is placed.
 *
 * <p>Nothing is placed while {@code ModR10Highlands.GLACIER_FORMS} is off — the
 * check is the first line of {@link #place}.
 */
public class GlacierFeature extends Feature<GlacierFeature.Config> {

    /**
     * Each constant serializes as its lowercased name, e.g. SNOUT_CAVE becomes "snout_cave", which
     * is the string the config's "kind" field must hold.
     */
    public enum Kind implements StringRepresentable {
        SERAC,
        MOULIN,
        NUNATAK,
        SNOUT_CAVE;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The config carries only the landform kind, read from a single required "kind" field.
     */
    public record Config(Kind kind) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Kind.CODEC.fieldOf("kind").forGetter(Config::kind)
        ).apply(i, Config::new));
    }

    public GlacierFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        // The toggle is read before any world access, so a disabled feature reports nothing placed
        // and touches no blocks.
        if (!ModR10Highlands.GLACIER_FORMS.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // The switch covers every Kind constant, and each branch's result becomes place's result.
        return switch (context.config().kind()) {
            case SERAC -> seracs(level, random, origin);
            case MOULIN -> moulin(level, random, origin);
            case NUNATAK -> nunatak(level, random, origin);
            case SNOUT_CAVE -> snoutCave(level, random, origin);
        };
    }

    private void put(WorldGenLevel level, BlockPos p, BlockState s) {
        // UPDATE_CLIENTS sends the change to clients without triggering neighbour block updates,
        // which keeps generation from cascading into adjacent blocks.
        level.setBlock(p, s, Block.UPDATE_CLIENTS);
    }

    private static boolean open(BlockState s) {
        // air, snow layers and anything replaceable such as grass or flowers.
        return s.isAir() || s.is(Blocks.SNOW) || s.canBeReplaced();
    }

    /** Clusters of leaning packed/blue ice blocks capped with snow. */
    private boolean seracs(WorldGenLevel level, RandomSource random, BlockPos origin) {
        int clusters = 5 + random.nextInt(6); // 5..10
        boolean any = false;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int c = 0; c < clusters; c++) {
            // nextInt(15) gives 0..14, so cluster centres fall within 7 blocks of the origin on
            // each axis.
            int cx = origin.getX() + random.nextInt(15) - 7;
            int cz = origin.getZ() + random.nextInt(15) - 7;
            int g = HighlandsGen.ground(level, cx, cz);
            // A cluster whose ground block is not ice is skipped entirely and does not count
            // toward the result.
            if (!HighlandsGen.ice(level.getBlockState(p.set(cx, g, cz)))) continue;
            int base = 2 + random.nextInt(2);  // 2..3 wide
            int height = 3 + random.nextInt(7);  // 3..9 tall
            Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            // reach is 3..5; the offset steps once at every row above 2 that is a multiple of
            // reach, e.g. reach 3 and height 9 shift at rows 3, 6 and 9.
            int reach = 3 + random.nextInt(3);
            int offX = 0, offZ = 0;
            for (int y = 1; y <= height; y++) {
                // The block tilts in one direction — offset grows every few rows.
                if (y > 2 && y % reach == 0) {
                    offX += lean.getStepX();
                    offZ += lean.getStepZ();
                }
                // Taper toward the crown.
                int w = y > height * 2 / 3 && base > 2 ? base - 1 : base;
                for (int dx = 0; dx < w; dx++) {
                    for (int dz = 0; dz < w; dz++) {
                        // rim marks the four corner cells; they are dropped 60% of the time only
                        // when the row is 3 wide, so 2-wide rows keep their corners.
                        boolean rim = (dx == 0 || dx == w - 1) && (dz == 0 || dz == w - 1);
                        if (rim && w > 2 && random.nextFloat() < 0.6F) continue;
                        p.set(cx + offX + dx, g + y, cz + offZ + dz);
                        if (!open(level.getBlockState(p))) continue;
                        // The centre of a 3-wide row is always blue ice; the top row is snow
                        // regardless of position, and other cells are blue ice 12% of the time.
                        boolean core = w == 3 && dx == 1 && dz == 1;
                        BlockState blk = y == height
                                ? Blocks.SNOW_BLOCK.defaultBlockState()
                                : core || random.nextFloat() < 0.12F
                                ? Blocks.BLUE_ICE.defaultBlockState()
                                : Blocks.PACKED_ICE.defaultBlockState();
                        put(level, p, blk);
                    }
                }
                // Fill any gap under the leaning block down to the ground.
                for (int dx = 0; dx < w; dx++) {
                    for (int dz = 0; dz < w; dz++) {
                        // Walks down from just below the current row and stops at the first
                        // non-open block, so only the hollow left beneath an overhang is filled.
                        for (int deep = g + y - 1; deep > g; deep--) {
                            p.set(cx + offX + dx, deep, cz + offZ + dz);
                            if (!open(level.getBlockState(p))) break;
                            put(level, p, Blocks.PACKED_ICE.defaultBlockState());
                        }
                    }
                }
            }
            // A few splinters at its foot; the cluster counts as generated
            // even if every column was blocked.
            for (int sp = random.nextInt(3); sp > 0; sp--) {
                int sx = cx + random.nextInt(7) - 3;
                int sz = cz + random.nextInt(7) - 3;
                int sg = HighlandsGen.ground(level, sx, sz);
                // The same mutable position is reset between the two checks, so put must set it
                // back to the block above the ground.
                if (open(level.getBlockState(p.set(sx, sg + 1, sz)))
                        && HighlandsGen.ice(level.getBlockState(p.set(sx, sg, sz)))) {
                    put(level, p.set(sx, sg + 1, sz), Blocks.PACKED_ICE.defaultBlockState());
                }
            }
            // Reached for any cluster that passed the ice check, even if every column it tried was
            // blocked.
            any = true;
        }
        return any;
    }

    /** Ice sinkhole with a meltwater channel running toward -X. */
    private boolean moulin(WorldGenLevel level, RandomSource random, BlockPos origin) {
        int cx = origin.getX(), cz = origin.getZ();
        int surface = HighlandsGen.ground(level, cx, cz);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Rejects a site whose ground is not ice or whose slope exceeds 1.
        if (!HighlandsGen.ice(level.getBlockState(p.set(cx, surface, cz)))
                || HighlandsGen.slope(level, cx, cz, surface) > 1) return false;

        // throat is 1.0..1.6, so the void column has a radius of one or two blocks.
        double throat = 1.0 + random.nextFloat() * 0.6; // radius inside which we void
        int depth = 14 + random.nextInt(11);            // 14..24 down
        // The floor is clamped 4 blocks above the world's minimum Y so a deep moulin stays inside
        // the world.
        int floor = Math.max(level.getMinY() + 4, surface - depth);
        for (int y = surface; y >= floor; y--) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // With throat 1.3 the centre and four orthogonal neighbours (distance 1) are
                    // voided, diagonals (1.41) are not, and the blue-ice ring reaches out to
                    // distance 2.5.
                    double d = Math.sqrt(dx * dx + dz * dz);
                    p.set(cx + dx, y, cz + dz);
                    BlockState s = level.getBlockState(p);
                    if (d <= throat) {
                        // Bedrock is left in place even inside the throat.
                        if (!s.is(Blocks.BEDROCK)) {
                            // The bottom two layers fill with ice; everything
                            // above is void.
                            put(level, p, y <= floor + 1
                                    ? Blocks.ICE.defaultBlockState()
                                    : Blocks.AIR.defaultBlockState());
                        }
                    } else if (d <= throat + 1.2 && HighlandsGen.ice(s)) {
                        // Blue ice ring around the throat.
                        put(level, p, Blocks.BLUE_ICE.defaultBlockState());
                    }
                }
            }
        }
        // Meltwater channel: one block wide, wandering along -X.
        int drainLen = 9 + random.nextInt(8);
        double phase = random.nextDouble() * Math.PI * 2;
        // The channel starts clear of the throat, e.g. throat 1.3 gives ceil 2 plus 1, starting 3
        // blocks west.
        for (int i = (int) Math.ceil(throat) + 1; i <= drainLen; i++) {
            int x = cx - i;
            // A sine advancing 0.45 radians per block swings the channel up to 2 blocks north or
            // south.
            int z = cz + (int) Math.round(Math.sin(phase + i * 0.45) * 2.0);
            int g = HighlandsGen.ground(level, x, z);
            if (!HighlandsGen.ice(level.getBlockState(p.set(x, g, z)))
                    || Math.abs(g - surface) > 3) break;
            put(level, p.set(x, g, z), Blocks.ICE.defaultBlockState()); // surface channel
            put(level, p.set(x, g - 1, z), Blocks.BLUE_ICE.defaultBlockState());
            // North and south neighbours of the channel become blue ice unless they are plain ice,
            // which keeps earlier channel blocks intact where the path shifts sideways.
            for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH}) {
                p.set(x, g, z).move(d);
                if (HighlandsGen.ice(level.getBlockState(p)) && !level.getBlockState(p).is(Blocks.ICE)) {
                    put(level, p, Blocks.BLUE_ICE.defaultBlockState());
                }
            }
            // Clears any snow or plant above the channel so the ice is exposed.
            if (open(level.getBlockState(p.set(x, g + 1, z)))) {
                put(level, p, Blocks.AIR.defaultBlockState());
            }
        }
        // Succeeds once the site passed, even if the channel stopped at its first step.
        return true;
    }

    /** Banded rock peak rising through the ice, with a talus apron and a rimed -X flank. */
    private boolean nunatak(WorldGenLevel level, RandomSource random, BlockPos origin) {
        int cx = origin.getX(), cz = origin.getZ();
        int g0 = HighlandsGen.ground(level, cx, cz);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        if (!HighlandsGen.ice(level.getBlockState(p.set(cx, g0, cz)))) return false;

        double radius = 4.0 + random.nextDouble() * 3.0; // 4..7 plan radius
        int peak = 9 + random.nextInt(10);               // 9..18 tall
        // warp seeds the coordinate hash, so each nunatak gets its own outline distortion.
        long warp = random.nextLong();
        int banding = random.nextInt(3); // strata phase — each nunatak reads as its own rock
        int r = (int) Math.ceil(radius) + 3;
        int topX = 0, topZ = 0, topY = Integer.MIN_VALUE;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int x = cx + dx, z = cz + dz;
                // Domain-warped radius so the outline isn't a disc.
                double warpD = ((HighlandsGen.hash(x, z, warp) & 0xFF) / 255.0 - 0.5) * 1.3;
                // The warp moves the effective distance by up to about 0.39 blocks in either
                // direction.
                double d = Math.sqrt(dx * dx + dz * dz) + warpD * 0.6;
                int g = HighlandsGen.ground(level, x, z);
                if (d <= radius) {
                    double t = 1.0 - d / radius;
                    // Example: peak 12, t = 0.5 and no warp gives 12 * 0.42 = 5.04, which rounds
                    // to 5, plus 1 gives h = 6.
                    int h = (int) Math.round(peak * Math.pow(t, 1.25) + warpD * 1.5) + 1;
                    // Starting 2 below the lower of local and centre ground buries the skirt into
                    // the ice.
                    int foot = Math.min(g, g0) - 2;     // buries the glacier-side skirt
                    int crown = g0 + h;
                    for (int y = foot; y <= crown; y++) {
                        p.set(x, y, z);
                        BlockState s = level.getBlockState(p);
                        // Only open, ice, soil or rock blocks are replaced; anything else in the
                        // column is left alone.
                        if (!open(s) && !HighlandsGen.ice(s)
                                && !HighlandsGen.soil(s) && !HighlandsGen.rock(s)) continue;
                        // Phase-offset banding so stacked nunataks differ.
                        int stratum = Math.floorMod(y + banding + (int) (warpD * 2), 7);
                        BlockState fill = stratum < 4
                                ? Blocks.STONE.defaultBlockState()
                                : stratum < 6
                                ? Blocks.ANDESITE.defaultBlockState()
                                : Blocks.TUFF.defaultBlockState();
                        // Above the ice, the -X flank gets a rime veneer,
                        // always on the crown and patchy below it.
                        if (dx < 0 && y > g0 && (y == crown || random.nextFloat() < 0.55F)) {
                            fill = ModR10Highlands.RIMED_STONE.get().defaultBlockState();
                        }
                        put(level, p, fill);
                    }
                    // The ledge candidate must lie on the +X side with h between 2 and peak/2+1;
                    // strict > keeps the first column found on ties.
                    if (dx >= 1 && h >= 2 && h <= peak / 2 + 1 && crown > topY) {
                        topX = x; topZ = z; topY = crown;
                    }
                } else if (d <= radius + 3.0 && random.nextFloat() < 0.75 - (d - radius) * 0.22
                        && HighlandsGen.ice(level.getBlockState(p.set(x, g, z)))) {
                    // Talus apron where the ice stops against the stone.
                    put(level, p, random.nextFloat() < 0.55
                            ? Blocks.GRAVEL.defaultBlockState()
                            : Blocks.ANDESITE.defaultBlockState());
                }
            }
        }
        // Coarse dirt and a mountain flower on the highest low ledge of the +X side.
        if (topY != Integer.MIN_VALUE) {
            // The coarse dirt replaces the ledge column's crown block.
            put(level, p.set(topX, topY, topZ), Blocks.COARSE_DIRT.defaultBlockState());
            BlockState flower = (random.nextBoolean()
                    ? ModR10Highlands.MOUNTAIN_AVENS
                    : ModR10Highlands.MOSS_CAMPION).get().defaultBlockState();
            // The flower goes above the dirt only if that space is open.
            if (open(level.getBlockState(p.set(topX, topY + 1, topZ)))) {
                put(level, p, flower);
            }
        }
        return true;
    }

    /** Meltwater tunnel cut into the ice at the glacier's snout edge. */
    private boolean snoutCave(WorldGenLevel level, RandomSource random, BlockPos origin) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int ox = origin.getX(), oz = origin.getZ();
        int g0 = HighlandsGen.ground(level, ox, oz);
        // The biome above the origin is taken as the glacier's and later compared by holder
        // identity.
        Holder<Biome> glacier = level.getBiome(p.set(ox, g0 + 1, oz));

        // Walk out from the origin along each cardinal (starting from a random
        // one) until the surface leaves the glacier biome, then look for a drop
        // of at least four blocks off the ice.
        Direction start = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // Each turn rotates the random start clockwise, so all four cardinals are tried once.
        for (int turn = 0; turn < 4; turn++) {
            Direction dir = start;
            for (int i = 0; i < turn; i++) dir = dir.getClockWise();
            // Probes 3 to 14 blocks out along the direction.
            for (int d = 3; d <= 14; d++) {
                int x = ox + dir.getStepX() * d, z = oz + dir.getStepZ() * d;
                int g = HighlandsGen.ground(level, x, z);
                // Still on glacier: keep walking outward.
                if (level.getBiome(p.set(x, g + 1, z)) == glacier) continue;
                // m is the last glacier cell before the biome boundary.
                int mx = x - dir.getStepX(), mz = z - dir.getStepZ();
                int mg = HighlandsGen.ground(level, mx, mz);
                // A direction is abandoned unless its ground is at least 4 below m and m is ice.
                if (g > mg - 4 || !HighlandsGen.ice(level.getBlockState(p.set(mx, mg, mz)))) break;
                // The tunnel floor sits on the lower ground and the tunnel heads back into the
                // ice.
                tunnel(level, random, mx, mz, g + 1, dir.getOpposite());
                return true;
            }
        }
        return false; // no snout within reach
    }

    /** Carves a tunnel from the snout edge into the ice: gravel floor, stream, blue-ice walls, icicles. */
    void tunnel(WorldGenLevel level, RandomSource random, int mx, int mz, int base, Direction in) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int len = 10 + random.nextInt(9);           // 10..18 deep
        double w = 2.0 + random.nextInt(2);         // half-width 2..3
        double h = 3.0 + random.nextInt(2);         // half-height 3..4
        // side is perpendicular to the tunnel, and the cross-section and wobble run along it.
        Direction side = in.getClockWise();
        double phase = random.nextDouble() * Math.PI * 2;
        // Slice -1 sits outside the mouth; carving and lining require i >= 0, so it receives only
        // the floor.
        for (int i = -1; i <= len; i++) {
            // The sine times 1.2 rounds to -1, 0 or 1, giving a one-block wobble.
            int lean = (int) Math.round(Math.sin(phase + i * 0.35) * 1.2);
            int x = mx + in.getStepX() * i + side.getStepX() * lean;
            int z = mz + in.getStepZ() * i + side.getStepZ() * lean;
            // The last four slices shrink linearly, e.g. len 12 gives 0.875 at i = 9 and 0.5 at i
            // = 12.
            double taper = i > len - 4 ? 1.0 - (i - (len - 4)) / 4.0 * 0.5 : 1.0;
            double hw = w * taper, hh = h * taper;
            for (int c = -4; c <= 4; c++) {
                for (int y = -1; y <= 6; y++) {
                    p.set(x + side.getStepX() * c, base + y, z + side.getStepZ() * c);
                    BlockState s = level.getBlockState(p);
                    // Elliptical cross-section; the first slice (i = -1) only gets floor.
                    double ell = c / hw * (c / hw) + y / hh * (y / hh);
                    // band uses an ellipse one block larger on each axis, so the blue-ice lining
                    // is about one block thick.
                    double band = c / (hw + 1.0) * (c / (hw + 1.0)) + y / (hh + 1.0) * (y / (hh + 1.0));
                    // The floor row ignores the ellipse and uses only the half-width, and it skips
                    // air.
                    if (y == -1) {
                        // Gravel floor + meltwater seep leaving the tube.
                        if (Math.abs(c) <= hw && !s.isAir()) {
                            // Water runs only along the centre line from slice 2 to len-2, with
                            // gravel placed beneath it.
                            boolean wet = c == 0 && i >= 2 && i < len - 1;
                            put(level, p, wet ? Blocks.WATER.defaultBlockState() : Blocks.GRAVEL.defaultBlockState());
                            if (wet) put(level, p.move(0, -1, 0), Blocks.GRAVEL.defaultBlockState());
                        }
                    } else if (ell <= 1.0) {
                        // Only ice, rock or soil is carved, so other blocks survive inside the
                        // tube.
                        if (i >= 0 && (HighlandsGen.ice(s) || HighlandsGen.rock(s) || HighlandsGen.soil(s))) {
                            put(level, p, Blocks.AIR.defaultBlockState());
                        }
                    } else if (band <= 1.0 && i >= 0 && (HighlandsGen.ice(s) || s.is(Blocks.SNOW_BLOCK))) {
                        // Blue ice shell lining the tube.
                        put(level, p, Blocks.BLUE_ICE.defaultBlockState());
                    }
                }
            }
            // Occasional icicle hanging from the blue-ice ceiling.
            if (i >= 1 && i < len - 1 && random.nextFloat() < 0.55F) {
                // The icicle column is picked from the centre line or one block to either side.
                int c = random.nextInt(3) - 1;
                // Scans down from the top for the first air block directly under blue ice.
                for (int y = 6; y >= 1; y--) {
                    p.set(x + side.getStepX() * c, base + y, z + side.getStepZ() * c);
                    if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).is(Blocks.BLUE_ICE)) {
                        // A downward-pointing tip icicle is written only if canSurvive accepts it,
                        // and the scan stops at the first candidate either way.
                        BlockState ice = ModCaveWorld.ICICLE.get().defaultBlockState()
                                .setValue(BlockStateProperties.VERTICAL_DIRECTION, Direction.DOWN)
                                .setValue(BlockStateProperties.DRIPSTONE_THICKNESS, DripstoneThickness.TIP);
                        if (ice.canSurvive(level, p)) put(level, p, ice);
                        break;
                    }
                }
            }
        }
    }
}
