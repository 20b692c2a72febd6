// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;

/**
 * The client's particles: each type's provider (from RegisterParticleProvidersEvent) makes the particle, which then
 * ticks until it is removed. Nothing is drawn; how many of each type were asked for is counted. A type without a
 * provider (the host's own particles) is only counted.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<String, Integer> made = new LinkedHashMap<>();
    private final Set<ParticleType<?>> failed = new HashSet<>();
    private final Set<Class<?>> failedToTick = new HashSet<>();
    private final RandomSource random = RandomSource.create();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Hands the provider a sprite set of one sprite named after the type (the stand-in loads no textures). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, Function<SpriteSet, ? extends ParticleProvider<T>> registration) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(BuiltInRegistries.PARTICLE_TYPE.getKey(type), 0.0F, 1.0F, 0.0F, 1.0F);
        providers.put(type, registration.apply(new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite first() {
                return sprite;
            }
        }));
    }

    /** Counts the particle and, where its type has a provider, makes it and keeps it ticking. */
    @SuppressWarnings("unchecked")
    public void createParticle(ClientLevel level, ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        made.merge(String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType())), 1, Integer::sum);
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || failed.contains(options.getType())) {
            return;
        }
        // Here a throwing provider disables its type. Minecraft does not catch this.
        try {
            Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
            if (particle != null) {
                // There is no cap on live particles here. Minecraft evicts the oldest past 16384
                // per group.
                particles.add(particle);
            }
        } catch (RuntimeException e) {
            fail(options.getType(), e);
        }
    }

    /** One client tick of every live particle; removed ones are dropped. */
    public void tick() {
        // A copy: a particle's tick may add new particles.
        for (Particle particle : List.copyOf(particles)) {
            // A failing tick only removes the particle here. In Minecraft it raises a crash
            // report.
            try {
                particle.tick();
            } catch (RuntimeException e) {
                particle.remove();
                if (failedToTick.add(particle.getClass())) {
                    System.err.println("[client] particle " + particle.getClass().getName() + " failed to tick: " + e);
                }
            }
        }
        particles.removeIf(particle -> particle.removed);
    }

    private void fail(ParticleType<?> type, RuntimeException e) {
        // Reported once per type; that type is then only counted.
        failed.add(type);
        System.err.println("[client] particle " + BuiltInRegistries.PARTICLE_TYPE.getKey(type) + " failed: " + e);
    }

    /** Per particle type id, how many the client was asked to add, in the order first seen. */
    public Map<String, Integer> made() {
        return made;
    }

    /** The particles alive now. */
    public int liveCount() {
        return particles.size();
    }
}
