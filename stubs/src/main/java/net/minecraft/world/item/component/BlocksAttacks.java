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

    public boolean bypasses(DamageSource source) {
        return bypassedBy.isPresent() && bypassedBy.get().contains(source.typeHolder());
    }

    public record DamageReduction(float horizontalBlockingAngle, Optional<HolderSet<DamageType>> type, float base, float factor) {
    }

    public record ItemDamageFunction(float threshold, float base, float factor) {
        public int apply(float damage) {
            return damage < threshold ? 0 : (int) Math.floor(base + factor * damage);
        }
    }
}
