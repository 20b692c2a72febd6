// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.monster.hoglin;

/** The hoglin's AI constants (the stand-in runs no brain). */
public class HoglinAi {
    private static final int REPELLENT_DETECTION_RANGE_HORIZONTAL = 8;
    private static final int REPELLENT_DETECTION_RANGE_VERTICAL = 4;
    private static final int ATTACK_INTERVAL = 40;
    private static final int REPELLENT_PACIFY_TIME = 200;

    private HoglinAi() {
    }
}
