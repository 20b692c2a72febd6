// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

/** The settings a new world is made with. */
public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings, boolean allowCommands,
                            WorldDataConfiguration dataConfiguration) {
    /** The world's difficulty, and whether it is hardcore and locked. */
    public record DifficultySettings(Difficulty difficulty, boolean hardcore, boolean locked) {
    }
}
