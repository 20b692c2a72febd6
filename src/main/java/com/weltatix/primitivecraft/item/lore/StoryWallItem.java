package com.weltatix.primitivecraft.item.lore;

import com.weltatix.primitivecraft.block.lore.StoryWallBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Item form of a story wall. The verse number travels as block-state
 * item data, so every verse is its own stack; the default is verse 1.
 */
public class StoryWallItem extends BlockItem {

	public StoryWallItem(Block block, Properties properties) {
		super(block, properties);
	}

	/** A stack of the given story-wall block showing the requested verse. */
	public static ItemStack of(Block block, int verse) {
		// The stack starts with no block-state data, so without this set it reads back as verse 1.
		ItemStack stack = new ItemStack(block);
		stack.set(DataComponents.BLOCK_STATE,
				BlockItemStateProperties.EMPTY.with(StoryWallBlock.VERSE, verse));
		return stack;
	}

	/** The verse a stack shows: its block-state verse, or 1 when unset. */
	public static int verse(ItemStack stack) {
		Integer verse = stack.getOrDefault(DataComponents.BLOCK_STATE,
						BlockItemStateProperties.EMPTY)
				.get(StoryWallBlock.VERSE);
		// An unset or unparseable verse falls back to 1, matching what a plain stack of the block
		// shows.
		return verse == null ? 1 : verse;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context,
								TooltipDisplay display, Consumer<Component> builder,
								TooltipFlag flag) {
		// Both the line and the nested title key are built from the same verse, so a verse with no
		// title entry shows the raw key.
		int verse = verse(stack);
		builder.accept(Component.translatable(
						"item.primitivecraft.story_wall.verse", verse,
						Component.translatable("lore.primitivecraft.verse."
								+ verse + ".title"))
				.withStyle(ChatFormatting.GRAY));
	}
}
