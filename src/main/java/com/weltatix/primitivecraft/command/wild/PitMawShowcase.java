package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.PitMawModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * The Pit Maw showcase. A moss field with patches of mud, peat and stone and a small pool;
 * three pit maws lie in the patches and a pig wanders nearby.
 */
public final class PitMawShowcase {

    public static final int GUIDE_LINES = 7;

    public static void build(WildsStage stage) {
        stage.floor(Blocks.MOSS_BLOCK.defaultBlockState());
        // Patches fill depths -2 and -1 so they go two blocks deep under the moss floor.
        stage.fill(-6, -2, -6, -2, -1, -2, Blocks.MUD.defaultBlockState()); // a mud patch
        stage.fill(1, -2, 1, 4, -1, 4, ModWorld.PEAT.get().defaultBlockState());
        stage.fill(-5, -2, 3, -2, -1, 6, Blocks.MUD.defaultBlockState()); // a second mud patch
        // The pool comes after the first mud patch, which it overlaps at its corner.
        stage.pool(-6, -6, -5, -4, 1); // a small pool
        stage.fill(5, -2, 3, 6, -1, 6, Blocks.STONE.defaultBlockState()); // a stone patch
        for (int[] at : new int[][]{{-1, -3}, {4, -2}, {-6, 1}, {0, 6}, {-1, 1}, {6, 0}}) {
            stage.set(at[0], 0, at[1], ModWorld.SEDGE.get().defaultBlockState());
        }

        stage.spawn(PitMawModule.TYPE.get(), 2, 2); // in the peat
        stage.spawn(PitMawModule.TYPE.get(), -3, 4);
        stage.spawn(PitMawModule.TYPE.get(), 5, 5); // in the stone patch
        Pig pig = stage.spawn(EntityType.PIG, -3, -1); // the bait, kept from despawning
        // The pig is marked persistent so it does not despawn before the pit maws act.
        if (pig != null) pig.setPersistenceRequired();

        stage.give(new ItemStack(PitMawModule.SPAWN_EGG.get(), 2),
                new ItemStack(ModItems.FLINT.knife().get()),
                new ItemStack(ModItems.FLINT.club().get()),
                new ItemStack(Items.CARROT, 4), new ItemStack(Items.LEAD));
        stage.guide(GUIDE_LINES);
    }

    private PitMawShowcase() {}
}
