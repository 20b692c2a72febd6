package com.weltatix.primitivecraft.entity.r12u.warrens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The hoard of a {@link PackratMiddenBlock}: the stacks its packrats have brought home, kept
 * with the block and spilled when it is broken.
 */
public class PackratMiddenBlockEntity extends BlockEntity {

    /** The most stacks a midden holds, a chest's worth. */
    public static final int MAX_STACKS = 27;

    private final List<ItemStack> items = new ArrayList<>();

    public PackratMiddenBlockEntity(BlockPos pos, BlockState state) {
        super(ModR12uWarrens.PACKRAT_MIDDEN_ENTITY.get(), pos, state);
    }

    /**
     * Puts the whole stack in the hoard, topping up matching stacks first. Returns false, taking
     * nothing, for an empty stack or one that does not fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // room is the free space left in stacks that already hold the same item and components.
        int room = 0;
        for (ItemStack held : this.items) {
            if (ItemStack.isSameItemSameComponents(held, stack)) {
                room += held.getMaxStackSize() - held.getCount();
            }
        }
        // free is the number of empty slots out of 27.
        int free = MAX_STACKS - this.items.size();
        // All or nothing. With 25 slots used and one matching stack at 60/64, room is 4 and free
        // is 2, so up to 4 + 2 × 64 = 132 items fit.
        if (room + free * stack.getMaxStackSize() < stack.getCount()) {
            return false;
        }
        // The copy is what gets spread out, so the caller's stack is never changed; taking it out
        // is the caller's job.
        ItemStack rest = stack.copy();
        for (ItemStack held : this.items) {
            if (rest.isEmpty()) {
                break;
            }
            if (ItemStack.isSameItemSameComponents(held, rest)) {
                int move = Math.min(rest.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(move);
                rest.shrink(move);
            }
        }
        while (!rest.isEmpty()) {
            // The remainder fills new slots in full-size pieces: 100 of a 64-stack item become 64
            // and 36.
            this.items.add(rest.split(rest.getMaxStackSize()));
        }
        setChanged();
        return true;
    }

    /** The hoard as it stands; read-only. */
    public List<ItemStack> items() {
        // The list cannot be changed through this view.
        return Collections.unmodifiableList(this.items);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Breaking the heap spills the hoard where it stood.
        if (this.level != null) {
            // Without a level nothing drops, but the hoard is still emptied.
            for (ItemStack stack : this.items) {
                Containers.dropItemStack(this.level, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
        // Cleared so the hoard can never spill twice.
        this.items.clear();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Saves a snapshot copy of the list.
        output.store("Hoard", ItemStack.CODEC.listOf(), List.copyOf(this.items));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first, so a reload replaces the hoard instead of adding to it.
        this.items.clear();
        // Each loaded stack is copied in.
        input.read("Hoard", ItemStack.CODEC.listOf()).ifPresent(list -> list.forEach(s -> this.items.add(s.copy())));
    }
}
