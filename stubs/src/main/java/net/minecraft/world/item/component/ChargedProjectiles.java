// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The projectiles loaded into a crossbow-like weapon (kept as copies). */
public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    /**
     * No equals or hashCode is defined, so two instances are equal only when they are the same
     * object. The game's class compares the stored stacks.
     */
    private final List<ItemStack> items;

    private ChargedProjectiles(List<ItemStack> items) {
        this.items = items;
    }

    public static ChargedProjectiles of(ItemStack stack) {
        return new ChargedProjectiles(List.of(stack.copy()));
    }

    public static ChargedProjectiles ofNonEmpty(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack s : stacks) {
            if (!s.isEmpty()) {
                copies.add(s.copy());
            }
        }
        return copies.isEmpty() ? EMPTY : new ChargedProjectiles(List.copyOf(copies));
    }

    public boolean contains(Item item) {
        for (ItemStack s : items) {
            if (s.is(item)) {
                return true;
            }
        }
        return false;
    }

    public List<ItemStack> itemCopies() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : items) {
            out.add(s.copy());
        }
        return out;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public String toString() {
        return "ChargedProjectiles" + items;
    }
}
