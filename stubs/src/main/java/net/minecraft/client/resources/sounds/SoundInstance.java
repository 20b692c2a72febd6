// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound to be played somewhere; the stand-in's sound manager only records it. */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    default boolean canPlaySound() {
        return true;
    }

    default boolean canStartSilent() {
        return false;
    }
}
