// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import java.util.List;

/** Which data packs and features a world starts with (the stand-in's: vanilla only). */
public record WorldDataConfiguration(List<String> enabledPacks, List<String> disabledPacks) {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration(List.of("vanilla"), List.of());
}
