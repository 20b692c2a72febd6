// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view volume; the stand-in has no camera, so everything counts as in view. */
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
