// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour (RGB or null), bold/italic/underlined (null = inherit), click and hover events. */
public record Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting format) {
        return format.getColor() == null ? this : withColor(format.getColor());
    }

    public Style withBold(Boolean v) {
        return new Style(color, v, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean v) {
        return new Style(color, bold, v, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean v) {
        return new Style(color, bold, italic, v, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, bold, italic, underlined, e, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, bold, italic, underlined, clickEvent, e);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style over a parent: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
            underlined != null ? underlined : parent.underlined, clickEvent != null ? clickEvent : parent.clickEvent,
            hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
