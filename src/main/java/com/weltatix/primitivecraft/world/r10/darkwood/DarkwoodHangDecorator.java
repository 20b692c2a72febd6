/*
 * Hangs blocks from the logs of a tree after the trunk is placed. It first finds the lowest log Y
 * as a base, then rolls each log that is at least minHeight above that base against the
 * probability. In "moss" mode it grows a short downward column under the log. Any other mode
 * string attaches one block to a random horizontal side of the log instead.
 */
package com.weltatix.primitivecraft.world.r10.darkwood;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Decorates trunk logs: in "moss" mode short columns hang below logs with air
 * underneath, otherwise a block is attached to a random horizontal side of a log.
 */
public class DarkwoodHangDecorator extends TreeDecorator {
	/**
	 * The mode is an unchecked string, probability must lie in 0..1, max_length in 1..6 (default
	 * 3) and min_height in 0..32 (default 1).
	 */
	public static final MapCodec<DarkwoodHangDecorator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
			.group(Codec.STRING.fieldOf("mode").forGetter(decorator -> decorator.mode),
					BlockStateProvider.CODEC.fieldOf("provider").forGetter(decorator -> decorator.provider),
					Codec.floatRange(0.0F, 1.0F).fieldOf("probability").forGetter(decorator -> decorator.probability),
					Codec.intRange(1, 6).optionalFieldOf("max_length", 3).forGetter(decorator -> decorator.maxLength),
					Codec.intRange(0, 32).optionalFieldOf("min_height", 1)
							.forGetter(decorator -> decorator.minHeight))
			.apply(instance, DarkwoodHangDecorator::new));

	private final String mode;
	private final BlockStateProvider provider;
	private final float probability;
	private final int maxLength;
	private final int minHeight;

	public DarkwoodHangDecorator(String mode, BlockStateProvider provider, float probability, int maxLength,
			int minHeight) {
		this.mode = mode;
		this.provider = provider;
		this.probability = probability;
		this.maxLength = maxLength;
		this.minHeight = minHeight;
	}

	@Override
	protected TreeDecoratorType<?> type() {
		return ModR10Darkwood.HANG.get();
	}

	@Override
	public void place(Context context) {
		if (context.logs().isEmpty()) {
			return;
		}
		// The lowest log Y becomes the reference level for both minHeight and the bottom limit of
		// moss columns.
		int base = Integer.MAX_VALUE;
		for (BlockPos log : context.logs()) {
			base = Math.min(base, log.getY());
		}

		boolean moss = "moss".equals(this.mode);
		for (BlockPos log : context.logs()) {
			// Since nextFloat is below 1, a probability of 1.0 accepts every eligible log and 0.0
			// accepts none.
			if (log.getY() - base < this.minHeight || context.random().nextFloat() >= this.probability) {
				continue;
			}
			if (moss) {
				// A column needs air directly under the log, and a log whose state is a PipeBlock
				// is skipped.
				if (!context.isAir(log.below()) || context.checkBlock(log,
						state -> state.getBlock() instanceof PipeBlock)) {
					continue;
				}
				int len = 1 + context.random().nextInt(this.maxLength);
				int k = 1;
				// Walks down until it reaches the rolled length, meets non-air or would reach the
				// base level. For example, a log at base+3 with len 3 stops at k=3, so last is 2,
				// and a log at base gets no column.
				for (; k <= len && context.isAir(log.below(k)) && log.below(k).getY() > base; k++) {
				}
				int last = k - 1;
				for (int j = 1; j <= last; j++) {
					BlockState s = this.provider.getState(context.level(), context.random(), log.below(j));
					// Only the lowest block of the column gets TIP set to true; the blocks above
					// it get false.
					if (s.hasProperty(BlockStateProperties.TIP)) {
						s = s.setValue(BlockStateProperties.TIP, j == last);
					}
					if (s.hasProperty(RotatedPillarBlock.AXIS)) {
						s = s.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
					}
					context.setBlock(log.below(j), s);
				}
			} else {
				// For side mode, the block faces back toward the log through side.getOpposite()
				// and is set only if the spot is air and the state can survive there.
				Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
				BlockPos at = log.relative(side);
				if (!context.isAir(at)) {
					continue;
				}
				BlockState s = this.provider.getState(context.level(), context.random(), at);
				if (s.hasProperty(HorizontalDirectionalBlock.FACING)) {
					s = s.setValue(HorizontalDirectionalBlock.FACING, side.getOpposite());
				}
				if (s.canSurvive(context.level(), at)) {
					context.setBlock(at, s);
				}
			}
		}
	}
}
