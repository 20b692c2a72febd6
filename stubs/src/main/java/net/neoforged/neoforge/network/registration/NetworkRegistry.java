// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The payload types and handlers in this process. Not rebuilt: there is no connection; a payload
 * sent to a player goes straight to the client handler registered for its type, if any.
 */
public final class NetworkRegistry {
    private static final Map<Identifier, String> PLAY_TO_CLIENT = new LinkedHashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static void registerPlayToClient(CustomPacketPayload.Type<?> type, String version) {
        if (PLAY_TO_CLIENT.putIfAbsent(type.id(), version) != null) {
            throw new IllegalStateException("Duplicate payload type " + type.id());
        }
    }

    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        CLIENT_HANDLERS.put(type.id(), handler);
    }

    @SuppressWarnings("unchecked")
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        if (!PLAY_TO_CLIENT.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " was not registered to be sent to clients");
        }
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) CLIENT_HANDLERS.get(id);
        if (handler != null) {
            // The context's player is the server player sent to, where a NeoForge client handler
            // would get the client's own player.
            handler.handle(payload, () -> player);
        }
    }
}
