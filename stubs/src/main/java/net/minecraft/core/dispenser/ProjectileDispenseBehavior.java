// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Shoots the item as a projectile (the stand-in takes one from the stack; no projectile is made). */
public class ProjectileDispenseBehavior implements DispenseItemBehavior {
    private final Item item;

    public ProjectileDispenseBehavior(Item item) {
        this.item = item;
    }

    public Item item() {
        return item;
    }

    @Override
    public ItemStack dispense(ServerLevel level, BlockPos pos, ItemStack stack) {
        stack.shrink(1);
        return stack;
    }
}
