// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

/**
 * Record equality here uses both fields; vanilla compares ids only.
 */
public record AdvancementHolder(Identifier id, Advancement value) {
}
