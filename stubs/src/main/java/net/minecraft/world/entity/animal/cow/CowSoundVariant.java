// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a cow sound variant. */
public record CowSoundVariant(Holder<SoundEvent> ambientSound, Holder<SoundEvent> hurtSound, Holder<SoundEvent> deathSound,
        Holder<SoundEvent> stepSound) {
}
