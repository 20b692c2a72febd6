// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** A tamed animal (not sitting) targets whatever last hurt its owner. */
public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity ownerLastHurtBy;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (!this.tameAnimal.isTame() || this.tameAnimal.isOrderedToSit()) {
            return false;
        }
        LivingEntity owner = this.tameAnimal.getOwner();
        if (owner == null) {
            return false;
        }
        this.ownerLastHurtBy = this.foe(owner);
        return this.timestamp(owner) != this.timestamp
                && this.canAttack(this.ownerLastHurtBy, TargetingConditions.DEFAULT)
                && this.tameAnimal.wantsToAttack(this.ownerLastHurtBy, owner);
    }

    @Override
    public void start() {
        this.mob.setTarget(this.ownerLastHurtBy);
        LivingEntity owner = this.tameAnimal.getOwner();
        if (owner != null) {
            this.timestamp = this.timestamp(owner);
        }
        super.start();
    }

    /** The one to go for: here whoever last hurt the owner. */
    protected LivingEntity foe(LivingEntity owner) {
        return owner.getLastHurtByMob();
    }

    /** When the owner last met that foe, so each meeting is answered once. */
    protected int timestamp(LivingEntity owner) {
        return owner.getLastHurtByMobTimestamp();
    }
}
