// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer;

/** The named draw pipelines the mod blits with (nothing reaches a GPU in the stand-in). */
public final class RenderPipelines {
    /** A pipeline by name. */
    public record Pipeline(String name) {
    }

    public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");

    private RenderPipelines() {
    }
}
