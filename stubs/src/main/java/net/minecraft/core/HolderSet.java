// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default int size() {
        return contents().size();
    }

    default Holder<T> get(int index) {
        return contents().get(index);
    }

    default boolean contains(Holder<T> holder) {
        for (Holder<T> h : contents()) {
            if (h == holder || h.is(holder)) return true;
        }
        return false;
    }

    default Optional<Holder<T>> getRandomElement(RandomSource random) {
        List<Holder<T>> list = contents();
        return list.isEmpty() ? Optional.empty() : Optional.of(list.get(random.nextInt(list.size())));
    }

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    static <T> HolderSet<T> empty() {
        return new Direct<>(List.of());
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    @SafeVarargs
    static <E, T> HolderSet<T> direct(Function<E, Holder<T>> toHolder, E... values) {
        List<Holder<T>> list = new ArrayList<>();
        for (E e : values) list.add(toHolder.apply(e));
        return new Direct<>(list);
    }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
    }

    /** A tag's members, read live from its registry. */
    class Named<T> implements HolderSet<T> {
        private final MappedRegistry<T> owner;
        private final TagKey<T> key;

        Named(MappedRegistry<T> owner, TagKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public List<Holder<T>> contents() {
            // Members are read afresh from the registry on every call, so they follow later tag
            // changes. The real Named keeps a list that is bound when tags load, and it throws if
            // read before that.
            return owner.tagMembers(key);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return holder.is(key);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Named<?> n && n.owner.key().equals(owner.key()) && n.key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")";
        }
    }
}
