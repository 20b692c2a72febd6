// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Picks the block state a feature puts at a position. */
public abstract class BlockStateProvider {
    /** The stand-in reads the simple provider only: {"state": a block state} (a "type" field is ignored). */
    public static final Codec<BlockStateProvider> CODEC = BlockState.CODEC.fieldOf("state").codec()
            .xmap(Simple::new, provider -> provider.getState(null, null, BlockPos.ZERO));

    public abstract BlockState getState(WorldGenLevel level, RandomSource random, BlockPos pos);

    /** The same state everywhere: the block's default state. */
    public static BlockStateProvider simple(net.minecraft.world.level.block.Block block) {
        return new Simple(block.defaultBlockState());
    }

    /** The same state everywhere. */
    private static final class Simple extends BlockStateProvider {
        private final BlockState state;

        Simple(BlockState state) {
            this.state = state;
        }

        @Override
        public BlockState getState(WorldGenLevel level, RandomSource random, BlockPos pos) {
            return state;
        }
    }
}
