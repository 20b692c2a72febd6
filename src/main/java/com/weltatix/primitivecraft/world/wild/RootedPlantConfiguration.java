/*
 * Holds the settings for rooted-entity placement and decodes them from data: the entity type by
 * registry name, a placement mode, a block tag for the required ground, and count, tries and
 * spread values that the codec range-checks.
 */
package com.weltatix.primitivecraft.world.wild;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Data-driven knobs for {@link RootedPlantFeature}: which entity to root, where in
 * the column it lives, what ground it needs, and the usual count/try/spread
 * dials.
 */
public record RootedPlantConfiguration(EntityType<?> entity, Mode mode, TagKey<Block> ground, IntProvider count,
        int tries, int spreadXz, int spreadY) implements FeatureConfiguration {

    /**
     * Decoding fails for values outside the given ranges: the count provider must lie within
     * 1..16, tries within 1..64 and both spreads within 0..8, where 0 turns off the random offset
     * on that axis.
     */
    public static final Codec<RootedPlantConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("entity").forGetter(RootedPlantConfiguration::entity),
            Mode.CODEC.fieldOf("mode").forGetter(RootedPlantConfiguration::mode),
            TagKey.codec(Registries.BLOCK).fieldOf("ground").forGetter(RootedPlantConfiguration::ground),
            IntProviders.codec(1, 16).fieldOf("count").forGetter(RootedPlantConfiguration::count),
            Codec.intRange(1, 64).fieldOf("tries").forGetter(RootedPlantConfiguration::tries),
            Codec.intRange(0, 8).fieldOf("spread_xz").forGetter(RootedPlantConfiguration::spreadXz),
            Codec.intRange(0, 8).fieldOf("spread_y").forGetter(RootedPlantConfiguration::spreadY))
            .apply(i, RootedPlantConfiguration::new));

    /// Where in the column the anchored entity is placed.
    public enum Mode implements StringRepresentable {
        SURFACE("surface"),
        UNDERWATER("underwater"),
        CEILING("ceiling"),
        CAVE_FLOOR("cave_floor");

        /**
         * Modes are read and written by the lowercase names given to each constant, so data uses
         * "cave_floor" rather than "CAVE_FLOOR".
         */
        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            // The codec matches on this name, so changing it changes which strings decode.
            return name;
        }
    }
}
