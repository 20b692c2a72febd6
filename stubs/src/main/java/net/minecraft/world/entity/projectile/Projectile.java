// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/** Something shot or thrown by an owner; it flies by its velocity and reacts to what it hits. */
public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        this.ownerId = owner != null ? owner.getUUID() : null;
    }

    public Entity getOwner() {
        if (this.owner != null && !this.owner.isRemoved()) {
            return this.owner;
        }
        if (this.ownerId != null && this.level() != null) {
            this.owner = this.level().getEntity(this.ownerId);
            return this.owner;
        }
        return null;
    }

    /** The entity to credit for this projectile's effects: its owner, else itself. */
    public Entity getEffectSource() {
        Entity o = this.getOwner();
        return o != null ? o : this;
    }

    public boolean ownedBy(Entity entity) {
        return entity != null && this.ownerId != null && this.ownerId.equals(entity.getUUID());
    }

    @Override
    public void tick() {
        if (!this.hasBeenShot) {
            this.hasBeenShot = true;
        }
        if (!this.leftOwner) {
            Entity o = this.getOwner();
            this.leftOwner = o == null || !o.getBoundingBox().inflate(1.0).intersects(this.getBoundingBox());
        }
        super.tick();
    }

    protected Vec3 getMovementToShoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        return dir.add(this.random.triangle(0.0, 0.0172275 * inaccuracy), this.random.triangle(0.0, 0.0172275 * inaccuracy),
                this.random.triangle(0.0, 0.0172275 * inaccuracy)).scale(velocity);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = this.getMovementToShoot(x, y, z, velocity, inaccuracy);
        this.setDeltaMovement(motion);
        this.hasImpulse();
        double h = motion.horizontalDistance();
        this.setYRot((float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(motion.y, h) * Mth.RAD_TO_DEG));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    private void hasImpulse() {
        this.hurtMarked = true;
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float y = -Mth.sin((xRot + roll) * Mth.DEG_TO_RAD);
        float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        this.shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        this.setDeltaMovement(this.getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, ServerLevel level,
            ItemStack stack, LivingEntity shooter, float roll, float velocity, float inaccuracy) {
        T projectile = factory.create(level, shooter, stack);
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), roll, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public static <T extends Projectile> T spawnProjectileUsingShoot(T projectile, ServerLevel level, ItemStack stack,
            double x, double y, double z, float velocity, float inaccuracy) {
        projectile.shoot(x, y, z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    /** Posts ProjectileImpactEvent and, unless it is cancelled, reacts to the hit. */
    protected void hitTargetOrDeflectSelf(HitResult result) {
        // The game also lets the entity that was hit deflect the projectile before onHit, but this
        // stub never deflects.
        if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result)).isCanceled()) {
            this.onHit(result);
        }
    }

    protected void onHit(HitResult result) {
        HitResult.Type type = result.getType();
        if (type == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (type == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile() || target.isSpectator()) {
            return false;
        }
        Entity o = this.getOwner();
        return o == null || this.leftOwner || !o.isPassengerOfSameVehicle(target) && target != o;
    }

    /** Finds what lies on this tick's path (first block face or entity box) and reacts to it. */
    protected HitResult hitOnPath() {
        return ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
    }

    protected void updateRotation() {
        Vec3 m = this.getDeltaMovement();
        double h = m.horizontalDistance();
        this.setXRot((float) (Mth.atan2(m.y, h) * Mth.RAD_TO_DEG));
        this.setYRot((float) (Mth.atan2(m.x, m.z) * Mth.RAD_TO_DEG));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (this.ownerId != null) {
            output.putString("Owner", this.ownerId.toString());
        }
        output.putBoolean("LeftOwner", this.leftOwner);
        output.putBoolean("HasBeenShot", this.hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        String id = input.getStringOr("Owner", "");
        this.ownerId = id.isEmpty() ? null : UUID.fromString(id);
        this.leftOwner = input.getBooleanOr("LeftOwner", false);
        this.hasBeenShot = input.getBooleanOr("HasBeenShot", false);
    }

    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
    }
}
