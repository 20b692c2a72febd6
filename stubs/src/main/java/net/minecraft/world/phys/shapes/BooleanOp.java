// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.phys.shapes;

/** How two shapes combine, point by point (in the first, in the second). */
@FunctionalInterface
public interface BooleanOp {
    boolean apply(boolean first, boolean second);
}
