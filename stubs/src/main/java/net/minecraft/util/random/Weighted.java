// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util.random;

public record Weighted<T>(T value, int weight) {
}
