package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.block.wild.HornetNestBlock;
import com.weltatix.primitivecraft.registry.wild.HornetModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;

/** The hornet's tree: a nest under an oak crown, three hornets tied to it, and honeybees for contrast. */
public final class HornetShowcase {

    public static final int GUIDE_LINES = 8;

    public static void build(WildsStage stage) {
        // The leaves are marked persistent so they don't decay, since the oak's logs may not count
        // as a valid tree.
        var leaf = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);

        // A compact tree: a short trunk under a small crown.
        stage.fill(2, 0, 4, 2, 5, 4, Blocks.OAK_LOG.defaultBlockState());
        stage.fill(-1, 5, 2, 4, 5, 6, leaf);
        stage.fill(0, 6, 3, 3, 6, 5, leaf);
        // The log at y = 6 continues the trunk through the upper leaf layer.
        stage.set(2, 6, 4, Blocks.OAK_LOG.defaultBlockState());

        // The nest under the crown.
        var nest = stage.at(0, 4, 4);
        stage.set(0, 4, 4, HornetModule.NEST.get().defaultBlockState()
                .setValue(HornetNestBlock.COMB, 5));

        // Three hornets, each tied to the nest.
        int[][] spots = {{-1, 2, 3}, {1, 3, 3}, {0, 2, 5}};
        for (int[] spot : spots) {
            var hornet = stage.spawn(HornetModule.TYPE.get(), spot[0], spot[1], spot[2]);
            // Only hornets that actually spawned are linked to the nest.
            if (hornet != null) hornet.setNestPos(nest);
        }

        // Honeybees for contrast.
        stage.spawn(EntityType.BEE, -4, 1, 0);
        stage.spawn(EntityType.BEE, -5, 2, -1);

        stage.give(
                new ItemStack(HornetModule.SPAWN_EGG.get(), 2),
                new ItemStack(Items.CAMPFIRE),
                new ItemStack(Items.SHEARS),
                new ItemStack(Items.SWEET_BERRIES, 4));
        stage.guide(GUIDE_LINES);
    }

    private HornetShowcase() {}
}
