// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** A block item for two-block-tall blocks (the block itself places its upper half). */
public class DoubleHighBlockItem extends BlockItem {
    /**
     * The host clears the block above first; this does not.
     */
    public DoubleHighBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    DoubleHighBlockItem(java.util.function.Supplier<Block> block, Properties properties) {
        super(block, properties);
    }
}
