package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.config.GreatTeratornConfig;
import com.weltatix.primitivecraft.entity.boss.GreatTeratorn;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

/**
 * Boss music for the {@link GreatTeratorn}: the "Precipice" disc track plays while a living
 * Teratorn is nearby, and stops once it is gone or killed (or the boss music config is off). It is
 * driven through {@code SelectMusicEvent} so the vanilla music manager handles the track switch.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class GreatTeratornClient {

    public static final Music MUSIC = new Music(SoundEvents.MUSIC_DISC_PRECIPICE, 0, 0, true);

    private static boolean near;
    private static boolean playing;
    private static int scan;

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Resets near when no world is loaded, so leftover music selection does not carry into the
        // next world.
        if (mc.level == null || mc.player == null) { near = false; return; }
        // Scans only once every 20 client ticks to keep the entity query cheap; near can lag by up
        // to a second.
        if (++scan < 20) return;
        scan = 0;

        // scan a wide radius around the player for a living Great Teratorn.
        Player player = mc.player;
        near = !mc.level.getEntitiesOfClass(GreatTeratorn.class,
                player.getBoundingBox().inflate(128.0), b -> b.isAlive()).isEmpty();
        // once it is gone or the music is disabled, stop the track.
        if (playing && (!near || !GreatTeratornConfig.bossMusic())) {
            playing = false;
            mc.getMusicManager().stopPlaying(MUSIC);
        }
    }

    /**
     * LOW priority lets the boss track override choices made by earlier handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    static void onSelectMusic(SelectMusicEvent event) {
        if (near && GreatTeratornConfig.bossMusic()) {
            event.setMusic(MUSIC);
            playing = true;
        }
    }

    private GreatTeratornClient() {}
}
