// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml.event;

/** Marks the events that travel on a mod's own bus; the loader routes subscribers by it. */
public interface IModBusEvent {
}
