// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;

/** Places a tree's trunk through the setter and tells where its crowns go. */
public abstract class TrunkPlacer {
    public static final Codec<TrunkPlacer> CODEC = Codec.lazyInitialized(() -> MappedRegistry.<TrunkPlacerType<?>>forKey(Registries.TRUNK_PLACER_TYPE)
            .byNameCodec().dispatch(TrunkPlacer::type, TrunkPlacerType::codec));
    protected final int baseHeight;
    protected final int heightRandA;
    protected final int heightRandB;

    /** The base height and the two random additions, the fields every trunk placer's codec starts with. */
    protected static <P extends TrunkPlacer> Products.P3<RecordCodecBuilder.Mu<P>, Integer, Integer, Integer> trunkPlacerParts(
            RecordCodecBuilder.Instance<P> instance) {
        return instance.group(
                Codec.intRange(0, 32).fieldOf("base_height").forGetter(p -> p.baseHeight),
                Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(p -> p.heightRandA),
                Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(p -> p.heightRandB));
    }

    public TrunkPlacer(int baseHeight, int heightRandA, int heightRandB) {
        this.baseHeight = baseHeight;
        this.heightRandA = heightRandA;
        this.heightRandB = heightRandB;
    }

    protected abstract TrunkPlacerType<?> type();

    public abstract List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter,
            RandomSource random, int freeTreeHeight, BlockPos pos, TreeConfiguration config);

    public int getTreeHeight(RandomSource random) {
        return baseHeight + random.nextInt(heightRandA + 1) + random.nextInt(heightRandB + 1);
    }

    /** Puts the below-trunk block (dirt) under the trunk where the ground is not already dirt. */
    protected void placeBelowTrunkBlock(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter, RandomSource random,
            BlockPos pos, TreeConfiguration config) {
        if (config.belowTrunkProvider == null) {
            return;
        }
        BlockState ground = level.getBlockState(pos);
        // The ground is turned to the below-trunk block (dirt) unless it is already that block.
        BlockState below = config.belowTrunkProvider.getState(level, random, pos);
        if (!ground.is(below.getBlock()) && !ground.isAir()) {
            blockSetter.accept(pos, below);
        }
    }

    /** Places a log from the trunk provider if the spot is free (air, leaves, plants, water). */
    protected boolean placeLog(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter, RandomSource random,
            BlockPos pos, TreeConfiguration config) {
        if (!TreeFeature.validTreePos(level, pos)) {
            return false;
        }
        blockSetter.accept(pos, config.trunkProvider.getState(level, random, pos));
        return true;
    }
}
