package com.weltatix.primitivecraft.world.wild;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Drives {@link BogGulperPoolFeature}: how many still-water pool sites to attempt, the column-scan rule
 * for finding the pool floor above the seeded ground, the spread around
 * the chunk origin, and the pool's depth window.
 */
public record BogGulperPoolConfiguration(TagKey<Block> ground, IntProvider count, int tries, int spreadXz, int scan,
        int minDepth, int maxDepth) implements FeatureConfiguration {

    /**
     * The codec bounds are the only range checks: count samples 1 to 16, tries 1 to 64, spread 0
     * to 8, scan 1 to 32, depths 1 to 8. Nothing requires minDepth to be at most maxDepth; if it
     * is larger, no pool ever qualifies.
     */
    public static final Codec<BogGulperPoolConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            TagKey.codec(Registries.BLOCK).fieldOf("ground").forGetter(BogGulperPoolConfiguration::ground),
            IntProviders.codec(1, 16).fieldOf("count").forGetter(BogGulperPoolConfiguration::count),
            Codec.intRange(1, 64).fieldOf("tries").forGetter(BogGulperPoolConfiguration::tries),
            Codec.intRange(0, 8).fieldOf("spread_xz").forGetter(BogGulperPoolConfiguration::spreadXz),
            Codec.intRange(1, 32).fieldOf("scan").forGetter(BogGulperPoolConfiguration::scan),
            Codec.intRange(1, 8).fieldOf("min_depth").forGetter(BogGulperPoolConfiguration::minDepth),
            Codec.intRange(1, 8).fieldOf("max_depth").forGetter(BogGulperPoolConfiguration::maxDepth))
            .apply(i, BogGulperPoolConfiguration::new));
}
