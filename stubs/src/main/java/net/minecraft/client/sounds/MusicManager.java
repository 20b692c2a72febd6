// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

import org.jspecify.annotations.Nullable;

/** Remembers which music is playing (no audio). */
public class MusicManager {
    private @Nullable Music current;

    public void startPlaying(Music music) {
        current = music;
    }

    public void stopPlaying(Music music) {
        if (current == music) {
            current = null;
        }
    }

    /** A key naming the playing music, or null when none plays. */
    public @Nullable String getCurrentMusicTranslationKey() {
        return current == null ? null : "music." + current;
    }
}
