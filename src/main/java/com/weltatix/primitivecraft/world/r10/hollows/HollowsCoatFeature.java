package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Skins the caves of the Root Hollows: their walls, floors and ceilings get coated with forest
 * stone, mat and soil in place of the bare stone.
 */
public class HollowsCoatFeature extends Feature<NoneFeatureConfiguration> {

    /** Traversal directions, allocated once. */
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    public HollowsCoatFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!HollowsConfig.enabled(HollowsConfig.COAT)) {
            return false;
        }
        WorldGenLevel level = context.level();
        ChunkPos chunk = ChunkPos.containing(context.origin());
        long t = System.nanoTime();
        int coated = coat(level, chunk.getMinBlockX(), chunk.getMinBlockZ());
        HollowsGen.time("coat", t);
        return coated > 0;
    }

    // =====================================================================================
    //  The skin, one air pocket at a time
    // =====================================================================================

    /**
     * One layer in this chunk: its block-space y bounds plus whether a block position lies
     * inside it. Produced by {@link #layer1}.
     */
    public record Region(int lo, int hi, Inside inside) {}

    @FunctionalInterface
    public interface Inside {
        boolean test(int x, int y, int z);
    }

    /** The Root Hollows of the chunk at {@code x0, z0}, read from its biome quart cells; null if it has none. */
    @Nullable
    public static Region layer1(WorldGenLevel level, int x0, int z0) {
        // The ground per block column: only blocks well below it are inside the layer.
        int ceilMax = level.getMinY();
        final int[] ground = new int[16 * 16];
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                ground[x * 16 + z] =
                        level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x0 + x, z0 + z);
                ceilMax = Math.max(ceilMax, ground[x * 16 + z]);
            }
        }
        // The floor bound keeps two blocks clear above the world bottom.
        int bottom = Math.max(level.getMinY() + 2, level.getMinY());
        int top = Math.min(level.getMaxY() - 2, ceilMax);
        if (top <= bottom) {
            return null;
        }
        // Mark the Root Hollows quart cells and the block range they cover.
        int qx0 = QuartPos.fromBlock(x0);
        int qz0 = QuartPos.fromBlock(z0);
        int qy0 = QuartPos.fromBlock(bottom);
        int qy1 = QuartPos.fromBlock(top);
        // One quart cell is four blocks, so a chunk is 4 x 4 cells across; the y span covers every
        // quart from the floor bound to the top bound inclusive.
        boolean[][][] air = new boolean[4][qy1 - qy0 + 1][4];
        int rawLo = Integer.MAX_VALUE;
        int rawHi = Integer.MIN_VALUE;
        for (int cx = 0; cx < 4; cx++) {
            for (int cz = 0; cz < 4; cz++) {
                for (int qy = qy0; qy <= qy1; qy++) {
                    if (level.getNoiseBiome(qx0 + cx, qy, qz0 + cz).is(ModWorld.IS_ROOT_HOLLOWS)) {
                        air[cx][qy - qy0][cz] = true;
                        rawLo = Math.min(rawLo, QuartPos.toBlock(qy));
                        // Each quart cell spans four blocks, so its highest block is its base plus
                        // 3; a cell at quart 5 covers y 20 to 23.
                        rawHi = Math.max(rawHi, QuartPos.toBlock(qy) + 3);
                    }
                }
            }
        }
        // No Root Hollows cell was found in the column range, so the bounds were never set.
        if (rawLo > rawHi) {
            return null;
        }
        final int foot = qy0;
        return new Region(Math.max(rawLo, bottom), Math.min(rawHi, top),
                (x, y, z) ->
                // Inside: more than three blocks below the column's ground, in a Root Hollows cell.
                y < ground[(x - x0) * 16 + (z - z0)] - 3
                && air[(x - x0) >> 2][QuartPos.fromBlock(y) - foot][(z - z0) >> 2]);
    }

    private static int index(int x, int z, int y, int h, int w) {
        // The +1 shifts the border, which runs from -1 to cover, to start at zero; y is innermost,
        // so a column's blocks are adjacent.
        return ((x + 1) * w + (z + 1)) * h + y;
    }

    /** Coats the Root Hollows of the chunk at {@code x0, z0}. Returns blocks coated. */
    public static int coat(WorldGenLevel level, int x0, int z0) {
        Region layer = layer1(level, x0, z0);
        return layer == null ? 0 : coat(level, x0, z0, 16, layer.lo(), layer.hi(), layer.inside());
    }

    /**
     * Coats the {@code inside} blocks from {@code lo} to {@code hi} in a {@code cover} x
     * {@code cover} square at {@code x0, z0}. The blocks are read once with a border of one
     * block on every side, so the kind of skin (floor, ceiling or wall) is judged on the true
     * neighbours; the border is never written. Returns blocks coated.
     */
    public static int coat(WorldGenLevel level, int x0, int z0, int cover,
                           int lo, int hi, Inside inside) {
        int w = cover + 2;
        // Two extra rows, one below lo and one above hi, so every block in range can read its
        // neighbours above and below.
        int h = hi - lo + 3;
        BlockState[] m = new BlockState[w * w * h];
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = -1; x <= cover; x++) {
            for (int z = -1; z <= cover; z++) {
                for (int y = lo - 1; y <= hi + 1; y++) {
                    // Index y is offset by lo - 1, so i = 1 is y = lo and i = 0 the border row
                    // beneath it.
                    m[index(x, z, y - lo + 1, h, w)] = level.getBlockState(p.set(x0 + x, y, z0 + z));
                }
            }
        }
        boolean jungle = HollowsConfig.enabled(HollowsConfig.JUNGLE_SKIN);
        BlockState wall = ModR10Hollows.ROOT_VEINED_STONE.get().defaultBlockState();
        BlockState mat = ModR10Hollows.ROOT_MAT.get().defaultBlockState();
        BlockState floor = ModR10Hollows.HUMUS.get().defaultBlockState();
        BlockState wallGreen = ModR10Hollows.LIVERWORT_STONE.get().defaultBlockState();
        BlockState matGreen = ModR10Hollows.EPIPHYTE_MAT.get().defaultBlockState();
        BlockState floorGreen = ModR10Hollows.SPIKEMOSS_TURF.get().defaultBlockState();
        // Bank-side soil: a floor with water above it or beside it goes peat.
        BlockState peat = ModWorld.PEAT.get().defaultBlockState();
        int coated = 0;
        for (int x = 0; x < cover; x++) {
            for (int z = 0; z < cover; z++) {
                for (int y = lo; y <= hi; y++) {
                    if (!inside.test(x0 + x, y, z0 + z)) {
                        continue;
                    }
                    int i = y - lo + 1;
                    BlockState here = m[index(x, z, i, h, w)];
                    if (!HollowsGen.coatable(here)) {
                        // A gravel or sand ceiling is replaced by mat.
                        if ((here.is(Blocks.GRAVEL) || here.is(BlockTags.SAND))
                                && m[index(x, z, i - 1, h, w)].isAir()) {
                            level.setBlock(p.set(x0 + x, y, z0 + z), jungle ? matGreen : mat, 18);
                            // The cache is kept in step with every write, so later neighbour tests
                            // see the new skin rather than the old block.
                            m[index(x, z, i, h, w)] = jungle ? matGreen : mat;
                            coated++;
                        }
                        continue;
                    }
                    BlockState above = m[index(x, z, i + 1, h, w)];
                    BlockState below = m[index(x, z, i - 1, h, w)];
                    boolean airAbove = above.isAir();
                    boolean airBelow = below.isAir();
                    // Standing water above means peat; water beside a floor, too.
                    boolean damp = above.getFluidState().is(FluidTags.WATER);
                    boolean beside = false;
                    boolean bedside = false;
                    for (int[] side : SIDES) {
                        BlockState s = m[index(x + side[0], z + side[1], i, h, w)];
                        // Any air to a side makes this a wall candidate; water to a side only
                        // matters for floors.
                        beside |= s.isAir();
                        bedside |= s.getFluidState().is(FluidTags.WATER);
                    }
                    BlockState set;
                    int dx = 0;
                    int dy = 0;
                    int dz = 0;
                    p.set(x0 + x, y, z0 + z);
                    if (damp) {
                        set = peat;
                    } else if (airAbove && !airBelow) {
                        // Floors: humus, or in the jungle spikemoss turf with patches of humus;
                        // the block beneath gets the same.
                        set = bedside ? peat : (!jungle ? floor
                                : HollowsGen.noise(x0 + x, y, z0 + z, 9, 1189) > 0.78f
                                ? floor : floorGreen);
                        BlockState beneath = m[index(x, z, i - 1, h, w)];
                        // The y check keeps the write off the border row below lo, which is read
                        // but never written.
                        if (HollowsGen.coatable(beneath) && y - 1 >= lo) {
                            level.setBlock(p.below(), set, 18);
                            m[index(x, z, i - 1, h, w)] = set;
                            coated++;
                        }
                    } else if (airBelow) {
                        // Ceilings and overhang undersides: mat, in the jungle mostly epiphyte mat.
                        set = !jungle ? mat
                                : HollowsGen.noise(x0 + x, y, z0 + z, 7, 3729) > 0.8f ? mat : matGreen;
                        // For a one-block overhang with air on both sides the skin stays one block
                        // thick; with solid above, the block above gets it too.
                        dy = airAbove ? 0 : 1;
                    } else if (beside) {
                        // Walls, with the noise stretched vertically: mostly stone, seams of the
                        // other skin here and there.
                        float eye = HollowsGen.noise(x0 + x, y * 2, z0 + z, 6, 24228);
                        set = jungle ? (eye > 0.80f ? wall : wallGreen)
                                : (eye > 0.66f ? mat : wall);
                        // The block behind the wall, away from its open side, gets the same skin.
                        for (int[] side : SIDES) {
                            // Only the first open side in SIDES order decides the direction
                            // inward, so a corner is thickened away from one face.
                            if (m[index(x + side[0], z + side[1], i, h, w)].isAir()) {
                                dx = -side[0];
                                dz = -side[1];
                                break;
                            }
                        }
                    } else {
                        // A block enclosed on all sides by non-air is not part of the skin and is
                        // left as it is.
                        continue;
                    }
                    level.setBlock(p, set, 18);
                    m[index(x, z, i, h, w)] = set;
                    coated++;
                    int bx = x + dx;
                    int by = y + dy;
                    int bz = z + dz;
                    // The second block is written only inside the covered square and range.
                    if ((dx | dy | dz) != 0 && bx >= 0 && bx < cover && bz >= 0 && bz < cover
                            && by <= hi && inside.test(x0 + bx, by, z0 + bz)
                            && HollowsGen.coatable(m[index(bx, bz, by - lo + 1, h, w)])) {
                        level.setBlock(p.set(x0 + bx, by, z0 + bz), set, 18);
                        m[index(bx, bz, by - lo + 1, h, w)] = set;
                        coated++;
                    }
                }
            }
        }
        return coated;
    }
}
