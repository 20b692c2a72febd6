package com.weltatix.primitivecraft.event;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.DepthsConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.event.ModifyRecipeJsonsEvent;

/**
 * Datapack-driven removal of recipes.
 * <p>
 * A PrimitiveCraft recipe JSON may carry a marker field
 *
 * <pre>
 *   "primitivecraft:closes": ["primitivecraft:pickaxes/stone_pickaxe", ...]
 * </pre>
 *
 * and this handler, on the NeoForge event, reads it straight off the raw recipe
 * JSON and removes the listed recipes from the map.
 * <h3>Gating ({@code primitivecraft:enabled_by})</h3>
 * A marker may also carry an {@code "primitivecraft:enabled_by"} string naming a
 * {@link DepthsConfig} flag; its {@code closes} are then applied only while that
 * flag is enabled.
 */
public final class ClosedRecipes {

    /**
     * Identifier of a recipe JSON under this mod's namespace; the handler itself never looks it up
     * and picks up any such recipe that carries KEY.
     */
    public static final Identifier MARKER = PrimitiveCraft.id("closed_vanilla_recipes");
    public static final String KEY = "primitivecraft:closes";

    /** Optional per-recipe gate naming the {@link DepthsConfig} flag that must be enabled. */
    public static final String ENABLED_BY = "primitivecraft:enabled_by";

    /**
     * Markers are collected first and applied in a second pass, because removing entries from the
     * map while forEach walks it would break the iteration. A marker can also remove another
     * marker before its own list is applied, since removal happens in the second pass.
     */
    public static void onModifyRecipeJsons(ModifyRecipeJsonsEvent event) {
        Map<Identifier, JsonElement> recipes = event.getRecipeJsons();
        List<JsonObject> markers = new ArrayList<>();
        recipes.forEach((id, json) -> {
            // Only this mod's namespace is scanned, so other datapacks cannot close recipes
            // through this field; a JSON null value also counts as absent.
            if (id.getNamespace().equals("primitivecraft")
                    && json instanceof JsonObject obj
                    && obj.get(KEY) != null) {
                markers.add(obj);
            }
        });
        for (JsonObject marker : markers) {
            // Skip markers whose enabled_by flag is switched off.
            if (marker.has(ENABLED_BY)
                    && !DepthsConfig.enabled(marker.get(ENABLED_BY).getAsString())) continue;
            // KEY must hold an array of id strings; any other shape throws from the Gson
            // accessors. Ids that are already gone are simply not found, so duplicates and
            // overlaps between markers do no harm.
            for (JsonElement id : marker.getAsJsonArray(KEY)) {
                recipes.remove(Identifier.parse(id.getAsString()));
            }
        }
    }

    private ClosedRecipes() {
    }
}
