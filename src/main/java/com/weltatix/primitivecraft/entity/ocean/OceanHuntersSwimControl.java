package com.weltatix.primitivecraft.entity.ocean;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * The ocean hunters' swim control: vanilla smooth swimming (turning by at most maxTurnY degrees
 * of yaw and pitching up to maxTurnX in water, slowing to turn on land) with a yaw cap that can
 * be changed while swimming, so a charge can turn in a wide arc and recover afterwards.
 */
public class OceanHuntersSwimControl extends MoveControl {
    private final int maxTurnX;
    private int maxTurnY;
    private final float inWaterSpeedModifier;
    private final float outsideWaterSpeedModifier;
    private final boolean applyGravity;

    public OceanHuntersSwimControl(Mob mob, int maxTurnX, int maxTurnY, float inWaterSpeedModifier,
                                   float outsideWaterSpeedModifier, boolean applyGravity) {
        super(mob);
        this.maxTurnX = maxTurnX;
        this.maxTurnY = maxTurnY;
        this.inWaterSpeedModifier = inWaterSpeedModifier;
        this.outsideWaterSpeedModifier = outsideWaterSpeedModifier;
        this.applyGravity = applyGravity;
    }

    /** The most the body may turn in yaw per tick, in degrees. */
    public void setMaxTurnY(int maxTurnY) {
        // Read on the next tick; pitch keeps its own cap, maxTurnX.
        this.maxTurnY = maxTurnY;
    }

    @Override
    public void tick() {
        // A slight lift keeps a swimmer that is meant to sink from dropping to the bottom at once.
        if (this.applyGravity && this.mob.isInWater()) {
            this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(0.0, 0.005, 0.0));
        }
        // A wanted position holds for one tick (the navigation or a goal sets it each tick), so a
        // goal can steer the charge straight with no path.
        if (this.operation != MoveControl.Operation.MOVE_TO) {
            this.mob.setSpeed(0.0F);
            this.mob.setXxa(0.0F);
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        // Without a fresh wanted position next tick, the mob stops.
        this.operation = MoveControl.Operation.WAIT;
        double xd = this.wantedX - this.mob.getX();
        double yd = this.wantedY - this.mob.getY();
        double zd = this.wantedZ - this.mob.getZ();
        double dd = xd * xd + yd * yd + zd * zd;
        // 2.5e-7 is 0.0005 squared: within 0.0005 blocks the mob stops pushing forward but keeps
        // its heading.
        if (dd < 2.500000277905201E-7) {
            this.mob.setZza(0.0F);
            return;
        }
        // Example: a target due +Z gives atan2 of 90, less 90, yaw 0, which faces +Z.
        float yaw = (float) (Mth.atan2(zd, xd) * 180.0F / (float) Math.PI) - 90.0F;
        // The body and head follow the new yaw at once; the yaw changes by at most maxTurnY per
        // tick.
        this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yaw, (float) this.maxTurnY));
        this.mob.yBodyRot = this.mob.getYRot();
        this.mob.yHeadRot = this.mob.getYRot();
        float speed = (float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (this.mob.isInWater()) {
            this.mob.setSpeed(speed * this.inWaterSpeedModifier);
            double horizontal = Math.sqrt(xd * xd + zd * zd);
            if (Math.abs(yd) > 1.0E-5F || Math.abs(horizontal) > 1.0E-5F) {
                float pitch = -((float) (Mth.atan2(yd, horizontal) * 180.0F / (float) Math.PI));
                // Clamped to ±maxTurnX, then approached by at most 5 degrees per tick.
                pitch = Mth.clamp(Mth.wrapDegrees(pitch), (float) -this.maxTurnX, (float) this.maxTurnX);
                this.mob.setXRot(this.rotlerp(this.mob.getXRot(), pitch, 5.0F));
            }
            // The pitch splits the speed between forward and vertical thrust.
            float cos = Mth.cos(this.mob.getXRot() * (float) (Math.PI / 180.0));
            float sin = Mth.sin(this.mob.getXRot() * (float) (Math.PI / 180.0));
            // Example: pitch -30 (nose up) puts 0.866 of the speed forward and 0.5 upward.
            this.mob.zza = cos * speed;
            this.mob.yya = -sin * speed;
        } else {
            // On land it slows while it turns: full speed within 10 degrees, none past 60.
            float turn = Math.abs(Mth.wrapDegrees(this.mob.getYRot() - yaw));
            // Example: a 35-degree turn gives (35 - 10) / 50 = 0.5, half speed.
            float factor = 1.0F - Mth.clamp((turn - 10.0F) / 50.0F, 0.0F, 1.0F);
            this.mob.setSpeed(speed * this.outsideWaterSpeedModifier * factor);
        }
    }
}
