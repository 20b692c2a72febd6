// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Cave vines, which may carry glow berries. */
public interface CaveVines {
    BooleanProperty BERRIES = BlockStateProperties.BERRIES;
}
