package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.wild.GluewortModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;

/** The gluewort's pasture: moss ground, mud patches and a pool, a fenced pen with sheep, and seeds and tools. */
public final class GluewortShowcase {

    public static final int GUIDE_LINES = 5;

    public static void build(WildsStage stage) {
        // Moss floor.
        stage.floor(Blocks.MOSS_BLOCK.defaultBlockState());

        // Two mud patches and a shallow pool.
        var mud = Blocks.MUD.defaultBlockState();
        stage.fill(-6, -1, -6, -4, -1, -2, mud);
        stage.fill(4, -1, 4, 6, -1, 6, mud);
        // The pool covers x -6..-5 and z 4..6 with depth 1, next to the mud patch at (4..6, 4..6)
        // on the far side.
        stage.pool(-6, 4, -5, 6, 1);

        // A little ground cover.
        stage.set(5, 0, -4, Blocks.MOSS_CARPET.defaultBlockState());
        stage.set(-5, 0, 1, Blocks.SHORT_GRASS.defaultBlockState());

        // A spruce-fenced pen with a gate in the near side.
        var fence = Blocks.SPRUCE_FENCE.defaultBlockState();
        for (int i = -3; i <= 3; i++) {
            stage.set(i, 0, 6, fence);
            // The side fences use i + 3, which maps i from -3..3 onto z 0..6, so they meet the
            // front and back rows.
            stage.set(-3, 0, i + 3, fence);
            stage.set(3, 0, i + 3, fence);
        }
        for (int i = -3; i <= 3; i++) {
            // The front row at z = 0 is placed in a separate pass and holds the gate at i == 0,
            // which faces the stage's facing.
            stage.set(i, 0, 0, i == 0
                    ? Blocks.SPRUCE_FENCE_GATE.defaultBlockState().setValue(FenceGateBlock.FACING, stage.facing())
                    : fence);
        }

        // The creature in the middle of the pen, with two sheep.
        stage.spawn(GluewortModule.TYPE.get(), 0, 3);
        stage.spawn(EntityType.SHEEP, -2, 5);
        stage.spawn(EntityType.SHEEP, 2, 1);

        stage.give(
                new ItemStack(GluewortModule.SPAWN_EGG.get(), 2),
                new ItemStack(GluewortModule.SEEDS.get(), 2),
                new ItemStack(Items.STONE_AXE),
                new ItemStack(Items.FLINT_AND_STEEL));
        stage.guide(GUIDE_LINES);
    }

    private GluewortShowcase() {}
}
