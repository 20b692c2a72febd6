/*
 * Describes the Anomalocaris stage as a callback for OceanOdditiesStage. register hands the name
 * "anomalocaris", the number 2 and build to OceanOdditiesStage.register. build then works only
 * through the stage object it receives: it lays a pool, places coral, reeds and seagrass with set,
 * spawns creatures, gives items and finally sends the guide lines.
 */
package com.weltatix.primitivecraft.command.ocean;

import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModOceanOddities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Anomalocaris showcase stage: a sandy reef pool with an Anomalocaris, some fish and hunting gear. */
public final class AnomalocarisShowcase {
    /**
     * Number of guide lines requested from guide at the end of build.
     */
    public static final int GUIDE_LINES = 6;

    public static void register(RegisterCommandsEvent event) {
        OceanOdditiesStage.register(event, "anomalocaris", 2, AnomalocarisShowcase::build);
    }

    public static void build(OceanOdditiesStage s) {
        BlockState sand = Blocks.SAND.defaultBlockState();
        s.pool(6, 13, 5, sand, Blocks.SANDSTONE.defaultBlockState(), 4);
        // A few coral clumps and reeds.
        int[][] corals = {{-5, 4}, {-4, 9}, {5, 6}, {4, 11}, {-2, 12}, {3, 2}};
        // Colours are picked with i % colors.length, so the six clumps take tube, brain, fire,
        // horn, tube, brain in that order.
        BlockState[] colors = {
                Blocks.TUBE_CORAL_BLOCK.defaultBlockState(),
                Blocks.BRAIN_CORAL_BLOCK.defaultBlockState(),
                Blocks.FIRE_CORAL_BLOCK.defaultBlockState(),
                Blocks.HORN_CORAL_BLOCK.defaultBlockState()
        };
        // Each clump is a coral block at y -5 with a brain coral plant on top of it at y -4.
        for (int i = 0; i < corals.length; i++) {
            s.set(corals[i][0], -5, corals[i][1], colors[i % colors.length]);
            s.set(corals[i][0], -4, corals[i][1], Blocks.BRAIN_CORAL.defaultBlockState());
        }
        // z runs 2, 5, 8, 11, giving four seagrass at x -1 and four at x 2 shifted one block in z
        // (3, 6, 9, 12).
        for (int z = 2; z <= 12; z += 3) {
            s.set(-1, -5, z, Blocks.SEAGRASS.defaultBlockState());
            s.set(2, -5, z + 1, Blocks.SEAGRASS.defaultBlockState());
        }

        s.spawn(ModOceanOddities.ANOMALOCARIS.get(), 0, -3, 10);
        s.spawn(EntityType.COD, -3, -3, 6);
        s.spawn(EntityType.COD, 3, -2, 7);
        s.spawn(EntityType.TROPICAL_FISH, 1, -4, 4);

        // Only the spawn egg stack holds two; every other stack is a single item.
        s.give(new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(Items.TURTLE_HELMET),
                new ItemStack(Items.SPRUCE_BOAT),
                new ItemStack(ModOceanOddities.ANOMALOCARIS_SPAWN_EGG.get(), 2));

        s.guide("anomalocaris", GUIDE_LINES);
    }

    private AnomalocarisShowcase() {
    }
}
