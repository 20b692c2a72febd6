package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stinging nettle — a berry bush that stings.
 *
 * <p>This is a {@link SweetBerryBushBlock} subclass, so it grows, slows and breaks falls as the
 * berry bush does, and stings for the same damage under its own damage type. Picking a grown
 * nettle rolls our own loot table, plant fiber in the berry bush's numbers.
 */
public class StingingNettleBlock extends SweetBerryBushBlock {

    /** The loot table rolled when the nettle is picked. */
    public static final ResourceKey<LootTable> HARVEST = ResourceKey.create(Registries.LOOT_TABLE,
            PrimitiveCraft.id("harvest/stinging_nettle"));

    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<StingingNettleBlock> CODEC = simpleCodec(StingingNettleBlock::new);

    /** Damage dealt by one sting: the berry bush's. */
    public static final float DAMAGE = 1.0F;

    /** What a creature moving through keeps of its motion: the berry bush's slowdown. */
    private static final Vec3 SLOWDOWN = new Vec3(0.8F, 0.75, 0.8F);

    /** Only moving contact stings — standing still escapes unhurt. */
    private static final double HURT_SPEED_THRESHOLD = 0.003F;

    public StingingNettleBlock(Properties properties) {
        super(properties);
    }

    /**
     * The parent signature fixes the codec type to SweetBerryBushBlock; the double cast through a
     * wildcard is the only way to return the subclass codec under that type.
     */
    @Override
    public MapCodec<SweetBerryBushBlock> codec() {
        return (MapCodec<SweetBerryBushBlock>) (MapCodec<?>) CODEC;
    }

    /**
     * Who the nettle stings and slows: living things except foxes and bees, the same creatures a
     * berry bush spares. Giant hogweed uses the same rule.
     */
    public static boolean stings(Entity entity) {
        // Non-living entities such as items and arrows are neither stung nor slowed; only the
        // exact FOX and BEE types are spared.
        return entity instanceof LivingEntity
                && entity.getType() != EntityType.FOX
                && entity.getType() != EntityType.BEE;
    }

    /** Creative middle-click gives the nettle itself. */
    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(ModFlora.STINGING_NETTLE_ITEM.get());
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (!stings(entity)) return;
        // Slowing runs on both sides, before the server check, so the client's predicted movement
        // matches the server's.
        entity.makeStuckInBlock(state, SLOWDOWN);
        // Seedlings (age 0) only slow; the server alone decides stings.
        if (!(level instanceof ServerLevel server) || state.getValue(AGE) == 0) return;

        // Entities whose movement comes from a client report it as known movement; for the rest
        // the position difference serves. Its sign is reversed, which does not matter because only
        // squares and absolute values are read.
        Vec3 motion = entity.isClientAuthoritative()
                ? entity.getKnownMovement()
                : entity.oldPosition().subtract(entity.position());
        // Either horizontal axis moving at least 0.003 counts; vertical-only motion never stings.
        if (motion.horizontalDistanceSqr() > 0.0
                && (Math.abs(motion.x()) >= HURT_SPEED_THRESHOLD || Math.abs(motion.z()) >= HURT_SPEED_THRESHOLD)) {
            // This runs on every tick the entity keeps moving inside; how often a sting lands is
            // left to the entity's own damage cooldown.
            entity.hurtServer(server, ModFlora.damage(server, ModFlora.NETTLE_DAMAGE), DAMAGE);
        }
    }

    /** Picking a grown nettle rolls the harvest loot table and cuts it back to age 1. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        int age = state.getValue(AGE);
        // Ages 0 and 1 have nothing to pick, so the click passes on to other handlers.
        if (age <= 1) return InteractionResult.PASS;
        // Clients report success so the hand swings; only the server rolls loot and changes the
        // block, which avoids a double drop.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        // No tool item is passed, only the player, and each rolled stack is popped out at the
        // nettle's position.
        dropFromBlockInteractLootTable(server, HARVEST, state, level.getBlockEntity(pos), null, player, (lvl, stack) -> popResource(lvl, pos, stack));
        // The pitch varies between 0.8 and 1.2.
        server.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0f, 0.8f + server.getRandom().nextFloat() * 0.4f);

        // It drops back to age 1, not 0, so a picked nettle still stings.
        BlockState replaced = state.setValue(AGE, 1);
        // UPDATE_CLIENTS sends the new age to clients without notifying neighbours.
        server.setBlock(pos, replaced, Block.UPDATE_CLIENTS);
        server.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, replaced));
        return InteractionResult.SUCCESS;
    }
}
