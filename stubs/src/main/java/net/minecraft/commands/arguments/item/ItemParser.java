// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Reads an item id ("minecraft:stick", "stick"); a following [components] part is skipped (not applied by the stand-in). */
public class ItemParser {
    private final HolderLookup.Provider registries;

    public ItemParser(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public ItemResult parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        if (id == null) throw new CommandSyntaxException("Invalid item id '" + text + "'", reader.getString(), start);
        Holder<Item> item = registries.lookupOrThrow(Registries.ITEM).get(net.minecraft.resources.ResourceKey.create(Registries.ITEM, id))
            .<Holder<Item>>map(h -> h).orElseThrow(() -> new CommandSyntaxException("Unknown item '" + id + "'", reader.getString(), start));
        // An unclosed [ just runs to the end of the input here, where the game reports a syntax
        // error, and brackets inside quoted values are counted as well.
        if (reader.canRead() && reader.peek() == '[') {
            int depth = 0;
            do {
                char c = reader.read();
                if (c == '[') depth++;
                if (c == ']') depth--;
            } while (depth > 0 && reader.canRead());
        }
        return new ItemResult(item);
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
    }

    public record ItemResult(Holder<Item> item) {
        public ItemStack createItemStack(int count) {
            return new ItemStack(item.value(), count);
        }
    }
}
