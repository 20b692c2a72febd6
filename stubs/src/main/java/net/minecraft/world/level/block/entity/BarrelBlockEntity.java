// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A barrel: 27 slots; its OPEN property follows whether anyone has it open. */
public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BARREL, pos, state, 27);
    }

    /**
     * Unlike the game's barrel, opening plays no sound.
     */
    @Override
    protected void onOpenersChanged(int count) {
        if (level == null) return;
        BlockState state = level.getBlockState(worldPosition);
        if (state.getBlock() instanceof BarrelBlock && state.getValue(BarrelBlock.OPEN) != count > 0) {
            level.setBlock(worldPosition, state.setValue(BarrelBlock.OPEN, count > 0), 3);
        }
    }
}
