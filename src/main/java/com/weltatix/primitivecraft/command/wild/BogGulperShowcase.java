package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.wild.BogGulperModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** The bog gulper: a muddy bog with water pools, a sheep and a tamed wolf, a boat and flasks. */
public final class BogGulperShowcase {

    public static final int GUIDE_LINES = 7;

    public static void build(WildsStage stage) {
        stage.floor(Blocks.MOSS_BLOCK.defaultBlockState());

        // The bog: mud ground with two water pools.
        stage.fill(-5, -1, -1, 5, -1, 6, Blocks.MUD.defaultBlockState());
        // This mud at y = -3 forms the floor under the deep water, and the gulper is spawned into
        // it at y = -2.
        stage.fill(-3, -3, 0, 3, -3, 5, Blocks.MUD.defaultBlockState()); // the deep trunk
        // The pool is dug over the deep trunk, so the mud at y = -3 bounds it from below.
        stage.pool(-3, 0, 3, 5, 2);
        // A mud ledge at y = -2 supports the second, shallower pool.
        stage.fill(4, -2, 1, 4, -2, 4, Blocks.MUD.defaultBlockState());
        stage.pool(4, 1, 4, 4, 1);
        stage.set(-2, 0, 4, Blocks.LILY_PAD.defaultBlockState());
        stage.set(2, 0, 0, Blocks.LILY_PAD.defaultBlockState());

        // The gulper sits down in the deep trunk.
        var gulper = stage.spawn(BogGulperModule.TYPE.get(), 0, -2, 2);

        // The companions are added only if the gulper spawned and the stage is single.
        if (gulper != null && stage.single()) {
            // A sheep in the water and a tamed wolf on the bank.
            stage.spawn(EntityType.SHEEP, 2, -1, 3);
            var wolf = stage.spawn(EntityType.WOLF, -4, -2);
            if (wolf != null) {
                // The wolf is tamed to the stage's player, so it sides with them.
                wolf.tame(stage.player());
            }
        }

        stage.give(
                new ItemStack(BogGulperModule.SPAWN_EGG.get(), 2),
                new ItemStack(ModItems.FLINT.knife().get()),
                new ItemStack(Items.OAK_BOAT),
                new ItemStack(BogGulperModule.FLASK.get(), 2));
        stage.guide(GUIDE_LINES);
    }

    private BogGulperShowcase() {}
}
