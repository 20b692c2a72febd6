package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.wild.NooseRootModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Noose Root showcase. A chamber of rooted dirt under an earth roof held up by great-root
 * pillars; root strands hang from the roof, foxfire lights the mossy floor, two noose roots
 * hang under the roof and a sheep grazes below.
 */
public final class NooseRootShowcase {

    public static final int GUIDE_LINES = 8;

    /** Height of the chamber's roof. */
    private static final int ROOF = 8;

    public static void build(WildsStage stage) {
        BlockState earth = Blocks.ROOTED_DIRT.defaultBlockState();
        stage.floor(earth);
        stage.fill(-4, -1, 0, 4, -1, 5, Blocks.MOSS_BLOCK.defaultBlockState());
        // The roof is two blocks thick, at ROOF and ROOF + 1.
        stage.fill(-6, ROOF, -2, 6, ROOF + 1, 6, earth); // the roof

        BlockState pillar = ModFlora.GREAT_ROOT.get().defaultBlockState();
        for (int[] c : new int[][]{{-6, -2}, {6, -2}, {-6, 6}, {6, 6}}) {
            // Pillars run from the floor to ROOF - 1, right up under the roof.
            stage.fill(c[0], 0, c[1], c[0], ROOF - 1, c[1], pillar); // the corner pillars
        }
        int[][] strands = {{-5, 0, 3}, {-1, 1, 4}, {0, 4, 3}, {1, -1, 2}, {5, 1, 4},
                {-5, 5, 2}, {5, 5, 3}, {-1, 6, 2}, {2, 5, 4}};
        for (int[] s : strands) { // {right, forward, length}: strands hang from the roof, the lowest block is the tip
            // Strand i sits at ROOF - 1 - i; for {0, 4, 3} that is heights 7, 6 and 5, with TIP
            // true only at 5.
            for (int i = 0; i < s[2]; i++) {
                stage.set(s[0], ROOF - 1 - i, s[1], ModFlora.ROOT_STRAND.get().defaultBlockState()
                        .setValue(RootStrandBlock.TIP, i == s[2] - 1));
            }
        }
        for (int[] f : new int[][]{{-4, 1}, {4, 1}, {0, 2}, {-2, 5}, {3, 5}}) { // foxfire on the floor
            stage.set(f[0], 0, f[1], ModFlora.FOXFIRE.get().defaultBlockState());
        }

        // Height ROOF - 1 puts the noose roots in the row just below the roof.
        stage.spawn(NooseRootModule.TYPE.get(), -3, ROOF - 1, 2); // two noose roots under the roof
        stage.spawn(NooseRootModule.TYPE.get(), 3, ROOF - 1, 2);
        stage.spawn(EntityType.SHEEP, -3, 5);

        stage.give(new ItemStack(ModItems.FLINT.knife().get()),
                new ItemStack(ModItems.SLING.get()), new ItemStack(ModItems.SLING_STONE.get(), 16),
                new ItemStack(Items.WHEAT, 4), new ItemStack(NooseRootModule.SPAWN_EGG.get(), 2));
        stage.guide(GUIDE_LINES);
    }

    private NooseRootShowcase() {}
}
