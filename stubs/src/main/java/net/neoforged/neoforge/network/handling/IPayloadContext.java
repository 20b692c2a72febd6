// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler is told about the payload it handles: the player it concerns. */
public interface IPayloadContext {
    Player player();
}
