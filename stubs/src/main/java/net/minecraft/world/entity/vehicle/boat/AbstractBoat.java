// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.vehicle.boat;

import java.util.function.Supplier;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A boat: floats on water, carries up to two passengers, breaks (dropping its item) when hurt enough. */
public abstract class AbstractBoat extends Entity {
    private final Supplier<Item> dropItem;
    /**
     * These are plain fields in this stub, while vanilla keeps hurt time, hurt direction and
     * damage in synched entity data so clients see the wobble.
     */
    private int hurtTime;
    private int hurtDir = 1;
    private float damage;

    protected AbstractBoat(EntityType<? extends AbstractBoat> type, Level level, Supplier<Item> dropItem) {
        super(type, level);
        this.dropItem = dropItem;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setHurtTime(int hurtTime) {
        this.hurtTime = hurtTime;
    }

    public void setHurtDir(int hurtDir) {
        this.hurtDir = hurtDir;
    }

    public int getHurtDir() {
        return this.hurtDir;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return this.damage;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return this.getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Vanilla also refuses new riders while the boat's eyes are under water, which this stub
        // does not check.
        return this.getPassengers().size() < 2;
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.damage > 0.0F) {
            this.damage -= 1.0F;
        }
        super.tick();
        Vec3 v = this.getDeltaMovement();
        if (this.isInWater()) {
            this.setDeltaMovement(v.x * 0.9, Math.min(v.y + 0.04, 0.1), v.z * 0.9);
        } else {
            this.applyGravity();
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.9, 1.0, 0.9));
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        for (Entity p : this.getPassengers()) {
            this.positionRider(p);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Vanilla also breaks the boat at once when a creative-mode player hits it, and drops the
        // item only when entity drops are enabled, but this stub does neither.
        if (this.isRemoved() || this.isInvulnerableToBase(source)) {
            return false;
        }
        this.setHurtDir(-this.getHurtDir());
        this.setHurtTime(10);
        this.setDamage(this.getDamage() + amount * 10.0F);
        if (this.getDamage() > 40.0F) {
            this.spawnAtLocation(level, new ItemStack(this.dropItem.get()));
            this.discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }
}
