// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

/** Targets whatever last hurt the mob (unless of an ignored type); may call others of its kind in. */
public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting();
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        // Unlike the host, this stub does not skip a player attacker when the universal-anger game
        // rule is on.
        if (attacker == null || this.mob.getLastHurtByMobTimestamp() == this.timestamp) {
            return false;
        }
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return this.canAttack(attacker, HURT_BY_TARGETING);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob());
        this.targetMob = this.mob.getTarget();
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        this.unseenMemoryTicks = 300;
        if (this.alertSameType) {
            this.alertOthers();
        }
        super.start();
    }

    protected void alertOthers() {
        double range = this.getFollowDistance();
        LivingEntity attacker = this.mob.getLastHurtByMob();
        AABB box = this.mob.getBoundingBox().inflate(range, 10.0, range);
        for (Mob other : this.mob.level().getEntitiesOfClass(this.mob.getClass(), box, EntitySelector.NO_SPECTATORS)) {
            // The host also alerts a tamable mob's kin only when they share its owner; this stub
            // skips that check.
            if (other == this.mob || other.getTarget() != null || attacker == null || other.isAlliedTo(attacker)) {
                continue;
            }
            boolean ignored = false;
            for (Class<?> type : this.toIgnoreAlert) {
                if (type == other.getClass()) {
                    ignored = true;
                    break;
                }
            }
            if (!ignored) {
                this.alertOther(other, attacker);
            }
        }
    }

    protected void alertOther(Mob other, LivingEntity hurtByMob) {
        other.setTarget(hurtByMob);
    }
}
