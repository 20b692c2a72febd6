// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** A world generation feature: places blocks into the level it is handed. */
public abstract class Feature<FC extends FeatureConfiguration> {
    /** The vanilla feature types that data files name. */
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration> ORE = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), "ore",
            new OreFeature(net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.MultifaceGrowthConfiguration> MULTIFACE_GROWTH =
            net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE),
            "multiface_growth", new MultifaceGrowthFeature(net.minecraft.world.level.levelgen.feature.configurations.MultifaceGrowthConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration> TREE = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), "tree",
            new TreeFeature(net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration> RANDOM_PATCH = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), "random_patch",
            new RandomPatchFeature(net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration> SIMPLE_BLOCK = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), "simple_block",
            new SimpleBlockFeature(net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.RandomFeatureConfiguration> RANDOM_SELECTOR = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), "random_selector",
            new RandomSelectorFeature(net.minecraft.world.level.levelgen.feature.configurations.RandomFeatureConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration> ICEBERG = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), "iceberg",
            new IcebergFeature(net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration.CODEC));
    public static final Feature<NoneFeatureConfiguration> FREEZE_TOP_LAYER = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), "freeze_top_layer",
            new SnowAndFreezeFeature(NoneFeatureConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.VegetationPatchConfiguration> VEGETATION_PATCH = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "vegetation_patch", new VegetationPatchFeature(net.minecraft.world.level.levelgen.feature.configurations.VegetationPatchConfiguration.CODEC, false));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.VegetationPatchConfiguration> WATERLOGGED_VEGETATION_PATCH = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "waterlogged_vegetation_patch", new VegetationPatchFeature(net.minecraft.world.level.levelgen.feature.configurations.VegetationPatchConfiguration.CODEC, true));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.BlockColumnConfiguration> BLOCK_COLUMN = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "block_column", new BlockColumnFeature(net.minecraft.world.level.levelgen.feature.configurations.BlockColumnConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.RootSystemConfiguration> ROOT_SYSTEM = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "root_system", new RootSystemFeature(net.minecraft.world.level.levelgen.feature.configurations.RootSystemConfiguration.CODEC));
    public static final Feature<NoneFeatureConfiguration> VINES = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "vines", new VinesFeature(NoneFeatureConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.SpringConfiguration> SPRING = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "spring_feature", new SpringFeature(net.minecraft.world.level.levelgen.feature.configurations.SpringConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.PointedDripstoneConfiguration> POINTED_DRIPSTONE = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "pointed_dripstone", new PointedDripstoneFeature(net.minecraft.world.level.levelgen.feature.configurations.PointedDripstoneConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.DripstoneClusterConfiguration> DRIPSTONE_CLUSTER = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "dripstone_cluster", new DripstoneClusterFeature(net.minecraft.world.level.levelgen.feature.configurations.DripstoneClusterConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.LargeDripstoneConfiguration> LARGE_DRIPSTONE = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "large_dripstone", new LargeDripstoneFeature(net.minecraft.world.level.levelgen.feature.configurations.LargeDripstoneConfiguration.CODEC));
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.FallenTreeConfiguration> FALLEN_TREE = net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.<Feature<?>>forKey(net.minecraft.core.registries.Registries.FEATURE), 
            "fallen_tree", new FallenTreeFeature(net.minecraft.world.level.levelgen.feature.configurations.FallenTreeConfiguration.CODEC));
    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    public Codec<FC> configCodec() {
        return configCodec;
    }

    /** The codec of this feature's configured features: its config under "config". */
    public MapCodec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec() {
        return configCodec.fieldOf("config").xmap(config -> new ConfiguredFeature<>(this, config), ConfiguredFeature::config);
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    public boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(Optional.empty(), level, generator, random, origin, config));
    }

    protected void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
    }
}
