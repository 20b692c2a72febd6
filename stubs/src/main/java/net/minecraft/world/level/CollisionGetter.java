// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Collision questions: do block shapes (and, in a level, other entities) overlap a box? */
public interface CollisionGetter extends BlockGetter {
    WorldBorder getWorldBorder();

    default boolean isUnobstructed(Entity entity) {
        return true;
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(Entity entity, AABB box) {
        // Only block shapes are tested here. The host's version also fails on other entities'
        // collision shapes and, when an entity is given, on the world border.
        return noBlockCollision(entity, box);
    }

    /** True when no block's collision shape overlaps the box. */
    default boolean noBlockCollision(Entity entity, AABB box) {
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int x0 = (int) Math.floor(box.minX - 1.0E-7) - 1, x1 = (int) Math.floor(box.maxX + 1.0E-7) + 1;
        int y0 = (int) Math.floor(box.minY - 1.0E-7) - 1, y1 = (int) Math.floor(box.maxY + 1.0E-7) + 1;
        int z0 = (int) Math.floor(box.minZ - 1.0E-7) - 1, z1 = (int) Math.floor(box.maxZ + 1.0E-7) + 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.set(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, pos, ctx);
                    for (AABB b : shape.toAabbs()) {
                        if (b.move(x, y, z).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }
}
