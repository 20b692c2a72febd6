// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event;

import com.google.gson.JsonElement;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Fired with the recipe JSONs before they are parsed; listeners may change or remove them. */
public class ModifyRecipeJsonsEvent extends Event {
    private final Map<Identifier, JsonElement> recipeJsons;

    public ModifyRecipeJsonsEvent(Map<Identifier, JsonElement> recipeJsons) {
        this.recipeJsons = recipeJsons;
    }

    public Map<Identifier, JsonElement> getRecipeJsons() {
        return recipeJsons;
    }
}
