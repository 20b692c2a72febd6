// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    private Stats() {
    }

    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
    public static final Identifier USE_CAULDRON = Identifier.withDefaultNamespace("use_cauldron");
}
