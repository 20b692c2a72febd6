// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Records the sounds played (no audio): tickable ones are ticked until they stop. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) {
            return;
        }
        played.add(sound);
        if (sound instanceof AbstractTickableSoundInstance) {
            playing.add(sound);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick of the playing sounds. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            AbstractTickableSoundInstance tickable = (AbstractTickableSoundInstance) sound;
            if (tickable.canPlaySound()) {
                tickable.tick();
            }
            if (tickable.isStopped() || !tickable.canPlaySound()) {
                playing.remove(sound);
            }
        }
    }

    /** Every sound played so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }
}
