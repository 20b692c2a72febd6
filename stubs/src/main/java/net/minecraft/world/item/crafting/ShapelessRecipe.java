// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A recipe of ingredients in any arrangement: each filled slot takes one ingredient. */
public class ShapelessRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStackTemplate result;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStackTemplate result) {
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = input.nonEmpty();
        return stacks.size() == ingredients.size() && assign(stacks, new ArrayList<>(ingredients));
    }

    /** Finds a one-to-one matching of stacks to ingredients (plain backtracking; grids are small). */
    private static boolean assign(List<ItemStack> stacks, List<Ingredient> left) {
        if (stacks.isEmpty()) {
            return true;
        }
        ItemStack first = stacks.get(0);
        List<ItemStack> rest = stacks.subList(1, stacks.size());
        for (int i = 0; i < left.size(); i++) {
            Ingredient ing = left.get(i);
            if (ing.test(first)) {
                List<Ingredient> next = new ArrayList<>(left);
                next.remove(i);
                if (assign(rest, next)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }
}
