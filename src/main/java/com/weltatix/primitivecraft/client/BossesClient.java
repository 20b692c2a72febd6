/*
 * Sets up the client side of the bosses: renderers and model layers, screen shake and boss music.
 * Client setup installs static shake listeners on the mammoth and yeti classes. Their reports feed
 * one shared shake value, which each client tick decays and each camera update turns into pitch,
 * roll and yaw offsets. A scan every 20 ticks decides whether a fighting boss is near; that makes
 * music selection choose the end boss track and stops the track once no boss qualifies.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.client.model.GreatMammothModel;
import com.weltatix.primitivecraft.client.model.GreatTeratornModel;
import com.weltatix.primitivecraft.client.model.YetiBoulderModel;
import com.weltatix.primitivecraft.client.model.YetiModel;
import com.weltatix.primitivecraft.config.GreatMammothConfig;
import com.weltatix.primitivecraft.config.YetiConfig;
import com.weltatix.primitivecraft.entity.boss.GreatMammoth;
import com.weltatix.primitivecraft.entity.boss.Yeti;
import com.weltatix.primitivecraft.registry.ModBosses;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Musics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Client wiring for the bosses: renderers, model layers and the boss presentation. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class BossesClient {
    private BossesClient() {
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) ModBosses.GREAT_MAMMOTH.get(), GreatMammothRenderer::new);
        event.registerEntityRenderer((EntityType) ModBosses.YETI.get(), YetiRenderer::new);
        event.registerEntityRenderer((EntityType) ModBosses.YETI_BOULDER.get(), YetiBoulderRenderer::new);
        event.registerEntityRenderer((EntityType) ModBosses.GREAT_TERATORN.get(), GreatTeratornRenderer::new);
        // Both teratorn projectile types use the same renderer class, each with its own instance.
        event.registerEntityRenderer((EntityType) ModBosses.TERATORN_ACID.get(), TeratornProjectileRenderer::new);
        event.registerEntityRenderer((EntityType) ModBosses.TERATORN_BONE.get(), TeratornProjectileRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GreatMammothRenderer.LAYER, GreatMammothModel::createBodyLayer);
        event.registerLayerDefinition(YetiRenderer.LAYER, YetiModel::createBodyLayer);
        event.registerLayerDefinition(YetiBoulderRenderer.LAYER, YetiBoulderModel::createLayer);
        event.registerLayerDefinition(GreatTeratornRenderer.LAYER, GreatTeratornModel::createBodyLayer);
        // The projectile layer's mesh comes from the renderer class itself, not from a model
        // class.
        event.registerLayerDefinition(TeratornProjectileRenderer.LAYER, TeratornProjectileRenderer::createLayer);
    }

    // ===== Presentation: screen shake + boss music + camera wobble =====

    /**
     * Each boss reports shake events through its own static listener (set here on the
     * client); the client turns them into a decaying screen-shake value and folds it
     * into the camera angles.
     */
    private static float shake;
    private static float shakeO;
    private static boolean bossNear;
    /**
     * Set only once this code has chosen the boss track, so the stop below never cuts music it did
     * not start.
     */
    private static boolean playingBossMusic;
    private static int scan;

    @SubscribeEvent
    static void clientSetup(FMLClientSetupEvent event) {
        // The listeners are static fields, so they are installed once for every boss of each type.
        GreatMammoth.shakeListener = BossesClient::onShake;
        Yeti.shakeListener = BossesClient::onYetiShake;
    }

    private static void onShake(GreatMammoth mammoth, float amount) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !GreatMammothConfig.screenShake()) {
            return;
        }
        double distance = player.distanceTo(mammoth);
        // Full strength within 6 blocks, falling linearly to zero at 40; at 23 blocks the falloff
        // is 0.5, so an amount of 2 adds 1.
        float falloff = (float) Mth.clamp(1.0 - (distance - 6.0) / 34.0, 0.0, 1.0);
        // Keeps the strongest shake rather than summing them, capped at 4.
        shake = Math.min(4f, Math.max(shake, amount * falloff));
    }

    private static void onYetiShake(Yeti yeti, float amount) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !YetiConfig.screenShake()) {
            return;
        }
        double distance = player.distanceTo(yeti);
        // The yeti's shake reaches less far: full strength within 4 blocks, zero at 28.
        float falloff = (float) Mth.clamp(1.0 - (distance - 4.0) / 24.0, 0.0, 1.0);
        shake = Math.min(4f, Math.max(shake, amount * falloff));
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        // Saved before the decay so that shakeO and shake bracket the frames drawn during this
        // tick.
        shakeO = shake;
        shake *= 0.8f;
        // From the cap of 4, decaying by 0.8 per tick falls under 0.02 after 24 ticks, and the
        // value is then cut to zero.
        if (shake < 0.02f) {
            shake = 0f;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // With no world or player the scan counter does not advance and no boss counts as
            // near.
            bossNear = false;
            return;
        }

        if (++scan >= 20) { // ~1s: cheap proximity scan
            scan = 0;
            Player player = mc.player;
            // Mammoth and yeti share the boss track, each gated by its own config.
            bossNear = !mc.level
                    .getEntitiesOfClass(
                            GreatMammoth.class,
                            player.getBoundingBox().inflate(96),
                            mammoth -> mammoth.isAlive()
                                    && mammoth.getPhase().isAwake()
                                    && mammoth.inFightRange(player))
                    .isEmpty()
                    && GreatMammothConfig.bossMusic();
            // The mammoth search box reaches 96 blocks around the player, the yeti's 48; each
            // candidate must also pass its own range check.
            bossNear |= YetiConfig.bossMusic() && !mc.level
                    .getEntitiesOfClass(
                            Yeti.class,
                            player.getBoundingBox().inflate(48),
                            yeti -> yeti.isAlive()
                                    && yeti.isHunting()
                                    && yeti.inBossBarRange(player))
                    .isEmpty();
            // Stopping happens only on scan ticks, so the track can keep playing for up to 20
            // ticks after the boss leaves range.
            if (playingBossMusic && !bossNear) {
                playingBossMusic = false;
                mc.getMusicManager().stopPlaying(Musics.END_BOSS);
            }
        }
    }

    @SubscribeEvent
    static void onSelectMusic(SelectMusicEvent event) {
        // Overrides the chosen track whenever the last scan found a boss, and records that it did.
        if (bossNear) {
            event.setMusic(Musics.END_BOSS);
            playingBossMusic = true;
        }
    }

    @SubscribeEvent
    static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float strength = Mth.lerp((float) event.getPartialTick(), shakeO, shake);
        // Once both shake values are zero, nothing is added to the camera.
        if (strength <= 0f) {
            return;
        }
        // Three incommensurate sines: a restless rumble, not a seizure.
        Minecraft mc = Minecraft.getInstance();
        // Game time plus the partial tick keeps the wobble smooth between ticks; without a level,
        // the time is just the partial tick.
        float time = (float) (mc.level != null ? mc.level.getGameTime() : 0L) + (float) event.getPartialTick();
        // At the cap of 4, pitch swings up to 2.2 degrees, roll up to 1.8 and yaw up to 1.0.
        event.setPitch(event.getPitch() + strength * 0.55f * Mth.sin(time * 2.3f));
        event.setRoll(event.getRoll() + strength * 0.45f * Mth.sin(time * 1.7f + 1.3f));
        event.setYaw(event.getYaw() + strength * 0.25f * Mth.sin(time * 2.9f + 0.4f));
    }
}
