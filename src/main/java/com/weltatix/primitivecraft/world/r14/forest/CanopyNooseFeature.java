package com.weltatix.primitivecraft.world.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.world.wild.RootedPlantFeature;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Hangs noose roots under the forest canopy.
 * <p>
 * Each one hangs under a canopy block some height above the floor, and gets a few root strands
 * hung around it.
 */
public class CanopyNooseFeature extends Feature<CanopyNooseFeature.Config> {
    public record Config(int count, int tries) implements FeatureConfiguration {
        /**
         * A config outside 1 to 16 for count or 1 to 64 for tries fails to decode.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(1, 16).fieldOf("count").forGetter(Config::count),
                Codec.intRange(1, 64).fieldOf("tries").forGetter(Config::tries)
        ).apply(i, Config::new));
    }

    /** Blocks a noose can hang from. */
    public static final TagKey<Block> CANOPY = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("r14f_canopy"));

    /** How far above the floor, in blocks, the canopy block it hangs from may be. */
    public static final int MIN_GAP = 4;
    public static final int MAX_GAP = 12;

    public CanopyNooseFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        EntityType<?> rat = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("primitivecraft", "noose_root"));
        // The noose root type is looked up by id. If it is missing or the wild is disabled,
        // nothing is placed and the feature reports failure.
        if (rat == null || !WildsConfig.enabled("noose_root")) return false;

        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int placed = 0;

        // Stops after count successes or after tries attempts, whichever comes first. A failed
        // column still uses up a try.
        for (int t = 0; t < context.config().tries() && placed < context.config().count(); t++) {
            // Columns are picked within a 15 by 15 square centred on the origin.
            int x = origin.getX() + random.nextIntBetweenInclusive(-7, 7);
            int z = origin.getZ() + random.nextIntBetweenInclusive(-7, 7);
            if (hangAt(level, random, rat, x, z) == null) placed++;
        }
        return placed > 0;
    }

    /**
     * Tries to hang one on the column at x, z, above the top of the ground there. {@code null}
     * means placed; anything else is why not.
     */
    public static String hangAt(WorldGenLevel level, RandomSource random, EntityType<?> rat, int x, int z) {
        // Leaves are ignored by this heightmap, so the canopy itself is not taken as the floor.
        int floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return hangAt(level, random, rat, x, floor, z);
    }

    /**
     * Tries to hang one on the column at x, z, above {@code floor}. {@code null} means placed;
     * anything else is the reason it was not.
     */
    public static String hangAt(WorldGenLevel level, RandomSource random, EntityType<?> rat,
                                int x, int floor, int z) {
        // Needs a sturdy floor. Under water, a sturdy block one or two further down will do.
        BlockPos ground = new BlockPos(x, floor - 1, z);
        boolean wet = !level.getFluidState(ground).isEmpty();
        // In a fluid, a sturdy top on either of the two blocks under the ground block is enough.
        // On dry ground, the ground block itself must be sturdy.
        if (wet ? !level.getBlockState(ground.below(2)).isFaceSturdy(level, ground.below(2), Direction.UP)
                && !level.getBlockState(ground.below()).isFaceSturdy(level, ground.below(), Direction.UP)
                : !level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP))
            return "no floor at y " + ground.getY();

        // Scans from the floor to 12 blocks up, both included. Only the first non-air block
        // decides the outcome.
        for (int dy = 0; dy <= MAX_GAP; dy++) {
            BlockPos p = new BlockPos(x, floor + dy, z);
            BlockState s = level.getBlockState(p);
            if (s.isAir()) continue;
            // A block closer than 4 above the floor, or anything not in the canopy tag, ends the
            // attempt for this column.
            if (dy < MIN_GAP || !s.is(CANOPY))
                return "the first block over the floor is " + s + " " + dy + " up";

            // A canopy block without a sturdy underside is only used if a log nearby can be put
            // in its place.
            if (s.isFaceSturdy(level, p, Direction.DOWN) || bough(level, p)) {
                // The noose goes in the air block directly under the canopy block.
                BlockPos spot = p.below();
                if (!RootedPlantFeature.spawn(level, rat, spot, random))
                    return "the noose did not fit at " + spot;
                curtain(level, random, spot);
                return null;
            }
            // Reached only when bough found no log, so nothing was replaced.
            return "leaves with no log within 3 blocks at " + p;
        }
        return "open sky over the floor";
    }

    /**
     * Looks for a log within 3 blocks around {@code p}, and one up or down, nearest ring first. If
     * one is found, {@code p} is replaced by that log, laid along the way it was found.
     */
    private static boolean bough(WorldGenLevel level, BlockPos p) {
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        // Rings grow outward by Chebyshev distance, so a nearer log always wins.
        for (int r = 1; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips the inside of the square, so each cell is checked in only one ring.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = -1; dy <= 1; dy++) {
                        BlockState log = level.getBlockState(q.setWithOffset(p, dx, dy, dz));
                        if (log.is(BlockTags.LOGS)) {
                            if (log.hasProperty(BlockStateProperties.AXIS))
                                log = log.setValue(BlockStateProperties.AXIS,
                                        Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z);
                            // Only clients are updated, and no neighbour updates are sent.
                            level.setBlock(p, log, Block.UPDATE_CLIENTS);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hangs two to four short root strands around {@code spot}, each under a block with a sturdy
     * underside.
     */
    private static void curtain(WorldGenLevel level, RandomSource random, BlockPos spot) {
        BlockState strand = ModFlora.ROOT_STRAND.get().defaultBlockState();
        // Up to two to four strands: a skipped attempt is not retried, so fewer may hang.
        int strands = 2 + random.nextInt(3);
        for (int s = 0; s < strands; s++) {
            int dx = random.nextIntBetweenInclusive(-2, 2);
            int dz = random.nextIntBetweenInclusive(-2, 2);
            // Skips the noose's own column.
            if (Math.max(Math.abs(dx), Math.abs(dz)) < 1) continue;

            // An air block, one up or down from the spot's level, under a sturdy underside.
            BlockPos top = null;
            // Tries one below the spot's level first, then level, then one above.
            for (int dy = -1; dy <= 1 && top == null; dy++) {
                BlockPos p = spot.offset(dx, dy, dz);
                if (level.getBlockState(p).isAir()
                        && level.getBlockState(p.above()).isFaceSturdy(level, p.above(), Direction.DOWN))
                    top = p;
            }
            if (top == null) continue;

            // Stops early so a strand never reaches within one block of what is below it.
            int length = 1 + random.nextInt(3);
            int n = 0;
            // Each added block needs air two below it, so at least one air block always stays
            // under the tip. Example: with air only from top down to top-3 and a block at top-4, a
            // length of 3 gives 2 strand blocks.
            while (n < length && level.getBlockState(top.below(n)).isAir()
                    && level.getBlockState(top.below(n + 2)).isAir()) n++;
            for (int i = 0; i < n; i++)
                level.setBlock(top.below(i), strand.setValue(RootStrandBlock.TIP, i == n - 1), Block.UPDATE_CLIENTS);
        }
    }
}
