package com.weltatix.primitivecraft.block.boss;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A great tusk, left standing by the Great Mammoth's lair. It faces one of the four horizontal
 * directions: the lair turns it to face its centre, and a placed tusk faces the player.
 */
public class GreatMammothTuskBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<GreatMammothTuskBlock> CODEC = simpleCodec(GreatMammothTuskBlock::new);

    public GreatMammothTuskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default. Placement or the lair sets the real facing.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * getHorizontalDirection is where the player looks, so its opposite faces back at them: a
     * player looking north gets a tusk facing south.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The tusk turns toward whoever places it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
