// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Flies straight to the wanted position: turns, and sets forward and vertical speed. */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (this.operation == Operation.MOVE_TO) {
            this.operation = Operation.WAIT;
            this.mob.setNoGravity(true);
            double dx = this.wantedX - this.mob.getX();
            double dy = this.wantedY - this.mob.getY();
            double dz = this.wantedZ - this.mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                this.mob.setYya(0.0F);
                this.mob.setZza(0.0F);
                return;
            }
            float yRot = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
            this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yRot, 90.0F));
            double attr = this.mob.onGround() ? this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED)
                    : this.mob.getAttributeValue(Attributes.FLYING_SPEED);
            float speed = (float) (this.speedModifier * attr);
            this.mob.setSpeed(speed);
            double h = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || Math.abs(h) > 1.0E-5) {
                float xRot = (float) (-(Mth.atan2(dy, h) * Mth.RAD_TO_DEG));
                this.mob.setXRot(this.rotlerp(this.mob.getXRot(), xRot, this.maxTurn));
                this.mob.setYya(dy > 0.0 ? speed : -speed);
            }
        } else {
            if (!this.hoversInPlace) {
                this.mob.setNoGravity(false);
            }
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
        }
    }
}
