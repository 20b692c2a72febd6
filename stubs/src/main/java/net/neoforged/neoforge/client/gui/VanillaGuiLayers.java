// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

/** Ids of the vanilla HUD layers. */
public final class VanillaGuiLayers {
    public static final Identifier TITLE = Identifier.withDefaultNamespace("title");

    private VanillaGuiLayers() {
    }
}
