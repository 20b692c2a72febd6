// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class FenceBlock extends CrossCollisionBlock {
    // Stand-in: fences are 1.5 blocks high for collision, a post in the middle.
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);

    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        // Only the post; the real shape also covers arms toward connected sides.
        return box(6.0, 0.0, 6.0, 10.0, 24.0, 10.0);
    }

    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return box(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);
    }

    @Override
    public MapCodec<? extends FenceBlock> codec() {
        return CODEC;
    }
}
