// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/** Enchantments on a stack with their levels. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    /**
     * Stores the map as given with no level check, unlike vanilla, whose constructor throws
     * IllegalArgumentException for a level below 0 or above 255.
     */
    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = enchantments;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : enchantments.entrySet()) {
            if (e.getKey().is(enchantment)) {
                return e.getValue();
            }
        }
        return 0;
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return Collections.unmodifiableMap(enchantments).entrySet();
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && other.enchantments.equals(enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + enchantments;
    }

    public static class Mutable {
        /**
         * A LinkedHashMap keeps enchantments in insertion order, so iteration follows the order
         * they were added; vanilla's hash-based map promises no order.
         */
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

        public Mutable(ItemEnchantments from) {
            enchantments.putAll(from.enchantments);
        }

        private Holder<Enchantment> find(Holder<Enchantment> enchantment) {
            for (Holder<Enchantment> h : enchantments.keySet()) {
                if (h.is(enchantment)) {
                    return h;
                }
            }
            return enchantment;
        }

        /** Sets the level (0 or less removes it; at most 255). */
        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> key = find(enchantment);
            if (level <= 0) {
                enchantments.remove(key);
            } else {
                enchantments.put(key, Math.min(level, 255));
            }
        }

        /** Raises the level to at least the given one. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                Holder<Enchantment> key = find(enchantment);
                enchantments.put(key, Math.min(255, Math.max(level, enchantments.getOrDefault(key, 0))));
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getOrDefault(find(enchantment), 0);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(Collections.unmodifiableMap(new LinkedHashMap<>(enchantments)));
        }
    }
}
