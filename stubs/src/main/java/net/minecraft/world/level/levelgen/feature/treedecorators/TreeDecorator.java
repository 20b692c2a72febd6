// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Adds to a tree once its trunk and leaves are placed. */
public abstract class TreeDecorator {
    public static final Codec<TreeDecorator> CODEC = Codec.lazyInitialized(() -> MappedRegistry.<TreeDecoratorType<?>>forKey(Registries.TREE_DECORATOR_TYPE)
            .byNameCodec().dispatch(TreeDecorator::type, TreeDecoratorType::codec));

    protected abstract TreeDecoratorType<?> type();

    public abstract void place(Context context);

    /** The tree just grown: its level, random, and the positions of its logs, leaves and roots (sorted by height). */
    public static final class Context {
        private final WorldGenLevel level;
        private final BiConsumer<BlockPos, BlockState> decorationSetter;
        private final RandomSource random;
        private final List<BlockPos> logs;
        private final List<BlockPos> leaves;
        private final List<BlockPos> roots;

        public Context(WorldGenLevel level, BiConsumer<BlockPos, BlockState> decorationSetter, RandomSource random,
                Set<BlockPos> logs, Set<BlockPos> leaves, Set<BlockPos> roots) {
            this.level = level;
            this.decorationSetter = decorationSetter;
            this.random = random;
            this.logs = sorted(logs);
            this.leaves = sorted(leaves);
            this.roots = sorted(roots);
        }

        private static List<BlockPos> sorted(Set<BlockPos> set) {
            List<BlockPos> list = new ArrayList<>(set);
            list.sort(Comparator.comparingInt(BlockPos::getY));
            return list;
        }

        public WorldGenLevel level() { return level; }
        public RandomSource random() { return random; }
        public List<BlockPos> logs() { return logs; }
        public List<BlockPos> leaves() { return leaves; }
        public List<BlockPos> roots() { return roots; }

        public void setBlock(BlockPos pos, BlockState state) {
            decorationSetter.accept(pos, state);
        }

        public boolean checkBlock(BlockPos pos, Predicate<BlockState> predicate) {
            return predicate.test(level.getBlockState(pos));
        }

        public boolean isAir(BlockPos pos) {
            return level.getBlockState(pos).isAir();
        }
    }
}
