// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** A tamed animal (not sitting) targets whatever its owner last hurt. */
public class OwnerHurtTargetGoal extends OwnerHurtByTargetGoal {

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal);
    }

    @Override
    protected LivingEntity foe(LivingEntity owner) {
        return owner.getLastHurtMob();
    }

    @Override
    protected int timestamp(LivingEntity owner) {
        return owner.getLastHurtMobTimestamp();
    }
}
