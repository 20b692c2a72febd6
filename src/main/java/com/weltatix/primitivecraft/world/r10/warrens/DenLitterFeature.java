package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Scatters {@link ModCaveWorld#GNAWED_BONES} piles and {@link DenNestBlock}s over cave
 * floors where the warrens' noise marks bone or den ground, and sometimes leaves giant
 * centipedes at a nest spot.
 */
public class DenLitterFeature extends Feature<NoneFeatureConfiguration> {
    /** Candidate columns per pass. */
    public static final int COLUMNS = 32;

    /** Chance that a nest spot gets one or two giant centipedes. */
    public static final float CENTIPEDE_CHANCE = 0.3f;

    public DenLitterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        long t0 = System.nanoTime();
        // Returns true only when at least one block or resident was placed.
        int laid = litter(context.level(), ChunkPos.containing(context.origin()), context.random(),
            WarrensGen.inWarrens(context.level()));
        WarrensCaptureCommand.time("den_litter", System.nanoTime() - t0, laid);
        return laid > 0;
    }

    /**
     * Walks random columns of the chunk between y -78 and 8 and litters air blocks that
     * stand on solid blocks, then maybe places centipedes at the first nest spot found.
     *
     * @return blocks and residents placed
     */
    public static int litter(WorldGenLevel level, ChunkPos chunk, RandomSource random,
            Predicate<BlockPos> allowed) {
        int laid = 0;
        BlockPos nest = null;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Clamped a block inside the level's height so the column reads and the spawn headroom
        // stay in bounds.
        int yMin = Math.max(-78, level.getMinY() + 1);
        int yMax = Math.min(8, level.getMaxY() - 2);
        for (int t = 0; t < COLUMNS; t++) {
            int x = chunk.getMinBlockX() + random.nextInt(16);
            int z = chunk.getMinBlockZ() + random.nextInt(16);
            // Primes the solid-below flag from the block under the first scanned height.
            boolean solidBelow = level.getBlockState(at.set(x, yMin - 1, z)).canOcclude();
            for (int y = yMin; y <= yMax; y++) {
                boolean air = level.getBlockState(at.set(x, y, z)).isAir();
                // Records only the first matching spot in the pass; later matches are left alone.
                if (air && solidBelow && nest == null
                    && WarrensGen.insect(x, y, z)
                    && allowed.test(at) && WarrensGen.roomFor(level, at, 1)) {
                    nest = at.immutable();
                }
                if (air && solidBelow) {
                    boolean bone = WarrensGen.bone(x, y, z);
                    // Bone ground takes precedence; den is only tested where bone is false.
                    boolean den = !bone && WarrensGen.den(x, y, z);
                    if ((bone && random.nextFloat() < 0.55f || den && random.nextFloat() < 0.3f)
                        && allowed.test(at)
                        && WarrensGen.floorSpot(level, at)) {
                        level.setBlock(at,
                            bone ? ModCaveWorld.GNAWED_BONES.get().defaultBlockState()
                                : ModR10Warrens.DEN_NEST.get().defaultBlockState(), 2);
                        laid++;
                        // A filled cell counts as not air, so the block above it gets a ground
                        // check from the new block.
                        air = false;
                    }
                }
                // Carries this cell's state up as the support of the next cell.
                solidBelow = !air && level.getBlockState(at).canOcclude();
            }
        }

        // Sometimes one or two giant centipedes at the first nest spot found.
        if (nest != null && random.nextFloat() < 0.3f
            && WarrensConfig.enabled("lairResidents")) {
            int n = 1 + random.nextInt(2);
            for (int i = 0; i < n; i++) {
                WarrensGen.resident(level, ModFauna.GIANT_CENTIPEDE.get(),
                    nest, random);
                // Counts each attempt, whether the resident appears or not.
                laid++;
            }
        }
        return laid;
    }
}
