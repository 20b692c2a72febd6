// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class BehaviorUtils {
    private BehaviorUtils() {
    }

    /** Both look at each other and walk toward each other (mobs use their navigation). */
    public static void lockGazeAndWalkToEachOther(LivingEntity first, LivingEntity second, float speed, int closeEnough) {
        // closeEnough is ignored; Minecraft sets brain look and walk memories instead.
        if (first instanceof Mob a) {
            a.getLookControl().setLookAt(second);
            a.getNavigation().moveTo(second, speed);
        }
        if (second instanceof Mob b) {
            b.getLookControl().setLookAt(first);
            b.getNavigation().moveTo(first, speed);
        }
    }
}
