// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The player's 41 slots (36 main with the hotbar first, then armour and offhand) as a list of stacks. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private final List<ItemStack> items = new ArrayList<>();
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < 41; i++) {
            this.items.add(ItemStack.EMPTY);
        }
    }

    @Override
    public int getContainerSize() {
        return this.items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < this.items.size()) {
            this.items.set(slot, stack);
        }
    }

    public int getSelectedSlot() {
        return this.selected;
    }

    public ItemStack getSelectedItem() {
        return this.getItem(this.selected);
    }

    @Override
    public boolean isEmpty() {
        return this.items.stream().allMatch(s -> s.isEmpty());
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.set(i, ItemStack.EMPTY);
        }
    }

    /**
     * Does nothing here; vanilla counts each change so that listeners can tell the inventory was
     * updated.
     */
    @Override
    public void setChanged() {
    }

    /** Adds as much of the stack as fits (merging into equal stacks first); returns true if all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Merging scans main slots from 0 only; vanilla first tries the selected hotbar slot and
        // then the offhand.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack slot = this.items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (this.items.get(i).isEmpty()) {
                this.items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!this.add(stack) && !stack.isEmpty()) {
            this.player.drop(stack.copy(), false);
            stack.setCount(0);
        }
    }

    public boolean contains(ItemStack stack) {
        return this.items.stream().anyMatch(s -> !s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack));
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack s : this.items) {
            if (s.is(item)) {
                count += s.getCount();
            }
        }
        return count;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack s = this.getItem(slot);
        return s.isEmpty() ? ItemStack.EMPTY : s.split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = this.getItem(slot);
        this.setItem(slot, ItemStack.EMPTY);
        return s;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player && player.isAlive();
    }

    public boolean contains(java.util.function.Predicate<ItemStack> predicate) {
        return this.items.stream().anyMatch(s -> !s.isEmpty() && predicate.test(s));
    }
}
