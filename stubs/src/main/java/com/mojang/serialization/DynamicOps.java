// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * A data format the codecs read and write (JSON through {@link JsonOps}). Simplified: maps are
 * keyed by strings, numbers travel as {@link Number}.
 */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    /** A map from the given entries, in their order. */
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map, in their order. */
    DataResult<Map<String, T>> getMap(T input);
}
