// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** Furnace-like recipes: one input, a result, experience and cooking time in ticks. */
public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient input;
    private final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        return input.test(in.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in) {
        return result.create();
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    /** A cooking recipe of any of the other cooking types (blasting, campfire). */
    static final class Other extends AbstractCookingRecipe {
        private final RecipeType<AbstractCookingRecipe> type;

        Other(RecipeType<AbstractCookingRecipe> type, Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
            super(input, result, experience, cookingTime);
            this.type = type;
        }

        @Override
        public RecipeType<AbstractCookingRecipe> getType() {
            return type;
        }
    }
}
