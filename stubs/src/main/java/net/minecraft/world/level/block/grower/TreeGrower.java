// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.grower;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * What tree a sapling grows: keys of configured features (a 2x2 "mega" tree, a plain tree, one
 * with flowers), looked up in the level's registries when the tree grows.
 */
public final class TreeGrower {
    private final String name;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree,
                      Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.name = name;
        this.megaTree = megaTree;
        this.tree = tree;
        this.flowers = flowers;
    }

    public String name() {
        return name;
    }

    /**
     * Grows the tree at the sapling: a mega tree when the sapling is the north-west corner of a 2x2
     * of the same sapling (and the grower has one), else the plain tree. The saplings are removed
     * first and put back if the feature places nothing. Returns whether a tree grew.
     */
    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        if (megaTree.isPresent()) {
            for (int dx = 0; dx >= -1; dx--) {
                for (int dz = 0; dz >= -1; dz--) {
                    BlockPos corner = pos.offset(dx, 0, dz);
                    if (isTwoByTwo(level, corner, state.getBlock())) {
                        Optional<Holder.Reference<ConfiguredFeature<?, ?>>> feature = lookup(level, megaTree.get());
                        if (feature.isEmpty()) continue;
                        BlockState air = Blocks.AIR.defaultBlockState();
                        for (int i = 0; i <= 1; i++) for (int j = 0; j <= 1; j++) level.setBlock(corner.offset(i, 0, j), air, 4);
                        if (feature.get().value().place(level, generator, random, corner)) return true;
                        for (int i = 0; i <= 1; i++) for (int j = 0; j <= 1; j++) level.setBlock(corner.offset(i, 0, j), state, 4);
                        return false;
                    }
                }
            }
        }
        // Vanilla uses the flowers feature when flowers are near the sapling and may pick
        // secondary trees by chance; this stub uses flowers only when no plain tree is set, and
        // has no secondary trees.
        Optional<ResourceKey<ConfiguredFeature<?, ?>>> key = tree.isPresent() ? tree : flowers;
        if (key.isEmpty()) return false;
        Optional<Holder.Reference<ConfiguredFeature<?, ?>>> feature = lookup(level, key.get());
        if (feature.isEmpty()) return false;
        level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), 4);
        if (feature.get().value().place(level, generator, random, pos)) return true;
        level.setBlock(pos, state, 4);
        return false;
    }

    private static Optional<Holder.Reference<ConfiguredFeature<?, ?>>> lookup(ServerLevel level, ResourceKey<ConfiguredFeature<?, ?>> key) {
        return level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).get(key);
    }

    private static boolean isTwoByTwo(ServerLevel level, BlockPos corner, Block sapling) {
        for (int i = 0; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                if (!level.getBlockState(corner.offset(i, 0, j)).is(sapling)) return false;
            }
        }
        return true;
    }
}
