// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.registries.datamaps;

import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

/** Fired after the data maps of one registry are (re)read. */
public class DataMapsUpdatedEvent extends Event {
    private final RegistryAccess registries;
    private final Registry<?> registry;

    /**
     * Unlike NeoForge's event, this stub carries no reload-or-sync cause.
     */
    public DataMapsUpdatedEvent(RegistryAccess registries, Registry<?> registry) {
        this.registries = registries;
        this.registry = registry;
    }

    public RegistryAccess getRegistries() {
        return registries;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> void ifRegistry(ResourceKey<Registry<T>> key, Consumer<Registry<T>> consumer) {
        if (registry.key().equals(key)) {
            consumer.accept((Registry<T>) registry);
        }
    }
}
