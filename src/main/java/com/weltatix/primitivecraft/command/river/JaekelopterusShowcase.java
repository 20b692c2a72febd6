package com.weltatix.primitivecraft.command.river;

import com.weltatix.primitivecraft.entity.river.Jaekelopterus;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModRiverMonsters;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

// throwaway jaekelopterus showcase: a sandy mud-banked channel with buried lurkers, cod as prey
// and a frog on the bank. `/primitivecraft showcase jaekelopterus`
public final class JaekelopterusShowcase {
    /**
     * This must equal the number of `primitivecraft.showcase.rivers.jaekelopterus.N` lang keys.
     */
    public static final int GUIDE_LINES = 7;

    public static void build(RiverMonstersShowcase.Stage s) {
        // boxed channel r -9..9 wide, channel f 3..9, 3 deep
        s.river(9, 13, 3, 9, 3, 1);
        // a strip of sand along the near edge of the channel
        s.fill(-9, -3, 3, 9, -2, 3, Blocks.SAND.defaultBlockState());
        // lily pads on the surface, sugar cane on the far bank
        for (int r = -8; r <= 8; r += 5) s.set(r, 0, 6, Blocks.LILY_PAD.defaultBlockState());
        // Cane at f=11 stands on grass, two past the channel end at f=9, since f=10 is the mud
        // bank.
        for (int r = -9; r <= 9; r += 3) s.set(r, 0, 11, Blocks.SUGAR_CANE.defaultBlockState());
        // two buried lurkers on the bed
        bury(s, -3, 6); bury(s, 4, 7);
        // cod as prey
        s.spawn(EntityType.COD, 0, -2, 7);
        // With water=3 and drop=1, the water spans y=-3..-1, so up=-2 is mid-column.
        s.spawn(EntityType.COD, 2, -2, 5);
        // a lone frog on the far bank
        s.spawn(EntityType.FROG, -5, 0, 11);
        // gear + spawn eggs
        s.give(s.egg(), new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(Items.OAK_BOAT), new ItemStack(Items.COOKED_COD, 8));
        s.guide(GUIDE_LINES);
    }

    private static void bury(RiverMonstersShowcase.Stage s, int r, int f) {
        // up=-3 is the lowest water layer, right above the bed at y=-4.
        Jaekelopterus j = s.spawn(ModRiverMonsters.JAEKELOPTERUS.get(), r, -3, f);
        // The result is null when the spawn fails, and burial is then skipped.
        if (j != null) j.setBuried(true);
    }

    private JaekelopterusShowcase() {}
}
