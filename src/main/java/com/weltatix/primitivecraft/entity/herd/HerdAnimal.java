package com.weltatix.primitivecraft.entity.herd;

import net.minecraft.world.entity.LivingEntity;

/**
 * An animal that keeps a {@link GaitTracker}, advanced by {@link #tickGait} on the client side.
 */
public interface HerdAnimal {
    GaitTracker gait();

    /* Scale of the mesh, smaller for young animals. */
    float meshScale();

    static void tickGait(LivingEntity entity) {
        // Does nothing on the server or for entities that are not herd animals, so calling it from
        // any tick is harmless.
        if (entity.level().isClientSide() && entity instanceof HerdAnimal beast) {
            beast.gait().tick(entity, beast.meshScale());
        }
    }
}
