// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the codecs of special item model renderers by id. */
public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<?>> renderers = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<?> codec) {
        renderers.put(id, codec);
    }

    public Map<Identifier, MapCodec<?>> getRenderers() {
        return renderers;
    }
}
