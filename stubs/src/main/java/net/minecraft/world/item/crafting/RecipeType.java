// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.Identifier;

/** A kind of recipe (crafting, smelting ...), named by its id. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");
    RecipeType<SmeltingRecipe> SMELTING = simple("smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = simple("blasting");
    RecipeType<SmokingRecipe> SMOKING = simple("smoking");
    RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = simple("campfire_cooking");

    // TODO(request): register into BuiltInRegistries.RECIPE_TYPE once foundations has it
    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
