// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.fluids;

/** The type of a fluid (water, lava) as entities see it. */
public class FluidType {
}
