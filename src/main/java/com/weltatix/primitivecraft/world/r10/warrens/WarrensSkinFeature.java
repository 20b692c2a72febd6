package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/** Surface skinning: coats the exposed stone of the warrens. Air exposure decides which blocks are coated and which way
 *  they face; floors get den earth, guano, trodden paths or bone breccia, walls and vaults get packed or gallery earth.
 *  Rib blocks are left bare. */
public class WarrensSkinFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Margin read around the 16x16 core, wide enough for the two-block reach of the layer-2
     * exposure tests.
     */
    private static final int M = 2;
    private static final int W = 16 + 2 * M;

    public WarrensSkinFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        ChunkPos chunk = ChunkPos.containing(context.origin());
        long t0 = System.nanoTime();
        int done = coat(context.level(), chunk.getMinBlockX(), chunk.getMinBlockZ(), WarrensGen.MIN, WarrensGen.MAX,
            WarrensGen.inWarrens(context.level()));
        WarrensCaptureCommand.time("warrens_skin", System.nanoTime() - t0, done);
        return done > 0;
    }

    enum Face { FLOOR, WALL, VAULT }

    /** Base stone other than claw-marked stone, or gravel and dirt. */
    static boolean coatable(BlockState state) {
        if (state.is(BlockTags.BASE_STONE_OVERWORLD)) {
            return !state.is(ModCaveWorld.CLAW_MARKED_STONE.get()) && !state.is(ModCaveWorld.CLAW_MARKED_DEEPSLATE.get());
        }
        return state.is(Blocks.GRAVEL) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT);
    }

    private static int ci(int dx, int y, int dz) {
        // Flat index into open[]: x varies fastest, then z, then y, all in margin-padded
        // coordinates where W = 20.
        return (y * W + dz) * W + dx;
    }

    /** Coats every exposed block of the 16x16 column box at {@code (x0, z0)} between {@code yMin} and {@code yMax},
     *  where {@code allowed} holds. Returns the number of blocks coated. */
    public static int coat(WorldGenLevel level, int x0, int z0, int yMin, int yMax, Predicate<BlockPos> allowed) {
        return coat(level, x0, z0, yMin, yMax, allowed, true);
    }

    /** {@code perCell}: {@code allowed} is tested once per 4x4x4 cell, on the first exposed block reached in it,
     *  instead of once per block. */
    public static int coat(WorldGenLevel level, int x0, int z0, int yMin, int yMax, Predicate<BlockPos> allowed, boolean perCell) {
        // The band is clamped so the M-block margin above and below stays inside the build height.
        yMin = Math.max(yMin, level.getMinY() + M);
        yMax = Math.min(yMax, level.getMaxY() - M - 1);
        if (yMax < yMin) return 0;
        int h = yMax - yMin + 1 + 2 * M;
        boolean[] open = new boolean[W * W * h];
        BlockState[] core = new BlockState[16 * 16 * (yMax - yMin + 1)];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Read the box plus an M-block margin once: openness for the whole volume, states for the core.
        for (int dx = 0; dx < W; dx++) {
            for (int dz = 0; dz < W; dz++) {
                for (int iy = 0; iy < h; iy++) {
                    int y = yMin - M + iy;
                    BlockState state = level.getBlockState(pos.set(x0 + dx - M, y, z0 + dz - M));
                    // Open means non-occluding, so glass, leaves and fluids count as exposure as
                    // well as air.
                    open[(iy * W + dz) * W + dx] = !state.canOcclude();
                    if (dx >= M && dx < W - M && dz >= M && dz < W - M && iy >= M && iy < h - M) {
                        core[((iy - M) * 16 + (dz - M)) * 16 + (dx - M)] = state;
                    }
                }
            }
        }
        // floorDiv keeps negative Y correct; for example y = -78 falls in cell row -20, not -19.
        int qyMin = Math.floorDiv(yMin, 4);
        // One byte per 4x4x4 cell: 0 untested, 1 allowed, 2 refused.
        byte[] cells = new byte[16 * (Math.floorDiv(yMax, 4) - qyMin + 1)];
        BlockState packed = ModR10Warrens.PACKED_DEN_EARTH.get().defaultBlockState();
        BlockState earth = ModCaveWorld.DEN_EARTH.get().defaultBlockState();
        int done = 0;
        for (int y = yMin; y <= yMax; y++) {
            int iy = y - yMin + M;
            for (int dz = 0; dz < 16; dz++) {
                for (int dx = 0; dx < 16; dx++) {
                    BlockState state = core[((y - yMin) * 16 + dz) * 16 + dx];
                    if (!coatable(state)) continue;
                    int ix = dx + M;
                    int iz = dz + M;
                    boolean up = open[ci(ix, iy + 1, iz)];
                    boolean down = open[ci(ix, iy - 1, iz)];
                    boolean side = open[ci(ix + 1, iy, iz)] || open[ci(ix - 1, iy, iz)]
                        || open[ci(ix, iy, iz + 1)] || open[ci(ix, iy, iz - 1)];
                    // Layer 1 touches open space with a face; layer 2 lies one block further in.
                    int layer;
                    Face face;
                    if (up || down || side) {
                        // The face is chosen by priority: exposure above wins, then below, then a
                        // side, so a block that is open both above and below reads as a floor.
                        layer = 1; face = up ? Face.FLOOR : down ? Face.VAULT : Face.WALL;
                    } else {
                        // Layer 2 looks at blocks two steps away: straight out two, or one out and
                        // one diagonally in the same plane.
                        boolean up2 = open[ci(ix, iy + 2, iz)] || open[ci(ix + 1, iy + 1, iz)] || open[ci(ix - 1, iy + 1, iz)]
                            || open[ci(ix, iy + 1, iz + 1)] || open[ci(ix, iy + 1, iz - 1)];
                        boolean down2 = open[ci(ix, iy - 2, iz)] || open[ci(ix + 1, iy - 1, iz)] || open[ci(ix - 1, iy - 1, iz)]
                            || open[ci(ix, iy - 1, iz + 1)] || open[ci(ix, iy - 1, iz - 1)];
                        boolean side2 = open[ci(ix + 2, iy, iz)] || open[ci(ix - 2, iy, iz)]
                            || open[ci(ix, iy, iz + 2)] || open[ci(ix, iy, iz - 2)]
                            || open[ci(ix + 1, iy, iz + 1)] || open[ci(ix + 1, iy, iz - 1)]
                            || open[ci(ix - 1, iy, iz + 1)] || open[ci(ix - 1, iy, iz - 1)];
                        if (!up2 && !down2 && !side2) continue;
                        layer = 2; face = up2 ? Face.FLOOR : down2 ? Face.VAULT : Face.WALL;
                    }
                    // The biome test comes after the exposure test, so only exposed blocks pay for it.
                    int x = x0 + dx;
                    int z = z0 + dz;
                    // The cell index is relative to the lowest cell row so it starts at 0; dx >> 2
                    // and dz >> 2 pick the 4x4 column within the chunk.
                    int cell = ((Math.floorDiv(y, 4) - qyMin) * 4 + (dz >> 2)) * 4 + (dx >> 2);
                    if (!perCell) {
                        if (!allowed.test(pos.set(x, y, z))) continue;
                    } else {
                        // The first exposed block reached decides for the whole 4x4x4 cell, so a
                        // biome edge inside a cell is snapped to that block's answer.
                        if (cells[cell] == 0) cells[cell] = (byte) (allowed.test(pos.set(x, y, z)) ? 1 : 2);
                        if (cells[cell] != 1) continue;
                    }
                    BlockState mat = layer == 2
                        // The second layer takes plain earth: den earth under floors, packed earth elsewhere.
                        ? (WarrensGen.rib(x, y, z) ? null : face == Face.FLOOR ? earth : packed)
                        : material(level, x, y, z, face);
                    if (mat != null) {
                        // UPDATE_CLIENTS only: no neighbour updates while coating, and nothing
                        // falls or flows from these writes.
                        level.setBlock(pos.set(x, y, z), mat, Block.UPDATE_CLIENTS);
                        done++;
                    }
                }
            }
        }
        return done;
    }

    static @Nullable BlockState material(WorldGenLevel level, int x, int y, int z, Face face) {
        // Rib blocks keep their stone.
        if (WarrensGen.rib(x, y, z)) return null;
        // The pick is independent per block and salted apart from the other draws, so the material
        // mix is speckled rather than patchy.
        float pick = WarrensGen.hash(x, y, z, WarrensGen.SALT_PICK + 1);
        BlockState packed = ModR10Warrens.PACKED_DEN_EARTH.get().defaultBlockState();
        boolean bone = WarrensGen.bone(x, y, z);
        switch (face) {
            case FLOOR -> {
                if (bone) {
                    // On bone floors the split is 55% breccia, 30% den earth and 15% packed earth.
                    return pick < 0.55F ? ModCaveWorld.BONE_BRECCIA.get().defaultBlockState()
                        : pick < 0.85F ? ModCaveWorld.DEN_EARTH.get().defaultBlockState() : packed;
                }
                // Guano only under high ceilings.
                if (WarrensGen.noise(x, y, z, 12, WarrensGen.SALT_ROOST) > 0.6F && headroom(level, x, y, z) >= 7) {
                    return ModCaveWorld.GUANO_BLOCK.get().defaultBlockState();
                }
                // Trodden paths follow a thin band of a height-independent field.
                if (Math.abs(WarrensGen.noise(x, 0, z, 9, WarrensGen.SALT_RUN) - 0.5F) < 0.028F) {
                    return ModR10Warrens.TRODDEN_DEN_EARTH.get().defaultBlockState();
                }
                // Plain floor is 80% den earth and 20% packed earth.
                return pick < 0.80F ? ModCaveWorld.DEN_EARTH.get().defaultBlockState() : packed;
            }
            case WALL -> {
                if (bone && pick < 0.45F) return ModCaveWorld.BONE_BRECCIA.get().defaultBlockState();
                return WarrensGen.insect(x, y, z) ? ModR10Warrens.GALLERY_EARTH.get().defaultBlockState() : packed;
            }
            default -> {
                return WarrensGen.insect(x, y, z) ? ModR10Warrens.GALLERY_EARTH.get().defaultBlockState() : packed;
            }
        }
    }

    /** Non-occluding blocks above {@code (x, y, z)}, counted up to 9 - only the guano read asks. */
    private static int headroom(WorldGenLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(x, y + 1, z);
        int n = 0;
        // The count is capped at 9 so a tall open shaft costs at most 9 reads; the guano check
        // only needs 7.
        while (n < 9 && !level.getBlockState(probe).canOcclude()) {
            n++;
            probe.move(0, 1, 0);
        }
        return n;
    }
}
