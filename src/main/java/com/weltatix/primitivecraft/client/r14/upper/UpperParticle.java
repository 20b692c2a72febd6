/*
 * Simulates three kinds of small insect particle with one quad class, the kind chosen by the
 * provider. The constructor sets each kind's lifetime, size, starting velocity, gravity, friction
 * and collision. tick then steers the velocity every frame after the base particle has moved and
 * aged it. Sprites alternate between the first and last of the set to give a two-frame flap, and
 * the translucent layer lets the mayfly's alpha fade show.
 */
package com.weltatix.primitivecraft.client.r14.upper;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Procedural live particles: cave moths zig-zag with a fluttering wing frame, snow
 * scorpionflies hop in short erratic arcs, and cave mayflies hover and bob in place,
 * fading out at the end of their life.
 */
public class UpperParticle extends SingleQuadParticle {
    public enum Kind { MOTH, SCORPIONFLY, MAYFLY }

    private final SpriteSet sprites;
    private final Kind kind;
    /**
     * A random offset between 0 and 2π, so particles spawned together do not move in step.
     */
    private final float phase;

    protected UpperParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                            SpriteSet sprites, Kind kind, RandomSource random) {
        super(level, x, y, z, sprites.first());
        this.sprites = sprites;
        this.kind = kind;
        this.phase = random.nextFloat() * Mth.TWO_PI;
        switch (kind) {
            case MOTH -> {
                // nextInt(50) returns 0 to 49, so a moth lives 40 to 89 ticks; the scorpionfly
                // gets 30 to 69 and the mayfly 70 to 139.
                this.lifetime = 40 + random.nextInt(50);
                this.quadSize = 0.09f + random.nextFloat() * 0.04f;
                // Only the moth keeps the velocity it was spawned with, adding a small random
                // drift; the other kinds ignore the passed xd, yd and zd.
                this.xd = xd + (random.nextFloat() - 0.5f) * 0.06f;
                this.yd = yd + random.nextFloat() * 0.03f;
                this.zd = zd + (random.nextFloat() - 0.5f) * 0.06f;
                this.gravity = 0;
                this.friction = 0.90f;
                this.hasPhysics = true;
            }
            case SCORPIONFLY -> {
                this.lifetime = 30 + random.nextInt(40);
                this.quadSize = 0.035f + random.nextFloat() * 0.02f;
                this.xd = (random.nextFloat() - 0.5f) * 0.08f;
                this.yd = 0.05f + random.nextFloat() * 0.08f;
                this.zd = (random.nextFloat() - 0.5f) * 0.08f;
                // Gravity pulls the upward start of 0.05 to 0.13 back down, so the scorpionfly
                // lands and can then hop.
                this.gravity = 0.55f;
                this.friction = 0.96f;
                this.hasPhysics = true;
            }
            case MAYFLY -> {
                this.lifetime = 70 + random.nextInt(70);
                this.quadSize = 0.07f + random.nextFloat() * 0.03f;
                this.xd = (random.nextFloat() - 0.5f) * 0.02f;
                this.yd = 0;
                this.zd = (random.nextFloat() - 0.5f) * 0.02f;
                this.gravity = 0;
                this.friction = 0.95f;
                // With physics off, the mayfly skips block collision and can drift through blocks.
                this.hasPhysics = false;
            }
        }
        setAlpha(kind == Kind.MAYFLY ? 0.85f : 1f);
    }

    @Override
    public void tick() {
        super.tick();
        // The base tick removes the particle once its lifetime ends, and a removed particle is not
        // steered further.
        if (this.removed) {
            return;
        }
        RandomSource r = this.random;
        switch (kind) {
            case MOTH -> {
                // Erratic flutter: lateral jitter plus a slow sine so each moth weaves.
                this.xd += (r.nextFloat() - 0.5f) * 0.03f;
                this.yd += (r.nextFloat() - 0.5f) * 0.025f + Mth.sin(this.age * 0.7f + phase) * 0.006f;
                this.zd += (r.nextFloat() - 0.5f) * 0.03f;
                // age / 2 % 2 gives 0, 0, 1, 1 and so on; against a lifetime of 1, get picks the
                // first sprite at 0 and the last at 1, switching every two ticks.
                this.setSprite(sprites.get(this.age / 2 % 2, 1));
            }
            case SCORPIONFLY -> {
                // Hop: now and then a short vertical kick while grounded, drifting sideways.
                if (this.onGround && r.nextInt(5) == 0) {
                    this.yd = 0.07f + r.nextFloat() * 0.07f;
                    this.xd = (r.nextFloat() - 0.5f) * 0.1f;
                    this.zd = (r.nextFloat() - 0.5f) * 0.1f;
                }
                // The first sprite is shown on the ground and the last in the air.
                this.setSprite(sprites.get(this.onGround ? 0 : 1, 1));
            }
            case MAYFLY -> {
                // Hovering: near-stationary and bobbing, fading out over the last part of its life.
                this.yd = Mth.sin(this.age * 0.12f + phase) * 0.02f;
                this.xd += (r.nextFloat() - 0.5f) * 0.004f;
                this.zd += (r.nextFloat() - 0.5f) * 0.004f;
                this.setSprite(sprites.get(this.age / 3 % 2, 1));
                float life = (float) this.age / this.lifetime;
                // Alpha holds at 0.85 until 85% of the lifetime, then falls linearly to zero; at
                // life 0.9 it is 0.1 / 0.15 × 0.85 ≈ 0.57.
                this.setAlpha(life > 0.85f ? (1f - life) / 0.15f * 0.85f : 0.85f);
            }
        }
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            // The options argument is unused; only the spawn position, velocity and random source
            // reach the particle.
            return new UpperParticle(level, x, y, z, xd, yd, zd, sprites, kind, random);
        }
    }
}
