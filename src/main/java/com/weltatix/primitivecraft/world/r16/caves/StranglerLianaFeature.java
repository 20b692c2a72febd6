package com.weltatix.primitivecraft.world.r16.caves;

import com.weltatix.primitivecraft.world.r10.hollows.HangingPlantBlock;
import com.weltatix.primitivecraft.world.r16.ModR16;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Hangs strangler lianas. From each open, dry seed cell, scan up to a
 * roof (sturdy underside, logs or leaves) and down to a dry sturdy
 * floor; if the open gap between them is at least MIN_GAP, hang a
 * column of {@link StranglerLianaBlock} from one block under the roof
 * down to TIP_ABOVE_FLOOR above the floor. No roof, no floor, or a
 * short gap: nothing.
 */
public class StranglerLianaFeature extends Feature<NoneFeatureConfiguration> {
    public static final int SCAN = 64;
    public static final int MIN_GAP = 6;
    /** Height of the vine's tip above the floor */
    public static final int TIP_ABOVE_FLOOR = 2;

    public StranglerLianaFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Aims for 2–5 vines, with at most 12 tries.
        int wanted = 2 + random.nextInt(4);
        int placed = 0;
        for (int t = 0; t < 12 && placed < wanted; t++) {
            // Later seeds scatter up to 4 blocks on x and z at the origin's height.
            BlockPos at = t == 0 ? origin : origin.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            if (hang(level, at)) placed++;
        }
        return placed > 0;
    }

    /** Hang one liana in the seed's column; false when there is no suitable shaft */
    public static boolean hang(WorldGenLevel level, BlockPos at) {
        if (!open(level, at)) return false;
        BlockPos roof = roof(level, at);
        BlockPos floor = floor(level, at);
        // The open gap is the cells strictly between roof and floor; 6 or more are needed.
        if (roof == null || floor == null || roof.getY() - floor.getY() - 1 < MIN_GAP) return false;
        // The tip hangs two blocks above the floor block.
        int tipY = floor.getY() + TIP_ABOVE_FLOOR;
        BlockState body = ModR16.STRANGLER_LIANA.get().defaultBlockState()
                .setValue(HangingPlantBlock.TIP, false);
        // Body runs from just under the roof down to, but not including, the tip cell.
        for (int y = roof.getY() - 1; y > tipY; y--) {
            // Flag 2 sends the change to clients without block updates.
            level.setBlock(new BlockPos(at.getX(), y, at.getZ()), body, 2);
        }
        level.setBlock(new BlockPos(at.getX(), tipY, at.getZ()),
                body.setValue(HangingPlantBlock.TIP, true), 2);
        return true;
    }

    private static boolean open(WorldGenLevel level, BlockPos p) {
        return level.getBlockState(p).isAir() && level.getFluidState(p).isEmpty();
    }

    private static @Nullable BlockPos roof(WorldGenLevel level, BlockPos at) {
        BlockPos.MutableBlockPos p = at.mutable();
        for (int i = 0; i < SCAN; i++) {
            p.move(Direction.UP);
            if (!open(level, p)) {
                BlockState s = level.getBlockState(p);
                // The first non-open cell decides; if it is not a valid roof there is no vine,
                // with no further scan.
                return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES) || s.isFaceSturdy(level, p, Direction.DOWN)
                        ? p.immutable() : null;
            }
        }
        return null;
    }

    private static @Nullable BlockPos floor(WorldGenLevel level, BlockPos at) {
        BlockPos.MutableBlockPos p = at.mutable();
        for (int i = 0; i < SCAN; i++) {
            p.move(Direction.DOWN);
            if (!open(level, p)) {
                // A flooded or non-sturdy first floor cell rejects the column.
                return level.getFluidState(p).isEmpty() && level.getBlockState(p).isFaceSturdy(level, p, Direction.UP)
                        ? p.immutable() : null;
            }
        }
        return null;
    }
}
