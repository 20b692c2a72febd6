package com.weltatix.primitivecraft.world.r10.forestlife;

import com.weltatix.primitivecraft.block.cave.GnawedBonesBlock;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Animal trails through the woods: a wander with random heading drift that
 * only steps to columns at most one block higher or lower, wearing dirt path
 * (sometimes coarse dirt) into grass, podzol, dirt or moss. Sometimes a
 * {@link GnawedBonesBlock} is left beside the trail. The trail stays within
 * the area around the origin chunk, turns at logs and ends at water.
 */
public class ForestGameTrailFeature extends Feature<ForestGameTrailFeature.Config> {
    /**
     * length is a step count between 4 and 64, and bones is a probability between 0 and 1.
     */
    public record Config(IntProvider length, float bones) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                IntProviders.codec(4, 64).fieldOf("length").forGetter(Config::length),
                Codec.floatRange(0.0F, 1.0F).fieldOf("bones").forGetter(Config::bones))
                .apply(instance, Config::new));
    }

    /** Timing and count counters (diagnostic only). */
    public static final java.util.concurrent.atomic.AtomicLong NANOS = new java.util.concurrent.atomic.AtomicLong();
    /**
     * Shared counters across all placements, for profiling. Counts worn blocks, not attempted
     * steps.
     */
    public static final java.util.concurrent.atomic.AtomicLong TRAILS = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong STEPS = new java.util.concurrent.atomic.AtomicLong();

    public ForestGameTrailFeature(Codec<Config> codec) {
        super(codec);
    }

    /** Ground blocks a trail can wear into. */
    static boolean wearable(BlockState s) {
        return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL) || s.is(BlockTags.DIRT) || s.is(Blocks.MOSS_BLOCK);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        long st = System.nanoTime();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // A 32-block window from 8 before the origin chunk to 23 past its start. For example,
        // origin X 37 gives chunk start 32, so the range is 24 to 55.
        final int minX = (origin.getX() & ~15) - 8, maxX = (origin.getX() & ~15) + 23;
        final int minZ = (origin.getZ() & ~15) - 8, maxZ = (origin.getZ() & ~15) + 23;
        double fx = origin.getX() + 0.5, fz = origin.getZ() + 0.5;
        double angle = random.nextDouble() * Math.PI * 2.0;
        final int len = context.config().length().sample(random);
        // at most one bone relic per trail, sometimes
        final int bonesAt = random.nextFloat() < context.config().bones() ? 4 + random.nextInt(Math.max(1, len - 4)) : -1;
        // Surface Y below the first clear block, ignoring leaves, so the trail runs under the
        // canopy.
        int prevY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ()) - 1;
        int worn = 0;
        // Each loop turn costs a step even when it only turns, so len caps attempts rather than
        // worn blocks.
        for (int step = 0; step < len; step++) {
            // Each step the heading changes by up to ±0.35 radians.
            angle += (random.nextDouble() - 0.5) * 0.7; // gentle wander, not a corkscrew
            double nx = fx + Math.cos(angle);
            double nz = fz + Math.sin(angle);
            if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) {
                // turn back instead of leaving the placement area
                angle += Math.PI * (0.5 + random.nextDouble());
                continue;
            }
            int x = Mth.floor(nx), z = Mth.floor(nz);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            BlockPos g = new BlockPos(x, y, z);
            BlockState s = level.getBlockState(g);
            if (s.is(BlockTags.LOGS)) {
                // route around a fallen log
                angle += (random.nextBoolean() ? 1 : -1) * 1.1;
                continue;
            }
            // Water at or just above the surface ends the whole trail, not just this step.
            if (!level.getFluidState(g).isEmpty() || !level.getFluidState(g.above()).isEmpty()) {
                break; // the trail ends at the water's edge
            }
            // Rejects climbs or drops of more than one block; the turn keeps the current position.
            if (Math.abs(y - prevY) > 1) {
                angle += (random.nextBoolean() ? 1 : -1) * 0.9;
                continue;
            }
            fx = nx;
            fz = nz;
            prevY = y;
            // wear the ground only where the spot above can be cleared of plants
            if (wearable(s) && ForestTreeLifeFeature.clearPlant(level, g.above())) {
                // One in six worn blocks become coarse dirt. Flag 2 sends the change to clients
                // without block updates.
                level.setBlock(g, (random.nextInt(6) == 0 ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH).defaultBlockState(), 2);
                worn++;
            }
            if (step == bonesAt) {
                BlockPos side = g.relative(Direction.Plane.HORIZONTAL.getRandomDirection(random)).above();
                BlockPos ground = side.below();
                // Bones go to one side, only on air above a block with a sturdy top face.
                if (level.getBlockState(side).isAir() && level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)) {
                    level.setBlock(side, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), 2);
                }
            }
        }
        NANOS.addAndGet(System.nanoTime() - st);
        TRAILS.incrementAndGet();
        STEPS.addAndGet(worn);
        // Placement counts as successful only if at least one block was worn.
        return worn > 0;
    }
}
