// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.registries.datamaps;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps;

/** Collects the data map types; the start reads their files when the server starts. */
public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    private static final List<DataMapType<?, ?>> TYPES = new ArrayList<>(List.of(NeoForgeDataMaps.COMPOSTABLES, NeoForgeDataMaps.FURNACE_FUELS,
            NeoForgeDataMaps.VILLAGER_TYPES));

    public <R> void register(DataMapType<R, ?> type) {
        if (TYPES.stream().anyMatch(t -> t.id().equals(type.id()) && t.registryKey().equals(type.registryKey()))) {
            throw new IllegalArgumentException("Duplicate data map type " + type.id());
        }
        TYPES.add(type);
    }

    public static List<DataMapType<?, ?>> types() {
        return List.copyOf(TYPES);
    }
}
