// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

/** Decides what an explosion may break and whom it hurts; the stand-in's explosions use plain rules. */
public class ExplosionDamageCalculator {
}
