// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.gui.components.toasts;

/** The pop-up notices in the screen corner (none are shown in the stand-in). */
public class ToastManager {
    public void clear() {
    }
}
