// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The cauldron interactions per cauldron content, by item (the stand-in has only those registered at run time). */
public final class CauldronInteractions {
    private CauldronInteractions() {
    }

    public static final Dispatcher EMPTY = new Dispatcher();
    public static final Dispatcher WATER = new Dispatcher();
    public static final Dispatcher LAVA = new Dispatcher();
    public static final Dispatcher POWDER_SNOW = new Dispatcher();

    /** The dispatcher of a cauldron content id ("minecraft:water", "minecraft:empty", ...); null if unknown. */
    public static Dispatcher byName(Identifier id) {
        return switch (id.getPath()) {
            case "empty" -> EMPTY;
            case "water" -> WATER;
            case "lava" -> LAVA;
            case "powder_snow" -> POWDER_SNOW;
            default -> null;
        };
    }

    public static final class Dispatcher {
        private static final CauldronInteraction NONE = (state, level, pos, player, hand, stack) -> InteractionResult.TRY_WITH_EMPTY_HAND;
        private final Map<Item, CauldronInteraction> byItem = new HashMap<>();

        public CauldronInteraction get(ItemStack stack) {
            return byItem.getOrDefault(stack.getItem(), NONE);
        }

        public void put(Item item, CauldronInteraction interaction) {
            byItem.put(item, interaction);
        }
    }
}
