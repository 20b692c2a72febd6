package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.entity.wild.Wolverine;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.WolverineModule;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;

/**
 * The wolverine showcase: guided arena.
 *
 * A snowy camp with a stocked chest, a barrel of raw meat and a cooking campfire, a fox holding
 * food, and a wolverine that raids by day.
 */
public final class WolverineShowcase {

    /** Number of guide lines this scene has. */
    public static final int GUIDE_LINES = 6;

    /**
     * Podzol floor first; the snow strip then covers forward 3..6, behind the camp's back row.
     */
    public static void build(WildsStage stage) {
        stage.floor(Blocks.PODZOL.defaultBlockState());
        stage.fill(-6, -1, 3, 6, -1, 6, Blocks.SNOW_BLOCK.defaultBlockState());

        // Chest facing the player, stocked with food and flint.
        Direction toPlayer = stage.facing().getOpposite();
        // The chest's front faces opposite to the command's facing, which is towards the player.
        stage.set(-3, 0, 5, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, toPlayer));
        // Looked up at the same local spot after placement; the pattern match skips stocking if no
        // container is there.
        if (stage.level().getBlockEntity(stage.at(-3, 0, 5)) instanceof Container chest) {
            chest.setItem(0, new ItemStack(ModBeasts.COOKED_GAME_MEAT.get(), 16));
            chest.setItem(1, new ItemStack(Items.BREAD, 8));
            // Slot 13 is the middle slot of a 27-slot chest.
            chest.setItem(13, new ItemStack(Items.FLINT, 5));
        }
        // Barrel opening upwards, holding raw meat.
        stage.set(3, 0, 5, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP));
        // The barrel placed above is looked up again; the items go in only if it is a container.
        if (stage.level().getBlockEntity(stage.at(3, 0, 5)) instanceof Container barrel) {
            barrel.setItem(4, new ItemStack(ModBeasts.RAW_GAME_MEAT.get(), 12));
        }

        // Campfire with meat cooking on it.
        stage.set(0, 0, 4, Blocks.CAMPFIRE.defaultBlockState());
        if (stage.level().getBlockEntity(stage.at(0, 0, 4)) instanceof CampfireBlockEntity fire) {
            // A null entity places food with no one credited. Each call takes the next free slot
            // on the fire.
            fire.placeFood(stage.level(), null, new ItemStack(ModBeasts.RAW_GAME_MEAT.get()));
            fire.placeFood(stage.level(), null, new ItemStack(Items.BEEF));
        }

        // The fox spawns at forward 0, beside the player.
        Fox fox = stage.spawn(EntityType.FOX, 4, 0);
        if (fox != null) {
            // Without AI the fox neither wanders nor drops the item set below.
            fox.setNoAi(true); // stays put, holding its food
            fox.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.COOKED_CHICKEN));
        }
        Wolverine wolverine = stage.spawn(WolverineModule.TYPE.get(), -2, 0);
        if (wolverine != null) {
            // Only set on a successful spawn, like the other entity tweaks.
            wolverine.setRaidsByDay(true);
        }

        stage.give(new ItemStack(WolverineModule.SPAWN_EGG.get(), 2),
                   new ItemStack(ModHerds.ICE_AGE_DOG_SPAWN_EGG
                           .get(), 2),
                   new ItemStack(ModBeasts.COOKED_GAME_MEAT.get(), 8),
                   new ItemStack(Items.SWEET_BERRIES, 8));

        // Six guide lines in single mode, otherwise only the title.
        stage.guide(GUIDE_LINES);
    }

    private WolverineShowcase() {
    }
}
