// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Look control for swimmers: turns the head within a limit and keeps the pitch. */
public class SmoothSwimmingLookControl extends LookControl {
    private final int maxYRotFromCenter;

    public SmoothSwimmingLookControl(Mob mob, int maxYRotFromCenter) {
        super(mob);
        this.maxYRotFromCenter = maxYRotFromCenter;
    }

    @Override
    public void tick() {
        if (this.lookAtCooldown > 0) {
            this.lookAtCooldown--;
            this.getYRotD().ifPresent(y -> this.mob.yHeadRot = this.rotateTowards(this.mob.yHeadRot, y + 20.0F, this.yMaxRotSpeed));
            this.getXRotD().ifPresent(x -> this.mob.setXRot(this.rotateTowards(this.mob.getXRot(), x + 10.0F, this.xMaxRotAngle)));
        } else {
            if (this.mob.getNavigation().isDone()) {
                this.mob.setXRot(this.rotateTowards(this.mob.getXRot(), 0.0F, 5.0F));
            }
            this.mob.yHeadRot = this.rotateTowards(this.mob.yHeadRot, this.mob.yBodyRot, this.yMaxRotSpeed);
        }
        float diff = Mth.wrapDegrees(this.mob.yHeadRot - this.mob.yBodyRot);
        if (Math.abs(diff) > this.maxYRotFromCenter) {
            // Minecraft nudges the body 4 degrees a tick; this stub closes the whole excess at
            // once.
            this.mob.yBodyRot += Math.signum(diff) * (Math.abs(diff) - this.maxYRotFromCenter);
        }
    }
}
