/*
 * Places one wood ant mound at the feature origin when the wood ant entry is on in the wilds
 * config, picking mound size and ant count at random and leaving the block work to
 * WoodAntMoundBlock.build.
 */
package com.weltatix.primitivecraft.world.wild;

import com.weltatix.primitivecraft.block.wild.WoodAntMoundBlock;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Builds a wood ant mound with its ants: large 40% of the time with
 * 9 to 12 ants, otherwise small with 6 to 8.
 */
public class WoodAntMoundFeature extends Feature<NoneFeatureConfiguration> {

    public WoodAntMoundFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WildsConfig.enabled("wood_ant")) return false;
        RandomSource random = context.random();
        // Example: a roll of 0.3 gives a large mound with nextInt(4) adding 0..3 ants to 9; a roll
        // of 0.5 gives 6 plus 0..2.
        boolean large = random.nextFloat() < 0.40F;
        int ants = large ? 9 + random.nextInt(4) : 6 + random.nextInt(3);
        // Placement counts as done only when build returns a positive value.
        return WoodAntMoundBlock.build(context.level(), context.origin(), large, ants, random, 2, true) > 0;
    }
}
