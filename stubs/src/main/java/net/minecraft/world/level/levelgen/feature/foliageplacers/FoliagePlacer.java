// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** Places a tree's leaves around each crown attachment the trunk placer returned. */
public abstract class FoliagePlacer {
    public static final Codec<FoliagePlacer> CODEC = Codec.lazyInitialized(() -> MappedRegistry.<FoliagePlacerType<?>>forKey(Registries.FOLIAGE_PLACER_TYPE)
            .byNameCodec().dispatch(FoliagePlacer::type, FoliagePlacerType::codec));
    protected final IntProvider radius;
    protected final IntProvider offset;

    private static final Codec<IntProvider> RADIUS_CODEC = Codec.lazyInitialized(() -> IntProviders.codec(0, 16));

    /** The radius and offset, the fields every foliage placer's codec starts with. */
    protected static <P extends FoliagePlacer> Products.P2<RecordCodecBuilder.Mu<P>, IntProvider, IntProvider> foliagePlacerParts(
            RecordCodecBuilder.Instance<P> instance) {
        return instance.group(
                RADIUS_CODEC.fieldOf("radius").forGetter(p -> p.radius),
                RADIUS_CODEC.fieldOf("offset").forGetter(p -> p.offset));
    }

    public FoliagePlacer(IntProvider radius, IntProvider offset) {
        this.radius = radius;
        this.offset = offset;
    }

    protected abstract FoliagePlacerType<?> type();

    public void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
            int treeHeight, FoliageAttachment attachment, int foliageHeight, int leafRadius) {
        createFoliage(level, setter, random, config, treeHeight, attachment, foliageHeight, leafRadius, offset(random));
    }

    protected abstract void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
            int treeHeight, FoliageAttachment attachment, int foliageHeight, int leafRadius, int offset);

    public abstract int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config);

    public int foliageRadius(RandomSource random, int trunkHeight) {
        return radius.sample(random);
    }

    private int offset(RandomSource random) {
        return offset.sample(random);
    }

    protected abstract boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int radius, boolean doubleTrunk);

    /** Places a leaf from the foliage provider where the spot is free; true if placed. */
    protected static boolean tryPlaceLeaf(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
            BlockPos pos) {
        if (!TreeFeature.validTreePos(level, pos)) {
            return false;
        }
        // The provider's state is set as is. Minecraft's version also sets a waterloggable leaf's
        // waterlogged flag from whether water is at the spot.
        setter.set(pos, config.foliageProvider.getState(level, random, pos));
        return true;
    }

    /** Where the tree wants a crown: the position, a radius change and whether the trunk is two wide. */
    public static class FoliageAttachment {
        private final BlockPos pos;
        private final int radiusOffset;
        private final boolean doubleTrunk;

        public FoliageAttachment(BlockPos pos, int radiusOffset, boolean doubleTrunk) {
            this.pos = pos;
            this.radiusOffset = radiusOffset;
            this.doubleTrunk = doubleTrunk;
        }

        public BlockPos pos() { return pos; }
        public int radiusOffset() { return radiusOffset; }
        public boolean doubleTrunk() { return doubleTrunk; }
    }

    /** Receives the leaves the placer puts down. */
    public interface FoliageSetter {
        void set(BlockPos pos, BlockState state);

        boolean isSet(BlockPos pos);
    }
}
