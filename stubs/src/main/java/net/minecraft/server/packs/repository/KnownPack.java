// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
