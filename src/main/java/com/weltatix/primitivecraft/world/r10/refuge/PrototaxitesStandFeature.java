/*
 * Grows a clump of banded fungus pillars. place() samples a pillar count, sets the first pillar at
 * the origin and each other at a random column within the spread, shortening those satellites, and
 * hands each one to pillar(). pillar() checks the ground, stacks stem blocks up to the height or
 * the first blocked cell, grows four shorter arms when thick, and caps the top if the cell above
 * is free.
 */
package com.weltatix.primitivecraft.world.r10.refuge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * A stand of [Prototaxites] pillars, each topped with a [Prototaxites Cap] where there is
 * room. The first pillar stands at the origin; the others are shorter satellites scattered
 * within the configured spread.
 */
public class PrototaxitesStandFeature extends Feature<PrototaxitesStandFeature.Config>
{
    /**
     * The codec bounds the providers to 1 to 8 pillars and 2 to 24 blocks of height; spread is 0
     * to 7 and defaults to 4, and thick defaults to false.
     */
    public record Config(IntProvider pillars, IntProvider height, int spread, boolean thick) implements FeatureConfiguration
    {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                IntProviders.codec(1, 8).fieldOf("pillars").forGetter(Config::pillars),
                IntProviders.codec(2, 24).fieldOf("height").forGetter(Config::height),
                Codec.intRange(0, 7).optionalFieldOf("spread", 4).forGetter(Config::spread),
                Codec.BOOL.optionalFieldOf("thick", false).forGetter(Config::thick)
        ).apply(i, Config::new));
    }

    public PrototaxitesStandFeature(Codec<Config> codec)
    {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx)
    {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        Config cfg = ctx.config();
        BlockPos origin = ctx.origin();

        int planted = cfg.pillars().sample(random);
        int grown = 0;
        for (int i = 0; i < planted; i++)
        {
            BlockPos base;
            if (i == 0)
            {
                base = origin;
            }
            else
            {
                int r = cfg.spread();
                // The offsets are uniform in -r to r, a square 9 wide by default, and with spread
                // 0 every satellite lands on the origin column. The base sits just above the
                // WORLD_SURFACE heightmap, so a column topped by leaves or water fails ground().
                int x = origin.getX() + random.nextInt(2 * r + 1) - r;
                int z = origin.getZ() + random.nextInt(2 * r + 1) - r;
                base = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
            }
            int height = cfg.height().sample(random);
            if (i > 0)
            {
                // Satellites keep 45 to 90 percent of the sampled height, but never fewer than 3
                // blocks: 20 at 0.6 gives 12, while 4 at 0.45 rounds to 2 and is raised to 3.
                float scale = 0.45F + random.nextFloat() * 0.45F;
                height = Math.max(3, Math.round(height * scale));
            }
            if (pillar(level, random, base, height, cfg.thick() && i == 0))
            {
                grown++;
            }
        }
        // True if at least one pillar placed a block; failed pillars do not stop the others.
        return grown > 0;
    }

    /** Air above a sturdy top face of overworld soil, sand, overworld stone or gravel. */
    private static boolean ground(WorldGenLevel level, BlockPos p)
    {
        net.minecraft.world.level.block.state.BlockState below = level.getBlockState(p.below());
        return level.getBlockState(p).isAir() && below.isFaceSturdy(level, p.below(), Direction.UP)
                && (below.is(BlockTags.SUBSTRATE_OVERWORLD)
                || below.is(BlockTags.SAND)
                || below.is(BlockTags.BASE_STONE_OVERWORLD)
                || below.is(Blocks.GRAVEL));
    }

    /** A cell the stem may occupy: air, a replaceable block, or a block trees may replace. */
    private static boolean free(WorldGenLevel level, BlockPos p)
    {
        net.minecraft.world.level.block.state.BlockState s = level.getBlockState(p);
        return s.isAir() || s.canBeReplaced() || s.is(BlockTags.REPLACEABLE_BY_TREES);
    }

    /** Centre plus the four horizontal neighbours. */
    private static final int[][] PLUS = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private boolean pillar(WorldGenLevel level, RandomSource random, BlockPos base, int height, boolean thick)
    {
        if (!ground(level, base))
        {
            return false;
        }
        // On a thick pillar each arm standing on valid ground rises to about a third of the
        // height, each with its own length; otherwise there are no arms.
        int[] armLen = new int[PLUS.length];
        for (int a = 1; a < PLUS.length; a++)
        {
            BlockPos shoulder = base.offset(PLUS[a][0], 0, PLUS[a][1]);
            // An arm's length is round(0.35 times the height) plus -1 to 1, with a floor of 2. A
            // height of 20 gives 6 to 8, and a height of 3 gives 0 to 2, which is raised to 2.
            // Index 0 is the centre and keeps 0, because the centre's length is the row limit
            // itself.
            armLen[a] = thick && ground(level, shoulder)
                    ? Math.max(2, Math.round(height * 0.35F) + random.nextInt(3) - 1)
                    : 0;
        }
        var stem = ModR10Refuge.PROTOTAXITES.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int top = -1;
        for (int y = 0; y < height; y++)
        {
            // A blocked centre ends the whole pillar, arms included, and leaves top at the last
            // row that was placed.
            if (!free(level, cursor.set(base.getX(), base.getY() + y, base.getZ())))
            {
                break;
            }
            for (int a = 0; a < PLUS.length; a++)
            {
                if (a > 0 && y >= armLen[a])
                {
                    continue;
                }
                cursor.set(base.getX() + PLUS[a][0], base.getY() + y, base.getZ() + PLUS[a][1]);
                // A blocked arm stops growing; the first row also replaces the block beneath.
                if (a > 0 && !free(level, cursor))
                {
                    // Zeroing the length makes every later row skip this arm through the check
                    // above, so an arm never resumes above an obstacle.
                    armLen[a] = 0;
                    continue;
                }
                // Flag 2 sends the change to clients without neighbour updates.
                level.setBlock(cursor, stem, 2);
                if (y == 0)
                {
                    // move() shifts the cursor down, but the next pass resets it with set(). The
                    // ground block under the centre and under each arm becomes stem, which sinks
                    // the pillar one block.
                    level.setBlock(cursor.move(Direction.DOWN), stem, 2);
                }
            }
            top = y;
        }
        if (top < 1)
        {
            // A one-row stem gets no cap but still counts as grown; -1 would mean no row was
            // placed.
            return top == 0;
        }
        // If the loop stopped at a blocked centre, this is that same blocked cell, so free() fails
        // and no cap is set.
        BlockPos cap = base.above(top + 1);
        if (free(level, cap))
        {
            level.setBlock(cap, ModR10Refuge.PROTOTAXITES_CAP.get().defaultBlockState(), 2);
        }
        return true;
    }
}
