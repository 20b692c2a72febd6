// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

/** A block that can hold a water source (its WATERLOGGED property). */
public interface SimpleWaterloggedBlock extends LiquidBlockContainer {
}
