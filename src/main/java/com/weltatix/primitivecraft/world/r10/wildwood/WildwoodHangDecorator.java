package com.weltatix.primitivecraft.world.r10.wildwood;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * <p>
 * Decorates a tree's logs with blocks from a provider, each log at least
 * {@code min_height} above the lowest one taking a chance of
 * {@code probability}.
 * </p>
 *
 * <p>
 * {@code mode=burls} hangs a short upright column (up to {@code max_length})
 * below the log; any other mode sets one block on a random side of the log,
 * facing the trunk, where it can survive.
 * </p>
 */
public class WildwoodHangDecorator extends TreeDecorator {

    /**
     * Probability is clamped to 0 to 1, max_length to 1 to 6 with default 3, and min_height to 0
     * to 32 with default 1.
     */
    public static final MapCodec<WildwoodHangDecorator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("mode").forGetter(d -> d.mode),
            BlockStateProvider.CODEC.fieldOf("provider").forGetter(d -> d.provider),
            Codec.floatRange(0.0F, 1.0F).fieldOf("probability").forGetter(d -> d.probability),
            Codec.intRange(1, 6).optionalFieldOf("max_length", 3).forGetter(d -> d.maxLength),
            Codec.intRange(0, 32).optionalFieldOf("min_height", 1).forGetter(d -> d.minHeight)
    ).apply(instance, WildwoodHangDecorator::new));

    private final String mode;
    private final BlockStateProvider provider;
    private final float probability;
    private final int maxLength;
    private final int minHeight;

    public WildwoodHangDecorator(String mode, BlockStateProvider provider, float probability, int maxLength, int minHeight) {
        this.mode = mode;
        this.provider = provider;
        this.probability = probability;
        this.maxLength = maxLength;
        this.minHeight = minHeight;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return ModR10Wildwood.HANG.get();
    }

    @Override
    public void place(Context context) {
        // Without logs there is no lowest log to measure heights from.
        if (context.logs().isEmpty()) {
            return;
        }
        // The lowest log's y is the base; min_height is measured from it, so with the default of 1
        // the bottom layer of logs never decorates.
        int base = Integer.MAX_VALUE;
        for (BlockPos log : context.logs()) {
            base = Math.min(base, log.getY());
        }
        // Any mode string other than exactly "burls" takes the side-block branch, including a
        // misspelling.
        boolean burls = "burls".equals(this.mode);
        for (BlockPos log : context.logs()) {
            // Probability is drawn per log, so 0 never decorates and 1 decorates every log high
            // enough.
            if (log.getY() - base < this.minHeight || context.random().nextFloat() >= this.probability) {
                continue;
            }
            if (burls) {
                // Hang a column below the log, as long as there is air, skipping
                // logs that are branches.
                if (!context.isAir(log.below())
                        || context.checkBlock(log, state -> state.getBlock() instanceof PipeBlock)) {
                    continue;
                }
                // Length is 1 to maxLength inclusive; with 3 it is 1, 2 or 3 blocks.
                int len = 1 + context.random().nextInt(this.maxLength);
                for (int k = 1; k <= len; k++) {
                    if (!context.isAir(log.below(k))) {
                        // The column stops at the first non-air block, so it can be shorter than
                        // drawn.
                        break;
                    }
                    BlockState s = this.provider.getState(context.level(), context.random(), log.below(k));
                    if (s.hasProperty(RotatedPillarBlock.AXIS)) {
                        // Pillar states are forced upright so a column reads as vertical whatever
                        // the provider gives.
                        s = s.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
                    }
                    context.setBlock(log.below(k), s);
                }
            } else {
                // One block on a random side of the log, facing the trunk.
                Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
                BlockPos at = log.relative(side);
                if (!context.isAir(at)) {
                    continue;
                }
                BlockState s = this.provider.getState(context.level(), context.random(), at);
                if (s.hasProperty(HorizontalDirectionalBlock.FACING)) {
                    // Facing is set opposite the chosen side, so the block faces back toward the
                    // log it hangs from.
                    s = s.setValue(HorizontalDirectionalBlock.FACING, side.getOpposite());
                }
                // Blocks that cannot survive at the spot are dropped silently; no other side is
                // tried.
                if (s.canSurvive(context.level(), at)) {
                    context.setBlock(at, s);
                }
            }
        }
    }
}
