// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.renderstate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the modifiers run on a renderer's state after it is extracted. */
public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    private final Map<Class<?>, List<BiConsumer<?, ?>>> modifiers = new LinkedHashMap<>();

    public <E extends Entity, S extends EntityRenderState> void registerEntityModifier(
            Class<? extends EntityRenderer<? extends E, ? extends S>> baseRenderer, BiConsumer<E, S> modifier) {
        modifiers.computeIfAbsent(baseRenderer, c -> new ArrayList<>()).add(modifier);
    }

    public Map<Class<?>, List<BiConsumer<?, ?>>> getModifiers() {
        return modifiers;
    }
}
