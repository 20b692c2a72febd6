// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/** A block entity holding a row of item slots, with who has it open and an optional loot table. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container {
    private final List<ItemStack> items;
    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        // These hooks are empty here, while Minecraft's barrel and chest play their open and close
        // sounds from them.
        @Override
        protected void onOpen(net.minecraft.world.level.Level level, BlockPos pos) {
        }

        @Override
        protected void onClose(net.minecraft.world.level.Level level, BlockPos pos) {
        }

        @Override
        protected void openerCountChanged(net.minecraft.world.level.Level level, BlockPos pos, int previous, int count) {
            onOpenersChanged(count);
        }
    };
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    /** The items spill out when the block is removed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) return;
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty()) net.minecraft.world.level.block.Block.popResource(level, pos, s);
            items.set(i, ItemStack.EMPTY);
        }
    }

    public int getContainerSize() {
        return items.size();
    }

    public boolean isEmpty() {
        for (ItemStack s : items) {
            if (!s.isEmpty()) return false;
        }
        return true;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    /**
     * Out-of-range slots are ignored, and the stack is stored without being trimmed to the
     * container's maximum stack size, unlike Minecraft, which throws on a bad slot and limits the
     * stack.
     */
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size()) {
            items.set(slot, stack);
            setChanged();
        }
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(count);
        if (s.isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.EMPTY);
        return s;
    }

    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
    }

    protected List<ItemStack> getItems() {
        return items;
    }

    public void startOpen(ContainerUser user) {
        if (!remove) openersCounter.incrementOpeners(user, level, worldPosition);
    }

    public void stopOpen(ContainerUser user) {
        if (!remove) openersCounter.decrementOpeners(user, level, worldPosition);
    }

    /** Who has the container open now. */
    public List<ContainerUser> getEntitiesWithContainerOpen() {
        return openersCounter.getEntitiesWithContainerOpen(level, worldPosition);
    }

    /** Called when the number of openers changes (lids, the barrel's OPEN property). */
    protected void onOpenersChanged(int count) {
    }

    /** A player can use it while within 4 blocks of the block and the block entity is still there. */
    @Override
    public boolean stillValid(net.minecraft.world.entity.player.Player player) {
        return !remove && level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    /**
     * Only the key and seed are stored, and unlike Minecraft's randomizable containers, no slot
     * access in this stub ever fills the items from the table.
     */
    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public long getLootTableSeed() {
        return lootTableSeed;
    }
}
