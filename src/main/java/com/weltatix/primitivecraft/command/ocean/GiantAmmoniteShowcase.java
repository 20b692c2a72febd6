/*
 * Describes the Giant Ammonite stage as a callback for OceanOdditiesStage. build lays a gravel and
 * deepslate tile pool through the stage and places clay and tall seagrass at y -9. It then spawns
 * a Giant Ammonite put into its hungry state plus two cod, gives gear and sends the guide lines.
 */
package com.weltatix.primitivecraft.command.ocean;

import com.weltatix.primitivecraft.entity.ocean.GiantAmmonite;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModOceanOddities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Giant Ammonite showcase stage: a deep gravel pool with clay beds and seagrass, a hungry
 * Giant Ammonite in the centre, some cod, and gear including an ammolite.
 */
public final class GiantAmmoniteShowcase {
    public static final int GUIDE_LINES = 6;

    public static void register(RegisterCommandsEvent event) {
        OceanOdditiesStage.register(event, "giant_ammonite", 2, GiantAmmoniteShowcase::build);
    }

    public static void build(OceanOdditiesStage s) {
        s.pool(6, 13, 9, Blocks.GRAVEL.defaultBlockState(), Blocks.DEEPSLATE_TILES.defaultBlockState(), 4);
        // z takes 2, 6 and 10. Clay goes at x -4 on those rows and at x 4 two rows further on (4,
        // 8, 12), with tall seagrass on the centre line one row further (3, 7, 11).
        for (int z = 2; z <= 12; z += 4) {
            s.set(-4, -9, z, Blocks.CLAY.defaultBlockState());
            s.set(4, -9, z + 2, Blocks.CLAY.defaultBlockState());
            s.set(0, -9, z + 1, Blocks.TALL_SEAGRASS.defaultBlockState());
        }

        GiantAmmonite fed = s.spawn(ModOceanOddities.GIANT_AMMONITE.get(), 0, -6, 8);
        // spawn can return null, so setHungry is called only on an ammonite that was actually
        // created.
        if (fed != null) {
            fed.setHungry();
        }
        s.spawn(EntityType.COD, -2, -4, 5);
        s.spawn(EntityType.COD, 2, -5, 10);

        // The harpoon, spear and helmet match the Anomalocaris stage; the cod bucket, ammolite and
        // two spawn eggs are specific to this stage.
        s.give(new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(Items.TURTLE_HELMET),
                new ItemStack(Items.COD_BUCKET),
                new ItemStack(ModOceanOddities.AMMOLITE.get()),
                new ItemStack(ModOceanOddities.GIANT_AMMONITE_SPAWN_EGG.get(), 2));

        s.guide("giant_ammonite", GUIDE_LINES);
    }

    private GiantAmmoniteShowcase() {
    }
}
