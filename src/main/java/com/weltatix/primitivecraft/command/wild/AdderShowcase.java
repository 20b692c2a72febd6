package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.wild.AdderModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** The adder's den: two adders (one in its alternate morph), a rabbit, a stone ledge, a spear and milk. */
public final class AdderShowcase {

    /**
     * The number of guide lines passed to the stage at the end of the build.
     */
    public static final int GUIDE_LINES = 6;

    public static void build(WildsStage stage) {
        // Gravel ground with a few stone and dirt patches.
        stage.fill(-3, -1, 0, 3, -1, 5, Blocks.GRAVEL.defaultBlockState());
        stage.fill(-1, -1, 2, 1, -1, 3, Blocks.STONE.defaultBlockState());
        stage.fill(2, -1, 4, 3, -1, 5, Blocks.COARSE_DIRT.defaultBlockState());
        stage.set(-3, -1, 4, Blocks.ANDESITE.defaultBlockState());
        stage.set(3, -1, 1, Blocks.COBBLESTONE.defaultBlockState());

        // Raised stone ledge on the left side.
        stage.fill(-6, 0, 1, -6, 1, 5, Blocks.STONE.defaultBlockState());
        stage.fill(-5, 1, 1, -5, 1, 5, Blocks.STONE.defaultBlockState());
        stage.fill(-6, -1, 1, -4, -1, 5, Blocks.GRAVEL.defaultBlockState());

        // This adder is spawned in every case; the second adder and the rabbit only when the stage
        // is single.
        stage.spawn(AdderModule.TYPE.get(), 0, 3);
        if (stage.single()) {
            var viper = stage.spawn(AdderModule.TYPE.get(), 2, 5);
            // Spawn can return null, so the morph is set only on an adder that exists.
            if (viper != null) viper.setMorph(1);
            var rabbit = stage.spawn(EntityType.RABBIT, 5, 5);
            // The rabbit is kept from despawning so it stays available as prey.
            if (rabbit != null) rabbit.setPersistenceRequired();
        }

        stage.give(
                new ItemStack(AdderModule.SPAWN_EGG.get(), 2),
                new ItemStack(ModItems.FLINT.spear().get()),
                new ItemStack(Items.MILK_BUCKET));
        // The guide is drawn last, after the ground, creatures and items are in place.
        stage.guide(GUIDE_LINES);
    }

    private AdderShowcase() {}
}
