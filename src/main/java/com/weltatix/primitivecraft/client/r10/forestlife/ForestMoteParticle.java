/*
 * Three drifting mote kinds share one particle class and branch on Kind in the constructor and in
 * each tick. A Provider bound to one Kind creates each particle, and the constructor rolls its
 * lifetime, size and sway phase. Each tick lets the base class move the particle first, then
 * applies a fade envelope and a per-kind sway to alpha and velocity.
 */
package com.weltatix.primitivecraft.client.r10.forestlife;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Drifting forest motes: pollen, fluff and sun motes. All three are
 * {@link SingleQuadParticle}s sharing this implementation, differing
 * only in {@link Kind}: size, lifetime, alpha and drift.
 */
public class ForestMoteParticle extends SingleQuadParticle {
    public enum Kind { POLLEN, FLUFF, SUNMOTE }

    private final Kind kind;
    /**
     * Random offset in [0, 2π) added to the sway angle, so motes spawned together do not sway in
     * step.
     */
    private final float phase;

    protected ForestMoteParticle(ClientLevel level, double x, double y, double z,
                                 double xa, double ya, double za,
                                 TextureAtlasSprite sprite,
                                 Kind kind, RandomSource random) {
        super(level, x, y, z, sprite);
        this.kind = kind;
        this.phase = random.nextFloat() * (float) (Math.PI * 2);
        // No collision, so motes pass through blocks, and friction 0.98 slowly damps the velocity
        // the base tick applies.
        this.hasPhysics = false;
        this.friction = 0.98f;
        this.xd = xa;
        this.yd = ya;
        this.zd = za;

        switch (kind) {
            case POLLEN -> {
                // Lifetime ranges are 80–159 ticks for pollen, 140–239 for fluff and 60–119 for
                // sun motes.
                this.lifetime = 80 + random.nextInt(80);
                this.quadSize = 0.055f + random.nextFloat() * 0.03f;
            }
            case FLUFF -> {
                this.lifetime = 140 + random.nextInt(100);
                this.quadSize = 0.085f + random.nextFloat() * 0.04f;
            }
            case SUNMOTE -> {
                this.lifetime = 60 + random.nextInt(60);
                this.quadSize = 0.06f + random.nextFloat() * 0.035f;
            }
        }
        // The particle starts invisible, and tick raises alpha through the fade-in.
        this.setAlpha(0.0f);
    }

    @Override
    public void tick() {
        super.tick();
        // Envelope example: age 10 of lifetime 100 gives life 0.1 and a = 0.5, and age 90 gives a
        // = (1 − 0.9) / 0.25 = 0.4.
        float life = (float) this.age / (float) this.lifetime;
        // gentle fade in over first 20%, hold, then fade out over last 25%
        float a = life < 0.2f ? life / 0.2f : (life > 0.75f ? (1.0f - life) / 0.25f : 1.0f);
        float t = this.age * 0.08f + this.phase;

        switch (kind) {
            case POLLEN -> {
                this.setAlpha(0.85f * a);
                this.xd += Mth.sin(t) * 0.0008f;
                this.zd += Mth.cos(t * 1.3f) * 0.0008f;
                this.yd += Mth.sin(t * 0.7f) * 0.0004f;
            }
            case FLUFF -> {
                this.setAlpha(0.9f * a);
                this.xd += Mth.sin(t * 0.5f) * 0.0006f;
                // Keeps most of the old vertical speed and blends in a small term whose bracket
                // spans −0.0035 to 0.0005, so fluff settles into a slow, mostly downward drift.
                this.yd = this.yd * 0.95 + (Mth.sin(t * 0.4f) * 0.002f - 0.0015f) * 0.05;
            }
            // The flicker factor swings between 0.5 and 1.0, so at full envelope alpha ranges from
            // 0.4 to 0.8.
            case SUNMOTE -> {
                // sparkle: alpha flickers as it drifts
                this.setAlpha(0.8f * a * (0.75f + 0.25f * Mth.sin(t * 3.0f)));
                this.xd += Mth.sin(t * 0.6f) * 0.0004f;
                this.zd += Mth.cos(t * 0.6f) * 0.0004f;
            }
        }
    }

    /**
     * 0xF000F0 is the maximum packed light value, so sun motes stay fully bright in shade while
     * the other kinds take world light.
     */
    @Override
    public int getLightCoords(float partialTicks) {
        // sunlit motes are self-lit
        return kind == Kind.SUNMOTE ? 0xF000F0 : super.getLightCoords(partialTicks);
    }

    /**
     * Translucent layer so the partial alpha set in tick blends instead of drawing opaque.
     */
    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /** One provider class serving all three kinds — register with a SpriteSet. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xa, double ya, double za,
                                       RandomSource random) {
            // Each particle gets a random sprite from the set and the Kind fixed when the provider
            // was registered.
            return new ForestMoteParticle(level, x, y, z, xa, ya, za,
                    sprites.get(random), kind, random);
        }
    }
}
