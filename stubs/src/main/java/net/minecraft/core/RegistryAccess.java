// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Reaches every registry by its key; the stand-in has one set of registries, shared by all levels. */
public interface RegistryAccess extends HolderLookup.Provider {
    default <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
        // Unlike the game, never empty: unknown keys make a registry.
        return Optional.of(MappedRegistry.<E>forKey(key));
    }

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return MappedRegistry.forKey(key);
    }

    default <V> net.minecraft.resources.RegistryOps<V> createSerializationContext(com.mojang.serialization.DynamicOps<V> ops) {
        return net.minecraft.resources.RegistryOps.create(ops, this);
    }

    /** The stand-in's registry access (what Level.registryAccess() hands out). */
    static RegistryAccess global() {
        return Global.INSTANCE;
    }

    final class Global implements RegistryAccess {
        static final Global INSTANCE = new Global();

        private Global() {
        }
    }
}
