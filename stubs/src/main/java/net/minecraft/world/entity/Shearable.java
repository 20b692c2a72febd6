// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/** An entity shears take something off (a sheep's wool). */
public interface Shearable {
    void shear(ServerLevel level, SoundSource source, ItemStack tool);

    boolean readyForShearing();
}
