/*
 * Builds the cannon-gorse demo scene on a WildsStage at offsets from the stage origin: a
 * cobblestone cover wall, a square fenced pen holding two sheep, and the creature further forward.
 * Fence posts are placed first, then re-shaped in a second pass so they join up; afterwards the
 * player is given gear and the guide is shown.
 */
package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.wild.CannonGorseModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The cannon-gorse: a cobblestone wall for cover, a fenced pen with two sheep, and a shield, sling and stones. */
public final class CannonGorseShowcase {

    public static final int GUIDE_LINES = 5;

    public static void build(WildsStage stage) {
        // Four blocks wide (-4 to -1) and two high (0 to 1) in the single row at forward 0.
        stage.fill(-4, 0, 0, -1, 1, 0, Blocks.COBBLESTONE.defaultBlockState()); // cover wall

        // A small fenced pen.
        List<BlockPos> pen = new ArrayList<>();
        for (int r = 2; r <= 5; r++) for (int f = -1; f <= 2; f++) {
            // Only the rim of the 4x4 square gets fence, 12 posts, leaving the inner 2x2 (3..4,
            // 0..1) open, where both sheep spawn.
            if (r == 2 || r == 5 || f == -1 || f == 2) {
                stage.set(r, 0, f, Blocks.OAK_FENCE.defaultBlockState());
                pen.add(stage.at(r, 0, f));
            }
        }
        // Connect the fence posts to their neighbours.
        for (BlockPos post : pen) {
            // This runs after every post is placed, so each post sees all its neighbours when its
            // connected shape is computed.
            BlockState state = stage.level().getBlockState(post);
            stage.level().setBlockAndUpdate(post, Block.updateFromNeighbourShapes(state, stage.level(), post));
        }

        stage.spawn(EntityType.SHEEP, 3, 0);
        stage.spawn(EntityType.SHEEP, 4, 1);
        stage.spawn(CannonGorseModule.TYPE.get(), 0, 5);

        stage.give(
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.SLING.get()),
                new ItemStack(ModItems.SLING_STONE.get(), 16),
                new ItemStack(ModGear.FIRE_DRILL.get()),
                new ItemStack(Items.COBBLESTONE, 16),
                new ItemStack(CannonGorseModule.SPAWN_EGG.get(), 2));
        stage.guide(GUIDE_LINES);
    }

    private CannonGorseShowcase() {}
}
