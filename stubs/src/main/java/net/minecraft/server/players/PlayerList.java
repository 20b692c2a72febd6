// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Joins the player: gives it a packet listener on the connection and adds it to its level. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        // No login event is posted here, unlike NeoForge, which fires PlayerLoggedInEvent when a
        // player joins.
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        if (!players.contains(player)) players.add(player);
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.discard();
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public MinecraftServer getServer() {
        return server;
    }
}
