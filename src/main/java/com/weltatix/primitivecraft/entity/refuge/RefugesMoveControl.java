package com.weltatix.primitivecraft.entity.refuge;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * Shared movement for the great reptiles. On land it levels the body pitch and uses the stock
 * steering; in water it swims toward the target in full 3D, pitching the body to the heading.
 */
public class RefugesMoveControl extends MoveControl {
    private final int maxTurnX, maxTurnY;
    private final float inWaterSpeed;

    public RefugesMoveControl(Mob mob, int maxTurnX, int maxTurnY, float inWaterSpeed) {
        super(mob);
        this.maxTurnX = maxTurnX;
        this.maxTurnY = maxTurnY;
        this.inWaterSpeed = inWaterSpeed;
    }

    @Override
    public void tick() {
        // The swim logic below runs only in water; on land the stock control handles movement and
        // the pitch is eased back to level by 10 degrees per tick.
        if (!this.mob.isInWater()) {
            // on land: bring the pitch back to level, then the stock grounded steering
            if (this.mob.getXRot() != 0.0F)
                this.mob.setXRot(this.rotateTowards(this.mob.getXRot(), 0.0F, 10.0F));
            super.tick();
            return;
        }
        // When there is no move order or the path is done, every input axis is zeroed so the mob
        // does not keep drifting on old input in water.
        if (this.operation != MoveControl.Operation.MOVE_TO
                || this.mob.getNavigation().isDone()) {
            this.mob.setSpeed(0.0F);
            this.mob.setXxa(0.0F);
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        double xd = this.wantedX - this.mob.getX();
        double yd = this.wantedY - this.mob.getY();
        double zd = this.wantedZ - this.mob.getZ();
        double dd = xd * xd + yd * yd + zd * zd;
        // About 0.0005 blocks squared; closer than this, the heading would come from a near-zero
        // vector and would jitter.
        if (dd < 2.500000277905201E-7) {
            this.mob.setZza(0.0F);
            return;
        }
        // atan2 is converted to degrees and shifted by -90 to match Minecraft's yaw, where 0 faces
        // +z.
        float yRotD = (float) (Mth.atan2(zd, xd) * 57.2957763671875) - 90.0F;
        this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yRotD, (float) this.maxTurnY));
        this.mob.yBodyRot = this.mob.getYRot();
        this.mob.yHeadRot = this.mob.getYRot();
        // swim speed: the usual move speed scaled by the in-water factor
        float speed = (float) (this.speedModifier
                * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED))
                * inWaterSpeed;
        this.mob.setSpeed(speed);
        double flat = Math.sqrt(xd * xd + zd * zd);
        if (Math.abs(yd) > 1.0E-5F || flat > 1.0E-5F) {
            // Negative because in Minecraft a positive pitch points down; it is clamped to plus or
            // minus maxTurnX and eased by 5 degrees per tick.
            float xRotD = -(float) (Mth.atan2(yd, flat) * 57.2957763671875);
            xRotD = Mth.clamp(Mth.wrapDegrees(xRotD), (float) -this.maxTurnX, (float) this.maxTurnX);
            this.mob.setXRot(this.rotateTowards(this.mob.getXRot(), xRotD, 5.0F));
        }
        // split the speed along the pitched heading into forward and vertical parts
        float cos = Mth.cos(this.mob.getXRot() * Mth.DEG_TO_RAD);
        float sin = Mth.sin(this.mob.getXRot() * Mth.DEG_TO_RAD);
        // Speed is split along the pitch: at a pitch of -30 degrees, 0.866 of it goes forward and
        // 0.5 goes upward.
        this.mob.zza = cos * speed;
        this.mob.yya = -sin * speed;
    }
}
