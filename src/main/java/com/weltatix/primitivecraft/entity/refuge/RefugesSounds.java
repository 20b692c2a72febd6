/*
 * Supplies vanilla sound events by looking up a default-namespace id in the sound registry each
 * time it is called. An id that is absent from the registry falls back to the generic hurt sound.
 */
package com.weltatix.primitivecraft.entity.refuge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Sound cues for the great reptiles, resolved by id with a generic-hurt fallback. */
public final class RefugesSounds {
    public static SoundEvent hiss() {
        return get("entity.cat.hiss");
    }

    public static SoundEvent birdHurt() {
        return get("entity.chicken.hurt");
    }

    public static SoundEvent birdDeath() {
        return get("entity.chicken.death");
    }

    /**
     * Returns GENERIC_HURT rather than null when the id is not registered.
     */
    private static SoundEvent get(String id) {
        return BuiltInRegistries.SOUND_EVENT.getOptional(
                        Identifier.withDefaultNamespace(id))
                .orElse(SoundEvents.GENERIC_HURT);
    }

    private RefugesSounds() {
    }
}
