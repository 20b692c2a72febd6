// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A pattern recipe: the grid's filled area must match the pattern (or its mirror) exactly. */
public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> pattern;
    private final ItemStackTemplate result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> pattern, ItemStackTemplate result) {
        this.width = width;
        this.height = height;
        this.pattern = List.copyOf(pattern);
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                if (!input.getItem(x, y).isEmpty()) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0 || maxX - minX + 1 != width || maxY - minY + 1 != height) {
            return false;
        }
        return matches(input, minX, minY, false) || matches(input, minX, minY, true);
    }

    private boolean matches(CraftingInput input, int ox, int oy, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> want = pattern.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack have = input.getItem(ox + x, oy + y);
                if (want.isEmpty() ? !have.isEmpty() : !want.get().test(have)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }
}
