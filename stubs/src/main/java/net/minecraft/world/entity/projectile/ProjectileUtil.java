// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests along a segment: full-cube blocks (stepped) and entity boxes (slab test). */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The hand holding the weapon: the main hand if it does, else the off hand. */
    public static net.minecraft.world.InteractionHand getWeaponHoldingHand(LivingEntity shooter,
            Predicate<net.minecraft.world.item.Item> weapon) {
        return weapon.test(shooter.getMainHandItem().getItem())
                ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND;
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        return getHitResult(projectile.level(), projectile, from, to, filter, 0.3);
    }

    public static HitResult getHitResultOnViewVector(Entity viewer, Predicate<Entity> filter, double range) {
        Vec3 from = viewer.getEyePosition();
        Vec3 to = from.add(viewer.getLookAngle().scale(range));
        return getHitResult(viewer.level(), viewer, from, to, filter, 0.0);
    }

    private static HitResult getHitResult(Level level, Entity self, Vec3 from, Vec3 to, Predicate<Entity> filter, double inflate) {
        BlockHitResult block = clipBlocks(level, from, to);
        Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
        EntityHitResult entity = getEntityHitResult(level, self, from, end,
                self.getBoundingBox().expandTowards(end.subtract(from)).inflate(1.0), filter, inflate);
        return entity != null ? entity : block;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity self, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, double inflate) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity e : level.getEntities(self, area, filter)) {
            AABB box = e.getBoundingBox().inflate(inflate);
            double t = segmentBox(from, to, box);
            if (t >= 0.0 && t < best) {
                best = t;
                result = new EntityHitResult(e, from.lerp(to, t));
            }
        }
        return result;
    }

    /** Fraction along from->to where the segment enters the box (0 if it starts inside), or -1. */
    private static double segmentBox(Vec3 from, Vec3 to, AABB box) {
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        double tmin = 0.0, tmax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) {
                    return -1.0;
                }
            } else {
                double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                tmin = Math.max(tmin, Math.min(t1, t2));
                tmax = Math.min(tmax, Math.max(t1, t2));
                if (tmin > tmax) {
                    return -1.0;
                }
            }
        }
        return tmin;
    }

    /** Steps along the segment and stops at the first full-cube block. */
    public static BlockHitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        // Samples a point every 0.05 blocks and stops only at full-cube collision shapes, so
        // slabs, stairs and fences are never hit, while the game traces the real block collision
        // shapes.
        double dist = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(dist / 0.05));
        BlockPos last = null;
        Vec3 prev = from;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!pos.equals(last)) {
                last = pos;
                if (level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)) {
                    return new BlockHitResult(prev, faceEntered(prev, pos), pos, false);
                }
            }
            prev = p;
        }
        Vec3 d = to.subtract(from);
        return BlockHitResult.miss(to, Direction.getApproximateNearest(d.x, d.y, d.z), BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction faceEntered(Vec3 outside, BlockPos pos) {
        double cx = outside.x - (pos.getX() + 0.5), cy = outside.y - (pos.getY() + 0.5), cz = outside.z - (pos.getZ() + 0.5);
        return Direction.getApproximateNearest(cx, cy, cz);
    }

    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack ammo, float power, ItemStack weapon) {
        // Always a plain Arrow in this stub; the game asks the ammo's arrow item to make the
        // arrow, so spectral ammo gives a spectral arrow there.
        Arrow arrow = new Arrow(shooter.level(), shooter, ammo.copyWithCount(1), weapon);
        arrow.setBaseDamageFromMob(power);
        return arrow;
    }
}
