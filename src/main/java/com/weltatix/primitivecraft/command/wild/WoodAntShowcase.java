package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.block.wild.WoodAntMoundBlock;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.WoodAntModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The mound showcase: guided arena.
 *
 * <p>A wood-ant mound is built in front of the player among spruce logs and ferns, and two
 * foragers are released from its nest.
 */
public final class WoodAntShowcase {

    /** Number of guide lines this scene has. */
    public static final int GUIDE_LINES = 7;

    /**
     * The floor goes down first so the mound and logs stand on podzol.
     */
    public static void build(WildsStage stage) {
        // ---- Ground ----------------------------------------------------
        stage.floor(Blocks.PODZOL.defaultBlockState());

        // ---- Logs and ferns around the mound ----
        BlockState log = Blocks.SPRUCE_LOG.defaultBlockState();
        // A box one block wide with height 0..1 gives a two-high upright log.
        stage.fill(-5, 0, 5, -5, 1, 5, log);       // two-high upright log
        stage.fill(5, 0, 4, 5, 0, 4, log);
        // The clockwise turn of the facing is the right-hand direction, so its axis lies across
        // the player's view.
        Direction along = stage.facing().getClockWise(); // left-right axis, whichever way we look
        // A three-block log lying across the view at forward -2, behind the player.
        stage.fill(-5, 0, -2, -3, 0, -2, log.setValue(RotatedPillarBlock.AXIS, along.getAxis()));
        for (int[] p : new int[][]{{-4, 3}, {4, 1}, {3, 5}, {-2, 5}, {5, -3}, {-5, 1}}) {
            stage.set(p[0], 0, p[1], Blocks.FERN.defaultBlockState());
        }

        // ---- The mound, with two foragers released from its nest ----
        BlockPos mound = stage.at(0, 0, 2);
        // The mound is built at the world position for local (0, 0, 2) before any nest is searched
        // for.
        WoodAntMoundBlock.build(stage.level(), mound, true, 10, stage.level().getRandom(), 3, false);
        for (int i = 0; i < 2; i++) {
            // The search is repeated each round, so the two foragers need not come from the same
            // nest; a null result skips that round.
            BlockPos nest = WoodAntMoundBlock.findNest(stage.level(), mound, 4, 3);
            if (nest != null) {
                WoodAntMoundBlock.releaseForager(stage.level(), nest);
            }
        }

        // ---- The tool --------------------------------------------------
        stage.give(new ItemStack(WoodAntModule.SPAWN_EGG.get(), 2),
                   new ItemStack(Items.CAMPFIRE),
                   new ItemStack(Items.STONE_SHOVEL),
                   new ItemStack(Items.BEEF, 3),
                   new ItemStack(Items.BONE, 2),
                   new ItemStack(ModHerds.SNOW_GROUSE_SPAWN_EGG.get(), 2));

        // Seven guide lines in single mode, otherwise only the title.
        stage.guide(GUIDE_LINES);
    }

    private WoodAntShowcase() {
    }
}
