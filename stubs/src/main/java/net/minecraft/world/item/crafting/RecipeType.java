// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A kind of recipe (crafting, smelting ...), named by its id. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");
    RecipeType<SmeltingRecipe> SMELTING = simple("smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = simple("blasting");
    RecipeType<SmokingRecipe> SMOKING = simple("smoking");
    RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = simple("campfire_cooking");

    /** A recipe type registered under its vanilla id (in the recipe type registry, reached by its key). */
    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        RecipeType<T> type = new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
        Registry<RecipeType<?>> registry = RegistryAccess.global().lookupOrThrow(
                ResourceKey.<RecipeType<?>>createRegistryKey(Identifier.withDefaultNamespace("recipe_type")));
        return Registry.register(registry, id, type);
    }
}
