/*
 * Wires the client end of the cave lore payloads into the game through NeoForge events: two
 * payload handlers, a GUI layer, a per-tick update and an item hook. A TitleCard payload passes
 * its layer id to LayerTitleOverlay.show. The card is then advanced by onClientTick and drawn by
 * the layer registered above the vanilla title. A ShowVerse payload does one of three things: it
 * closes the lore screens, opens the journal for a carried Story Hide, or opens a StoryWallScreen
 * for verses 1 to 16 with a status line. clientSetup fills StoryHideItem.openJournal so the item
 * can open the journal on the client.
 */
package com.weltatix.primitivecraft.client.lore;

import com.weltatix.primitivecraft.config.CaveLoreConfig;
import com.weltatix.primitivecraft.item.lore.StoryHideItem;
import com.weltatix.primitivecraft.registry.ModCaveLore;
import com.weltatix.primitivecraft.world.lore.CaveLorePayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of the cave lore network: title cards on layer entry, the wall /
 * journal screens from the payload, and the Story Hide item's open hook.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CaveLoreClient {

    @SubscribeEvent
    static void registerPayloads(RegisterClientPayloadHandlersEvent event) {
        event.register(CaveLorePayloads.TitleCard.TYPE, CaveLoreClient::onTitleCard);
        event.register(CaveLorePayloads.ShowVerse.TYPE, CaveLoreClient::onShowVerse);
    }

    @SubscribeEvent
    static void registerLayers(RegisterGuiLayersEvent event) {
        // Drawn above the vanilla title layer.
        event.registerAbove(VanillaGuiLayers.TITLE, LayerTitleOverlay.ID,
                LayerTitleOverlay::render);
    }

    @SubscribeEvent
    static void clientSetup(FMLClientSetupEvent event) {
        // The hook gets the hand that was used and reads the journal's verses from the stack in
        // that hand; with no local player nothing opens.
        StoryHideItem.openJournal = hand -> {
            var player = Minecraft.getInstance().player;
            if (player != null)
                Minecraft.getInstance().setScreen(
                        new StoryHideScreen(StoryHideItem.verses(player.getItemInHand(hand))));
        };
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        // Without this call the card's age never advances, so a shown card would never fade in or
        // time out.
        LayerTitleOverlay.tick();
    }

    private static void onTitleCard(CaveLorePayloads.TitleCard payload, IPayloadContext ctx) {
        LayerTitleOverlay.show(payload.layer());
    }

    private static void onShowVerse(CaveLorePayloads.ShowVerse payload, IPayloadContext ctx) {
        var mc = Minecraft.getInstance();
        // Only the two lore screens are closed; any other open screen is left alone.
        if (payload.verse() == 0) {
            // Verse 0: close an open wall / journal.
            if (mc.screen instanceof StoryWallScreen || mc.screen instanceof StoryHideScreen)
                mc.setScreen(null);
            return;
        }
        // This opens even when no Story Hide is found, because heldVerses then returns an empty
        // list and the journal shows sixteen numerals.
        if (payload.verse() == -1) {
            // Verse -1: open the journal of the player's Story Hide, no slab.
            mc.setScreen(new StoryHideScreen(heldVerses(mc.player)));
            return;
        }
        // Other values are dropped, since the slab's painting and ROMAN[verse - 1] only cover
        // verses 1 to 16.
        if (payload.verse() < 1 || payload.verse() > 16) return;
        // With a hide and added true, count 5 gives the "recorded" key the arguments 5 and 16;
        // without a hide, the "no_hide" key gets no arguments.
        var status = !payload.hasHide()
                ? Component.translatable("lore.primitivecraft.screen.no_hide")
                : Component.translatable(
                        payload.added() ? "lore.primitivecraft.screen.recorded"
                                        : "lore.primitivecraft.screen.already",
                        payload.count(), 16);
        // With no journal and no pages, the slab shows a Done button and no paging.
        mc.setScreen(new StoryWallScreen(payload.verse(), status, null, List.of()));
    }

    /** The Story Hide the journal is opened from — hand first, then the inventory. */
    private static List<Integer> heldVerses(Player player) {
        if (player == null) return List.of();
        // Hands are checked in enum order, main hand then off hand, and after that inventory slots
        // from 0. The first Story Hide found wins, so with several carried only that one's verses
        // show.
        for (var hand : InteractionHand.values())
            if (player.getItemInHand(hand).is(ModCaveLore.STORY_HIDE.get()))
                return StoryHideItem.verses(player.getItemInHand(hand));
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var stack = player.getInventory().getItem(i);
            if (stack.is(ModCaveLore.STORY_HIDE.get()))
                return StoryHideItem.verses(stack);
        }
        return List.of();
    }

    /**
     * Reads the same SHOW_TITLE_CARDS flag that LayerTitleOverlay.show checks before starting a
     * card.
     */
    static boolean titleCardsOn() {
        return CaveLoreConfig.on(CaveLoreConfig.SHOW_TITLE_CARDS);
    }

    private CaveLoreClient() {}
}
