// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Collects the HUD layers in draw order. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Identifier> order = new ArrayList<>();
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        if (layers.putIfAbsent(id, layer) != null) {
            throw new IllegalArgumentException("Duplicate GUI layer " + id);
        }
        int at = order.indexOf(other);
        order.add(at < 0 ? order.size() : at + 1, id);
    }

    public Map<Identifier, GuiLayer> getLayers() {
        return layers;
    }
}
