package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** The giant leech's pond: a mud pool with leeches, sugar cane and a campfire, plus a fenced pen with a pig. */
public final class GiantLeechShowcase {

    public static final int GUIDE_LINES = 6;

    public static void build(WildsStage stage) {
        var mud = Blocks.MUD.defaultBlockState();
        stage.floor(mud);

        // A pool dug into the mud.
        stage.fill(0, -3, 0, 5, -3, 5, mud); // mud bed under the water
        stage.pool(0, 0, 5, 5, 2); // the pool, its surface at floor height
        // This step along z = 0 at y = -2 gives a shallow edge inside the pool.
        stage.fill(0, -2, 0, 5, -2, 0, mud); // mud step along the near edge
        // Lily pads, sugar cane along the far edge, and a campfire.
        stage.set(1, 0, 3, Blocks.LILY_PAD.defaultBlockState());
        stage.set(4, 0, 5, Blocks.LILY_PAD.defaultBlockState());
        // Cane goes at r = 0, 2 and 4, one block apart, along z = 6.
        for (int r = 0; r <= 5; r += 2) {
            stage.set(r, 0, 6, Blocks.SUGAR_CANE.defaultBlockState());
        }
        stage.set(6, 0, 1, Blocks.CAMPFIRE.defaultBlockState());

        // Three leeches in the pool.
        for (int[] spot : new int[][] {{3, 3}, {5, 2}, {4, 5}}) {
            // The leeches spawn at y = -2, inside the pool water.
            stage.spawn(GiantLeechModule.TYPE.get(), spot[0], -2, spot[1]);
        }

        // A fenced pen with a small pool, a pig and another leech.
        var fence = Blocks.OAK_FENCE.defaultBlockState();
        stage.fill(-6, 0, 2, -3, 0, 2, fence);
        stage.fill(-6, 0, 6, -3, 0, 6, fence);
        stage.fill(-6, 0, 3, -6, 0, 5, fence);
        stage.fill(-3, 0, 3, -3, 0, 5, fence);
        // The mud at y = -2 underlies the pen pool with depth 1, so it stays shallower than the
        // main pool.
        stage.fill(-5, -2, 3, -4, -2, 5, mud); // a secondary, shallower pool inside
        stage.pool(-5, 3, -4, 5, 1);
        stage.spawn(EntityType.PIG, -4, -1, 4);

        // The second leech sits at y = -1 in the pen's shallow pool, next to the pig.
        stage.spawn(GiantLeechModule.TYPE.get(), -5, -1, 3);

        stage.give(
                new ItemStack(GiantLeechModule.SPAWN_EGG.get(), 2),
                new ItemStack(Items.TORCH, 4),
                new ItemStack(Items.CAMPFIRE),
                new ItemStack(GiantLeechModule.LEECH.get()),
                new ItemStack(Items.LEATHER_LEGGINGS));
        stage.guide(GUIDE_LINES);
    }

    private GiantLeechShowcase() {}
}
