package com.weltatix.primitivecraft.world.r10.core.tree;

import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Handles leaves that are not connected to the trunk. A breadth-first search
 * starts at every log and walks through adjacent leaves of this tree for up to
 * 6 steps; leaves reached that way are left untouched.
 *
 * <p>Every other leaf of the tree is either made persistent (when it has the
 * {@code persistent} property) or, in {@code "remove"} mode, replaced with air.
 */
public class KeepCrownDecorator extends TreeDecorator {
    /**
     * Any string is accepted. Only "remove" changes behaviour, and a missing field means
     * persistent.
     */
    public static final MapCodec<KeepCrownDecorator> CODEC = Codec.STRING
            .optionalFieldOf("mode", "persistent")
            .xmap(KeepCrownDecorator::new, d -> d.mode);

    /** "remove" = unreached leaves become air; any other value = they are
     *  made persistent. */
    private final String mode;

    public KeepCrownDecorator(String mode) {
        this.mode = mode;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return ModR10Core.KEEP_CROWN.get();
    }

    @Override
    public void place(TreeDecorator.Context context) {
        // Copying into a set gives constant-time membership checks during the search.
        Set<BlockPos> leafSet = new HashSet<>(context.leaves());
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Every log is a source at distance 0. The search then steps only onto positions in the
        // tree's own leaf list.
        for (BlockPos log : context.logs()) {
            dist.put(log, 0);
            queue.add(log);
        }
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = dist.get(p);
            // Leaves at distance 6 are recorded as reached but not expanded, so reach ends 6 steps
            // from a log.
            if (d >= 6) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                // The first visit fixes the distance; breadth-first order makes it the shortest.
                if (leafSet.contains(n) && !dist.containsKey(n)) {
                    dist.put(n, d + 1);
                    queue.add(n);
                }
            }
        }
        boolean remove = "remove".equals(this.mode);
        for (BlockPos leaf : context.leaves()) {
            if (dist.containsKey(leaf)) {
                continue; // reachable from a log — leave as is
            }
            if (remove) {
                context.setBlock(leaf, Blocks.AIR.defaultBlockState());
            } else {
                // The predicate is used only to read the current state. The one-element array lets
                // the lambda store it.
                BlockState[] state = new BlockState[1];
                context.level().isStateAtPosition(leaf, s -> { state[0] = s; return true; });
                // The state stays null unless the predicate ran. Leaves without the persistent
                // property are left unchanged.
                if (state[0] != null && state[0].hasProperty(BlockStateProperties.PERSISTENT)) {
                    context.setBlock(leaf, state[0].setValue(BlockStateProperties.PERSISTENT, true));
                }
            }
        }
    }
}
