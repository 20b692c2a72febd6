// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A block with a block entity. */
public abstract class BaseEntityBlock extends Block implements EntityBlock {
    /**
     * Vanilla forwards block events to the block entity; this stub does not.
     */
    protected BaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected abstract com.mojang.serialization.MapCodec<? extends BaseEntityBlock> codec();
}
