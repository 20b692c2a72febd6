// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Posted before (Pre) and after (Post) each level tick. */
public abstract class LevelTickEvent extends LevelEvent {
    private final Level level;

    protected LevelTickEvent(Level level) {
        super(level);
        this.level = level;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    public static class Pre extends LevelTickEvent {
        public Pre(Level level) {
            super(level);
        }
    }

    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
