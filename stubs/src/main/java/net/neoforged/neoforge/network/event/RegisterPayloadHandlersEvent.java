// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.network.event;

// TODO(request): waits for CustomPacketPayload.Type (foundations); written in full, lands when it compiles
public class RegisterPayloadHandlersEvent {
}
