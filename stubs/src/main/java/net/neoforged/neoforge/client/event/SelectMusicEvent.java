// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

/** Asked which music to play; listeners may replace it. */
public class SelectMusicEvent extends Event {
    private final Music originalMusic;
    private Music music;

    public SelectMusicEvent(Music music) {
        this.originalMusic = music;
        this.music = music;
    }

    public Music getOriginalMusic() {
        return originalMusic;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music newMusic) {
        this.music = newMusic;
    }
}
