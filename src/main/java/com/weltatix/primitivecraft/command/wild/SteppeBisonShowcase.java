package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.entity.wild.SteppeBison;
import com.weltatix.primitivecraft.registry.wild.SteppeBisonModule;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

/**
 * The Steppe Bison showcase. A herd of cows, a bull and a calf that follows the lead cow,
 * next to a pit dug into stone, a short fence run and a plot of ripe wheat.
 */
public final class SteppeBisonShowcase {

    public static final int GUIDE_LINES = 6;

    public static void build(WildsStage stage) {
        // The stone block spans depths -8..-4; the pit is then hollowed from -7 up to -1 and
        // floored at -8, leaving a one-block stone rim on each side.
        stage.fill(-6, -8, 3, 6, -4, 6, Blocks.STONE.defaultBlockState()); // a block of stone
        // Because the air fill reaches -1, it also opens the pit through the surface layer above
        // the stone.
        stage.fill(-5, -7, 4, 5, -1, 5, Blocks.AIR.defaultBlockState());   // the pit, dug out
        stage.fill(-5, -8, 4, 5, -8, 5, Blocks.COARSE_DIRT.defaultBlockState()); // the pit floor

        for (int r = -6; r <= -1; r++) {
            stage.set(r, 0, 3, Blocks.OAK_FENCE.defaultBlockState()); // a fence run, end to end
        }
        for (int r = -6; r <= -1; r++) { // connect the posts to their neighbours
            BlockPos pos = stage.at(r, 0, 3);
            // Each post is rebuilt from a fresh default state against its already-placed
            // neighbours; flag 2 sends the change to clients without neighbour updates.
            stage.level().setBlock(pos,
                    Block.updateFromNeighbourShapes(Blocks.OAK_FENCE.defaultBlockState(), stage.level(), pos), 2);
        }

        // Plain farmland default state is placed here, with no moisture set.
        stage.fill(1, -1, 0, 4, -1, 2, Blocks.FARMLAND.defaultBlockState());
        stage.fill(1, 0, 0, 4, 0, 2,
                Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7)); // a ripe wheat plot

        SteppeBison lead = herd(stage, 0, -2, false, false);  // the lead cow
        herd(stage, -3, -3, true, false);                     // the bull
        herd(stage, 3, -2, false, false);                     // a second cow
        SteppeBison calf = herd(stage, 1, -4, false, true);   // the calf

        // Both spawns can fail, so the calf is only linked to its mother when both exist.
        if (calf != null && lead != null) calf.setMother(lead); // follows the lead cow

        stage.give(new ItemStack(SteppeBisonModule.SPAWN_EGG.get(), 2),
                new ItemStack(Items.WHEAT, 16), new ItemStack(Items.OAK_FENCE, 16));
        stage.guide(GUIDE_LINES);
    }

    /** Spawns a bison at the given offset, set up as bull or cow and as calf or adult. */
    private static SteppeBison herd(WildsStage stage, int right, int forward, boolean bull, boolean calf) {
        SteppeBison bison = stage.spawn(SteppeBisonModule.TYPE.get(), right, forward);
        if (bison != null) {
            bison.setBull(bull);
            // -24000 makes a baby that grows up after 24000 ticks; 0 is an adult.
            bison.setAge(calf ? -24000 : 0);
        }
        return bison;
    }

    private SteppeBisonShowcase() {}
}
