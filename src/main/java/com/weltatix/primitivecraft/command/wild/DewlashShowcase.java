package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.wild.DewlashModule;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** The dewlash's marsh: moss, peat and mud patches, a pool, a cobblestone wall, sheep and a flint kit. */
public final class DewlashShowcase {

    public static final int GUIDE_LINES = 6;

    public static void build(WildsStage stage) {
        stage.floor(Blocks.MOSS_BLOCK.defaultBlockState());

        // Peat patches (mud if peat isn't registered), mud patches, a pool and a low wall.
        var peat = BuiltInRegistries.BLOCK.getValue(PrimitiveCraft.id("peat"));
        for (int[] at : new int[][] {{-3, 1}, {-2, 2}, {2, -1}, {3, 0}, {-1, -2}, {1, 3}, {4, 3}, {-4, -1}}) {
            // Comparing against AIR catches a missing block; placing air would make holes in the
            // floor.
            stage.set(at[0], -1, at[1], (peat == Blocks.AIR ? Blocks.MUD : peat).defaultBlockState());
        }
        for (int[] at : new int[][] {{-2, -1}, {2, 2}, {0, -3}, {-3, 3}}) {
            stage.set(at[0], -1, at[1], Blocks.MUD.defaultBlockState());
        }
        stage.pool(4, -4, 6, -2, 2);
        stage.set(-5, 0, 5, Blocks.TALL_GRASS.defaultBlockState());
        stage.set(5, 0, 5, Blocks.FERN.defaultBlockState());
        stage.set(-4, 0, -4, Blocks.SHORT_GRASS.defaultBlockState());
        // The wall is two blocks high along z = -3, behind the creature at (0, 1).
        stage.fill(-2, 0, -3, 2, 1, -3, Blocks.COBBLESTONE_WALL.defaultBlockState());

        stage.spawn(DewlashModule.TYPE.get(), 0, 1);

        // The sheep are added only when the stage is single.
        if (stage.single()) {
            // Two sheep that don't despawn.
            for (int[] at : new int[][] {{-3, 5}, {3, 5}}) {
                // The spawn may return null, and only a sheep that actually spawned is made
                // persistent.
                var sheep = stage.spawn(EntityType.SHEEP, at[0], at[1]);
                if (sheep != null) {
                    sheep.setPersistenceRequired();
                }
            }
        }

        stage.give(
                new ItemStack(DewlashModule.SPAWN_EGG.get(), 2),
                stack("flint_spear", 1),
                stack("sling", 1),
                stack("sling_stone", 16),
                new ItemStack(Items.FLINT_AND_STEEL),
                new ItemStack(DewlashModule.GLUE.get(), 2),
                new ItemStack(DewlashModule.SEEDS.get(), 2));
        stage.guide(GUIDE_LINES);
    }

    /** A stack of the mod item with this path, or sticks if it isn't registered. */
    private static ItemStack stack(String path, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(PrimitiveCraft.id(path));
        return new ItemStack(item == Items.AIR ? Items.STICK : item, count);
    }

    private DewlashShowcase() {}
}
