/*
 * Turns a right-click with flint on obsidian or crying obsidian into knapping. The click is
 * cancelled and reported as a success. On the server it plays a stone hit sound, drops volcanic
 * glass shards from the clicked face, and may use up one flint or break the block.
 */
package com.weltatix.primitivecraft.event;

import com.weltatix.primitivecraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class Knapping {
    /**
     * Each knap compares this against a float in [0,1), so about one strike in four uses up a
     * flint.
     */
    private static final float FLINT_WEAR_CHANCE = 0.25f;
    /**
     * The crack chance is rolled separately from flint wear, so both can happen on the same click.
     */
    private static final float BLOCK_CRACK_CHANCE = 0.12f;

    public static void onRightClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().getBlockState(pos);

        // With any other held item the event is left alone and the block's normal use goes on.
        if (!held.is(Items.FLINT)) {
            return;
        }

        if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)) {
            // The cancel and result are set before the server check, so the client also skips the
            // block's normal use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            if (event.getLevel() instanceof ServerLevel level) {
                Player player = event.getEntity();
                RandomSource random = level.getRandom();

                // The pitch lands in [1.4, 1.7) because nextFloat returns a value in [0,1).
                level.playSound(
                        null,
                        pos,
                        SoundEvents.STONE_HIT,
                        SoundSource.BLOCKS,
                        1.0f,
                        1.4f + random.nextFloat() * 0.3f
                );

                // nextInt(2) returns 0 or 1, so each knap drops one or two shards.
                Block.popResourceFromFace(
                        level,
                        pos,
                        event.getFace(),
                        new ItemStack(ModItems.VOLCANIC_GLASS_SHARD.get(), 1 + random.nextInt(2))
                );

                if (random.nextFloat() < FLINT_WEAR_CHANCE) {
                    held.consume(1, player);
                }

                if (random.nextFloat() < BLOCK_CRACK_CHANCE) {
                    // The false argument turns drops off, so a cracked block gives nothing beyond
                    // the shards.
                    level.destroyBlock(pos, false, player);
                }

            }

        }

    }

    private Knapping() {}
}
