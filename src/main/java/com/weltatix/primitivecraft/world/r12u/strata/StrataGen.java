package com.weltatix.primitivecraft.world.r12u.strata;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

/**
 * Generation helpers for the deep geometry: the lava line and the repair of seals that carvers
 * have opened.
 */
public final class StrataGen {
    /** Vanilla's lava line. */
    public static final int VANILLA_LAVA = -54;

    /** The lava line's height above the world bottom on deep presets. */
    public static final int LAVA_OVER_BOTTOM = 10;

    /** Whether a preset's final density contains a {@link StrataSeal}. */
    public static boolean deep(NoiseGeneratorSettings settings) {
        // The one-element array lets the anonymous visitor record that it found a seal.
        boolean[] found = {false};
        settings.noiseRouter().finalDensity().mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction node) {
                if (node instanceof StrataSeal) {
                    found[0] = true;
                }
                // The node is returned unchanged; the walk is used only to inspect the tree.
                return node;
            }
        });
        return found[0];
    }

    /** The lava line in a preset. */
    public static int lavaLevel(NoiseGeneratorSettings settings) {
        // On deep presets the lava sits 10 blocks above the bottom, so Y -182 for a bottom of
        // -192.
        return deep(settings) ? settings.noiseSettings().minY() + LAVA_OVER_BOTTOM : VANILLA_LAVA;
    }

    /** The aquifer fluid picker for a preset: lava below the lava line (or the sea level, if lower),
     * the preset's default fluid above. */
    public static Aquifer.FluidPicker fluidPicker(NoiseGeneratorSettings settings) {
        int line = lavaLevel(settings);
        Aquifer.FluidStatus lava = new Aquifer.FluidStatus(line, Blocks.LAVA.defaultBlockState());
        int surface = settings.seaLevel();
        Aquifer.FluidStatus standard = new Aquifer.FluidStatus(surface, settings.defaultFluid());
        // Lava is chosen below the lower of the lava line and sea level, so a sea lower than the
        // lava line still keeps lava beneath it.
        int cutoff = Math.min(line, surface);
        return (x, y, z) -> y < cutoff ? lava : standard;
    }

    /**
     * Fills carved air and fluid inside both seals' cores with rock. Only blocks in the chunk's
     * carving mask are touched. Returns the number of blocks closed.
     */
    public static int repairSeals(ChunkGenerator generator, ChunkAccess chunk) {
        // Only proto chunks carry a carving mask; a chunk without one has nothing to repair.
        if (!(chunk instanceof ProtoChunk proto) || proto.getCarvingMask() == null) {
            return 0;
        }
        Strata strata = Strata.of(generator, chunk.getHeightAccessorForGeneration());
        Strata.Seal seal = strata.seal();
        if (seal == null) {
            return 0;
        }
        CarvingMask mask = proto.getCarvingMask();
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        int minY = chunk.getMinY();
        int maxY = chunk.getMaxY();
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        int filled = 0;
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = startX + localX;
                int z = startZ + localZ;
                for (boolean lower : new boolean[]{false, true}) {
                    double drift = strata.sealCentre(lower, x, z);
                    // Rounding inward keeps the filled window inside the seal's core: a centre of
                    // 10.4 with half 6 fills Y 5 to 16.
                    int carveMin = Math.max(minY, (int) Math.ceil(drift - seal.half()));
                    int carveMax = Math.min(maxY, (int) Math.floor(drift + seal.half()));
                    for (int y = carveMin; y <= carveMax; y++) {
                        if (!mask.get(localX, y, localZ)) {
                            continue;
                        }
                        // On the window's rim only about half the blocks are closed, leaving the seal's faces ragged.
                        if ((y - carveMin < 1 || carveMax - y < 1) && (hash(x, y, z) & 1) == 0) {
                            continue;
                        }
                        scratch.set(x, y, z);
                        BlockState carved = chunk.getBlockState(scratch);
                        // Only air and fluid are replaced; solid blocks that carvers left are
                        // kept.
                        if (carved.isAir() || !carved.getFluidState().isEmpty()) {
                            chunk.setBlockState(scratch, rock(x, y, z));
                            filled++;
                        }
                    }
                }
            }
        }
        return filled;
    }

    /**
     * One block's rock: stone from y 8 up, deepslate below y 0, and a hashed mix of the two in
     * between that turns to stone with height.
     */
    static BlockState rock(int x, int y, int z) {
        // Between y 0 and 7, a block is deepslate when its hash's low three bits are at least y,
        // so at y 0 it is always deepslate and at y 7 one time in eight.
        if (y < 0 || (y < 8 && (hash(x, y, z) & 7) >= y)) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    /** A non-negative coordinate hash. */
    static int hash(int x, int y, int z) {
        long h = (long) x * 0x9E3779B97F4A7C15L ^ (long) y * -3335678366873096957L ^ (long) z * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // Masking the sign bit keeps the result non-negative, so the bit tests on it stay well
        // defined.
        return (int) h & 0x7FFFFFFF;
    }

    private StrataGen() {
    }
}
