// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A campfire's four slots of food and how long each has cooked. While lit, each slot cooks;
 * when its time is up the food becomes its campfire-cooking result (from the level's recipes) and
 * pops out.
 */
public class CampfireBlockEntity extends BlockEntity {
    private static final int DEFAULT_COOK_TIME = 600;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    private final int[] cookingProgress = new int[4];
    private final int[] cookingTime = new int[4];

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CAMPFIRE, pos, state);
    }

    public List<ItemStack> getItems() {
        return items;
    }

    /** Puts one of the stack into the first free slot if it can be cooked here; true if placed. */
    public boolean placeFood(ServerLevel level, LivingEntity entity, ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                Optional<Integer> time = cookTime(level, stack);
                if (time.isEmpty()) return false;
                cookingTime[i] = time.get();
                cookingProgress[i] = 0;
                items.set(i, stack.consumeAndReturn(1, entity));
                level.gameEvent(net.minecraft.world.level.gameevent.GameEvent.BLOCK_CHANGE, worldPosition,
                        net.minecraft.world.level.gameevent.GameEvent.Context.of(entity, getBlockState()));
                setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Stand-in cooking (no recipe data is loaded): any item can go on the fire for the default
     * time; it comes off as the item registered as "cooked_<its path>" if there is one, else as is.
     */
    private static Optional<Integer> cookTime(ServerLevel level, ItemStack stack) {
        return stack.isEmpty() ? Optional.empty() : Optional.of(DEFAULT_COOK_TIME);
    }

    private static Optional<ItemStack> cooked(ItemStack stack) {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return Optional.empty();
        net.minecraft.resources.Identifier cookedId = id.withPrefix("cooked_");
        if (!net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(cookedId)) return Optional.empty();
        return Optional.of(new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(cookedId), stack.getCount()));
    }

    /** One tick of a lit campfire. */
    public void cookTick(ServerLevel level, BlockPos pos, BlockState state) {
        // No unlit counterpart exists here; in the game progress falls back by two a tick while
        // the fire is out.
        boolean changed = false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            changed = true;
            if (++cookingProgress[i] >= cookingTime[i]) {
                ItemStack result = cooked(stack).orElse(stack);
                Block.popResource(level, pos, result.copy());
                items.set(i, ItemStack.EMPTY);
                level.sendBlockUpdated(pos, state, state, 3);
            }
        }
        if (changed) setChanged();
    }

    /** The food spills out when the campfire is removed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dowse();
    }

    /** Drops everything (the fire went out). */
    public void dowse() {
        // Dowsing empties the slots here; in the game it only refreshes the block and the food
        // stays on.
        if (level != null) {
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).isEmpty()) Block.popResource(level, worldPosition, items.get(i));
                items.set(i, ItemStack.EMPTY);
            }
        }
    }
}
