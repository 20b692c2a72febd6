// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer;

/** Player skins for heads; nothing is downloaded in the stand-in, so it holds nothing. */
public class PlayerSkinRenderCache {
}
