// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    default boolean is(Identifier id) {
        return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    boolean is(TagKey<T> tag);

    default boolean is(Holder<T> other) {
        return other == this || (other.unwrapKey().isPresent() ? unwrapKey().equals(other.unwrapKey()) : value() == other.value());
    }

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    default Kind kind() {
        return unwrapKey().isPresent() ? Kind.REFERENCE : Kind.DIRECT;
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    /** The value the data map gives this holder's key (null if none, or if the holder has no key). */
    default <A> A getData(net.neoforged.neoforge.registries.datamaps.DataMapType<T, A> type) {
        return unwrapKey().map(type::getData).orElse(null);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public Kind kind() {
            return Kind.DIRECT;
        }
    }

    /** A holder that belongs to a registry: its key is found there (it may be made before the value is registered). */
    class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> owner;
        private ResourceKey<T> key;
        private T value;

        Reference(MappedRegistry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        void bind(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner.key().identifier());
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner.key().identifier());
            return value;
        }

        @Override
        public boolean isBound() {
            return key != null && value != null;
        }

        @Override
        public boolean is(Identifier id) {
            // With no key bound this gives false, whereas the host's reference reads its key
            // through key() and so throws.
            return key != null && key.identifier().equals(id);
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            // An unbound key is compared as null here without throwing, whereas the host's
            // reference goes through key() and throws.
            return key == other;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            // Tags are looked up in the owning registry on each call, whereas the host's reference
            // answers from a tag set bound to it and throws while none is bound.
            return key != null && owner.tagContains(tag, key.identifier());
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return key == null ? Stream.empty() : owner.tagsOf(key.identifier());
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public Kind kind() {
            return Kind.REFERENCE;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
