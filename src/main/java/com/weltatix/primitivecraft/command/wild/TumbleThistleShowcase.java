package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.entity.plant.TumbleThistle;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.TumbleThistleModule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * The tumble-thistle showcase: guided arena.
 *
 * Four bushes are handed to a strong wind blowing towards the player, with grazers and a pig
 * nearby and a fence line on the left.
 */
public final class TumbleThistleShowcase {

    /** Number of guide lines this scene has. */
    public static final int GUIDE_LINES = 6;

    /** Wind strength given to the bushes. */
    public static final float GALE = 1.3F;
    /** How long the wind lasts, in ticks. */
    public static final int GALE_TICKS = 2400;

    /**
     * Builds in local coordinates, so the layout turns with the command's facing. The floor goes
     * down first; the later fills and sets overwrite parts of it, and blocks at height 0 stand on
     * that floor.
     */
    public static void build(WildsStage stage) {
        // ---- Ground: grassy floor, with coarse dirt, sand and loess cut in ----
        stage.floor(Blocks.GRASS_BLOCK.defaultBlockState());
        // Floor-level strips run right -6..6, within the stage's HALF of 6, so nothing lands
        // outside the laid floor.
        stage.fill(-6, -1, -1, 6, -1, 1, Blocks.COARSE_DIRT.defaultBlockState()); // a firm approach
        stage.fill(-6, -1, 4, 6, -1, 6, Blocks.SAND.defaultBlockState());         // the plot's rim
        // This strip sits at height 0, one block above the floor, so it stands on the grass rather
        // than replacing it.
        stage.fill(1, 0, 1, 6, 0, 1, ModWorld.LOESS.get().defaultBlockState());
        stage.fill(-6, 0, -3, -1, 0, -3, Blocks.SPRUCE_FENCE.defaultBlockState()); // fence line, left side
        // Scattered tufts of dry grass.
        for (int[] rail : new int[][]{{-5, 3}, {5, -1}, {-2, 6}, {3, 6}, {-6, 0}, {6, -5}}) {
            // Each pair is (right, forward); tufts stand on the floor at height 0.
            stage.set(rail[0], 0, rail[1], Blocks.SHORT_DRY_GRASS.defaultBlockState());
        }
        stage.set(0, 0, 3, Blocks.DEAD_BUSH.defaultBlockState());

        // ---- Four bushes on the sand, blown towards the player ----
        float downwind = stage.facing().getOpposite().toYRot();
        // The bushes spawn on the sand rim (forward 4..5) and blow back towards the player at
        // forward 0.
        for (int[] at : new int[][]{{-3, 4}, {-1, 5}, {2, 4}, {4, 5}}) {
            TumbleThistle bush = stage.spawn(TumbleThistleModule.TYPE.get(), at[0], at[1]);
            // A spawn can return null, so the wind is set only on bushes that actually appeared.
            if (bush != null) {
                bush.setWind(downwind, GALE, GALE_TICKS);
            }
        }

        // ---- Animals behind the player ----
        stage.spawn(EntityType.SHEEP, -4, -5);
        // Negative forward places these behind the player, upwind of the bushes.
        stage.spawn(EntityType.SHEEP, -2, -6);
        stage.spawn(EntityType.PIG, 3, -5);

        // ---- The tool ----
        stage.give(new ItemStack(TumbleThistleModule.SPAWN_EGG.get(), 4),
                   new ItemStack(Items.SPRUCE_FENCE, 16),
                   new ItemStack(ModGear.HIDE_SHIELD.get()),
                   new ItemStack(ModItems.FLINT.club().get()),
                   new ItemStack(Items.STICK, 4));

        // In single mode all six lines are sent, otherwise only the title.
        stage.guide(GUIDE_LINES);
    }

    private TumbleThistleShowcase() {
    }
}
