// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** The vanilla particle types the mod names, registered with their ids. */
public final class ParticleTypes {
    private ParticleTypes() {
    }

    private static SimpleParticleType register(String id, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new SimpleParticleType(overrideLimiter));
    }

    /** A particle type with options; the stand-in reads and writes no such options (its codec gives an error result). */
    private static <T extends ParticleOptions> ParticleType<T> register(String id) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new ParticleType<T>(false) {
            @Override
            public MapCodec<T> codec() {
                return new MapCodec<>() {
                    @Override
                    public <O> com.mojang.serialization.DataResult<T> decode(com.mojang.serialization.DynamicOps<O> ops, java.util.Map<String, O> input) {
                        return com.mojang.serialization.DataResult.error(() -> "particle options of " + id + " are not read by the stand-in");
                    }

                    @Override
                    public <O> com.mojang.serialization.DataResult<java.util.Map<String, O>> encode(T input, com.mojang.serialization.DynamicOps<O> ops,
                                                                                                   java.util.Map<String, O> prefix) {
                        return com.mojang.serialization.DataResult.error(() -> "particle options of " + id + " are not written by the stand-in");
                    }
                };
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                // Encoding writes no bytes for any options, and decoding throws
                // UnsupportedOperationException. In Minecraft, the options of dust, block, falling
                // dust, item and tinted leaves particles are each carried by their own stream
                // codec, for example dust's colour and scale.
                return StreamCodec.of((b, v) -> { }, b -> {
                    throw new UnsupportedOperationException("particle options of " + id + " are not decoded by the stand-in");
                });
            }
        });
    }

    public static final ParticleType<DustParticleOptions> DUST = register("dust");
    public static final SimpleParticleType ASH = register("ash", false);
    public static final ParticleType<BlockParticleOption> BLOCK = register("block");
    public static final SimpleParticleType BUBBLE = register("bubble", false);
    public static final SimpleParticleType BUBBLE_COLUMN_UP = register("bubble_column_up", false);
    public static final SimpleParticleType BUBBLE_POP = register("bubble_pop", false);
    public static final SimpleParticleType CHERRY_LEAVES = register("cherry_leaves", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType COMPOSTER = register("composter", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType DRIPPING_HONEY = register("dripping_honey", false);
    public static final SimpleParticleType DRIPPING_WATER = register("dripping_water", false);
    public static final SimpleParticleType DUST_PLUME = register("dust_plume", false);
    public static final SimpleParticleType EGG_CRACK = register("egg_crack", false);
    public static final ParticleType<BlockParticleOption> FALLING_DUST = register("falling_dust");
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType FALLING_HONEY = register("falling_honey", false);
    public static final SimpleParticleType FALLING_NECTAR = register("falling_nectar", false);
    public static final SimpleParticleType FALLING_WATER = register("falling_water", false);
    public static final SimpleParticleType FISHING = register("fishing", false);
    public static final SimpleParticleType GUST_EMITTER_LARGE = register("gust_emitter_large", false);
    public static final SimpleParticleType GUST_EMITTER_SMALL = register("gust_emitter_small", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType HEART = register("heart", false);
    public static final ParticleType<ItemParticleOption> ITEM = register("item");
    public static final SimpleParticleType ITEM_SLIME = register("item_slime", false);
    public static final SimpleParticleType MYCELIUM = register("mycelium", false);
    public static final SimpleParticleType PALE_OAK_LEAVES = register("pale_oak_leaves", false);
    public static final SimpleParticleType POOF = register("poof", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = register("spore_blossom_air", false);
    public static final SimpleParticleType SQUID_INK = register("squid_ink", false);
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", false);
    public static final ParticleType<ColorParticleOption> TINTED_LEAVES = register("tinted_leaves");
    public static final SimpleParticleType WAX_OFF = register("wax_off", false);
    public static final SimpleParticleType WHITE_ASH = register("white_ash", false);
    public static final SimpleParticleType WHITE_SMOKE = register("white_smoke", false);
}
