package com.weltatix.primitivecraft.client.r14.deep;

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
 * The deep's smallest residents.
 *
 * <ul>
 *   <li>{@link Kind#SPRINGTAIL} -- along floors: a hop, a rest, a hop.</li>
 *   <li>{@link Kind#GNAT} -- hovers around its spawn point, re-aimed each tick
 *       toward a wandering target.</li>
 *   <li>{@link Kind#MITE} -- a slow weave while on the ground.</li>
 * </ul>
 */
public class CaveMoteParticle extends SingleQuadParticle {

    public enum Kind { SPRINGTAIL, GNAT, MITE }

    private final Kind kind;
    private final float phase;
    private int rest;
    /** Gnat swarm-cloud home point. */
    private final double cx, cy, cz;

    /**
     * The incoming velocity is ignored: every kind starts at rest and moves only through its own
     * tick logic.
     */
    protected CaveMoteParticle(ClientLevel level, double x, double y, double z,
                               double xd, double yd, double zd, TextureAtlasSprite sprite,
                               Kind kind, RandomSource random) {
        super(level, x, y, z, sprite);
        this.kind = kind;
        // Random offset in radians, so motes spawned together do not animate in lockstep.
        this.phase = random.nextFloat() * Mth.TWO_PI;
        // Home point for the gnat steering; the other kinds store it but never read it.
        this.cx = x;
        this.cy = y;
        this.cz = z;
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        switch (kind) {
            case SPRINGTAIL -> {
                // Obeys gravity -- they rest on the ground between hops.
                this.lifetime = 60 + random.nextInt(80);
                this.quadSize = 0.035F + (random.nextFloat() * 0.015F);
                this.hasPhysics = true;
                this.gravity = 0.9F;
                this.friction = 0.90F;
                // Starts below 30 ticks so a fresh tuft hops soon, but not all at once.
                this.rest = random.nextInt(30);
            }
            case GNAT -> {
                // No collision, gravity unused -- the heading is set by the
                // animation below.
                this.lifetime = 50 + random.nextInt(60);
                this.quadSize = 0.03F + (random.nextFloat() * 0.012F);
                this.hasPhysics = false;
                this.friction = 0.80F;
            }
            case MITE -> {
                // Guano mites: crawl about on their pile.
                this.lifetime = 80 + random.nextInt(80);
                this.quadSize = 0.025F + (random.nextFloat() * 0.01F);
                this.hasPhysics = true;
                this.gravity = 0.5F;
                this.friction = 0.60F;
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Fade in/out so they don't pop.
        float life = (float) this.age / (float) this.lifetime;
        // Alpha ramps 0 to 1 over the first 10% of life and back to 0 over the last 15%; at life
        // 0.9 it is (1 - 0.9) / 0.15, about 0.67.
        float alpha = life < 0.1F ? life / 0.1F : (life > 0.85F ? (1.0F - life) / 0.15F : 1.0F);
        this.setAlpha(alpha);

        // Shared animation clock: a quarter radian per tick plus the per-mote phase.
        float t = this.age * 0.25F + this.phase;
        switch (kind) {
            case SPRINGTAIL -> {
                // Rest for a beat after each hop -- count down while grounded.
                if (this.onGround && --this.rest <= 0) {
                    float heading = this.random.nextFloat() * Mth.TWO_PI;
                    this.xd = Mth.cos(heading) * 0.06;
                    this.zd = Mth.sin(heading) * 0.06;
                    // Horizontal speed is fixed at 0.06; upward kick is 0.12 to 0.18 before
                    // gravity pulls it back.
                    this.yd = 0.12 + (this.random.nextFloat() * 0.06);
                    // Next rest is 15 to 54 grounded ticks.
                    this.rest = 15 + this.random.nextInt(40);
                }
            }
            case GNAT -> {
                // Steer each tick toward a wandering point around the home point.
                double tx = cx + Mth.sin(t) * 0.6 + Mth.sin(t * 2.3F) * 0.25;
                double ty = cy + Mth.sin(t * 0.7F) * 0.45;
                double tz = cz + Mth.cos(t * 1.1F) * 0.6;
                // A pull of 8% of the offset per tick, damped by friction 0.80, keeps the gnat
                // orbiting rather than overshooting away.
                this.xd += (tx - this.x) * 0.08;
                this.yd += (ty - this.y) * 0.08;
                this.zd += (tz - this.z) * 0.08;
            }
            case MITE -> {
                // A slow weave while on the ground.
                if (this.onGround) {
                    // Tiny additive nudges that friction 0.60 quickly bleeds off, giving a slow
                    // drift instead of a run.
                    this.xd += Mth.sin(t * 0.5F) * 0.004;
                    this.zd += Mth.cos(t * 0.37F) * 0.004;
                }
            }
        }
    }

    @Override
    protected Layer getLayer() {
        // Translucent layer is needed for the fade alpha to show.
        return Layer.TRANSLUCENT;
    }

    /** Provider registered per kind. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        /**
         * One provider per kind, so one particle class serves three particle types.
         */
        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type,
                                       ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd,
                                       RandomSource random) {
            return new CaveMoteParticle(level, x, y, z, xd, yd, zd, sprites.get(random), this.kind, random);
        }
    }
}
