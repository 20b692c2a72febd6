// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.attribute;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

/** A value the environment (dimension, biome) provides at a position, with its default and how it is saved. */
public final class EnvironmentAttribute<V> {
    private final Identifier id;
    private final V defaultValue;
    private final Codec<V> valueCodec;

    EnvironmentAttribute(Identifier id, V defaultValue, Codec<V> valueCodec) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.valueCodec = valueCodec;
    }

    public Identifier id() {
        return id;
    }

    public V defaultValue() {
        return defaultValue;
    }

    public Codec<V> valueCodec() {
        return valueCodec;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
