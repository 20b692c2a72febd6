// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.state.level;

/** Where the camera is when entities are submitted (the stand-in has no camera to follow). */
public class CameraRenderState {
}
