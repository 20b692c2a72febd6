// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.sounds;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.sounds.Music;

import org.jspecify.annotations.Nullable;

/** Remembers which music is playing (no audio) and counts the tracks started. */
public class MusicManager {
    private @Nullable Music current;
    private final Map<String, Integer> started = new LinkedHashMap<>();

    /**
     * One client tick with the music for the moment: it starts when nothing plays, or at once over what plays when it
     * replaces the current music. A track never ends by itself in the stand-in.
     */
    public void tick(@Nullable Music situational) {
        if (situational != null && !situational.equals(current) && (current == null || situational.replaceCurrentMusic())) {
            startPlaying(situational);
        }
    }

    public void startPlaying(Music music) {
        current = music;
        started.merge(id(music), 1, Integer::sum);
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

    /** The sound id of the playing music, or null when none plays. */
    public @Nullable String playing() {
        return current == null ? null : id(current);
    }

    /** Per music sound id, how many times it started, in the order first started. */
    public Map<String, Integer> started() {
        return started;
    }

    private static String id(Music music) {
        return String.valueOf(music.sound().value().location());
    }
}
