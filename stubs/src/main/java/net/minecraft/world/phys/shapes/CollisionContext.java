// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

/** Who asks for a shape: no one, or an entity (where its feet are, whether it sneaks down). */
public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    static CollisionContext of(Entity entity) {
        return new EntityContext(entity);
    }

    /** Whether the asker sneaks downwards. */
    default boolean isDescending() {
        return false;
    }

    /** Whether the asker's feet are above the top of the shape at the place. */
    default boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
        return false;
    }

    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }

    record EntityContext(Entity entity) implements CollisionContext {
        @Override
        public boolean isDescending() {
            return this.entity.isShiftKeyDown();
        }

        @Override
        public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
            // Reads the live Y here; the host's context keeps the Y from when it was made.
            return this.entity.getY() > pos.getY() + shape.max(Direction.Axis.Y) - 1.0E-5;
        }
    }
}
