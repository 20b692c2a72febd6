package com.weltatix.primitivecraft.world.r12u.strata;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.heightproviders.HeightProviderType;
import net.minecraft.world.level.levelgen.placement.PlacementContext;

/**
 * A {@link HeightProvider} keyed to a {@link Strata.Layer}'s own altitude.
 *
 * <p>This provider takes the {@link Strata} from whoever is asking: a {@code PlacementContext}
 * carries its generator and level; any other context falls back to the generation depth it was
 * given.
 */
public final class LayerHeight extends HeightProvider {

    public static final MapCodec<LayerHeight> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Strata.Layer.CODEC.fieldOf("layer").forGetter(h -> h.layer),
            Codec.floatRange(0, 1).optionalFieldOf("from", 0f).forGetter(h -> h.from),
            Codec.floatRange(0, 1).optionalFieldOf("to", 1f).forGetter(h -> h.to)
    ).apply(i, LayerHeight::new));

    public static final HeightProviderType<LayerHeight> TYPE = () -> CODEC;

    private final Strata.Layer layer;
    private final float from;
    private final float to;

    public LayerHeight(Strata.Layer layer, float from, float to) {
        // Swapped bounds are reordered, so from never exceeds to.
        this.layer = layer;
        this.from = Math.min(from, to);
        this.to = Math.max(from, to);
    }

    /** The strata of whoever is placing: its own generator and level, else the given depth. */
    public static Strata strata(WorldGenerationContext ctx) {
        // The highest block of the generation depth, inclusive.
        int top = ctx.getMinGenY() + ctx.getGenDepth() - 1;
        // Only a placement context carries a generator and level; any other context gets strata
        // derived from its height bounds alone.
        if (ctx instanceof PlacementContext placement) {
            return Strata.of(placement.generator(), placement.getLevel());
        }
        return Strata.forBottom(ctx.getMinGenY(), top);
    }

    /** The inclusive altitude band {@code from..to} of the named stratum, as a fraction of it. */
    public int[] range(WorldGenerationContext ctx) {
        Strata s = strata(ctx);
        int bottom = ctx.getMinGenY();
        int top = bottom + ctx.getGenDepth() - 1;
        // The stratum is clamped to the generation depth first, so the fractions apply to the part
        // that exists.
        int lo = Math.max(bottom, s.minY(layer));
        int hi = Math.min(top, s.maxY(layer));
        // For example lo 0, hi 100, from 0.25, to 0.5 gives the band 25..50.
        int a = lo + Mth.floor(from * (hi - lo));
        int b = lo + Mth.floor(to * (hi - lo));
        // If the stratum lies outside the generation depth, hi can fall below lo; the upper bound
        // is raised to a so the band is never inverted.
        return new int[]{a, Math.max(a, b)};
    }

    @Override
    public int sample(RandomSource random, WorldGenerationContext ctx) {
        int[] r = range(ctx);
        return Mth.randomBetweenInclusive(random, r[0], r[1]);
    }

    @Override
    public HeightProviderType<?> getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "layer " + layer.getSerializedName() + " [" + from + ".." + to + "]";
    }
}
