// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.advancements;

import java.util.Map;

/** An advancement: its criteria by name (the trigger instances are kept as given). */
public record Advancement(Map<String, Object> criteria) {
}
