// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** A music track: its sound, the delay range before it plays, and whether it replaces what is playing. */
public record Music(Holder<SoundEvent> sound, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
    public Holder<SoundEvent> getEvent() {
        return sound;
    }
}
