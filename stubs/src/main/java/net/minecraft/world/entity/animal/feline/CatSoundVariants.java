// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.feline;

public class CatSoundVariants {
    public enum SoundSet {
        CLASSIC,
        ROYAL;
    }
}
