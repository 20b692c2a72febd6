package com.weltatix.primitivecraft.world.r10.drylands;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Raises warped, asymmetric sand dune crests on desert sand surfaces, with
 * snow on the lee faces where the frost field is high. Relief is weakened
 * near water, non-desert biomes and neighbouring surface structures, and
 * chunks holding a surface structure are skipped.
 */
public class DuneSeaFeature extends Feature<NoneFeatureConfiguration> {

    /** Crest wavelength in blocks. */
    static final int WAVELENGTH = 38;

    /** Phase at which the windward back ends and the lee face begins. */
    static final double SLIP = 0.7;

    /** Peak crest height in blocks at full envelope. */
    static final double MAX_HEIGHT = 7.5;

    public DuneSeaFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModR10Drylands.DUNES.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        // Clearing the low four bits snaps the origin to the chunk's minimum corner, so the loop
        // covers exactly this chunk's 16x16 columns.
        int x0 = context.origin().getX() & ~0xF;
        int z0 = context.origin().getZ() & ~0xF;
        int cx = x0 >> 4, cz = z0 >> 4;
        if (DrylandsGen.surfaceStructure(level, cx, cz)) return false;
        double near = 1.0;
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // Any surface structure in the eight neighbouring chunks weakens relief to 35
                // percent; several neighbours still give 0.35.
                if ((i != 0 || j != 0) && DrylandsGen.surfaceStructure(level, cx + i, cz + j)) near = 0.35;
            }
        }
        DrylandsGen.Noises n = DrylandsGen.noises(level.getSeed());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean built = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                if (DrylandsGen.wet(level, x, z)) continue;
                int top = DrylandsGen.ground(level, x, z);
                // Skips columns within eight blocks of the world bottom, where the floor is no
                // real surface.
                if (top <= level.getMinY() + 8) continue;
                // Only desert biome over a sand top block.
                if (!desert(level.getBiome(pos.set(x, top + 1, z)))
                        || !level.getBlockState(pos.set(x, top, z)).is(Blocks.SAND)) continue;
                // Weaken relief near water, other biomes and neighbouring structures.
                double w = near;
                for (int[] o : new int[][]{{10, 0}, {-10, 0}, {0, 10}, {0, -10}}) {
                    // Each probe 10 blocks out that is wet takes 0.3 and each non-desert probe
                    // takes 0.25; two wet probes and one non-desert probe from 1.0 leave 0.15.
                    if (DrylandsGen.wet(level, x + o[0], z + o[1])) w -= 0.3;
                    if (!desert(level.getBiome(pos.set(x + o[0], top + 1, z + o[1])))) w -= 0.25;
                }
                if (w <= 0) continue;
                double f = phase(n, x, z);
                // Detail adds up to plus or minus 0.35 blocks of roughness, so h can go negative
                // and dh may be zero or below, in which case no sand is placed.
                double h = height(n, x, z, f) * w + (n.detail(x, z) - 0.5) * 0.7;
                int dh = (int) Math.floor(h);
                for (int k = 1; k <= dh; k++) {
                    pos.set(x, top + k, z);
                    BlockState at = level.getBlockState(pos);
                    // Building stops at the first solid or fluid-holding block, so a dune never
                    // buries cover it cannot replace.
                    if (!DrylandsGen.replaceable(at) || !at.getFluidState().isEmpty()) break;
                    level.setBlock(pos, Blocks.SAND.defaultBlockState(), 2);
                    built = true;
                }
                // Patchy snow on the lee side of the dune just built.
                double frost = n.frost(x, z);
                // The lee band runs just past the slip face at 0.7 up to 0.99, plus the toe that
                // wraps past phase 1 back to below 0.05.
                boolean lee = (f >= 0.72 && f < 0.99) || f < 0.05;
                if (lee && frost > 0.58 && h > 1.5) {
                    // Snow lands on top of the new sand, or on the original ground when dh is zero
                    // or below.
                    pos.set(x, top + Math.max(0, dh) + 1, z);
                    if (level.getBlockState(pos).isAir()) {
                        int layers = frost > 0.70 && n.detail(x + 7, z) > 0.5 ? 2 : 1;
                        level.setBlock(pos, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers), 2);
                    }
                }
            }
        }
        return built;
    }

    static boolean desert(Holder<Biome> biome) {
        return biome.is(Biomes.DESERT);
    }

    /** Warped crest phase 0..1. */
    static double phase(DrylandsGen.Noises n, int x, int z) {
        // Phase repeats every 38 blocks along x, bent by the warp offset; for example x = 57 with
        // warp 0 gives u = 1.5 and phase 0.5.
        double u = (x + n.warp(x, z)) / WAVELENGTH;
        return u - Math.floor(u);
    }

    /** Envelope times crest profile: gradual windward back, abrupt lee face. */
    static double height(DrylandsGen.Noises n, int x, int z, double f) {
        double env = DrylandsGen.smooth(0.30, 0.62, n.field(x, z));
        double amp = MAX_HEIGHT * env * (0.55 + 0.45 * n.crest(x, z));
        double p;
        if (f < SLIP) {
            double t = f / SLIP;
            // A linear part blended with smoothstep rises from 0 at phase 0 to 1 at SLIP, so the
            // crest peaks at phase 0.7.
            p = 0.45 * t + 0.55 * t * t * (3 - 2 * t);   // long windward back
        } else {
            double t = (f - SLIP) / (1 - SLIP);
            // Falls from 1 at SLIP to 0 at phase 1 over only 30 percent of the wavelength, giving
            // the steep face.
            p = 1.0 - Math.pow(t, 0.9);                   // abrupt leeward toe
        }
        return amp * p;
    }
}
