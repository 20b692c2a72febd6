package com.weltatix.primitivecraft.world.r10.drylands;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A field of ventifacts — wind-shaped stones scattered over flat, dry ground.
 *
 * <p>Each stone is a little cluster of {@link ModR10Drylands#VENTIFACT} blocks seated in a
 * small gravel apron: mostly single stones, sometimes paired, rarely a small stack.
 * Offsets are jittered so the field does not march in lines.</p>
 */
public class VentifactFieldFeature extends Feature<NoneFeatureConfiguration> {

    public VentifactFieldFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!ModR10Drylands.VENTIFACTS.getAsBoolean()) return false;
        BlockPos origin = ctx.origin();
        if (DrylandsGen.surfaceStructure(ctx.level(), origin.getX() >> 4, origin.getZ() >> 4)) {
            return false;
        }
        return field(ctx.level(), origin, ctx.random());
    }

    /** Scatters a few stone clusters around {@code origin}; {@code false} when the ground is wrong. */
    public static boolean field(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // The origin must be dry; then ground 6 blocks away on each axis must be within 1 block of
        // the origin's height.
        if (!DrylandsGen.wet(level, origin.getX(), origin.getZ())) {
            int ground = DrylandsGen.ground(level, origin.getX(), origin.getZ());
            // Flat-ish surface only: a cluster scattered over a slope would
            // float or bury.
            for (int[] o : new int[][]{{6, 0}, {-6, 0}, {0, 6}, {0, -6}}) {
                if (Math.abs(DrylandsGen.ground(level,
                        origin.getX() + o[0], origin.getZ() + o[1]) - ground) > 1) {
                    return false;
                }
            }
        } else {
            return false;
        }

        // The field holds 2 to 6 stones; the first always sits exactly on the origin.
        int stones = 2 + random.nextInt(5);
        int placed = 0;
        for (int i = 0; i < stones; i++) {
            // Jittered offsets so stones never sit on a regular grid.
            int x = origin.getX() + (i == 0 ? 0 : random.nextInt(13) - 6);
            int z = origin.getZ() + (i == 0 ? 0 : random.nextInt(13) - 6);
            placed += stone(level, x, z, random);
        }
        return placed > 0;
    }

    /** Loose surface ground that a ventifact may sit on or sink into. */
    private static boolean ground(BlockState state) {
        return state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SANDSTONE) || state.is(Blocks.COARSE_DIRT);
    }

    /** Places one small rock/cluster at {@code (x, z)}; returns the blocks placed, 0 on unsuitable ground. */
    static int stone(WorldGenLevel level, int x, int z, RandomSource random) {
        if (DrylandsGen.wet(level, x, z)) return 0;
        int ground = DrylandsGen.ground(level, x, z);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Stones are seeded only on the loose ground kinds listed in ground(BlockState).
        if (!ground(level.getBlockState(m.set(x, ground, z)))) return 0;

        BlockState vent = ModR10Drylands.VENTIFACT.get().defaultBlockState();
        // Shape roll: mostly lone stones, sometimes pairs, rarely a small stack.
        float roll = random.nextFloat();
        int[][] offsets;
        // 50% of stones are single, 35% are pairs, and 15% are a 2x2 base with one block stacked
        // on top. A pair may roll {0,0,0} twice, giving a single block.
        if (roll < 0.50f) {
            offsets = new int[][]{{0, 0, 0}};
        } else if (roll < 0.85f) {
            offsets = new int[][]{{0, 0, 0},
                    {random.nextBoolean() ? 1 : 0, 0, random.nextBoolean() ? 0 : 1}};
        } else {
            offsets = new int[][]{{0, 0, 0}, {1, 0, 0}, {0, 0, 1}, {1, 0, 1},
                    {random.nextInt(2), 1, random.nextInt(2)}};
        }
        // About a third of the stones are sunk into the ground level itself.
        int sink = random.nextFloat() < 0.35f ? 0 : 1;

        int placed = 0;
        for (int[] o : offsets) {
            int gy = DrylandsGen.ground(level, x + o[0], z + o[2]);
            // Offsets whose ground differs from the seed column by more than 1 are skipped, so
            // cluster parts do not float or bury.
            if (Math.abs(gy - ground) > 1) continue;
            m.set(x + o[0], gy + sink + o[1], z + o[2]);
            BlockState state = level.getBlockState(m);
            // Blocks holding fluid are never overwritten, so stones do not displace water.
            if (state.getFluidState().isEmpty()
                    && (DrylandsGen.replaceable(state) || ground(state))) {
                level.setBlock(m, vent, 2);
                placed++;
            }
        }

        // A small gravel apron to seat the stones in the surface.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The apron covers cells within radius √5 of the stone, each with a 50% chance.
                // Only sand that is open to the sky above turns to gravel.
                if (dx * dx + dz * dz > 5 || random.nextFloat() > 0.5f) continue;
                int gy = DrylandsGen.ground(level, x + dx, z + dz);
                if (level.getBlockState(m.set(x + dx, gy, z + dz)).is(BlockTags.SAND)
                        && level.getBlockState(m.above()).isAir()) {
                    level.setBlock(m, Blocks.GRAVEL.defaultBlockState(), 2);
                }
            }
        }
        // Apron gravel is not included in the count; only ventifact blocks are.
        return placed;
    }
}
