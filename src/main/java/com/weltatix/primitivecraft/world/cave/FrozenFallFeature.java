package com.weltatix.primitivecraft.world.cave;

import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A frozen waterfall down a glacier-cave wall, with a fan of ice where it
 * meets the floor.
 */
public class FrozenFallFeature extends Feature<NoneFeatureConfiguration> {

    /** Minimum drop height for a fall. */
    public static final int MIN_HEIGHT = 6;

    public FrozenFallFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource rnd = ctx.random();
        Predicate<BlockPos> allowed = CaveWorldGen.inGlacierCaves(level);

        // The ceiling must allow at least MIN_HEIGHT of drop below it.
        BlockPos top = CaveWorldGen.ceiling(level, origin.getX(), origin.getZ(),
                -14, CaveWorldGen.glacierTop(level, origin.getX(), origin.getZ()), MIN_HEIGHT,
                rnd, allowed, CaveWorldGen::frozenGround);
        if (top == null) return false;

        Direction start = Direction.Plane.HORIZONTAL.getRandomDirection(rnd);
        for (int d = 0; d < 4; d++) {
            // Walls are tried clockwise from a random direction. The first fall that places any
            // block ends the search.
            if (fall(level, top, start, rnd, allowed) > 0) return true;
            start = start.getClockWise();
        }
        return false;
    }

    /**
     * One fall down the wall lying toward {@code toWall} from {@code top}: blue
     * and clear ice down the face, stray spray in front of it and an ice fan on
     * the floor. Returns the number of blocks placed.
     */
    public static int fall(WorldGenLevel level, BlockPos top, Direction toWall, RandomSource rnd,
                           Predicate<BlockPos> allowed) {
        // move up to the wall, which must be frozen ground
        BlockPos col = top;
        // Steps at most three cells toward the wall; the cell beyond col must be frozen ground or
        // there is no fall.
        for (int i = 0; i < 3 && level.getBlockState(col.relative(toWall)).isAir(); i++) col = col.relative(toWall);
        if (!CaveWorldGen.frozenGround(level.getBlockState(col.relative(toWall)))) return 0;

        // down to the floor
        int height = IcicleFeature.roomBelow(level, col, 40);
        BlockPos floor = col.below(height);
        if (height < MIN_HEIGHT || !CaveWorldGen.frozenGround(level.getBlockState(floor))) return 0;

        Direction along = toWall.getClockWise(); // across the current
        int half = rnd.nextInt(2);               // half-width 0-1, one wider in the lower third
        int frozen = 0;
        BlockState clear = Blocks.ICE.defaultBlockState();
        for (int i = 0; i < height; i++) {
            BlockPos row = col.below(i);
            // In the lower third the fall is one wider. For height 9, rows i = 7 and 8 spread by
            // half + 1.
            int spread = half + (i > height * 2 / 3 ? 1 : 0);
            for (int s = -spread; s <= spread; s++) {
                BlockPos face = row.relative(along, s);
                if (!level.getBlockState(face).isAir() || !allowed.test(face)) continue;
                boolean core = CaveWorldGen.frozenGround(level.getBlockState(face.relative(toWall)))
                        && Math.abs(s) < spread + (spread == 0 ? 1 : 0);
                level.setBlock(face, core && rnd.nextFloat() < 0.7F ? Blocks.BLUE_ICE.defaultBlockState() : clear, Block.UPDATE_CLIENTS);
                frozen++;
                // occasional spray out from the wall
                BlockPos out = face.relative(toWall.getOpposite());
                if (rnd.nextFloat() < 0.35F && level.getBlockState(out).isAir()) {
                    level.setBlock(out, clear, Block.UPDATE_CLIENTS);
                    frozen++;
                }
            }
        }

        // the fan of frozen spray around the floor strike (below the foot)
        BlockPos foot = floor.above().relative(toWall.getOpposite());
        int r = 2 + rnd.nextInt(2);
        for (int x = -r; x <= r; x++) {
            for (int dz = -r; dz <= r; dz++) {
                // This keeps a disc of radius r (2-3) around the foot.
                if (x * x + dz * dz > r * r) continue;
                BlockPos c = foot.offset(x, -1, dz);
                if (CaveWorldGen.frozenGround(level.getBlockState(c)) && level.getBlockState(c.above()).isAir() && allowed.test(c)) {
                    level.setBlock(c, rnd.nextFloat() < 0.6F ? Blocks.ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    frozen++;
                }
            }
        }
        return frozen;
    }
}
