// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** What a dispenser does with an item (the stand-in passes the level and the dispenser's position). */
@FunctionalInterface
public interface DispenseItemBehavior {
    ItemStack dispense(ServerLevel level, BlockPos pos, ItemStack stack);
}
