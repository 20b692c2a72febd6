// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** The world's edge: a square around the centre (the stand-in's border never moves). */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ(), pos.getX() + 1, pos.getZ() + 1);
    }

    public boolean isWithinBounds(AABB box) {
        return isWithinBounds(box.minX, box.minZ, box.maxX - 1.0E-5, box.maxZ - 1.0E-5);
    }

    private boolean isWithinBounds(double x0, double z0, double x1, double z1) {
        double h = size / 2.0;
        return x0 >= centerX - h && x1 <= centerX + h && z0 >= centerZ - h && z1 <= centerZ + h;
    }
}
