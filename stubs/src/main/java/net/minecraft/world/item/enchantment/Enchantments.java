// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Keys of the vanilla enchantments; their plain definitions go into the enchantment registry when this class loads. */
public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency", "mining", 5);
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch", "mining", 1);
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune", "mining_loot", 3);
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking", "durability", 3);
    public static final ResourceKey<Enchantment> MENDING = key("mending", "durability", 1);
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness", "sharp_weapon", 5);
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = key("sweeping_edge", "sweeping", 3);
    public static final ResourceKey<Enchantment> LOOTING = key("looting", "sword", 3);
    public static final ResourceKey<Enchantment> LUNGE = key("lunge", "lunge", 3);
    public static final ResourceKey<Enchantment> POWER = key("power", "bow", 5);
    public static final ResourceKey<Enchantment> PUNCH = key("punch", "bow", 2);
    public static final ResourceKey<Enchantment> FLAME = key("flame", "bow", 1);
    public static final ResourceKey<Enchantment> INFINITY = key("infinity", "bow", 1);
    public static final ResourceKey<Enchantment> MULTISHOT = key("multishot", "crossbow", 1);
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge", "crossbow", 3);
    public static final ResourceKey<Enchantment> PIERCING = key("piercing", "crossbow", 4);
    public static final ResourceKey<Enchantment> LOYALTY = key("loyalty", "trident", 3);
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide", "trident", 3);
    public static final ResourceKey<Enchantment> IMPALING = key("impaling", "trident", 5);
    public static final ResourceKey<Enchantment> CHANNELING = key("channeling", "trident", 1);

    private Enchantments() {
    }

    /** Registers (once) a plain enchantment that takes the items of #minecraft:enchantable/<group>. */
    private static ResourceKey<Enchantment> key(String id, String group, int maxLevel) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(id));
        Registry<Enchantment> registry = RegistryAccess.global().lookupOrThrow(Registries.ENCHANTMENT);
        if (!registry.containsKey(key)) {
            TagKey<net.minecraft.world.item.Item> items = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("enchantable/" + group));
            // Every definition made here has anvil cost 1, no effect components and only these few
            // fields. In vanilla, Enchantments holds only keys; the data-driven definitions go
            // into the world's registry rather than a global one at class load, and they vary the
            // anvil cost and carry the effects.
            Registry.register(registry, key, new Enchantment("enchantment.minecraft." + id, items, maxLevel, 1, Map.of()));
        }
        return key;
    }
}
