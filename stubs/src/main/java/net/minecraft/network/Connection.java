// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.network;

import io.netty.channel.ChannelInboundHandlerAdapter;
import net.minecraft.network.protocol.PacketFlow;

/** A connection as a netty handler (so an EmbeddedChannel can hold it); nothing travels over it. */
public class Connection extends ChannelInboundHandlerAdapter {
    private final PacketFlow receiving;

    /**
     * Unlike Minecraft's, this connection carries no packets.
     */
    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }
}
