// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random position in air or water roughly in a direction. */
public class AirAndWaterRandomPos {
    private AirAndWaterRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical, int yOffset, double dirX, double dirZ, double maxAngle) {
        // maxAngle is ignored; vanilla keeps the pick within that angle of the direction.
        Vec3 pos = DefaultRandomPos.pick(mob, horizontal, vertical, new Vec3(dirX, 0.0, dirZ), 1);
        return pos == null ? null : pos.add(0.0, yOffset, 0.0);
    }
}
