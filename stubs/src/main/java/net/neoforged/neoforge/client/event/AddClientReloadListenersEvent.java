// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the client resource reload listeners. */
public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, SimplePreparableReloadListener<?>> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, SimplePreparableReloadListener<?> listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("Duplicate reload listener " + id);
        }
    }

    public Map<Identifier, SimplePreparableReloadListener<?>> getListeners() {
        return listeners;
    }
}
