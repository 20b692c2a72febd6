// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Keeps the body turned to the movement direction, or within reach of the head when standing. */
public class BodyRotationControl implements Control {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    public void clientTick() {
        double dx = this.mob.getX() - this.mob.xo;
        double dz = this.mob.getZ() - this.mob.zo;
        if (dx * dx + dz * dz > 2.5E-7) {
            this.mob.yBodyRot = this.mob.getYRot();
            this.mob.yHeadRot = this.rotateTowards(this.mob.yHeadRot, this.mob.yBodyRot, this.mob.getMaxHeadYRot());
        } else {
            // Minecraft also eases a still body round to the head; this stub doesn't.
            float diff = Mth.wrapDegrees(this.mob.yHeadRot - this.mob.yBodyRot);
            float max = this.mob.getMaxHeadYRot();
            if (Math.abs(diff) > max) {
                this.mob.yBodyRot = this.mob.yHeadRot - Math.signum(diff) * max;
            }
        }
    }
}
