// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.advancements.criterion;

import com.google.gson.JsonElement;

/** A predicate on the player of a criterion (the stand-in keeps its JSON and does not test it: it always matches). */
public record ContextAwarePredicate(JsonElement json) {
}
