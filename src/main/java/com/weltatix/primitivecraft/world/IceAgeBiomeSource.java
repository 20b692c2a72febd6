/*
 * Maps every point of the vanilla overworld climate table to a biome through an ordered rule list,
 * then, when a layers block is set, swaps cave-depth samples for stacked underground biomes.
 * getNoiseBiome samples the climate and finds the nearest entry in the remapped table from
 * parameters(). When layers exist it passes that base biome to layer(), which picks a band from
 * block height with a per-column wobble and from climate depth. The table, layer holders, glacier
 * handles and Strata plan are built on first use and cached in volatile fields.
 * collectPossibleBiomes reports the remapped surface biomes plus the layer biomes.
 */
package com.weltatix.primitivecraft.world;

import com.weltatix.primitivecraft.config.CaveWorldConfig;
import com.weltatix.primitivecraft.config.WorldConfig;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

/**
 * Remaps the vanilla overworld climate parameter points into Ice
 * Age biomes. A rules list swaps vanilla biomes by their climate point (first match wins; no
 * match keeps vanilla), and an optional {@code layers} block stacks cave biome bands beneath
 * the surface (see {@link Layers}).
 */
public final class IceAgeBiomeSource extends BiomeSource
{
    /**
     * retrieveGetter only resolves when decoding through RegistryOps, so this codec must be read
     * with registry access; rules is required, layers may be absent.
     */
    public static final MapCodec<IceAgeBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    RegistryOps.retrieveGetter(Registries.BIOME),
                    Rule.CODEC.listOf().fieldOf("rules").forGetter(source -> source.rules),
                    Layers.CODEC.optionalFieldOf("layers").forGetter(source -> source.layers)
            ).apply(instance, IceAgeBiomeSource::new)
    );

    private final HolderGetter<Biome> biomes;
    private final List<Rule> rules;
    private final Optional<Layers> layers;

    /**
     * Built without locking: two threads can both see null and both build, but they build from the
     * same inputs, so either result is equivalent.
     */
    private volatile Climate.ParameterList<Holder<Biome>> parameters;
    /**
     * Index 0 is root hollows, 1 den warrens, 2 ancestral depths; layer() relies on this order.
     */
    private volatile Holder<Biome>[] layerBiomes;
    private volatile Holder<Biome> glacierCaves;
    /**
     * Also serves as the "already resolved" marker for glacierCaves, which may legitimately stay
     * null.
     */
    private volatile List<ResourceKey<Biome>> glacierSurfaces;

    /** Fused cave geology — derived lazily from {@link #layers} (see {@link Seals}). */
    private volatile Strata strata;

    public IceAgeBiomeSource(HolderGetter<Biome> biomes, List<Rule> rules, Optional<Layers> layers)
    {
        this.biomes = biomes;
        // Immutable copy, so the list rules() hands out cannot be changed by callers; a null
        // element throws here.
        this.rules = List.copyOf(rules);
        this.layers = layers;
    }

    public IceAgeBiomeSource(HolderGetter<Biome> biomes, List<Rule> rules)
    {
        this(biomes, rules, Optional.empty());
    }

    public Optional<Layers> layers()
    {
        return this.layers;
    }

    public List<Rule> rules()
    {
        return this.rules;
    }

    public Climate.ParameterList<Holder<Biome>> parameters()
    {
        if (this.parameters == null)
        {
            // The vanilla overworld preset is the source of every climate point; only the biome
            // side of each pair is replaced.
            Climate.ParameterList<ResourceKey<Biome>> vanilla = MultiNoiseBiomeSourceParameterList.knownPresets()
                    .get(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD);
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> remapped = new ArrayList<>(vanilla.values().size());
            for (Pair<Climate.ParameterPoint, ResourceKey<Biome>> entry : vanilla.values())
            {
                // getOrThrow fails here, on first use rather than at decode time, if a rule's
                // target key is missing from the biome registry.
                remapped.add(Pair.of(
                        entry.getFirst(),
                        this.biomes.getOrThrow(remap(entry.getFirst(), entry.getSecond()))
                ));
            }
            this.parameters = new Climate.ParameterList<>(remapped);
        }
        return this.parameters;
    }

    /**
     * Checks rules in list order and returns the first match's target; if two rules both match
     * plains at a point, the earlier one wins, and with no match the vanilla key is returned
     * unchanged.
     */
    public ResourceKey<Biome> remap(Climate.ParameterPoint point, ResourceKey<Biome> vanilla)
    {
        for (Rule rule : this.rules)
        {
            if (rule.matches(point, vanilla))
            {
                return rule.to();
            }
        }
        return vanilla;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec()
    {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes()
    {
        Stream<Holder<Biome>> surface = parameters().values().stream().map(Pair::getSecond);
        if (this.layers.isPresent())
        {
            // opt-in: lush caves give way to the layer biomes
            boolean takeOver = WorldConfig.on(WorldConfig.ROOT_HOLLOWS_REPLACE_LUSH_CAVES);
            // Lush caves are dropped only when the toggle is on, because layer() then never
            // returns them.
            surface = Stream.concat(
                    surface.filter(biome -> !takeOver || !biome.is(Biomes.LUSH_CAVES)),
                    Stream.of(layerBiomes())
            );
            // This call also fills glacierSurfaces as a side effect.
            if (glacierCaves() != null)
            {
                surface = Stream.concat(surface, Stream.of(glacierCaves()));
            }
        }
        // A layer biome may already appear among the surface biomes, so duplicates are removed.
        return surface.distinct();
    }

    private Holder<Biome>[] layerBiomes()
    {
        if (this.layerBiomes == null)
        {
            // Reached only when layers are present; otherwise orElseThrow throws.
            Layers l = this.layers.orElseThrow();
            this.layerBiomes = new Holder[]{
                    this.biomes.getOrThrow(l.rootHollows()),
                    this.biomes.getOrThrow(l.denWarrens()),
                    this.biomes.getOrThrow(l.ancestralDepths()),
            };
        }
        return this.layerBiomes;
    }

    /** Opt-in glacier subsurface layer handle; null unless {@link Layers#glacierCaves()} is set. */
    private Holder<Biome> glacierCaves()
    {
        // Tests glacierSurfaces instead of glacierCaves because a null glacierCaves is a valid
        // cached outcome when no glacier biome is configured.
        if (this.glacierSurfaces == null)
        {
            Layers l = this.layers.orElseThrow();
            this.glacierCaves = l.glacierCaves().map(this.biomes::getOrThrow).orElse(null);
            this.glacierSurfaces = List.copyOf(l.glacierSurfaces());
        }
        return this.glacierCaves;
    }

    /**
     * True when the base biome matches any listed surface key; always false when no glacier cave
     * biome is configured, even if surfaces are listed.
     */
    private boolean underGlacier(Holder<Biome> base)
    {
        if (glacierCaves() == null)
        {
            return false;
        }
        for (ResourceKey<Biome> surface : this.glacierSurfaces)
        {
            if (base.is(surface))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler)
    {
        Climate.TargetPoint target = sampler.sample(quartX, quartY, quartZ);
        // findValue returns the table entry closest to the sampled target, already passed through
        // the rules.
        Holder<Biome> base = this.parameters().findValue(target);
        return this.layers.isPresent() ? layer(base, quartX, quartY, quartZ, target) : base;
    }

    private Holder<Biome> layer(Holder<Biome> base, int qx, int qy, int qz, Climate.TargetPoint target)
    {
        // Only called when layers is present, so get() cannot fail here.
        Layers l = this.layers.get();
        boolean sealed = l.strata().isPresent();
        // band from the strata's wobbled tops: 2 = depths, 1 = warrens, 0 = hollows, -1 = unsealed
        int cell = l.strata().map(Seals::wobbleCell).orElse(4);
        // Quart to block is a multiply by 4, for example qy = -10 gives y = -40.
        int y = QuartPos.toBlock(qy);
        // Example: depthsTop = -40, blend = 8 and a wobble of 0.5 give round(4.0) = 4, so y = -40
        // is below -36 and falls in band 2.
        int band = !sealed ? -1
                : y < l.depthsTop() + Math.round(l.blend() * Layers.wobble(qx, qz, 24301L, cell)) ? 2
                : y < l.warrensTop() + Math.round(l.blend() * Layers.wobble(qx, qz, 54253L, cell)) ? 1 : 0;
        // deep dark and dripstone caves stay, except in the upper bands of a sealed world
        if ((base.is(Biomes.DEEP_DARK) || base.is(Biomes.DRIPSTONE_CAVES))
                && (!sealed || band == 2))
        {
            return base;
        }
        // Climate depth, unlike y, follows the terrain, so it decides whether a sample is
        // underground enough for root hollows.
        float depth = Climate.unquantizeCoord(target.depth());
        boolean lush = base.is(Biomes.LUSH_CAVES);
        if (lush && !WorldConfig.on(WorldConfig.ROOT_HOLLOWS_REPLACE_LUSH_CAVES)
                && (!sealed || band == 0))
        {
            return base; // lush caves keep their identity unless the toggle is on or a deeper band claims them
        }
        // Lush caves skip this depth check, so a lush sample reaching this point always turns into
        // some layer biome.
        if (depth < l.rootHollowsDepth() && !lush)
        {
            return base; // above the layer depth
        }
        Holder<Biome>[] layer = layerBiomes();
        // The ternary binds as sealed ? band == 2 : (y < ...), so unsealed worlds recompute the
        // boundary here with the default 4-quart wobble and the same salt.
        if (sealed ? band == 2 : y < l.depthsTop()
                + Math.round(l.blend() * Layers.wobble(qx, qz, 24301L)))
        {
            return layer[2]; // deepest band
        }
        if (sealed ? band == 1 : y < l.warrensTop()
                + Math.round(l.blend() * Layers.wobble(qx, qz, 54253L)))
        {
            return layer[1];
        }
        // Checked after the deeper bands, so depths and warrens override glacier caves; with the
        // cave config toggle off the base biome is kept.
        if (!lush && underGlacier(base))
        {
            return CaveWorldConfig.glacierCaves() ? this.glacierCaves : base;
        }
        // mountains and hills keep their biome unless the world asks for hollows there;
        // lush caves always become hollows
        if (!lush && !l.hollowsHills()
                && (base.is(BiomeTags.IS_MOUNTAIN) || base.is(BiomeTags.IS_HILL)))
        {
            return base;
        }
        return layer[0];
    }

    /**
     * The fused seal plan for a (cached) world height and this world's geology; without a
     * {@code strata} block the plan uses 4-quart cells and no seal.
     */
    public Strata strata(int bottom, int top)
    {
        // Reads the volatile field once so the check and the return use the same instance.
        Strata s = this.strata;
        // Only one height is cached, so alternating calls with different bottoms or tops rebuild
        // the plan each time.
        if (s == null || s.bottom() != bottom || s.top() != top)
        {
            // Throws when the source has no layers block.
            Layers l = this.layers.orElseThrow();
            s = l.strata()
                    .map(x -> new Strata(bottom, top, l.warrensTop(), l.depthsTop(), l.blend(),
                            x.wobbleCell(),
                            new Strata.Seal(x.sealHalf(), x.sealRamp(), x.sealOffset())))
                    .orElseGet(() -> new Strata(bottom, top, l.warrensTop(),
                            l.depthsTop(), l.blend(), 4, null));
            this.strata = s;
        }
        return s;
    }

    @Override
    public void addDebugInfo(List<String> result, BlockPos feetPos, Climate.Sampler sampler)
    {
        // The sampler takes quart coordinates, so the block position is divided down first.
        Climate.TargetPoint t = sampler.sample(
                QuartPos.fromBlock(feetPos.getX()),
                QuartPos.fromBlock(feetPos.getY()),
                QuartPos.fromBlock(feetPos.getZ())
        );
        // Depth is not printed; only the five horizontal climate values appear.
        result.add(String.format(
                "Ice Age climate T: %.2f H: %.2f C: %.2f E: %.2f W: %.2f",
                Climate.unquantizeCoord(t.temperature()),
                Climate.unquantizeCoord(t.humidity()),
                Climate.unquantizeCoord(t.continentalness()),
                Climate.unquantizeCoord(t.erosion()),
                Climate.unquantizeCoord(t.weirdness())
        ));
    }

    /**
     * Cave biome bands stacked beneath the surface: root hollows, den warrens and ancestral
     * depths from top to bottom. Root hollows only appear where the climate depth reaches
     * {@link #rootHollowsDepth}; the band tops wobble by up to {@link #blend} blocks.
     *
     * <p>The optional {@link #glacierCaves} layer is never layered over lush caves, and its
     * biome only lands under the listed {@link #glacierSurfaces}.
     */
    public record Layers(
            int blend,
            float rootHollowsDepth,
            int warrensTop,
            int depthsTop,
            ResourceKey<Biome> rootHollows,
            ResourceKey<Biome> denWarrens,
            ResourceKey<Biome> ancestralDepths,
            Optional<ResourceKey<Biome>> glacierCaves,
            List<ResourceKey<Biome>> glacierSurfaces,
            boolean hollowsHills,
            Optional<Seals> strata
    )
    {
        /**
         * Blend, depth, band tops and the three band biomes are required; glacier_caves is
         * optional, glacier_surfaces defaults to an empty list and hollows_hills to false.
         */
        public static final Codec<Layers> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.INT.fieldOf("blend").forGetter(Layers::blend),
                        Codec.FLOAT.fieldOf("root_hollows_depth").forGetter(Layers::rootHollowsDepth),
                        Codec.INT.fieldOf("warrens_top").forGetter(Layers::warrensTop),
                        Codec.INT.fieldOf("depths_top").forGetter(Layers::depthsTop),
                        ResourceKey.codec(Registries.BIOME).fieldOf("root_hollows").forGetter(Layers::rootHollows),
                        ResourceKey.codec(Registries.BIOME).fieldOf("den_warrens").forGetter(Layers::denWarrens),
                        ResourceKey.codec(Registries.BIOME).fieldOf("ancestral_depths").forGetter(Layers::ancestralDepths),
                        ResourceKey.codec(Registries.BIOME).optionalFieldOf("glacier_caves").forGetter(Layers::glacierCaves),
                        ResourceKey.codec(Registries.BIOME).listOf().optionalFieldOf("glacier_surfaces", List.of())
                                .forGetter(Layers::glacierSurfaces),
                        Codec.BOOL.optionalFieldOf("hollows_hills", false).forGetter(Layers::hollowsHills),
                        Seals.CODEC.optionalFieldOf("strata").forGetter(Layers::strata)
                ).apply(instance, Layers::new)
        );

        /** Deterministic wobble at the default 4-quart cell size. */
        public static float wobble(int qx, int qz, long salt)
        {
            // Uses the same 4-quart cell that strata() picks when no seals block is set.
            return Strata.wobble(qx, qz, salt, 4);
        }

        /** Wobble at an explicit cell size. */
        public static float wobble(int qx, int qz, long salt, int cell)
        {
            return Strata.wobble(qx, qz, salt, cell);
        }
    }

    /**
     * The fused cave geology settings: wobble cell size and the seal's half-width, ramp and
     * offset.
     */
    public record Seals(
            int wobbleCell,
            int sealHalf,
            int sealRamp,
            int sealOffset
    )
    {
        /**
         * Out-of-range values fail decoding: cell, half-width and ramp must be 1 to 64, and the
         * offset -32 to 32.
         */
        public static final Codec<Seals> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.intRange(1, 64).fieldOf("wobble_cell").forGetter(Seals::wobbleCell),
                        Codec.intRange(1, 64).fieldOf("seal_half").forGetter(Seals::sealHalf),
                        Codec.intRange(1, 64).fieldOf("seal_ramp").forGetter(Seals::sealRamp),
                        Codec.intRange(-32, 32).fieldOf("seal_offset").forGetter(Seals::sealOffset)
                ).apply(instance, Seals::new)
        );
    }

    public record Range(float min, float max)
    {
        /**
         * A climate range is written as a two-element float list; for example [0.2, 0.5] decodes
         * to Range(0.2, 0.5), while [0.2] fails with an error.
         */
        public static final Codec<Range> CODEC = Codec.FLOAT.listOf().comapFlatMap(list ->
                list.size() == 2
                        ? DataResult.success(new Range(list.get(0), list.get(1)))
                        : DataResult.error(() -> "range needs [min, max]"),
                range -> List.of(range.min, range.max)
        );

        /**
         * Tests only the midpoint of the vanilla parameter, inclusive at both ends; for example
         * min -4500 and max -1500 give -6000 / 2 = -3000, unquantized to -0.3, which lies inside
         * [-0.45, 0].
         */
        boolean contains(Climate.Parameter p)
        {
            float mid = Climate.unquantizeCoord((p.min() + p.max()) / 2L);
            return mid >= this.min && mid <= this.max;
        }
    }

    /**
     * A single replacement: from lists the vanilla biomes it applies to, the five optional ranges
     * narrow the climate, and to is the replacement key.
     */
    public record Rule(
            List<ResourceKey<Biome>> from,
            Optional<Range> temperature,
            Optional<Range> humidity,
            Optional<Range> continentalness,
            Optional<Range> erosion,
            Optional<Range> weirdness,
            ResourceKey<Biome> to
    )
    {
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        ResourceKey.codec(Registries.BIOME).listOf().fieldOf("from").forGetter(Rule::from),
                        Range.CODEC.optionalFieldOf("temperature").forGetter(Rule::temperature),
                        Range.CODEC.optionalFieldOf("humidity").forGetter(Rule::humidity),
                        Range.CODEC.optionalFieldOf("continentalness").forGetter(Rule::continentalness),
                        Range.CODEC.optionalFieldOf("erosion").forGetter(Rule::erosion),
                        Range.CODEC.optionalFieldOf("weirdness").forGetter(Rule::weirdness),
                        ResourceKey.codec(Registries.BIOME).fieldOf("to").forGetter(Rule::to)
                ).apply(instance, Rule::new)
        );

        /**
         * True if the vanilla climate point hits this rule and the vanilla biome is one it
         * replaces; only present bounds are binding.
         */
        boolean matches(Climate.ParameterPoint point, ResourceKey<Biome> vanilla)
        {
            // A rule with an empty from list never matches; a missing range counts as satisfied.
            return this.from.contains(vanilla)
                    && this.temperature.map(r -> r.contains(point.temperature())).orElse(true)
                    && this.humidity.map(r -> r.contains(point.humidity())).orElse(true)
                    && this.continentalness.map(r -> r.contains(point.continentalness())).orElse(true)
                    && this.erosion.map(r -> r.contains(point.erosion())).orElse(true)
                    && this.weirdness.map(r -> r.contains(point.weirdness())).orElse(true);
        }
    }
}
