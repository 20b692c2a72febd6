// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's side of the game connection: no network here, sent packets are kept (the last few). */
public class ServerGamePacketListenerImpl {
    private static final int KEEP = 64;
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Only the last 64 packets are kept in this stub, whereas Minecraft sends each packet over
        // the connection.
        if (sent.size() >= KEEP) sent.remove(0);
        sent.add(packet);
    }

    public List<Packet<?>> sentPackets() {
        return List.copyOf(sent);
    }
}
