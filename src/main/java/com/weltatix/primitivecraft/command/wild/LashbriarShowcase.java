package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.wild.LashbriarModule;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;

/** The lashbriar's glade: two birches, a fallen log, ferns and grass, a berry bush, a pig, and a kit of gear. */
public final class LashbriarShowcase {

    public static final int GUIDE_LINES = 7;

    public static void build(WildsStage stage) {
        // Two birches near the back of the glade.
        birch(stage, -5, 5, 6);
        birch(stage, 5, 4, 5);

        // A fallen birch log lying across the facing direction, so it looks the same in every rotation.
        Direction.Axis across = stage.facing().getClockWise().getAxis();
        var fallen = Blocks.BIRCH_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, across);
        stage.fill(-5, 0, -2, -3, 0, -2, fallen);

        // Ferns and grass scattered across the glade.
        for (int[] at : new int[][] {{-4, 3}, {3, -3}, {6, 1}, {-6, 0}, {2, 6}, {-2, -5}, {5, -5}}) {
            stage.set(at[0], 0, at[1], Blocks.FERN.defaultBlockState());
        }
        for (int[] at : new int[][] {{-1, -4}, {4, 2}, {-3, 4}, {1, 5}, {-5, -4}}) {
            stage.set(at[0], 0, at[1], Blocks.SHORT_GRASS.defaultBlockState());
        }

        // A fully grown sweet berry bush in the corner.
        stage.set(-5, 0, -5, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3));

        // The lashbriar in the middle, with a pig nearby.
        stage.spawn(LashbriarModule.TYPE.get(), 0, 1);
        stage.spawn(EntityType.PIG, 3, 3);

        stage.give(
                new ItemStack(LashbriarModule.SPAWN_EGG.get(), 2),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.FLINT.knife().get()),
                new ItemStack(ModGear.FIRE_DRILL.get()),
                new ItemStack(ModItems.ATLATL.get()),
                new ItemStack(ModItems.ATLATL_DART.get(), 4));
        stage.guide(GUIDE_LINES);
    }

    /** A slim birch: a short straight trunk under a small leaf crown, kept inside the stage bounds. */
    private static void birch(WildsStage stage, int right, int forward, int height) {
        stage.fill(right, 0, forward, right, height - 1, forward, Blocks.BIRCH_LOG.defaultBlockState());
        var leaves = Blocks.BIRCH_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int dr = -1; dr <= 1; dr++) {
            for (int df = -1; df <= 1; df++) {
                // The leaves span the top three levels, height-2 to height; with height 6, that is
                // y 4 to 6.
                for (int du = height - 2; du <= height; du++) {
                    // On the top layer only the plus shape is kept, since the diagonal corners are
                    // skipped.
                    if (Math.abs(dr) + Math.abs(df) == 2 && du == height) continue; // clip the top corners
                    int r = right + dr;
                    int f = forward + df;
                    // Below the top, the centre column is left out because the trunk fills y
                    // 0..height-1 there.
                    if (dr == 0 && df == 0 && du < height) continue; // trunk column stays open
                    // Any cell with |r| or |f| above 6 is skipped, which keeps the leaves inside
                    // the ±6 stage area; for example, the birch at r = 5 loses its r = 6+1 column.
                    if (Math.abs(r) > 6 || Math.abs(f) > 6) continue;
                    stage.set(r, du, f, leaves);
                }
            }
        }
    }

    private LashbriarShowcase() {}
}
