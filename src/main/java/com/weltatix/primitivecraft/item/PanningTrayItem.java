/*
 * Lets a player wash a pannable block that touches water. useOn checks the clicked block with
 * canPan and starts a 30-tick use. onUseTick re-aims at the block under the player's view each
 * tick, ending the use as soon as the gate fails, and plays brushing effects. finishUsingItem, on
 * the server only, checks the aimed block again, calls pan to remove it and roll loot, hands the
 * loot to the player and costs one durability. canPan and pan are public and static so other code
 * can share the gate and the result, with canPan required before pan.
 */
package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The panning tray: hold use on a pannable block next to water to brush it, and on
 * finishing the block is washed away and the panning loot table is rolled.
 */
public class PanningTrayItem extends Item {

    /**
     * Loot table rolled on each pan, looked up from the server's reloadable registries at that
     * moment rather than cached.
     */
    public static final ResourceKey<LootTable> LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, PrimitiveCraft.id("gameplay/panning"));
    /**
     * Use length in ticks; with the effects in onUseTick firing when the remaining count is a
     * multiple of 8, they fire, for example, at 24, 16 and 8.
     */
    public static final int USE_TICKS = 30;

    public PanningTrayItem(final Properties properties) {
        super(properties);
    }

    /** The panning gate: a pannable block with water on any side except below. */
    public static boolean canPan(final Level level, final BlockPos pos) {
        if (!level.getBlockState(pos).is(ModWorld.PANNABLE)) {
            return false;
        }
        // Checks up and the four horizontal sides and returns at the first match;
        // FluidState.is(Fluids.WATER) matches source water, not flowing water.
        for (final Direction direction : Direction.values()) {
            if (direction != Direction.DOWN && level.getFluidState(pos.relative(direction)).is(Fluids.WATER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pan the block at {@code pos}: replace it with water (if water is above) or air,
     * play the effects and roll the panning loot. Caller must have verified {@link #canPan}.
     */
    public static List<ItemStack> pan(final ServerLevel level, final BlockPos pos, final LivingEntity user) {
        final BlockState state = level.getBlockState(pos);
        // With water above, the hole is refilled with water rather than air so the water column
        // stays intact.
        final boolean submerged = level.getFluidState(pos.above()).is(Fluids.WATER);
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(pos, submerged ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        // The state was read before setBlock, so the 12 server-sent particles show the removed
        // block near its top face.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 12, 0.3, 0.1, 0.3, 0.05);
        // A null player means every nearby player hears it, including the user.
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 0.7F, 1.2F);

        // The GIFT parameter set with the block centre as origin and the user as this entity is
        // what the loot table's conditions can read.
        final LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.THIS_ENTITY, user)
                .create(LootContextParamSets.GIFT);
        // Returns the rolled stacks without delivering them; finishUsingItem puts them in the
        // inventory or drops them.
        return level.getServer().reloadableRegistries().getLootTable(LOOT).getRandomItems(params);
    }

    /** What the player is looking at within block interaction range. */
    private static HitResult target(final Player player) {
        // Ray-casts over both entities and blocks up to the player's block reach, so an entity in
        // the way yields a non-block hit that callers reject.
        return ProjectileUtil.getHitResultOnViewVector(player, EntitySelector.CAN_BE_PICKED,
                player.blockInteractionRange());
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Player player = context.getPlayer();
        if (player == null) {
            // Use without a player, for example by a non-player, does nothing.
            return InteractionResult.PASS;
        }
        if (!canPan(context.getLevel(), context.getClickedPos())) {
            // Only a pannable block lacking water gets the hint, and only from the server side, so
            // the message is sent once and other blocks stay silent.
            if (!context.getLevel().isClientSide()
                    && context.getLevel().getBlockState(context.getClickedPos()).is(ModWorld.PANNABLE)) {
                player.sendOverlayMessage(Component.translatable("primitivecraft.panning.no_water"));
            }
            return InteractionResult.PASS;
        }
        // Starting the use hands control to onUseTick and finishUsingItem; CONSUME reports the
        // click as handled.
        player.startUsingItem(context.getHand());
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final TooltipDisplay display,
            final Consumer<Component> tooltip, final TooltipFlag flag) {
        // Tooltip text comes from the item's description key with ".desc" appended, shown in gray.
        tooltip.accept(Component.translatable(this.getDescriptionId() + ".desc")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public ItemUseAnimation getUseAnimation(final ItemStack stack) {
        return ItemUseAnimation.BRUSH;
    }

    @Override
    public int getUseDuration(final ItemStack stack, final LivingEntity user) {
        return USE_TICKS;
    }

    @Override
    public void onUseTick(final Level level, final LivingEntity user, final ItemStack stack, final int remaining) {
        // Any failure, such as looking away, hitting an entity or the water vanishing, ends the
        // use early, so finishUsingItem never runs and no loot is rolled.
        if (!(user instanceof final Player player)
                || !(target(player) instanceof final BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK
                || !canPan(level, hit.getBlockPos())) {
            user.releaseUsingItem();
            return;
        }
        if (remaining % 8 == 0) {
            final BlockPos pos = hit.getBlockPos();
            // Passing the player excludes them on the server while the client-side call plays it
            // for them.
            level.playSound(player, pos, SoundEvents.BRUSH_GRAVEL, SoundSource.PLAYERS, 0.6F, 0.8F);
            final Vec3 at = hit.getLocation();
            // Four splashes within 0.3 of the hit point, drifting upward at 0.05; only the
            // client-side call shows particles.
            for (int i = 0; i < 4; i++) {
                level.addParticle(ParticleTypes.SPLASH,
                        at.x + (level.getRandom().nextDouble() - 0.5D) * 0.6D, at.y + 0.1D,
                        at.z + (level.getRandom().nextDouble() - 0.5D) * 0.6D, 0.0D, 0.05D, 0.0D);
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(final ItemStack stack, final Level level, final LivingEntity user) {
        // Rechecked at finish because the aim or the block may have changed since the last tick.
        if (level instanceof final ServerLevel serverLevel
                && user instanceof final Player player
                && target(player) instanceof final BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK
                && canPan(level, hit.getBlockPos())) {
            for (final ItemStack loot : pan(serverLevel, hit.getBlockPos(), player)) {
                // Stacks that don't fit in the inventory are dropped at the player.
                if (!player.getInventory().add(loot)) {
                    player.drop(loot, false);
                }
            }
            // One durability from whichever hand holds the tray; the stack can break here.
            stack.hurtAndBreak(1, player, player.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // The tray stack is returned as the result, so it stays in hand.
        return stack;
    }
}
