// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.stats;

/** One statistic: a stat type and the value it counts (e.g. an item used). */
public record Stat<T>(StatType<T> type, T value) {
}
