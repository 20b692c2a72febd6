/*
 * Spawns and animates one spore puff as a single textured quad. The provider picks a random sprite
 * and builds the particle, and the constructor randomizes size, growth rate, drift, roll and tint.
 * tick then grows the quad while fading it in and then out.
 */
package com.weltatix.primitivecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/** A soft, drifting spore puff: a single translucent quad that grows as it fades,
 * on a warm, ashy tint. */
public class SporePuffParticle extends SingleQuadParticle {
    private final float growth;

    protected SporePuffParticle(ClientLevel level, double x, double y, double z,
                                double xa, double ya, double za, TextureAtlasSprite sprite,
                                RandomSource random) {
        super(level, x, y, z, sprite);
        // nextInt(40) returns 0 to 39, so lifetime is 50 to 89 ticks, and quadSize starts between
        // 0.6 and 1.4.
        this.lifetime = 50 + random.nextInt(40);
        this.quadSize = 0.6F + random.nextFloat() * 0.8F;
        // This is added to quadSize every tick, so a puff with 0.016 growth that lives 89 ticks
        // widens by about 1.4.
        this.growth = 0.006F + random.nextFloat() * 0.01F;
        this.xd = xa + (random.nextFloat() - 0.5F) * 0.01F;
        // Adds a small fixed downward bias on top of the spawn velocity.
        this.yd = ya - 0.002F;
        this.zd = za + (random.nextFloat() - 0.5F) * 0.01F;
        // oRoll matches roll so the first frame shows no spin.
        this.roll = random.nextFloat() * (float) Math.PI * 2.0F;
        this.oRoll = this.roll;

        // A soft, warm-ashy tint so they read as spores rather than crisp white smoke.
        float shade = 0.85F + random.nextFloat() * 0.25F;
        // shade ranges from 0.85 to 1.10, so each channel is capped at 1.
        this.setColor(Math.min(1.0F, shade), Math.min(1.0F, shade * 0.97F), Math.min(1.0F, shade * 0.92F));
        // Alpha starts at 0, and tick fades it in.
        this.setAlpha(0.0F);
        // With physics off, the puff passes through blocks.
        this.hasPhysics = false;
    }

    @Override
    public void tick() {
        super.tick();
        // The old roll is saved before the step so rendering can interpolate the slow spin.
        this.oRoll = this.roll;
        this.roll += 0.004F;
        this.quadSize += this.growth;
        float t = this.age / (float) this.lifetime;
        // Fade in fast, then fade out over the rest of the life.
        float alpha = t < 0.15F ? (t / 0.15F) * 0.75F : 0.75F * (1.0F - (t - 0.15F) / 0.85F);
        // Alpha rises to 0.75 by 15% of the lifetime, then falls linearly to 0. At t = 0.575 it is
        // 0.75 × (1 − 0.5) = 0.375.
        this.setAlpha(alpha);
        // Only horizontal drift is damped here, by 4% per tick, so the downward bias is kept.
        this.xd *= 0.96D;
        this.zd *= 0.96D;
    }

    /**
     * The translucent layer lets the fading alpha blend with what lies behind the puff.
     */
    protected SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                                       double xa, double ya, double za, RandomSource random) {
            // Each puff gets a sprite picked at random from the set.
            return new SporePuffParticle(level, x, y, z, xa, ya, za, this.sprites.get(random), random);
        }
    }
}
