package com.weltatix.primitivecraft.entity.herd;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The camp dog: an {@link IceAgeDog} of its own type, kept at tribe camps. It has the ice-age
 * dog's hitbox, coats and look, and is tamed with a bone like a wolf.
 */
public class CampDog extends IceAgeDog {

    /**
     * The entity type is passed straight through, so the camp dog stays a type of its own while
     * keeping all of the ice-age dog's behaviour.
     */
    public CampDog(EntityType<? extends CampDog> type, Level level) {
        super(type, level);
    }
}
