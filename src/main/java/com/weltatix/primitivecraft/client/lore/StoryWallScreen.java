package com.weltatix.primitivecraft.client.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * A carved stone slab — painting left, inscription right — used both for a
 * freshly shown verse and (with {@code journal} set) for re-reading one from a
 * Story Hide, which adds &lt; &gt; paging between the journal's verses.
 */
public class StoryWallScreen extends Screen {

    static final Identifier SLAB = PrimitiveCraft.id("textures/gui/cavelore/stone_slab.png");
    static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII",
            "IX", "X", "XI", "XII", "XIII", "XIV", "XV", "XVI"};
    /**
     * These are texture-space sizes: a 404-wide slab, 204 tall at its base, with the painting
     * column on the left and the text column from x 226.
     */
    private static final int W = 404, BASE_H = 204, LEFT_W = 200, RIGHT_X = 226, RIGHT_W = 156;
    private static final int INK = 0xFF2B211A, INK_SOFT = 0xFF6A5640;
    private static final int STATUS_H = 12, BUTTONS_H = 22;

    private final int verse;
    private final @Nullable Component status;
    private final @Nullable StoryHideScreen journal;
    private final List<Integer> pages;
    private List<FormattedCharSequence> body = List.of();
    private List<FormattedCharSequence> after = List.of();
    /**
     * slabH is set in init once the text is split, so it depends on the font and the current
     * language.
     */
    private int slabH = BASE_H; // grows with the text so it never spills off the slab
    /** Uniform down-scale so the slab and its buttons always fit the window. */
    private float k = 1f;

    /**
     * @param status  status line under the slab (recorded / already known / no hide); null for journal pages.
     * @param journal the Story Hide to return to, or null when not opened from a journal.
     * @param pages   the journal's owned verses (paging) — empty off the journal.
     */
    public StoryWallScreen(int verse, @Nullable Component status, @Nullable StoryHideScreen journal,
                           List<Integer> pages) {
        // The title uses the same lang key as title(). It is never bounds-checked, but title()
        // needs verse in 1..16 because it indexes ROMAN.
        super(Component.translatable("lore.primitivecraft.verse." + verse + ".title"));
        this.verse = verse;
        this.status = status;
        this.journal = journal;
        this.pages = pages;
    }

    public static Identifier painting(int verse) {
        return PrimitiveCraft.id("textures/gui/cavelore/verse_" + verse + ".png");
    }

    public static Component title(int verse) {
        // Example: verse 4 reads "IV. " followed by that verse's translated title.
        return Component.literal(ROMAN[verse - 1] + ". ")
                .append(Component.translatable("lore.primitivecraft.verse." + verse + ".title"));
    }

    @Override
    protected void init() {
        body = font.split(Component.translatable("lore.primitivecraft.verse." + verse + ".text"), RIGHT_W);
        after = font.split(Component.translatable("lore.primitivecraft.screen.after",
                Component.translatable("lore.primitivecraft.verse." + verse + ".after")), LEFT_W);
        // The slab grows so neither text spills off it.
        int rightEnd = 20 + body.size() * 9;
        int afterEnd = 134 + after.size() * 9;
        slabH = Math.max(BASE_H, Math.max(rightEnd, afterEnd) + 14);
        // The status strip is counted only when a status is present.
        int content = slabH + (status != null ? STATUS_H : 0);
        // Shrink uniformly when the window is too small; never enlarge.
        this.k = Math.min(1f, Math.min((width - 6f) / W, (height - 2f - BUTTONS_H) / content));
        // Buttons sit 2 px below the scaled slab and status.
        int y = (int) (top() + content * k) + 2;
        int cx = width / 2;
        if (journal != null) {
            // indexOf returns -1 when the verse is not in pages, and then both arrows stay
            // inactive.
            int at = pages.indexOf(verse);
            var prev = addRenderableWidget(Button.builder(Component.literal("<"),
                    b -> turn(-1)).bounds(cx - 90, y, 30, 20).build());
            var next = addRenderableWidget(Button.builder(Component.literal(">"),
                    b -> turn(1)).bounds(cx + 60, y, 30, 20).build());
            prev.active = at > 0;
            next.active = at >= 0 && at < pages.size() - 1;
            addRenderableWidget(Button.builder(Component.translatable("lore.primitivecraft.screen.back"),
                    b -> minecraft.setScreen(journal)).bounds(cx - 50, y, 100, 20).build());
        } else {
            addRenderableWidget(Button.builder(Component.translatable("lore.primitivecraft.screen.done"),
                    b -> onClose()).bounds(cx - 50, y, 100, 20).build());
        }
    }

    private void turn(int step) {
        int at = pages.indexOf(verse) + step;
        // The bounds test ignores a step past either end. Each page turn builds a new screen
        // sharing the same journal.
        if (at >= 0 && at < pages.size())
            minecraft.setScreen(new StoryWallScreen(pages.get(at), null, journal, pages));
    }

    private float left() { return (width - W * k) / 2f; }

    private float top() {
        float content = (slabH + (status != null ? STATUS_H : 0)) * k;
        // Centres the scaled content plus the buttons, but never above 2 px from the top of the
        // window.
        return Math.max(2f, (height - content - BUTTONS_H) / 2f);
    }

    /** The verse shown. */
    public int verse() { return verse; }

    /** Scaled slab space: coordinates stay in source pixels. */
    private void enter(GuiGraphicsExtractor g) {
        g.pose().pushMatrix();
        // Translate happens before scale, so offsets stay in window pixels while drawing is in
        // slab pixels.
        g.pose().translate(left(), top());
        g.pose().scale(k, k);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractBackground(g, mouseX, mouseY, a);

        enter(g);
        // A taller slab is drawn in three parts: rows 0..120, texture rows 120..174 stretched to
        // slabH-150, then the last 30 rows. Together these fill slabH exactly.
        if (slabH == BASE_H) {
            g.blit(RenderPipelines.GUI_TEXTURED, SLAB, 0, 0, 0, 0, W, BASE_H, 512, 256);
        } else {
            // Top part, a stretched middle, then the bottom part.
            g.blit(RenderPipelines.GUI_TEXTURED, SLAB, 0, 0, 0, 0, W, 120, 512, 256);
            g.blit(RenderPipelines.GUI_TEXTURED, SLAB, 0, 120, 0, 120, W, slabH - 150, W, 54, 512, 256);
            g.blit(RenderPipelines.GUI_TEXTURED, SLAB, 0, slabH - 30, 0, 174, W, 30, 512, 256);
        }
        // The 100×50 painting is drawn at double size, 200×100.
        g.blit(RenderPipelines.GUI_TEXTURED, painting(verse), 12, 12, 0, 0, 200, 100, 100, 50, 100, 50);
        g.pose().popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a); // widgets

        enter(g);
        // Left side: title under the painting, the "after" text under that.
        Component title = title(verse);
        g.text(font, title, 12 + LEFT_W / 2 - font.width(title) / 2, 119, INK, false);
        int y = 134;
        for (FormattedCharSequence line : after) {
            g.text(font, line, 12, y, INK_SOFT, false);
            y += 9;
        }
        // Right side: the inscription.
        y = 20;
        for (FormattedCharSequence line : body) {
            g.text(font, line, RIGHT_X, y, INK, false);
            y += 9;
        }
        // Status line in the strip below the slab.
        if (status != null)
            g.centeredText(font, status, W / 2, slabH + 3, 0xFFF0E2C0);
        g.pose().popMatrix();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
