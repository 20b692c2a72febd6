// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who asks for a shape; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    static CollisionContext of(Entity entity) {
        return new EntityContext(entity);
    }

    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }

    record EntityContext(Entity entity) implements CollisionContext {
    }
}
