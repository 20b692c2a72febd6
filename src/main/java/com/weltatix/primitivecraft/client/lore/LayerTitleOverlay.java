/*
 * Plays a timed title card for a cave layer. show stores the layer id and resets a shared age
 * counter, tick advances it once per client tick, and render draws the card with an alpha derived
 * from that age. The state is two static fields, so a second show replaces the layer and restarts
 * the timing even mid-fade. show can also play a goat horn chosen by layer and start situational
 * music when none is playing; each is gated by its own config flag. All three text lines come from
 * translation keys built from the layer id.
 */
package com.weltatix.primitivecraft.client.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.CaveLoreConfig;

import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * The layer title card: fade in → hold → fade out, drawn in the upper third on
 * a dark band. Optionally plays a goat horn and starts the situational music.
 */
public final class LayerTitleOverlay {

    public static final Identifier ID = PrimitiveCraft.id("cavelore_title_card");
    private static final Identifier STROKE = PrimitiveCraft.id("textures/gui/cavelore/title_stroke.png");

    /**
     * Fade in over 20 ticks, hold for 90, fade out over 30; tick ends the card once age passes the
     * 140-tick total.
     */
    private static final int IN = 20, HOLD = 90, OUT = 30; // 140 ticks ≈ 7.0 s

    /**
     * Maps layer ids to an index into the goat horn sound variants; unknown ids fall back to index
     * 0 through getOrDefault.
     */
    private static final Map<String, Integer> HORN = Map.of(
            "root_hollows", 0, "den_warrens", 2, "ancestral_depths", 6,
            "glacier_caves", 7, "deep_dark", 3);

    private static String layer = "";
    /**
     * -1 means no card is showing; otherwise this is the card's age in ticks, from 0 to 140.
     */
    private static int age = -1;

    public static void show(String id) {
        var mc = Minecraft.getInstance();
        // When cards are off, neither horn nor music plays either, because both steps come after
        // this return.
        if (!CaveLoreConfig.on(CaveLoreConfig.SHOW_TITLE_CARDS)) return;
        layer = id;
        age = 0;
        if (CaveLoreConfig.on(CaveLoreConfig.TITLE_CARD_SOUND)) {
            int horn = HORN.getOrDefault(id, 0);
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(horn).value(), 1.0f, 0.35f));
        }
        // Only start a track if no music is playing.
        if (CaveLoreConfig.on(CaveLoreConfig.TITLE_CARD_MUSIC)
                && mc.getMusicManager().getCurrentMusicTranslationKey() == null) {
            Music music = mc.getSituationalMusic();
            if (music != null) mc.getMusicManager().startPlaying(music);
        }
    }

    public static boolean showing() {
        return age >= 0;
    }

    public static void tick() {
        // The pre-increment turns age 140 into 141, which exceeds the total and resets it to -1,
        // so 140 is the last age drawn.
        if (age >= 0 && ++age > IN + HOLD + OUT) age = -1;
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (age < 0) return;
        var mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;
        // Adding the partial tick lets the fade move smoothly between ticks.
        float t = age + delta.getGameTimeDeltaPartialTick(false);
        // Worked values: t = 10 gives 10 / 20 = 0.5; t = 50 gives 1; t = 125 gives 1 - (125 - 110)
        // / 30 = 0.5.
        float alpha = t < IN ? t / IN : t > IN + HOLD ? 1 - (t - IN - HOLD) / OUT : 1;
        alpha = Mth.clamp(alpha, 0, 1);
        // Nearly transparent frames at the start and end of the fade are skipped entirely.
        if (alpha < 0.04f) return;

        Font font = mc.font;
        var kicker = Component.translatable("lore.primitivecraft.layer." + layer + ".kicker");
        var title = Component.translatable("lore.primitivecraft.layer." + layer + ".title");
        var lore = Component.translatable("lore.primitivecraft.layer." + layer + ".lore");

        int w = g.guiWidth();
        int cy = (int) (g.guiHeight() * 0.30f);
        // Title scale: up to 3x, fitted to the window width.
        float scale = Math.min(3f, (w - 48f) / Math.max(1, font.width(title)));
        int tw = (int) (font.width(title) * scale);
        // New stratum so the card draws above everything before it.
        g.nextStratum();
        // The band spans the full width from cy - 44 to cy + 34, at 45% of the card's alpha.
        g.fill(0, cy - 44, w, cy + 34, ARGB.color(alpha * 0.45f, 0x0C0907));

        g.pose().pushMatrix();
        g.pose().translate(w / 2f, cy - 34);
        g.pose().scale(1.25f, 1.25f);
        g.text(font, kicker, -font.width(kicker) / 2, -4,
                ARGB.color(alpha, 0xE3CFA6), true);
        g.pose().popMatrix();

        // Faint brush stroke under the title, 90 px wider than it.
        int sw = Math.min(w - 8, tw + 90);
        g.blit(RenderPipelines.GUI_TEXTURED, STROKE, (w - sw) / 2, cy - 26, 0, 0,
                sw, 40, 256, 48, 256, 48, ARGB.white(alpha * 0.9f));

        g.pose().pushMatrix();
        g.pose().translate(w / 2f, cy - 6);
        g.pose().scale(scale, scale);
        g.text(font, title, -font.width(title) / 2, -4,
                ARGB.color(alpha, 0xF4EAD2), true);
        g.pose().popMatrix();

        g.pose().pushMatrix();
        // The lore line scales up to 1.25 and shrinks to leave 12 px on each side.
        float small = Math.min(1.25f, (w - 24f) / Math.max(1, font.width(lore)));
        g.pose().translate(w / 2f, cy + 20);
        g.pose().scale(small, small);
        g.text(font, lore, -font.width(lore) / 2, -4,
                ARGB.color(alpha, 0xE3CFA6), true);
        g.pose().popMatrix();
    }

    private LayerTitleOverlay() {}
}
