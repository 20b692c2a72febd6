package com.weltatix.primitivecraft.command.ocean;

import com.weltatix.primitivecraft.registry.ModOceanOddities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// throwaway tullimonstrum showcase: a muddy bank plus a boxed pool with reed cover.
// `/primitivecraft showcase tullimonstrum`
public final class TullimonstrumShowcase {
    /**
     * This must equal the number of `primitivecraft.showcase.tullimonstrum.N` lang keys.
     */
    public static final int GUIDE_LINES = 6;

    public static void register(RegisterCommandsEvent event) {
        OceanOdditiesStage.register(event, "tullimonstrum", 3, TullimonstrumShowcase::build);
    }

    public static void build(OceanOdditiesStage stage) {
        BlockState mud = Blocks.MUD.defaultBlockState();
        // boxed pool: r -4..4, depth 3, along the facing. floor mud, water inside
        stage.pool(4, 9, 3, mud, Blocks.MUD.defaultBlockState(), 3);
        // a firm mud strip on the near bank, like a bank you could stand on
        stage.fill(-5, -1, -2, 5, -1, -1, mud);
        // lily pads on the water surface
        stage.set(-3, 0, 4, Blocks.LILY_PAD.defaultBlockState());
        // Pads at up=0 sit directly on the water surface, which ends at y=-1.
        stage.set(2, 0, 7, Blocks.LILY_PAD.defaultBlockState());
        // r=4 is the last water column, inside the rim at r=5.
        stage.set(4, 0, 2, Blocks.LILY_PAD.defaultBlockState());
        // sugar cane cover along both edges of the pool
        for (int f = 1; f <= 9; f += 2) {
            // Cane at r=-5 and 5 stands on the mud rim. It is staggered by one forward between the
            // sides, reaching f=10, the far rim.
            stage.set(-5, 0, f, Blocks.SUGAR_CANE.defaultBlockState());
            stage.set(5, 0, f + 1, Blocks.SUGAR_CANE.defaultBlockState());
        }
        // Spawn depths of -2 and -3 lie inside the 3-deep water, which runs from y=-3 to -1.
        stage.spawn(ModOceanOddities.TULLIMONSTRUM.get(), -2, -2, 5);
        stage.spawn(ModOceanOddities.TULLIMONSTRUM.get(), 2, -2, 6);
        stage.spawn(ModOceanOddities.TULLIMONSTRUM.get(), 0, -3, 8);
        stage.give(new ItemStack(Items.FISHING_ROD), new ItemStack(Items.WATER_BUCKET),
                new ItemStack(Items.WATER_BUCKET),
                new ItemStack(ModOceanOddities.TULLIMONSTRUM_SPAWN_EGG.get(), 2),
                new ItemStack(ModOceanOddities.TULLIMONSTRUM_BUCKET.get()));
        // The tail is the only part that sends chat lines.
        stage.guide("tullimonstrum", GUIDE_LINES);
    }

    private TullimonstrumShowcase() {}
}
