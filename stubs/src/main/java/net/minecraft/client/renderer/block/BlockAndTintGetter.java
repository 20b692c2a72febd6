// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

/** The blocks a tint is computed from. */
public interface BlockAndTintGetter extends BlockGetter {
}
