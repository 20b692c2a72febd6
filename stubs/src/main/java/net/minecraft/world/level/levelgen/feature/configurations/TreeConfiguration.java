// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

/** A tree: trunk and leaves providers, the placers, the block put below the trunk and the decorators. */
public class TreeConfiguration implements FeatureConfiguration {
    /**
     * The fields the stand-in's tree reads: trunk and foliage providers and placers, the block below the trunk (dirt
     * unless given) and the decorators; "minimum_size", "ignore_vines" and "force_dirt" are not read.
     */
    public static final com.mojang.serialization.Codec<TreeConfiguration> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            BlockStateProvider.CODEC.fieldOf("trunk_provider").forGetter(c -> c.trunkProvider),
            TrunkPlacer.CODEC.fieldOf("trunk_placer").forGetter(c -> c.trunkPlacer),
            BlockStateProvider.CODEC.fieldOf("foliage_provider").forGetter(c -> c.foliageProvider),
            FoliagePlacer.CODEC.fieldOf("foliage_placer").forGetter(c -> c.foliagePlacer),
            BlockStateProvider.CODEC.optionalFieldOf("below_trunk_provider",
                    BlockStateProvider.simple(net.minecraft.world.level.block.Blocks.DIRT)).forGetter(c -> c.belowTrunkProvider),
            TreeDecorator.CODEC.listOf().optionalFieldOf("decorators", List.of()).forGetter(c -> c.decorators))
            .apply(i, TreeConfiguration::new));
    public final BlockStateProvider trunkProvider;
    public final TrunkPlacer trunkPlacer;
    public final BlockStateProvider foliageProvider;
    public final FoliagePlacer foliagePlacer;
    public final BlockStateProvider belowTrunkProvider;
    public final List<TreeDecorator> decorators;

    public TreeConfiguration(BlockStateProvider trunkProvider, TrunkPlacer trunkPlacer, BlockStateProvider foliageProvider,
            FoliagePlacer foliagePlacer, BlockStateProvider belowTrunkProvider, List<TreeDecorator> decorators) {
        this.trunkProvider = trunkProvider;
        this.trunkPlacer = trunkPlacer;
        this.foliageProvider = foliageProvider;
        this.foliagePlacer = foliagePlacer;
        this.belowTrunkProvider = belowTrunkProvider;
        this.decorators = decorators;
    }
}
