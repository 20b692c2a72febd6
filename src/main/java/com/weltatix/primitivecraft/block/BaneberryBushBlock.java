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
import net.minecraft.world.entity.InsideBlockEffectApplier;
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

/**
 * Baneberry Bush — a berry bush.
 *
 * <p>This is a {@link SweetBerryBushBlock} subclass, so it inherits the berry-bush
 * machinery: the growth cycle (AGE) and placement rules. The harvest rolls our own
 * loot table instead of vanilla's drops, and the bush does no contact damage.
 */
public class BaneberryBushBlock extends SweetBerryBushBlock {

    /** The loot table rolled when the bush is picked. */
    public static final ResourceKey<LootTable> HARVEST = ResourceKey.create(Registries.LOOT_TABLE,
            PrimitiveCraft.id("harvest/baneberry_bush"));

    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<BaneberryBushBlock> CODEC = simpleCodec(BaneberryBushBlock::new);

    public BaneberryBushBlock(Properties properties) {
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

    /** Creative middle-click gives the berries. */
    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(ModFlora.BANEBERRIES.get());
    }

    /** No prick: unlike vanilla's berry bush, walking through it does nothing. */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
    }

    /** Picking a ripe bush rolls the harvest loot table and resets it to age 1. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        int age = state.getValue(AGE);
        // Ages 0 and 1 have no berries to pick, so the click passes on to other handlers, such as
        // using a held item.
        if (age <= 1) return InteractionResult.PASS;
        // Clients report success so the hand swings; only the server rolls loot and changes the
        // block, which avoids a double drop.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        // No tool is passed (null), so loot conditions that test the tool see nothing; each stack
        // is dropped at the bush position.
        dropFromBlockInteractLootTable(server, HARVEST, state, level.getBlockEntity(pos), null, player, (lvl, stack) -> popResource(lvl, pos, stack));

        // The pitch is random in the range 0.9 to 1.2.
        server.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0f, 0.9f + server.getRandom().nextFloat() * 0.3f);

        // Reset to age 1, not 0, matching the age-1 floor checked above, so a picked bush regrows
        // from the first berry-less stage.
        BlockState replaced = state.setValue(AGE, 1);
        // UPDATE_CLIENTS only: the state change is sent to clients without notifying neighbours.
        server.setBlock(pos, replaced, Block.UPDATE_CLIENTS);
        // Emit a game event so vibration listeners notice the harvest, attributed to the player.
        server.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, replaced));
        return InteractionResult.SUCCESS;
    }
}
