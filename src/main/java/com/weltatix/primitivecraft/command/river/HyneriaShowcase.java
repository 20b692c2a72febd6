package com.weltatix.primitivecraft.command.river;

import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModRiverMonsters;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// throwaway hyneria showcase: a river with a fenced livestock pen on the bank, sugar cane on the
// far bank, a boat on the water, and gear for spear/harpoon practice.
// `/primitivecraft showcase hyneria`
public final class HyneriaShowcase {
    /**
     * This must equal the number of `primitivecraft.showcase.rivers.hyneria.N` lang keys.
     */
    public static final int GUIDE_LINES = 7;

    public static void build(RiverMonstersShowcase.Stage s) {
        // boxed river: r -10..10 wide, channel f 4..12, 4 deep
        s.river(10, 16, 4, 12, 4, 2);
        // a little livestock pen on the bank
        BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
        // The pen is three sides: the back fence at f=1 and two side fences up to f=3. The front
        // toward the river at f=4 is left open.
        s.fill(-9, 0, 1, -3, 0, 1, fence);
        s.fill(-9, 0, 1, -9, 0, 3, fence);
        s.fill(-3, 0, 1, -3, 0, 3, fence);
        // These animals stand at f=3 on grass, just before the channel starting at f=4.
        s.spawn(EntityType.PIG, -5, 0, 3);
        s.spawn(EntityType.SHEEP, -7, 0, 3);
        // a row of sugar cane along the far bank
        for (int r = -10; r <= 10; r += 4) s.set(r, 0, 13, Blocks.SUGAR_CANE.defaultBlockState());
        // a boat on the water
        s.spawn(EntityType.OAK_BOAT, 6, -2, 7);
        // With water=4 and drop=2, the bed is at y=-6 and the water spans -5..-2, so up=-5 puts
        // the hyneria on the bottom water layer.
        s.spawn(ModRiverMonsters.HYNERIA.get(), 2, -5, 9);
        // s.egg() picks the egg from the stage id, which here is "hyneria".
        s.give(s.egg(), new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(Items.OAK_BOAT), new ItemStack(Items.LEAD, 2));
        s.guide(GUIDE_LINES);
    }

    private HyneriaShowcase() {}
}
