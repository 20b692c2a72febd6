package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.block.cave.IcicleBlock;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Icicles in the glacier caves: hanging from the ceiling, sometimes below an
 * ice cone, and now and then a short one rising from the floor. Length is
 * capped by the room below.
 */
public class IcicleFeature extends Feature<NoneFeatureConfiguration> {

    public IcicleFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource rnd = ctx.random();
        Predicate<BlockPos> allowed = CaveWorldGen.inGlacierCaves(level);

        BlockPos top = CaveWorldGen.ceiling(level, origin.getX(), origin.getZ(),
                -14, CaveWorldGen.glacierTop(level, origin.getX(), origin.getZ()), 3,
                rnd, allowed, CaveWorldGen::frozenGround);
        if (top == null) return false;

        int room = roomBelow(level, top, 24);
        if (rnd.nextFloat() < 0.25F && room >= 8) {
            // an ice cone with an icicle hanging off its tip
            int cone = cone(level, top, 2 + rnd.nextInt(3), rnd);
            // The icicle starts right below the cone's lowest layer, which grows from the ceiling
            // cell down.
            hang(level, top.below(cone), 1 + rnd.nextInt(3), Direction.DOWN, allowed);
        } else {
            // Hanging length is 1 up to min(5, room/2). Room under 4 still allows length 1.
            hang(level, top, 1 + rnd.nextInt(Math.min(5, Math.max(1, room / 2))), Direction.DOWN, allowed);
        }

        // a short icicle rising from the floor
        if (rnd.nextFloat() < 0.45F) {
            // room - 1 is the lowest air cell of the run counted below top. It is only the floor
            // when roomBelow stopped on a solid block and not at the cap of 24.
            BlockPos floor = top.below(room - 1);
            if (CaveWorldGen.frozenGround(level.getBlockState(floor.below()))) {
                hang(level, floor, 1 + rnd.nextInt(2), Direction.UP, allowed);
            }
        }
        return true;
    }

    /** Open cells under a ceiling face, capped at {@code max}. */
    static int roomBelow(WorldGenLevel level, BlockPos top, int max) {
        int n = 0;
        while (n < max && level.getBlockState(top.below(n)).isAir()) n++;
        return n;
    }

    /**
     * Column tapering from root to tip, {@code tip} naming the growth direction:
     * DOWN for hanging icicles, UP for ones rising from the floor. Requires a
     * sturdy root and one free cell past the tip; returns how many blocks grew.
     */
    public static int hang(WorldGenLevel level, BlockPos start, int length, Direction tip, Predicate<BlockPos> allowed) {
        int n = 0; // each cell needs air in it and past it
        // Each grown cell needs air at itself and one cell beyond, so the tip always has a free
        // cell after it.
        while (n < length
                && level.getBlockState(start.relative(tip, n)).isAir()
                && level.getBlockState(start.relative(tip, n + 1)).isAir()
                && allowed.test(start.relative(tip, n))) n++;
        IcicleBlock icicle = ModCaveWorld.ICICLE.get();
        BlockPos support = start.relative(tip.getOpposite());
        // The root block must be sturdy on the face pointing along the growth direction. Otherwise
        // nothing is placed.
        if (n == 0 || !level.getBlockState(support).isFaceSturdy(level, support, tip)) return 0;
        for (int i = 0; i < n; i++) {
            // Segment state depends on index i of n, giving the tapered shape.
            level.setBlock(start.relative(tip, i), icicle.segment(tip, i, n), Block.UPDATE_CLIENTS);
        }
        return n;
    }

    /** An ice cone: cross-sections wide at the ceiling, narrowing downward. */
    static int cone(WorldGenLevel level, BlockPos top, int length, RandomSource rnd) {
        for (int i = 0; i < length; i++) {
            // The radius shrinks linearly from 1.8 at the ceiling layer. For length 3 it goes 1.8,
            // 1.2, 0.6.
            double r = (double) (length - i) / length * 1.8;
            int ri = (int) Math.ceil(r);
            for (int x = -ri; x <= ri; x++) {
                for (int z = -ri; z <= ri; z++) {
                    if (x * x + z * z > r * r) continue;
                    BlockPos p = top.offset(x, -i, z);
                    // Only air is filled, so the cone never replaces existing blocks.
                    if (level.getBlockState(p).isAir()) {
                        level.setBlock(p, (rnd.nextFloat() < 0.3F ? Blocks.BLUE_ICE : Blocks.PACKED_ICE).defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // Always returns length even if cells were skipped, so the icicle below starts length
        // blocks down.
        return length;
    }
}
