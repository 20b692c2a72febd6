// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.network.protocol;

/** A packet (the stand-in sends none over a network). */
public interface Packet<T> {
}
