// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;

/** Where an object reads back the data it saved: each getter has a default for what is missing. */
public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    Optional<ValueInputList> childrenList(String key);

    ValueInputList childrenListOrEmpty(String key);

    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean defaultValue);

    byte getByteOr(String key, byte defaultValue);

    int getShortOr(String key, short defaultValue);

    Optional<Integer> getInt(String key);

    int getIntOr(String key, int defaultValue);

    Optional<Long> getLong(String key);

    long getLongOr(String key, long defaultValue);

    float getFloatOr(String key, float defaultValue);

    double getDoubleOr(String key, double defaultValue);

    Optional<String> getString(String key);

    String getStringOr(String key, String defaultValue);

    Optional<int[]> getIntArray(String key);

    RegistryAccess lookup();

    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();

        Stream<T> stream();
    }

    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();

        Stream<ValueInput> stream();
    }
}
