// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/** Blocking (shields): delay, disable cooldown scale, how much of which damage is blocked, and its cost in durability. */
public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, List<DamageReduction> damageReductions,
        ItemDamageFunction itemDamage, Optional<HolderSet<DamageType>> bypassedBy,
        Optional<Holder<SoundEvent>> blockSound, Optional<Holder<SoundEvent>> disableSound) {

    public int blockDelayTicks() {
        return Math.round(blockDelaySeconds * 20.0F);
    }

    public boolean bypasses(DamageSource source) {
        return bypassedBy.isPresent() && bypassedBy.get().contains(source.typeHolder());
    }

    /** The damage blocked of an incoming amount (angle ignored: the stand-in checks only type). */
    public float resolveBlockedDamage(DamageSource source, float damage) {
        float blocked = 0.0F;
        for (DamageReduction r : damageReductions) {
            blocked += r.resolve(source, damage);
        }
        return Math.max(0.0F, Math.min(damage, blocked));
    }

    public record DamageReduction(float horizontalBlockingAngle, Optional<HolderSet<DamageType>> type, float base, float factor) {
        public float resolve(DamageSource source, float damage) {
            if (type.isPresent() && !type.get().contains(source.typeHolder())) {
                return 0.0F;
            }
            return Math.max(0.0F, Math.min(damage, base + factor * damage));
        }
    }

    public record ItemDamageFunction(float threshold, float base, float factor) {
        public int apply(float damage) {
            return damage < threshold ? 0 : (int) Math.floor(base + factor * damage);
        }
    }
}
