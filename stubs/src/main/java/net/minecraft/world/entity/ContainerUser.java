// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;

/** Something that can hold a container open (counted by ContainerOpenersCounter). */
public interface ContainerUser {
    boolean hasContainerOpen(ContainerOpenersCounter counter, BlockPos pos);

    double getContainerInteractionRange();
}
