// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util.random;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

/** Values with weights; getRandom picks one in proportion to its weight. */
public final class WeightedList<E> {
    private final List<Weighted<E>> items;
    private final int totalWeight;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
        int total = 0;
        // Weights add up as plain ints here, so a sum past Integer.MAX_VALUE wraps silently;
        // Minecraft throws on such a sum instead.
        for (Weighted<E> w : items) total += w.weight();
        this.totalWeight = total;
    }

    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }

    public static <E> WeightedList<E> of(List<Weighted<E>> items) {
        return new WeightedList<>(items);
    }

    @SafeVarargs
    public static <E> WeightedList<E> of(Weighted<E>... items) {
        return new WeightedList<>(List.of(items));
    }

    /** Written as a list of {"data": value, "weight": n}. */
    public static <E> Codec<WeightedList<E>> codec(Codec<E> elementCodec) {
        Codec<Weighted<E>> weighted = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            elementCodec.fieldOf("data").forGetter(Weighted::value),
            Codec.INT.fieldOf("weight").forGetter(Weighted::weight)).apply(i, Weighted::new));
        return weighted.listOf().xmap(WeightedList::new, WeightedList::unwrap);
    }

    public List<Weighted<E>> unwrap() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int r = random.nextInt(totalWeight);
        for (Weighted<E> w : items) {
            r -= w.weight();
            if (r < 0) return Optional.of(w.value());
        }
        return Optional.empty();
    }
}
