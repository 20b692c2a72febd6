// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random airborne position roughly in a direction, a little above the ground. */
public class HoverRandomPos {
    private HoverRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical, double dirX, double dirZ, float maxAngle,
            int hoverMaxHeight, int hoverMinHeight) {
        // maxAngle is ignored in this stub, unlike vanilla.
        Vec3 pos = DefaultRandomPos.pick(mob, horizontal, vertical, new Vec3(dirX, 0.0, dirZ), 1);
        if (pos == null) {
            return null;
        }
        BlockPos at = BlockPos.containing(pos.x, pos.y, pos.z);
        int lift = hoverMinHeight + (hoverMaxHeight > hoverMinHeight ? mob.getRandom().nextInt(hoverMaxHeight - hoverMinHeight + 1) : 0);
        return Vec3.atBottomCenterOf(at.above(lift));
    }
}
