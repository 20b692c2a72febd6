// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;

/** Small shared arm poses (plain versions: idle sway, a downward weapon swing, crossbow hold and charge). */
public final class AnimationUtils {
    private static final float HALF_PI = (float) (Math.PI / 2);

    private AnimationUtils() {
    }

    /** Idle sway of an arm; scale is +1 for the right arm, -1 for the left. */
    public static void bobModelPart(ModelPart part, float ageInTicks, float scale) {
        part.zRot += scale * (0.05F + 0.05F * (float) Math.cos(ageInTicks * 0.09F));
        part.xRot += scale * 0.05F * (float) Math.sin(ageInTicks * 0.067F);
    }

    /** Both arms raised forward, the main arm chopping down as attackTime goes from 0 to 1. */
    public static void swingWeaponDown(ModelPart rightArm, ModelPart leftArm, HumanoidArm mainArm,
                                       float attackTime, float ageInTicks) {
        float chop = (float) Math.sin(attackTime * Math.PI);
        float follow = (float) Math.sin((1.0F - (1.0F - attackTime) * (1.0F - attackTime)) * Math.PI);
        ModelPart main = mainArm == HumanoidArm.LEFT ? leftArm : rightArm;
        ModelPart other = main == rightArm ? leftArm : rightArm;
        float side = main == rightArm ? 1.0F : -1.0F;
        main.zRot = 0.0F;
        other.zRot = 0.0F;
        main.yRot = side * 0.15707964F;
        other.yRot = -side * 0.15707964F;
        main.xRot = -1.8849558F + (float) Math.cos(ageInTicks * 0.09F) * 0.15F + 1.2F * chop - 0.4F * follow;
        other.xRot = -0.0F + (float) Math.cos(ageInTicks * 0.19F) * 0.5F;
        bobModelPart(rightArm, ageInTicks, 1.0F);
        bobModelPart(leftArm, ageInTicks, -1.0F);
    }

    /** The crossbow held level along the look direction, the other hand steadying it. */
    public static void animateCrossbowHold(ModelPart rightArm, ModelPart leftArm, ModelPart head, boolean rightHanded) {
        ModelPart holding = rightHanded ? rightArm : leftArm;
        ModelPart support = rightHanded ? leftArm : rightArm;
        float side = rightHanded ? 1.0F : -1.0F;
        holding.yRot = head.yRot - side * 0.3F;
        support.yRot = head.yRot + side * 0.6F;
        holding.xRot = head.xRot - HALF_PI + 0.1F;
        support.xRot = head.xRot - 1.5F;
    }

    /** The crossbow being drawn: the pulling hand comes back as ticksUsing reaches maxCharge. */
    public static void animateCrossbowCharge(ModelPart rightArm, ModelPart leftArm, int maxCharge,
                                             float ticksUsing, boolean rightHanded) {
        ModelPart holding = rightHanded ? rightArm : leftArm;
        ModelPart pulling = rightHanded ? leftArm : rightArm;
        float side = rightHanded ? 1.0F : -1.0F;
        float progress = maxCharge <= 0 ? 1.0F : Math.min(1.0F, Math.max(0.0F, ticksUsing / maxCharge));
        holding.yRot = -side * 0.8F;
        holding.xRot = -0.97079635F;
        pulling.xRot = holding.xRot;
        pulling.yRot = side * (0.4F + 0.45F * progress);
        pulling.xRot = holding.xRot - 0.45F * progress;
    }
}
