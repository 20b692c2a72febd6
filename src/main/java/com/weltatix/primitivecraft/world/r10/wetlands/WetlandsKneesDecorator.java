/*
 * Adds knees around a grown tree. It finds the lowest log, averages the logs six above it into a
 * trunk centre, then draws a count of random points in a ring around that centre. At each point it
 * scans down for a floor, stacks upright logs through standing water and may top them with a tip
 * block.
 */
package com.weltatix.primitivecraft.world.r10.wetlands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Scatters knees in a ring around the trunk: upright logs rising through standing water,
 * topped with a tip block.
 */
public class WetlandsKneesDecorator extends TreeDecorator {
    /**
     * count must lie in 0..32 and radius in 2..10, defaulting to 6.
     */
    public static final MapCodec<WetlandsKneesDecorator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        IntProviders.codec(0, 32).fieldOf("count").forGetter(d -> d.count),
        Codec.intRange(2, 10).optionalFieldOf("radius", 6).forGetter(d -> d.radius),
        BlockStateProvider.CODEC.fieldOf("provider").forGetter(d -> d.provider),
        BlockStateProvider.CODEC.fieldOf("tip").forGetter(d -> d.tip)
    ).apply(i, WetlandsKneesDecorator::new));

    private final IntProvider count;
    private final int radius;
    private final BlockStateProvider provider;
    private final BlockStateProvider tip;

    public WetlandsKneesDecorator(IntProvider count, int radius, BlockStateProvider provider, BlockStateProvider tip) {
        this.count = count;
        this.radius = radius;
        this.provider = provider;
        this.tip = tip;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return ModR10Wetlands.KNEES.get();
    }

    @Override
    public void place(Context context) {
        if (context.logs().isEmpty()) return;

        int base = Integer.MAX_VALUE;
        double cx = 0;
        double cz = 0;
        int trunk = 0;
        for (BlockPos log : context.logs()) base = Math.min(base, log.getY());
        // Trunk centre taken from the logs six above the lowest one.
        for (BlockPos log : context.logs()) {
            // For a 2 by 2 trunk at x 10 and 11, z 20 and 21 the centre is 11.0, 21.0; a trunk
            // with no log six above the lowest falls back to the first log.
            if (log.getY() == base + 6) {
                cx += log.getX() + 0.5;
                cz += log.getZ() + 0.5;
                trunk++;
            }
        }
        if (trunk == 0) {
            BlockPos first = context.logs().getFirst();
            cx = first.getX() + 0.5;
            cz = first.getZ() + 0.5;
            trunk = 1;
        } else {
            cx /= trunk;
            cz /= trunk;
        }

        // Each knee lands between 2.5 and radius from the trunk centre.
        int n = count.sample(context.random());
        for (int k = 0; k < n; k++) {
            double a = context.random().nextDouble() * Math.PI * 2;
            // Radius 6 and a draw of 0.5 give 2.5 + 0.5 * 3.5 = 4.25; at radius 2 the span is
            // negative, so knees land between 2 and 2.5.
            double r = 2.5 + context.random().nextDouble() * (radius - 2.5);
            int x = (int) Math.floor(cx + Math.cos(a) * r);
            int z = (int) Math.floor(cz + Math.sin(a) * r);
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, base + 2, z);

            // Scan down for the first block that is not air, water or replaceable.
            int floor = Integer.MIN_VALUE;
            // Nine positions from two above to six below the lowest log; if all are open the knee
            // is skipped.
            for (int y = base + 2; y >= base - 6; y--) {
                p.setY(y);
                boolean open = context.isAir(p) || context.level().isStateAtPosition(p,
                    s -> s.is(Blocks.WATER) || s.canBeReplaced());
                if (!open) {
                    floor = y;
                    break;
                }
            }
            if (floor == Integer.MIN_VALUE) continue;
            // A floor of logs or leaves, from any tree, is skipped.
            if (context.level().isStateAtPosition(p.setY(floor), s -> s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES))) {
                continue;
            }

            int y = floor + 1;
            int wood = 0;
            // Fill standing water with up to three upright logs.
            while (wood < 3 && context.level().isStateAtPosition(p.setY(y), s -> s.is(Blocks.WATER))) {
                // An immutable copy is passed because p keeps moving, and axisY turns the log
                // upright.
                context.setBlock(p.immutable(), axisY(provider.getState(context.level(), context.random(), p)));
                y++;
                wood++;
            }

            // On dry ground a third of the knees still get one log.
            boolean dry = wood == 0;
            if (dry && context.random().nextInt(3) == 0) {
                context.setBlock(p.setY(y).immutable(), axisY(provider.getState(context.level(), context.random(), p)));
                y++;
                wood++;
            }
            // Water deeper than three blocks is still at y here, so that knee gets no tip.
            if (!context.isAir(p.setY(y))) continue;
            // One in four knees with logs stays without a tip.
            if (wood > 0 && context.random().nextInt(4) == 0) continue;

            BlockState t = tip.getState(context.level(), context.random(), p);
            // A PipeBlock tip on a log gets its down connection set.
            if (t.getBlock() instanceof PipeBlock && wood > 0) {
                t = t.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.DOWN), true);
            }
            context.setBlock(p.immutable(), t);
        }
    }

    /**
     * Pillar states are set to the vertical axis; others are returned unchanged.
     */
    private static BlockState axisY(BlockState s) {
        return s.hasProperty(RotatedPillarBlock.AXIS) ? s.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y) : s;
    }
}
