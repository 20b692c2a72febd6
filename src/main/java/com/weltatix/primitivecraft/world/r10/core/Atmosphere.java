package com.weltatix.primitivecraft.world.r10.core;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.DataMapsUpdatedEvent;

/**
 * The ice-age air on vanilla biomes, as a data map: a biome maps to environment attributes that are
 * laid over the biome's own attributes, so an entry only replaces the keys it names.
 *
 * <p>The data is synced to the client. Reloads re-layer from the captured originals, and biomes that
 * lose their entry get their original attributes back.
 */
public final class Atmosphere {
    public static final DataMapType<Biome, EnvironmentAttributeMap> ATMOSPHERE = DataMapType
            .builder(PrimitiveCraft.id("atmosphere"), Registries.BIOME, EnvironmentAttributeMap.CODEC_ONLY_POSITIONAL)
            .synced(EnvironmentAttributeMap.NETWORK_CODEC, false) // not mandatory on the client
            .build();

    /**
     * Keyed by identity, so a biome's captured original survives reloads even if Biome equality
     * changes; an entry exists only while the biome has a data map value.
     */
    private static final Map<Biome, EnvironmentAttributeMap> ORIGINAL = new IdentityHashMap<>();

    static void onDataMapsUpdated(DataMapsUpdatedEvent event) {
        // Fires for every registry's data map update; only the biome registry is re-layered.
        event.ifRegistry(Registries.BIOME, Atmosphere::apply);
    }

    /** Layer the data map over each biome's own attributes (and restore biomes no longer listed). */
    public static synchronized void apply(Registry<Biome> biomes) {
        // Snapshot to a list first, since the loop writes biome attributes while iterating the
        // registry.
        for (Holder.Reference<Biome> holder : biomes.listElements().toList()) {
            Biome biome = holder.value();
            EnvironmentAttributeMap ours = holder.getData(ATMOSPHERE);
            EnvironmentAttributeMap original = ORIGINAL.get(biome);
            if (ours == null) {
                if (original != null) {
                    // An entry was removed on reload: put back the captured original and forget
                    // it, so a later re-add captures afresh.
                    biome.attributes = original;
                    ORIGINAL.remove(biome);
                }
            } else {
                // Capture only once, on first layering; later reloads must not capture our own
                // layered map as the original.
                if (original == null) {
                    original = biome.attributes;
                    ORIGINAL.put(biome, original);
                }
                // Always layer over the original, never the current map, so repeated reloads don't
                // stack; the later putAll wins on shared keys.
                biome.attributes = EnvironmentAttributeMap.builder().putAll(original).putAll(ours).build();
            }
        }
    }

    private Atmosphere() {
    }
}
