package com.weltatix.primitivecraft.item.lore;

import com.weltatix.primitivecraft.registry.ModCaveLore;

import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Story Hide: a journal that keeps the verses its carrier has read on the story walls.
 * The verse numbers travel on the stack as a data component; using it opens the journal on
 * the client.
 */
public class StoryHideItem extends Item {

	/**
	 * Opens the journal for the hide held in the given hand. The client sets this during its
	 * setup; until then, and always on a dedicated server, using the hide opens nothing.
	 */
	public static Consumer<InteractionHand> openJournal = hand -> {};

	public StoryHideItem(Properties properties) {
		super(properties);
	}

	/** The verses a hide holds: ascending, each once, and empty for a new hide. */
	public static List<Integer> verses(ItemStack stack) {
		// A stack without the component reads as an empty list, so a new hide holds no verses.
		List<Integer> stored = stack.getOrDefault(ModCaveLore.STORY_VERSES.get(), List.of());
		// The stored list is sorted and unique when written by the story, but a list set by hand
		// or by another mod may not be, so it is tidied on every read.
		return List.copyOf(new TreeSet<>(stored));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Only the client has a screen to open; the server just reports the use as done.
		if (level.isClientSide()) {
			// openJournal is a static field the client replaces. Its default does nothing, so a
			// use before client setup opens nothing.
			openJournal.accept(hand);
		}
		// SUCCESS is returned on both sides, even when nothing opened.
		return InteractionResult.SUCCESS;
	}
}
