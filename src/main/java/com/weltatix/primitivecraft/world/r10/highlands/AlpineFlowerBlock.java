package com.weltatix.primitivecraft.world.r10.highlands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A low alpine flower of the highlands, such as mountain avens or moss campion. It is a plain
 * flower: the effect and its length in seconds are what suspicious stew made from it gives.
 */
public class AlpineFlowerBlock extends FlowerBlock {

    /** Carries the effect and its seconds along with the properties, as the constructor takes them. */
    public static final MapCodec<AlpineFlowerBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    MobEffect.CODEC.fieldOf("effect").forGetter(b -> b.effect),
                    Codec.FLOAT.fieldOf("seconds").forGetter(b -> b.seconds),
                    propertiesCodec())
            .apply(i, AlpineFlowerBlock::new));

    /**
     * The parent is handed the same effect and seconds; these copies let the codec's getters read
     * them back when encoding.
     */
    private final Holder<MobEffect> effect;
    private final float seconds;

    public AlpineFlowerBlock(Holder<MobEffect> effect, float seconds, BlockBehaviour.Properties properties) {
        // seconds is passed on as the float it was decoded as.
        super(effect, seconds, properties);
        this.effect = effect;
        this.seconds = seconds;
    }

    @Override
    public MapCodec<? extends AlpineFlowerBlock> codec() {
        return CODEC;
    }
}
