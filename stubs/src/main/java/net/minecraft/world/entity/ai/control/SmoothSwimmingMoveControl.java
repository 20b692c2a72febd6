// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Swims towards the wanted position with limited turning; walks (as MoveControl) out of water. */
public class SmoothSwimmingMoveControl extends MoveControl {
    private final int maxTurnX;
    private final int maxTurnY;
    private final float inWaterSpeedModifier;
    private final float outsideWaterSpeedModifier;
    private final boolean applyGravity;

    public SmoothSwimmingMoveControl(Mob mob, int maxTurnX, int maxTurnY, float inWaterSpeedModifier,
            float outsideWaterSpeedModifier, boolean applyGravity) {
        super(mob);
        this.maxTurnX = maxTurnX;
        this.maxTurnY = maxTurnY;
        this.inWaterSpeedModifier = inWaterSpeedModifier;
        this.outsideWaterSpeedModifier = outsideWaterSpeedModifier;
        this.applyGravity = applyGravity;
    }

    @Override
    public void tick() {
        if (this.applyGravity && this.mob.isInWater()) {
            this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(0.0, 0.005, 0.0));
        }
        if (this.operation == Operation.MOVE_TO && !this.mob.getNavigation().isDone()) {
            double dx = this.wantedX - this.mob.getX();
            double dy = this.wantedY - this.mob.getY();
            double dz = this.wantedZ - this.mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                this.mob.setZza(0.0F);
                return;
            }
            float yRot = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
            this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yRot, this.maxTurnY));
            this.mob.yBodyRot = this.mob.getYRot();
            this.mob.yHeadRot = this.mob.getYRot();
            float speed = (float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
            if (this.mob.isInWater()) {
                this.mob.setSpeed(speed * this.inWaterSpeedModifier);
                double h = Math.sqrt(dx * dx + dz * dz);
                if (Math.abs(dy) > 1.0E-5 || Math.abs(h) > 1.0E-5) {
                    float xRot = -((float) (Mth.atan2(dy, h) * Mth.RAD_TO_DEG));
                    xRot = Mth.clamp(Mth.wrapDegrees(xRot), -this.maxTurnX, this.maxTurnX);
                    this.mob.setXRot(this.rotlerp(this.mob.getXRot(), xRot, 5.0F));
                }
                float c = Mth.cos(this.mob.getXRot() * Mth.DEG_TO_RAD);
                float s = Mth.sin(this.mob.getXRot() * Mth.DEG_TO_RAD);
                this.mob.zza = c * speed;
                this.mob.yya = -s * speed;
            } else {
                // Out of water the speed is not reduced while turning here, whereas Minecraft
                // scales it down as the angle still to turn grows from 10 degrees, reaching zero
                // at 60 degrees or more.
                float outside = speed * this.outsideWaterSpeedModifier;
                this.mob.setSpeed(outside);
            }
        } else {
            this.mob.setSpeed(0.0F);
            this.mob.setXxa(0.0F);
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
        }
    }
}
