// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BannerItem extends BlockItem {
    public BannerItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Always white, unlike the host's.
     */
    public DyeColor getColor() {
        return DyeColor.WHITE;
    }
}
