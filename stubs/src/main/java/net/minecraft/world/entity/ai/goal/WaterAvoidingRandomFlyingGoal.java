// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.HoverRandomPos;
import net.minecraft.world.phys.Vec3;

/** Flies to random positions ahead. */
public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 getPosition() {
        Vec3 view = this.mob.getViewVector(0.0F);
        // Null here means no flight. The game's goal then tries AirAndWaterRandomPos.
        return HoverRandomPos.getPos(this.mob, 8, 7, view.x, view.z, (float) (Math.PI / 2), 3, 1);
    }
}
