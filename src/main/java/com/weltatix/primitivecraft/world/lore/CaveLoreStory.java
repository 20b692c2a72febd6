package com.weltatix.primitivecraft.world.lore;

import com.weltatix.primitivecraft.item.lore.StoryHideItem;
import com.weltatix.primitivecraft.registry.ModCaveLore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * What reading a verse does: record it on every Story Hide the player
 * carries, trigger the cave-lore advancements, play the page sound, and
 * send the verse to the client.
 */
public final class CaveLoreStory {

  /** The verses worth collecting. */
  public static final int VERSES = 16;
  /** The verses told by the hand cave and by the tomb. */
  public static final int HAND_CAVE_VERSE = 1;
  public static final int TOMB_VERSE = 16;

  /** The player's reading state after one page. */
  public record Reading(boolean hasHide, boolean added, int count) {
  }

  /** Records the verse on the player's Story Hide(s); no hide, no progress. */
  public static Reading record(Player player, int verse) {
    boolean has = false;
    boolean added = false;
    int count = 0;
    var inventory = player.getInventory();
    // Every slot is scanned, so each Story Hide the player carries gets the verse, not just the
    // first one.
    for (int i = 0; i < inventory.getContainerSize(); i++) {
      ItemStack stack = inventory.getItem(i);
      if (!stack.is(ModCaveLore.STORY_HIDE.get())) continue;
      has = true;
      List<Integer> verses = StoryHideItem.verses(stack);
      if (!verses.contains(verse)) {
        // The verse list is kept sorted and without duplicates; for example, {1, 5} plus 3 becomes
        // {1, 3, 5}.
        List<Integer> more = new ArrayList<>(verses); // the component list is immutable
        more.add(verse);
        Collections.sort(more);
        stack.set(ModCaveLore.STORY_VERSES.get(), List.copyOf(more));
        verses = more;
        added = true;
      }
      // The count is the largest list across all hides, so a fuller hide decides completion even
      // when another hide was the one that changed.
      count = Math.max(count, verses.size());
    }
    return new Reading(has, added, count);
  }

  /**
   * The full receipt for reading a page: advancements, sound, a chat line
   * once the whole story is collected, and the verse sent to the client.
   */
  public static void read(ServerPlayer player, int verse) {
    Reading r = record(player, verse);
    // The "read" trigger fires even when the player has no hide or already has the verse.
    ModCaveLore.TRIGGER.get().trigger(player, "read", verse);
    if (r.hasHide()) ModCaveLore.TRIGGER.get().trigger(player, "story_hide", r.count());
    if (r.added()) {
      player.level()
          .playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.8F);
      // This can only equal VERSES on the read that adds the last verse, so the chat line shows
      // once per hide that gets filled.
      if (r.count() == VERSES)
        player.sendSystemMessage(Component.translatable("lore.primitivecraft.chat.whole_story").withStyle(ChatFormatting.GOLD));
    }
    PacketDistributor.sendToPlayer(player,
        new CaveLorePayloads.ShowVerse(verse, r.hasHide(), r.added(), r.count()));
  }

  private CaveLoreStory() {
  }
}
