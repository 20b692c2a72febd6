// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.enchantment.Repairable;

/** TEMPORARY: stands for DataComponents.TOOL / USE_REMAINDER / REPAIRABLE until foundations adds them (then removed). */
public final class PendingComponents {
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>();
    public static final DataComponentType<UseRemainder> USE_REMAINDER = new DataComponentType<>();
    public static final DataComponentType<Repairable> REPAIRABLE = new DataComponentType<>();

    private PendingComponents() {
    }
}
