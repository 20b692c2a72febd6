package com.weltatix.primitivecraft.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Capture-only input driver: while the local player has the Luck effect, the use key is held down.
 *
 * <p>Only active when started with {@code -Dprimitivecraft.captureRun=true}. The press goes through
 * the {@code use} keybinding, so it behaves like a real held mouse button.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class GearCaptureInput {

    /**
     * Read once when the class loads, so changing the property later has no effect.
     */
    private static final boolean ACTIVE = Boolean.getBoolean("primitivecraft.captureRun");

    /**
     * Remembers last tick's state so that exactly one release is sent when the effect ends.
     */
    private static boolean held;

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Pre event) {
        if (!ACTIVE) return;

        var mc = Minecraft.getInstance();
        var player = mc.player;
        if (player == null) return;
        boolean hold = player.hasEffect(MobEffects.LUCK);

        // Keep the key pressed while the effect lasts, and release it once on the tick it ends
        if (hold || held) mc.options.keyUse.setDown(hold);
        held = hold;
    }

    private GearCaptureInput() {}
}
