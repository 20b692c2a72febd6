package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.entity.plant.Snapjaw;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.SnapjawModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Snapjaw showcase. A moss field with mud patches and a pool, closed at the back by a
 * fence with one gap; a snapjaw planted by the player sits in the gap, two wild ones grow in
 * the field, and a pig wanders among them.
 */
public final class SnapjawShowcase {

    public static final int GUIDE_LINES = 7;

    public static void build(WildsStage stage) {
        stage.floor(Blocks.MOSS_BLOCK.defaultBlockState());
        stage.fill(-6, -1, -6, -4, -1, 1, Blocks.MUD.defaultBlockState()); // mud patches
        stage.fill(4, -1, -1, 6, -1, 2, Blocks.MUD.defaultBlockState());
        stage.pool(-6, 3, -4, 5, 1); // a small pool
        for (int[] at : new int[][]{{-3, -3}, {-4, 2}, {5, -4}, {1, 5}, {1, -5}, {6, 3}}) {
            stage.set(at[0], 0, at[1], ModWorld.SEDGE.get().defaultBlockState());
        }

        BlockState fence = Blocks.SPRUCE_FENCE.defaultBlockState();
        // The fence spans right -6..6 at forward 6; right 3 is then cleared to make the gap.
        stage.fill(-6, 0, 6, 6, 0, 6, fence); // the back fence, with a gap at right=3
        stage.set(3, 0, 6, Blocks.AIR.defaultBlockState());
        // The ground under the gap is reset to moss, since the pool and mud fills may not cover it
        // and the snapjaw stands on it.
        stage.fill(3, -1, 6, 3, -1, 6, Blocks.MOSS_BLOCK.defaultBlockState());

        Snapjaw yours = stage.spawn(SnapjawModule.TYPE.get(), 3, 6); // guarding the gap
        // Setting the planter to the player's UUID marks this snapjaw as the player's own, unlike
        // the two wild ones.
        if (yours != null) yours.setPlanter(stage.player().getUUID()); // planted by the player
        stage.spawn(SnapjawModule.TYPE.get(), 0, 2); // two wild ones in the field
        stage.spawn(SnapjawModule.TYPE.get(), -2, 4);
        Pig pig = stage.spawn(EntityType.PIG, 3, 0); // the bait, kept from despawning
        // Persistence keeps the bait pig from despawning.
        if (pig != null) pig.setPersistenceRequired();

        stage.give(new ItemStack(SnapjawModule.SPAWN_EGG.get(), 2),
                new ItemStack(SnapjawModule.SEEDLING.get(), 2), new ItemStack(Items.BONE_MEAL, 8),
                new ItemStack(Items.SNOWBALL, 8), new ItemStack(ModItems.FLINT.knife().get()),
                new ItemStack(ModItems.FLINT.club().get()),
                new ItemStack(Items.CARROT, 4), new ItemStack(Items.LEAD));
        stage.guide(GUIDE_LINES);
    }

    private SnapjawShowcase() {}
}
