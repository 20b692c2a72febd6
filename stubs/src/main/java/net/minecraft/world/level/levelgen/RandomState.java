// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * The seeded state of noise generation: the router, the climate sampler and the noises. Noise routing is not
 * rebuilt: the router is the settings' own (its functions compute as written) with the noises it names made for
 * this seed; the noises are the stand-in's.
 */
public final class RandomState {
    private static final NormalNoise.NoiseParameters PLAIN_NOISE = new NormalNoise.NoiseParameters(-7, List.of(1.0));
    private final long seed;
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final HolderGetter<NormalNoise.NoiseParameters> noises;
    private final Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> noiseCache = new HashMap<>();
    private final Map<Identifier, PositionalRandomFactory> randomCache = new HashMap<>();

    private RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.seed = seed;
        this.noises = noises;
        this.router = settings.noiseRouter().mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction function) {
                return function;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder noise) {
                return new DensityFunction.NoiseHolder(noise.noiseData(), getOrCreateNoise(noise.noiseData().unwrapKey().orElseThrow()));
            }
        });
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(), router.erosion(),
                router.depth(), router.ridges());
    }

    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    public NoiseRouter router() {
        return router;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    /**
     * A noise seeded from the world seed and the noise's id, with its registered parameters (noise parameters
     * come from data: one that is not registered gets plain ones, a single octave of scale 1/128).
     */
    public synchronized NormalNoise getOrCreateNoise(ResourceKey<NormalNoise.NoiseParameters> key) {
        // An unregistered noise gets plain parameters here. Minecraft fails on it instead.
        return noiseCache.computeIfAbsent(key, k -> NormalNoise.create(getOrCreateRandomFactory(k.identifier()).at(0, 0, 0),
                noises.get(k).map(Holder::value).orElse(PLAIN_NOISE)));
    }

    /** A positional random factory seeded from the world seed and the id. */
    public synchronized PositionalRandomFactory getOrCreateRandomFactory(Identifier id) {
        return randomCache.computeIfAbsent(id, k -> new PositionalRandomFactory(seed ^ (long) k.toString().hashCode() * 0x9E3779B97F4A7C15L));
    }
}
