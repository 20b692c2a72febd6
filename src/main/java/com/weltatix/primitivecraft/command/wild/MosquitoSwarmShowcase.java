package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.MosquitoSwarmModule;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;

/**
 * The Mosquito Swarm showcase. A mosquito swarm hangs over a marsh pool among sugar cane,
 * an aurochs stands on the bank, and an unlit campfire waits on the dry ground.
 */
public final class MosquitoSwarmShowcase {

    public static final int GUIDE_LINES = 6;

    public static void build(WildsStage stage) {
        // Mud covers forward 0..6 and moss forward -2..-1, so the campfire at forward -2 stands on
        // moss.
        stage.fill(-6, -1, 0, 6, -1, 6, Blocks.MUD.defaultBlockState()); // the wetland bank
        stage.fill(-6, -1, -2, 6, -1, -1, Blocks.MOSS_BLOCK.defaultBlockState()); // the dry spit
        // The pool is placed after the mud fill so it can cut into the bank.
        stage.pool(0, 2, 5, 5, 2); // the marsh pool

        for (int[] reed : new int[][]{{-1, 3}, {-1, 4}, {6, 3}, {2, 6}, {6, 4}}) { // cane tufts
            // Sugar cane needs grass or similar soil under it, so each tuft first replaces the mud
            // below with grass.
            stage.set(reed[0], -1, reed[1], Blocks.GRASS_BLOCK.defaultBlockState());
            stage.set(reed[0], 0, reed[1], Blocks.SUGAR_CANE.defaultBlockState());
            stage.set(reed[0], 1, reed[1], Blocks.SUGAR_CANE.defaultBlockState());
        }
        stage.set(-2, 0, 5, Blocks.TALL_GRASS.defaultBlockState());
        stage.set(-4, 0, 2, Blocks.SHORT_GRASS.defaultBlockState());
        // The campfire is placed unlit so the flint and steel handed out can light it.
        stage.set(-4, 0, -2, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));

        // This spawn passes a height of 1 so the swarm starts above the water.
        stage.spawn(MosquitoSwarmModule.TYPE.get(), 3, 1, 3); // over the pool
        stage.spawn(ModHerds.AUROCHS.get(), -3, 4); // on the bank

        stage.give(new ItemStack(MosquitoSwarmModule.SPAWN_EGG.get(), 2),
                new ItemStack(Items.TORCH, 8), new ItemStack(Items.FLINT_AND_STEEL),
                new ItemStack(Items.STONE_SWORD));
        stage.guide(GUIDE_LINES);
    }

    private MosquitoSwarmShowcase() {}
}
