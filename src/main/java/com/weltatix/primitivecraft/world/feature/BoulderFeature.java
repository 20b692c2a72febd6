package com.weltatix.primitivecraft.world.feature;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A lone ground-boulder - a squat, asymmetric ellipsoid sunk a little into the soil. It is filled with the configured
 * rock (leaving a few pockets for character), and moss or lichen is occasionally settled onto the cap. Nothing is
 * placed without solid ground below or with fluid at the origin.
 */
public class BoulderFeature extends Feature<BoulderFeature.Config> {

    public record Config(BlockStateProvider stateProvider, IntProvider radius) implements FeatureConfiguration {
        /**
         * The radius provider is bounded to 1..6 by the codec, so a data file outside that range
         * fails to decode rather than producing a huge or empty boulder.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockStateProvider.CODEC.fieldOf("state_provider").forGetter(Config::stateProvider),
                IntProviders.codec(1, 6).fieldOf("radius").forGetter(Config::radius)
        ).apply(instance, Config::new));
    }

    public BoulderFeature(Codec<Config> codec) {
        super(codec);
    }

    /** Something boulders here can sit ON. */
    static boolean ground(BlockState state) {
        return state.is(BlockTags.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SAND) || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.PACKED_ICE);
    }

    @Override
    public boolean place(FeaturePlaceContext<BoulderFeature.Config> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // Both checks run before any block is set, so a rejected spot leaves the world untouched
        // and reports false.
        if (!ground(level.getBlockState(origin.below())) || !level.getFluidState(origin).isEmpty()) {
            return false;
        }
        // x half-width, squat vertical half-height, z half-width
        float r = context.config().radius().sample(random) + random.nextFloat() * 0.6F;
        // The vertical half-height is 0.65 to 0.9 of r and rz is 0.8 to 1.2 of r; with r = 3.3, ry
        // lies between about 2.1 and 3.0, so the rock is always wider than tall along x.
        float ry = r * (0.65F + random.nextFloat() * 0.25F);
        float rz = r * (0.8F + random.nextFloat() * 0.4F);
        BlockState rock = context.config().stateProvider().getState(level, random, origin);

        // sink it in a little so the dome rises out of the soil rather than perching on top
        int sink = Math.max(1, (int) (ry * 0.4F));
        BlockPos center = origin.below(sink);
        // The loop box covers the larger of the two horizontal radii on both axes; cells outside
        // the ellipsoid are skipped by the distance test.
        int ir = (int) Math.ceil(Math.max(r, rz));
        int iy = (int) Math.ceil(ry);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -ir; dx <= ir; dx++) {
            for (int dy = -iy; dy <= iy; dy++) {
                for (int dz = -ir; dz <= ir; dz++) {
                    float d = (dx * dx) / (r * r) + (dy * dy) / (ry * ry) + (dz * dz) / (rz * rz);
                    // a randomly lowered threshold near the surface leaves pockets that vary the silhouette
                    if (d > 1.0F - random.nextFloat() * 0.12F) {
                        continue;
                    }
                    pos.setWithOffset(center, dx, dy, dz);
                    BlockState here = level.getBlockState(pos);
                    // Bedrock is never replaced, and fluid is only kept above the center row, so
                    // the buried half still displaces water or lava.
                    if (here.is(Blocks.BEDROCK) || (dy > 0 && !here.getFluidState().isEmpty())) {
                        continue;
                    }
                    // Flag 2 sends the change to clients without a neighbour update.
                    level.setBlock(pos, rock, 2);
                }
            }
        }

        // settle some growth into the cap so the rock isn't bare
        for (int dx = -ir; dx <= ir; dx++) {
            for (int dz = -ir; dz <= ir; dz++) {
                if (random.nextFloat() > 0.35F) {
                    continue;
                }
                // The scan starts one block above the boulder's box and walks down through air,
                // stopping at the center height at the lowest.
                pos.setWithOffset(center, dx, iy + 1, dz);
                while (pos.getY() > center.getY() && level.getBlockState(pos).isAir()) {
                    pos.move(0, -1, 0);
                }
                // Growth only goes on a block of the boulder's own rock with air directly above
                // it, so it never lands on soil beside the boulder.
                if (level.getBlockState(pos).is(rock.getBlock()) && level.getBlockState(pos.above()).isAir()) {
                    level.setBlock(pos.above(), random.nextFloat() < 0.6F
                            ? Blocks.MOSS_CARPET.defaultBlockState()
                            : ModWorld.REINDEER_LICHEN.get().defaultBlockState(), 2);
                }
            }
        }
        // Once the ground checks pass, the feature reports success even if every cell was skipped.
        return true;
    }
}
