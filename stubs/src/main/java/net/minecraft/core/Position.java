// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
