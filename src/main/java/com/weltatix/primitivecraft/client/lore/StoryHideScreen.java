/*
 * Shows a Story Hide's recorded verses as a four-by-four grid of tiles on a journal texture,
 * driven by the verse list passed at construction. The background draws a painting for each verse
 * number in the list and a plain tile for the rest. The render pass adds numerals, a count
 * heading, a hint and tooltips. A click on a recorded tile opens StoryWallScreen for that verse,
 * passing this screen and the list on for paging and return. tileX and tileY are shared by drawing
 * and by tileAt's hit test, so both use the same positions.
 */
package com.weltatix.primitivecraft.client.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * The Story Hide journal: sixteen tiles; recorded verses show as small
 * paintings, the rest as numerals.
 */
public class StoryHideScreen extends Screen {

    private static final Identifier HIDE =
            PrimitiveCraft.id("textures/gui/cavelore/journal.png");
    private static final int W = 256, H = 214;
    private static final int TILE_W = 50, TILE_H = 25, GAP = 6;

    /**
     * Membership is tested with contains, so order does not matter for tiles, but the heading
     * counts list entries with size.
     */
    private final List<Integer> verses;

    public StoryHideScreen(List<Integer> verses) {
        super(Component.translatable("item.primitivecraft.story_hide"));
        this.verses = verses;
    }

    @Override
    protected void init() {
        // The Done button is centred 2 px below the panel's bottom edge.
        addRenderableWidget(Button.builder(Component.translatable("lore.primitivecraft.screen.done"),
                        b -> onClose()).bounds(width / 2 - 50, top() + H + 2, 100, 20).build());
    }

    private int left() { return (width - W) / 2; }
    /**
     * Centres the panel plus a 22 px button row, but never closer than 2 px to the top; at height
     * 240, (240 - 214 - 22) / 2 = 2.
     */
    private int top() { return Math.max(2, (height - H - 22) / 2); }

    /**
     * For i = 4, column 0 and row 1 give x = left + 19 and y = top + 34 + 31. The grid is 4 * 50 +
     * 3 * 6 = 218 wide, leaving 19 px on each side of the 256 px panel.
     */
    private int tileX(int i) { return left() + 19 + (i % 4) * (TILE_W + GAP); }
    private int tileY(int i) { return top() + 34 + (i / 4) * (TILE_H + GAP); }

    private int tileAt(double mx, double my) {
        for (int i = 0; i < 16; i++) {
            int x = tileX(i), y = tileY(i);
            // Returns the 1-based verse number; 0 means the point is outside every tile, including
            // the gaps between tiles.
            if (mx >= x && mx < x + TILE_W && my >= y && my < y + TILE_H) return i + 1;
        }
        return 0;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractBackground(g, mouseX, mouseY, a);
        g.blit(RenderPipelines.GUI_TEXTURED, HIDE, left(), top(), 0, 0, W, H, 256, 256);
        for (int i = 0; i < 16; i++) {
            int x = tileX(i), y = tileY(i);
            if (verses.contains(i + 1)) {
                g.blit(RenderPipelines.GUI_TEXTURED, StoryWallScreen.painting(i + 1),
                        x, y, 0, 0, TILE_W, TILE_H, 100, 50, 100, 50);
                g.outline(x - 1, y - 1, TILE_W + 2, TILE_H + 2, 0xFF5A3A22);
            } else {
                g.fill(x, y, x + TILE_W, y + TILE_H, 0xFF8C7F68);
                g.outline(x - 1, y - 1, TILE_W + 2, TILE_H + 2, 0xFF6A5A44);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);
        Component head = Component.translatable("lore.primitivecraft.screen.journal",
                verses.size(), 16);
        g.text(font, head, width / 2 - font.width(head) / 2, top() + 18, 0xFF3A2414, false);
        for (int i = 0; i < 16; i++) {
            // Recorded tiles already show their painting, so only the others get a numeral.
            if (verses.contains(i + 1)) continue;
            g.text(font, StoryWallScreen.ROMAN[i],
                    tileX(i) + TILE_W / 2 - font.width(StoryWallScreen.ROMAN[i]) / 2,
                    tileY(i) + 9, 0xFF5E5240, false);
        }
        // The hint starts 8 px below the last row, wrapped to 192 px at 9 px per line.
        int y = tileY(15) + TILE_H + 8;
        for (FormattedCharSequence line : font.split(
                Component.translatable("lore.primitivecraft.screen.journal_hint"), 192)) {
            g.text(font, line, left() + 32, y, 0xFF4A3220, false);
            y += 9;
        }
        int hover = tileAt(mouseX, mouseY);
        if (hover > 0)
            g.setTooltipForNextFrame(font,
                    verses.contains(hover) ? StoryWallScreen.title(hover)
                                           : Component.translatable("lore.primitivecraft.screen.unknown"),
                    mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int v = tileAt(event.x(), event.y());
        // Clicks off a recorded tile fall through to the default handling, which reaches widgets
        // such as Done.
        if (v > 0 && verses.contains(v)) {
            // A null status means no status strip; passing this screen gives the slab a Back
            // button that returns here, and the list enables paging.
            minecraft.setScreen(new StoryWallScreen(v, null, this, verses));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
