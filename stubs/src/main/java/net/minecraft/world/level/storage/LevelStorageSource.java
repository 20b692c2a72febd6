// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

/** Where worlds are saved: a folder of world folders (the stand-in writes none). */
public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public Path getBaseDir() {
        return baseDir;
    }

    /** One world's save folder. */
    public class LevelStorageAccess {
        private final String levelId;

        public LevelStorageAccess(String levelId) {
            this.levelId = levelId;
        }

        public String getLevelId() {
            return levelId;
        }

        public Path getLevelPath(LevelResource resource) {
            return baseDir.resolve(levelId).resolve(resource.id()).normalize();
        }
    }
}
