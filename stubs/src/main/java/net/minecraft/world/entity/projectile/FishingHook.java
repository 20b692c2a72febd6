// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A fishing bobber: flies, floats in water and can hook an entity. */
public class FishingHook extends Projectile {
    private Entity hookedIn;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public Player getPlayerOwner() {
        return this.getOwner() instanceof Player player ? player : null;
    }

    public Entity getHookedIn() {
        return this.hookedIn;
    }

    /**
     * No fishing happens in this stub: there is no bite timing, no catch and no owner-distance
     * check, so the hook only flies, floats or follows what it hooked.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) {
            return;
        }
        if (this.hookedIn != null) {
            if (this.hookedIn.isRemoved()) {
                this.hookedIn = null;
            } else {
                this.setPos(this.hookedIn.getX(), this.hookedIn.getY(0.8), this.hookedIn.getZ());
                return;
            }
        }
        if (this.isInWater()) {
            Vec3 v = this.getDeltaMovement();
            this.setDeltaMovement(v.x * 0.9, v.y * 0.9 + 0.01, v.z * 0.9);
            this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
            return;
        }
        HitResult hit = this.hitOnPath();
        if (hit.getType() != HitResult.Type.MISS) {
            this.hitTargetOrDeflectSelf(hit);
        }
        this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.92));
        this.applyGravity();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        this.hookedIn = result.getEntity();
    }
}
