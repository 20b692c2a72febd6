/*
 * Carries one int, the insect kind, with a map codec for saved data and a stream codec for the
 * network, both reading and writing that same int. The nested type hands out those two codecs, and
 * getType resolves the type through ModR14Forest.INSECT on each call.
 */
package com.weltatix.primitivecraft.world.r14.forest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Which kind of forest insect, so that one particle type can draw several kinds, each with its
 * own flight.
 */
public record ForestInsectOptions(int kind) implements ParticleOptions {

    /**
     * Any int decodes here, with no range check, so an unknown kind reaches the particle as it
     * stands.
     */
    public static final MapCodec<ForestInsectOptions> CODEC = Codec.INT.fieldOf("kind")
            .xmap(ForestInsectOptions::new, ForestInsectOptions::kind);

    /**
     * Sent as a var-int, so small kinds such as 0 to 127 take one byte.
     */
    public static final StreamCodec<ByteBuf, ForestInsectOptions> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(ForestInsectOptions::new, ForestInsectOptions::kind);

    @Override
    public ParticleType<?> getType() {
        return ModR14Forest.INSECT.get();
    }

    /** The particle type; it overrides the particle limiter. */
    public static final class Type extends ParticleType<ForestInsectOptions> {
        public Type() {
            super(true);
        }

        @Override
        public MapCodec<ForestInsectOptions> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, ForestInsectOptions> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
