package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.wild.BloodvineModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FenceGateBlock;

/** The bloodvine: a fenced plot with a strand patch, water, a wheat field, sheep and stone tools. */
public final class BloodvineShowcase {

    public static final int GUIDE_LINES = 5;

    /** The strand blocks, as plain (x, z) offsets. */
    private static final int[][] STRANDS = {
            {0, 1}, {1, 1}, {1, 2}, {1, 3}, {0, 2},
            {-1, 1}, {-1, 0}, {-2, 1}, {-2, 2}, {-3, 2},
            {0, 0},
    };

    public static void build(WildsStage stage) {
        // A fence ring around the plot, with a gate in the near side.
        var fence = Blocks.OAK_FENCE.defaultBlockState();
        for (int i = -6; i <= 6; i++) {
            stage.set(-6, 0, i, fence);
            stage.set(6, 0, i, fence);
            stage.set(i, 0, 6, fence);
            // The gate sits at i == 0 on the z = -6 side and faces the stage's facing, so it opens
            // toward the player in any rotation.
            stage.set(i, 0, -6, i == 0 ? Blocks.OAK_FENCE_GATE.defaultBlockState().setValue(
                    FenceGateBlock.FACING, stage.facing()) : fence);
        }

        // A small wheat field, a water source, and some grass and flowers.
        var wheat = Blocks.WHEAT.defaultBlockState();
        // Farmland is placed at y = -1 under each crop so the wheat has soil below it.
        for (int r = 2; r <= 4; r++) for (int f = 2; f <= 5; f++) {
            stage.set(r, -1, f, Blocks.FARMLAND.defaultBlockState());
            // Crop age is 3 + (r + f) % 4, so it ranges from 3 to 6 and varies across the field;
            // for example, r=2, f=2 gives age 3 and r=3, f=4 gives age 6.
            stage.set(r, 0, f, wheat.setValue(CropBlock.AGE, 3 + (r + f) % 4));
        }
        stage.set(5, -1, 4, Blocks.WATER.defaultBlockState());
        stage.set(-4, 0, -4, Blocks.SHORT_GRASS.defaultBlockState());
        stage.set(3, 0, -3, Blocks.POPPY.defaultBlockState());
        stage.set(-5, 0, 4, Blocks.SHORT_GRASS.defaultBlockState());

        // The strand patch around the creature.
        var strand = BloodvineModule.STRAND.get().defaultBlockState();
        // Each strand uses the offsets as (x, z) at floor height y = 0.
        for (var cell : STRANDS) stage.set(cell[0], 0, cell[1], strand);

        // The creature spawns at (0, 1), which is inside the strand patch.
        stage.spawn(BloodvineModule.TYPE.get(), 0, 1);

        stage.spawn(EntityType.SHEEP, -4, 3);
        stage.spawn(EntityType.SHEEP, -3, -1);

        stage.give(
                new ItemStack(BloodvineModule.SPAWN_EGG.get(), 2),
                new ItemStack(BloodvineModule.SEEDS.get(), 2),
                new ItemStack(Items.STONE_AXE),
                new ItemStack(Items.SHEARS),
                new ItemStack(Items.FLINT_AND_STEEL));
        stage.guide(GUIDE_LINES);
    }

    private BloodvineShowcase() {}
}
