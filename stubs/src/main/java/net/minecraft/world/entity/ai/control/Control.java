// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;

/** Shared helper of the controls: turn an angle towards another by at most a step. */
public interface Control {
    default float rotateTowards(float from, float to, float maxStep) {
        float diff = Mth.degreesDifference(from, to);
        float step = Mth.clamp(diff, -maxStep, maxStep);
        return from + step;
    }
}
