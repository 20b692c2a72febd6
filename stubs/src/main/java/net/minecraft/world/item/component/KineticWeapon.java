// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.Optional;

/** A charge attack (spears): after a delay, conditions on speed decide dismount, knockback and damage. */
public record KineticWeapon(int delayTicks, Optional<Condition> dismountConditions, Optional<Condition> knockbackConditions,
        Optional<Condition> damageConditions, float forwardMovement, float damageMultiplier) {
    public KineticWeapon(int delayTicks, Condition dismount, Condition knockback, Condition damage,
            float forwardMovement, float damageMultiplier) {
        this(delayTicks, Optional.of(dismount), Optional.of(knockback), Optional.of(damage), forwardMovement, damageMultiplier);
    }

    /** Holds for maxDurationTicks while the attacker's speed (or the speed relative to the target) reaches the minimum. */
    public record Condition(int maxDurationTicks, float minSpeed, float minRelativeSpeed) {
        public static Condition ofAttackerSpeed(int maxDurationTicks, float minSpeed) {
            return new Condition(maxDurationTicks, minSpeed, 0.0F);
        }

        public static Condition ofRelativeSpeed(int maxDurationTicks, float minRelativeSpeed) {
            return new Condition(maxDurationTicks, 0.0F, minRelativeSpeed);
        }

        public boolean test(int ticks, double attackerSpeed, double relativeSpeed) {
            return ticks <= maxDurationTicks && attackerSpeed >= minSpeed && relativeSpeed >= minRelativeSpeed;
        }
    }
}
