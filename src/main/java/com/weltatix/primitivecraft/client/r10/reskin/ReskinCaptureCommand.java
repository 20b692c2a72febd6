package com.weltatix.primitivecraft.client.r10.reskin;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r10.reskin.ReskinPacks;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Gameplay-capture hook for the world re-skin.
 *
 * <p>One command, registered only when the JVM is started with
 * {@code -Dprimitivecraft.captureRun=true}. It toggles {@code ReskinPacks.setCaptureOff} and
 * reloads the resource packs, so frames can be captured with the re-skin on and off. Outside a
 * capture run the command tree is never added.
 *
 * <pre>
 * /primitivecraft reskin off    (vanilla textures)
 * /primitivecraft reskin on     (re-skinned textures)
 * </pre>
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class ReskinCaptureCommand {

  @SubscribeEvent
  static void onCommands(RegisterCommandsEvent event) {
    // Reading the system property at registration time means setting it later in a running game
    // adds nothing; it only counts at JVM start.
    if (!Boolean.getBoolean("primitivecraft.captureRun")) return; // capture harness only

    event.getDispatcher().register(Commands.literal("primitivecraft")
        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
        .then(Commands.literal("reskin")
            .then(Commands.literal("on").executes(ctx -> set(ctx.getSource(), true)))
            .then(Commands.literal("off").executes(ctx -> set(ctx.getSource(), false)))));
  }

  /** Turn the re-skin on or off through vanilla's own resource-pack reload. */
  private static int set(CommandSourceStack source, boolean on) {
    Minecraft mc = Minecraft.getInstance();
    // The toggle and reload are queued onto the client thread, so the success message below goes
    // out before the reload has actually happened.
    mc.execute(() -> {
      // The flag must be set before the reload starts, or the reload would rebuild the packs with
      // the old setting.
      ReskinPacks.setCaptureOff(!on);
      mc.reloadResourcePacks(); // a genuine vanilla reload
    });
    PrimitiveCraft.LOGGER.info("[capture] world re-skin {}", on ? "on" : "off");
    source.sendSuccess(() -> Component.literal("world re-skin " + (on ? "on" : "off")), false);
    // Returning 1 tells Brigadier the command succeeded once.
    return 1;
  }

  private ReskinCaptureCommand() {}
}
