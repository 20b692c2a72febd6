package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.block.CloudberryBushBlock;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.entity.wild.Lemming;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.LemmingModule;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Lemming showcase. Rows of ripe crops on moist farmland, part of them fenced in;
 * lemmings in front of the beds and a pup further out, cloudberry bushes on the far side,
 * and a tamed, sitting Ice Age Dog.
 */
public final class LemmingShowcase {

    public static final int GUIDE_LINES = 6;

    public static void build(WildsStage stage) {
        // Moisture 7 is the wettest farmland state, so the beds start hydrated instead of drying
        // back to dirt.
        BlockState farmland = Blocks.FARMLAND.defaultBlockState().setValue(FarmlandBlock.MOISTURE, 7);
        CropBlock[] crops = {
                (CropBlock) Blocks.WHEAT, (CropBlock) Blocks.CARROTS,
                (CropBlock) Blocks.POTATOES, (CropBlock) Blocks.BEETROOTS};
        for (int f = 1; f <= 5; f++) {
            for (int r = -5; r <= 5; r++) {
                if (r == 0) continue; // the middle column stays bare
                // At f=3 every column but r=1 becomes water; r=1 stays farmland because the
                // fence's left wall runs along it.
                if (f == 3 && r != 1) {
                    stage.set(r, -1, f, Blocks.WATER.defaultBlockState()); // a water row through the beds
                } else {
                    stage.set(r, -1, f, farmland);
                    // The crop cycles with the forward row and shifts one step on the right side,
                    // so the two halves of each row differ; for example f=1 gives carrots at r<0
                    // and potatoes at r>0.
                    CropBlock crop = crops[(f + (r > 0 ? 1 : 0)) % crops.length];
                    // Crops are placed at their maximum age so they are ripe from the start.
                    stage.set(r, 0, f, crop.getStateForAge(crop.getMaxAge()));
                }
            }
        }
        BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
        for (int r = 1; r <= 6; r++) { // front and back walls
            stage.set(r, 0, 0, fence);
            stage.set(r, 0, 6, fence);
        }
        for (int f = 0; f <= 6; f++) { // the two side walls
            stage.set(1, 0, f, fence);
            stage.set(6, 0, f, fence);
        }
        // Plain set leaves fence posts unconnected; this pass recomputes each fence's shape from
        // its now-placed neighbours, so it must run after both wall loops.
        for (int f = 0; f <= 6; f++) { // connect the fences to their neighbours
            for (int r = 1; r <= 6; r++) {
                BlockPos pos = stage.at(r, 0, f);
                BlockState at = stage.level().getBlockState(pos);
                // Only fence blocks are reshaped; crops and farmland inside the pen are left as
                // they are.
                if (at.getBlock() instanceof FenceBlock) {
                    stage.level().setBlockAndUpdate(pos, Block.updateFromNeighbourShapes(at, stage.level(), pos));
                }
            }
        }

        // Age 3 is the top stage of the sweet berry bush age property, so the bushes are ripe.
        BlockState cloudberry = ModWorld.CLOUDBERRY_BUSH.get().defaultBlockState()
                .setValue(SweetBerryBushBlock.AGE, 3);
        stage.set(-5, 0, -2, cloudberry);
        stage.set(-5, 0, -3, cloudberry);

        for (int r = -4; r <= -1; r++) {
            stage.spawn(LemmingModule.TYPE.get(), r, -1); // just in front of the beds
        }
        Lemming pup = stage.spawn(LemmingModule.TYPE.get(), -2, -3); // further out
        // spawn may return null, so every follow-up call is guarded.
        if (pup != null) pup.setBaby(true);

        IceAgeDog dog = stage.spawn(ModHerds.ICE_AGE_DOG.get(), 3, -5); // tamed to the player
        if (dog != null) {
            // Taming needs the stage's player, so the dog is owned by whoever ran the showcase.
            dog.tame(stage.player());
            dog.setOrderedToSit(true);
            dog.setInSittingPose(true);
        }

        stage.give(new ItemStack(LemmingModule.SPAWN_EGG.get(), 4),
                new ItemStack(Items.CARROT, 16), new ItemStack(Items.OAK_FENCE, 24),
                new ItemStack(ModHerds.ICE_AGE_DOG_SPAWN_EGG.get()),
                new ItemStack(Items.BONE, 4));
        stage.guide(GUIDE_LINES);
    }

    private LemmingShowcase() {}
}
