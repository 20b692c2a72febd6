// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a cat sound variant, for adults and babies. */
public record CatSoundVariant(CatSoundSet adultSounds, CatSoundSet babySounds) {
    public record CatSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> hissSound, Holder<SoundEvent> hurtSound,
            Holder<SoundEvent> deathSound, Holder<SoundEvent> eatSound) {
    }
}
