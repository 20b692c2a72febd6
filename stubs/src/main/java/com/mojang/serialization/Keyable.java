// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.serialization;

import java.util.stream.Stream;

/** Something that lists the keys a {@link Codec#simpleMap} reads (a registry's ids). */
public interface Keyable {
    <T> Stream<T> keys(DynamicOps<T> ops);
}
