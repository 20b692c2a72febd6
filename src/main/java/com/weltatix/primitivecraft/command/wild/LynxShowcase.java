package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.entity.wild.Lynx;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.wild.LynxModule;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Lynx showcase. A spruce tree stands beside a fenced pen; a lynx is perched on a branch
 * of it, and rabbits, a snow grouse and a young musk ox are inside the pen below.
 */
public final class LynxShowcase {

    public static final int GUIDE_LINES = 5;

    /** The demo tree: a tapered crown of {y, radius} layers. */
    private static final int[][] LAYERS = {
            {3, 2}, {4, 1}, {5, 2}, {6, 1}, {7, 1}, {8, 0}
    };

    /** Trunk position and height, right/forward local coords. */
    private static final int TRUNK_R = 3;
    private static final int TRUNK_F = 1;
    private static final int TRUNK_TOP = 7;

    public static void build(WildsStage stage) {
        // Persistent leaves do not decay, even with no log within range.
        BlockState leaves = Blocks.SPRUCE_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        for (int[] layer : LAYERS) {
            int r = layer[1];
            for (int dr = -r; dr <= r; dr++) {
                for (int df = -r; df <= r; df++) {
                    // Only radius-2 layers are clipped, dropping the four corners of the 5x5
                    // square.
                    if (r == 2 && Math.abs(dr) == 2 && Math.abs(df) == 2) continue; // clip the crown corners
                    stage.set(TRUNK_R + dr, layer[0], TRUNK_F + df, leaves);
                }
            }
        }
        // The trunk is filled after the leaves so the log overwrites any leaf at the trunk column
        // in layers 3 to 7.
        stage.fill(TRUNK_R, 0, TRUNK_F, TRUNK_R, TRUNK_TOP, TRUNK_F, Blocks.SPRUCE_LOG.defaultBlockState());

        BlockState fence = Blocks.SPRUCE_FENCE.defaultBlockState();
        // The pen spans right -5..0 and forward -3..5, so it sits left of the trunk at right 3.
        for (int r = -5; r <= 0; r++) {
            stage.set(r, 0, -3, fence);
            stage.set(r, 0, 5, fence);
        }
        for (int f = -3; f <= 5; f++) {
            stage.set(-5, 0, f, fence);
            stage.set(0, 0, f, fence);
        }

        stage.spawn(EntityType.RABBIT, -1, 2); // prey in the pen
        stage.spawn(EntityType.RABBIT, -3, 0);
        stage.spawn(ModHerds.SNOW_GROUSE.get(), -2, 3);
        AgeableMob lamb = stage.spawn(ModHerds.MUSK_OX.get(), -3, 3); // a young musk ox
        // Age -24000 makes the musk ox a baby that grows up after 24000 ticks.
        if (lamb != null) lamb.setAge(-24000);
        // The lynx stands at height 4, two blocks from the trunk, inside the radius-2 leaf layer
        // at y 5 from below.
        Lynx lynx = stage.spawn(LynxModule.TYPE.get(), TRUNK_R - 2, TRUNK_TOP - 3, TRUNK_F); // on the branch
        if (lynx != null) {
            // The second position is the trunk base, passed along with the perch spot.
            lynx.perchAt(stage.at(TRUNK_R - 2, TRUNK_TOP - 3, TRUNK_F), stage.at(TRUNK_R, 0, TRUNK_F));
            lynx.setFedTicks(0); // start unfed
        }
        stage.give(new ItemStack(LynxModule.SPAWN_EGG.get(), 2),
                new ItemStack(Items.RABBIT_SPAWN_EGG, 3),
                new ItemStack(Items.COD, 4),
                new ItemStack(ModItems.FLINT.axe().get()));

        stage.guide(GUIDE_LINES);
    }

    private LynxShowcase() {}
}
