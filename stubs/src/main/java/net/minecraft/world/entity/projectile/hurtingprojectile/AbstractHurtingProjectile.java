// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A powered projectile (fireball-like): flies without gravity, accelerating along its direction. */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
            Vec3 direction, Level level) {
        this(type, level);
        this.snapTo(x, y, z, this.getYRot(), this.getXRot());
        this.assignDirectionalMovement(direction, this.accelerationPower);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 direction, Level level) {
        this(type, owner.getX(), owner.getY(), owner.getZ(), direction, level);
        this.setOwner(owner);
        this.setRot(owner.getYRot(), owner.getXRot());
    }

    private void setRot(float yRot, float xRot) {
        this.setYRot(yRot);
        this.setXRot(xRot);
    }

    private void assignDirectionalMovement(Vec3 direction, double power) {
        this.setDeltaMovement(direction.normalize().scale(power));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // Vanilla also discards the projectile on the server once its owner is removed or its
        // chunk is unloaded, while this stub keeps it flying.
        super.tick();
        if (this.isRemoved()) {
            return;
        }
        if (this.shouldBurn()) {
            this.igniteForSeconds(1.0F);
        }
        HitResult hit = this.hitOnPath();
        Vec3 motion = this.getDeltaMovement();
        Vec3 end = hit.getType() != HitResult.Type.MISS ? hit.getLocation() : this.position().add(motion);
        this.setPos(end.x, end.y, end.z);
        if (hit.getType() != HitResult.Type.MISS && this.isAlive()) {
            this.hitTargetOrDeflectSelf(hit);
        }
        this.updateRotation();
        float inertia = this.isInWater() ? this.getLiquidInertia() : this.getInertia();
        this.setDeltaMovement(motion.add(motion.normalize().scale(this.accelerationPower)).scale(inertia));
    }

    protected float getInertia() {
        return 0.95F;
    }

    protected float getLiquidInertia() {
        return 0.8F;
    }

    protected boolean shouldBurn() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /**
     * This stub gives no trail particle, whereas vanilla returns smoke, which fireball-like
     * projectiles emit as they fly.
     */
    protected ParticleOptions getTrailParticle() {
        return null;
    }
}
