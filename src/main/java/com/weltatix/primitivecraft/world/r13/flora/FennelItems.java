/*
 * Turns an unlit fennel stalk into a smouldering one when it is used on an open flame, and lets
 * the smouldering stalk light blocks while it burns down. Stalk.useOn checks the FENNEL_FIRE
 * option and isFire, then on the server consumes one stalk and gives the player a smouldering one.
 * Smouldering.inventoryTick does its work once every 20 game ticks: it removes one item in water
 * and otherwise spends durability. Smouldering.useOn lights the clicked block or places fire
 * beside it, then charges LIGHT_COST durability.
 */
package com.weltatix.primitivecraft.world.r13.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.ItemAbilities;

import org.jspecify.annotations.Nullable;

/**
 * The two fennel ignition items. {@link Stalk}: used on an open flame while the fennel fire
 * option is enabled, it turns into a {@link Smouldering smouldering stalk}. The smouldering
 * stalk burns down over time, goes out in water, and can light campfires, candles and fire
 * at the cost of durability.
 */
public final class FennelItems {
    /**
     * 6000 ticks is 300 seconds at the game's 20 ticks per second.
     */
    public static final int BURN_TICKS = 6000;

    /** Durability spent each time the smouldering stalk lights something. */
    public static final int LIGHT_COST = 600;

    /**
     * Only a holder for constants and the nested item classes; never instantiated.
     */
    private FennelItems() {}

    /** Anything that counts as open flame: fire, lava, lit campfires and magma. */
    public static boolean isFire(BlockState state) {
        // Campfires must also be LIT, because unlit campfires carry the same tag; magma counts
        // even though it is not a fire block.
        return state.is(BlockTags.FIRE)
                || state.is(Blocks.LAVA)
                || (state.is(BlockTags.CAMPFIRES)
                        && state.getValue(CampfireBlock.LIT))
                || state.is(Blocks.MAGMA_BLOCK);
    }

    /** Unlit stalk; lighting it at a flame gives a smouldering stalk. */
    public static class Stalk extends Item {
        public Stalk(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // Runs on both sides; only the server swaps items and plays effects, while both return
            // SUCCESS.
            Level level = context.getLevel();
            BlockPos pos = context.getClickedPos();
            BlockState state = level.getBlockState(pos);
            // the flame may be the clicked block or the block in front of the clicked face
            BlockState above = level.getBlockState(pos.relative(context.getClickedFace()));
            // PASS leaves the click to other handlers when the option is off or neither block is a
            // flame.
            if (!ModR13Flora.FENNEL_FIRE.getAsBoolean()
                    || !(isFire(state) || isFire(above))) {
                return InteractionResult.PASS;
            }
            Player player = context.getPlayer();
            // Without a player nothing is consumed or given, yet SUCCESS is still returned.
            if (level instanceof ServerLevel server && player != null) {
                context.getItemInHand().consume(1, player);
                ItemStack lit = new ItemStack(ModR13Flora.SMOULDERING_FENNEL_STALK.get());
                // A full inventory drops the new stalk at the player instead of losing it.
                if (!player.getInventory().add(lit)) {
                    player.drop(lit, false);
                }
                server.playSound(
                        null,
                        pos,
                        SoundEvents.FIRECHARGE_USE,
                        SoundSource.PLAYERS,
                        0.6f,
                        1.6f);
                // Six smoke puffs centred on top of the clicked block (x + 0.5, y + 1, z + 0.5).
                server.sendParticles(
                        ParticleTypes.SMOKE,
                        pos.getX() + 0.5,
                        pos.getY() + 1,
                        pos.getZ() + 0.5,
                        6,
                        0.1,
                        0.1,
                        0.1,
                        0.01);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** Lit stalk: burns down while carried and spends durability lighting things. */
    public static class Smouldering extends Item {
        public Smouldering(Properties properties) {
            super(properties);
        }

        /** Once a second: goes out in water, otherwise loses durability and smokes
         *  while held in a hand. */
        @Override
        public void inventoryTick(
                ItemStack stack,
                ServerLevel level,
                Entity owner,
                @Nullable EquipmentSlot slot) {
            // The modulo uses world time, so every smouldering stalk does its work on the same
            // tick, once per second.
            if (level.getGameTime() % 20 != 0) return;
            // In water, one item is removed and the method returns early, so no burn damage or
            // smoke follows that second.
            if (owner.isInWater()) {
                level.playSound(
                        null,
                        owner.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.PLAYERS,
                        0.6f,
                        1.4f);
                stack.shrink(1);
                return;
            }
            // Durability damage needs a living owner; 20 points per 20-tick check averages one
            // point per game tick.
            if (owner instanceof LivingEntity living) {
                // the stalk burns down while carried
                stack.hurtAndBreak(20, level, living, item -> {});
            }
            // Smoke comes only from hand slots, drawn a little below eye height.
            if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
                level.sendParticles(
                        ParticleTypes.SMOKE,
                        owner.getX(),
                        owner.getEyeY() - 0.4,
                        owner.getZ(),
                        1,
                        0.15,
                        0.05,
                        0.15,
                        0.005);
            }
        }


        @Override
        public InteractionResult useOn(UseOnContext context) {
        // First tries to light the clicked block; if nothing there can be lit, tries to place fire
        // on the clicked face.
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();
        BlockState lit;
        // Campfires, candles and candle cakes are lit directly through their LIT property; any
        // other block is asked for its firestarter result, with simulate false.
        if (CampfireBlock.canLight(state)
                || CandleBlock.canLight(state)
                || CandleCakeBlock.canLight(state)) {
            lit = state.setValue(BlockStateProperties.LIT, true);
        } else {
            lit = state.getToolModifiedState(
                    context, ItemAbilities.FIRESTARTER_LIGHT, false);
        }
        // A null result means the clicked block cannot be lit, so fire placement in front of the
        // face is tried instead.
        if (lit != null) {
            level.playSound(player, pos, SoundEvents.FLINTANDSTEEL_USE,
                    SoundSource.BLOCKS, 1.0f, 0.9f);
            level.setBlock(pos, lit, Block.UPDATE_ALL_IMMEDIATE);
            level.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        } else {
            BlockPos relative = pos.relative(context.getClickedFace());
            if (BaseFireBlock.canBePlacedAt(level, relative, context.getHorizontalDirection())) {
                level.playSound(player, relative, SoundEvents.FLINTANDSTEEL_USE,
                        SoundSource.BLOCKS, 1.0f, 0.9f);
                level.setBlock(relative, BaseFireBlock.getState(level, relative),
                        Block.UPDATE_ALL_IMMEDIATE);
                level.gameEvent(player, GameEvent.BLOCK_PLACE,
                        relative);
            } else {
                // FAIL when neither lighting nor fire placement is possible; no durability is
                // spent.
                return InteractionResult.FAIL;
            }
        }
        // Durability is charged to the hand's slot only when a player is present.
        if (player != null) {
            context.getItemInHand().hurtAndBreak(
                    LIGHT_COST, player, context.getHand().asEquipmentSlot());
        }
        return InteractionResult.SUCCESS;
        }
    }
}
