package com.weltatix.primitivecraft.block.lore;

import com.weltatix.primitivecraft.item.lore.StoryWallItem;
import com.weltatix.primitivecraft.world.lore.CaveLoreStory;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A Story Wall: stone painted with one verse of the cave-lore story. It is as tough as stone
 * and breaks like it; using it reads its {@link #VERSE}, which records the verse on every Story
 * Hide the reader carries.
 */
public class StoryWallBlock extends Block {
	/**
	 * Rebuilds the wall from properties alone; the verse lives in the block state.
	 */
	public static final MapCodec<StoryWallBlock> CODEC = simpleCodec(StoryWallBlock::new);

	/** The verse painted on the wall, 1 to {@link CaveLoreStory#VERSES}. */
	public static final IntegerProperty VERSE = IntegerProperty.create("verse", 1, CaveLoreStory.VERSES);

	public StoryWallBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// A wall with no verse given shows the first one, as a plain stack of the item does.
		this.registerDefaultState(this.stateDefinition.any().setValue(VERSE, 1));
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Each verse from 1 to VERSES is its own block state; IntegerProperty.create rejects a
		// range whose top isn't above its bottom, so VERSES must be at least 2.
		builder.add(VERSE);
	}

	/** Reading the wall: the server takes the verse through the story; the client only swings. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only a ServerPlayer reaches the story, and the verse handed over always lies within 1 to
		// VERSES, as the property holds no other value.
		if (player instanceof ServerPlayer reader) {
			CaveLoreStory.read(reader, state.getValue(VERSE));
		}
		return InteractionResult.SUCCESS;
	}

	/** Pick block gives the wall with its own verse. */
	@Override
	protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
		return StoryWallItem.of(this, state.getValue(VERSE));
	}
}
