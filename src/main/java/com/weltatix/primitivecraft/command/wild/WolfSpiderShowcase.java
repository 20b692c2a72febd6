package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.entity.wild.WolfSpider;
import com.weltatix.primitivecraft.registry.wild.WolfSpiderModule;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * The wolf-spider showcase: guided arena.
 *
 * A spider with a brood sits at a burrow dug on a patch of dirt in front of the player.
 */
public final class WolfSpiderShowcase {

    /** Number of guide lines this scene has. */
    public static final int GUIDE_LINES = 6;

    /**
     * Coarse dirt goes in first, then the smaller rooted-dirt patch at forward 3..5 overwrites its
     * centre, where the spider sits.
     */
    public static void build(WildsStage stage) {
        stage.fill(-3, -1, 1, 3, -1, 6, Blocks.COARSE_DIRT.defaultBlockState());
        stage.fill(-1, -1, 3, 1, -1, 5, Blocks.ROOTED_DIRT.defaultBlockState());
        WolfSpider spider = stage.spawn(WolfSpiderModule.TYPE.get(), 0, 4);
        if (spider != null) {
            // The brood is set before the burrow is made, and only if the spawn succeeded.
            spider.setBrood(5);
            spider.makeBurrowHere();
        }
        stage.give(new ItemStack(WolfSpiderModule.SPAWN_EGG.get(), 2),
                   new ItemStack(Items.RABBIT_SPAWN_EGG, 3),
                   new ItemStack(Items.TORCH, 8),
                   new ItemStack(Items.STONE_SWORD),
                   new ItemStack(Items.SHEARS));
        // Six guide lines in single mode, otherwise only the title.
        stage.guide(GUIDE_LINES);
    }

    private WolfSpiderShowcase() {
    }
}
