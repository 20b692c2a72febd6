// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow: flies and falls, damages what it hits by its speed, sticks in blocks and can be picked up. */
public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    protected boolean inGround;
    protected int inGroundTime;
    private boolean critArrow;
    private ItemStack pickupItemStack = this.getDefaultPickupItem();
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickup,
            ItemStack weapon) {
        this(type, level);
        this.pickupItemStack = pickup.copy();
        this.firedFromWeapon = weapon != null ? weapon.copy() : null;
        this.setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup, ItemStack weapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1F, owner.getZ(), level, pickup, weapon);
        this.setOwner(owner);
    }

    protected abstract ItemStack getDefaultPickupItem();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player player) {
            this.pickup = player.hasInfiniteMaterials() ? Pickup.CREATIVE_ONLY : Pickup.ALLOWED;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) {
            return;
        }
        // Once stuck, the arrow stays in place here even if its block is broken, while the game
        // lets it fall when the block is gone.
        if (this.inGround) {
            this.inGroundTime++;
            if (this.inGroundTime >= 1200) {
                this.discard();
            }
            return;
        }
        Vec3 from = this.position();
        Vec3 to = from.add(this.getDeltaMovement());
        // An arrow with no physics (a returning trident) passes through blocks.
        HitResult hit = this.noPhysics ? BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to))
                : ProjectileUtil.clipBlocks(this.level(), from, to);
        Vec3 blockEnd = hit.getType() != HitResult.Type.MISS ? hit.getLocation() : to;
        EntityHitResult entityHit = this.findHitEntity(from, blockEnd);
        if (entityHit != null) {
            hit = entityHit;
        }
        Vec3 end = hit.getType() != HitResult.Type.MISS ? hit.getLocation() : to;
        this.setPos(end.x, end.y, end.z);
        if (hit.getType() != HitResult.Type.MISS && this.isAlive()) {
            this.hitTargetOrDeflectSelf(hit);
        }
        if (!this.inGround) {
            this.updateRotation();
            this.setDeltaMovement(this.getDeltaMovement().scale(this.isInWater() ? this.getWaterInertia() : 0.99));
            this.applyGravity();
        }
    }

    protected float getWaterInertia() {
        return 0.6F;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Unlike the game, no enchantment changes the damage, there is no piercing or setting on
        // fire, and the push is a fixed 0.6 along the flight instead of going through doKnockback.
        // Worked example: speed 3 with base damage 2 gives ceil(6) = 6, and a crit adds
        // nextInt(5), so 0 to 4 more.
        super.onHitEntity(result);
        Entity target = result.getEntity();
        double speed = this.getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * this.baseDamage, 0.0, Integer.MAX_VALUE));
        if (this.critArrow) {
            damage += this.random.nextInt(damage / 2 + 2);
        }
        Entity owner = this.getOwner();
        if (owner instanceof LivingEntity living) {
            living.setLastHurtMob(target);
        }
        if (this.level() instanceof ServerLevel level
                && target.hurtServer(level, this.damageSources().arrow(this, owner != null ? owner : this), damage)) {
            if (target instanceof LivingEntity living) {
                Vec3 push = this.getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(0.6);
                if (push.lengthSqr() > 0.0) {
                    living.push(push.x, 0.1, push.z);
                }
                this.doPostHurtEffects(living);
            }
            this.playSound(this.getDefaultHitGroundSoundEvent(), 1.0F, 1.2F / (this.random.nextFloat() * 0.2F + 0.9F));
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
            this.setYRot(this.getYRot() + 180.0F);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        this.inGround = true;
        this.inGroundTime = 0;
        this.setDeltaMovement(Vec3.ZERO);
        this.playSound(this.getDefaultHitGroundSoundEvent(), 1.0F, 1.2F / (this.random.nextFloat() * 0.2F + 0.9F));
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    /** The first entity this tick's path from..to passes through, if any. */
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        return ProjectileUtil.getEntityHitResult(this.level(), this, from, to,
                this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0), this::canHitEntity, 0.3);
    }

    /** A player touching an arrow stuck in the ground picks it up (if pickup allows). */
    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide() || !this.inGround || this.inGroundTime < 7) {
            return;
        }
        boolean picked = switch (this.pickup) {
            case ALLOWED -> player.getInventory().add(this.getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (picked) {
            this.discard();
        }
    }

    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return BuiltInRegistries.SOUND_EVENT.getValue(Identifier.withDefaultNamespace("entity.arrow.hit"));
    }

    public void setCritArrow(boolean crit) {
        this.critArrow = crit;
    }

    public boolean isCritArrow() {
        return this.critArrow;
    }

    public void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    public double getBaseDamage() {
        return this.baseDamage;
    }

    protected ItemStack getPickupItem() {
        return this.pickupItemStack.copy();
    }

    public ItemStack getPickupItemStackOrigin() {
        return this.pickupItemStack;
    }

    public ItemStack getWeaponItem() {
        return this.firedFromWeapon;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("inGround", this.inGround);
        output.putInt("life", this.inGroundTime);
        output.putDouble("damage", this.baseDamage);
        output.putInt("pickup", this.pickup.ordinal());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.inGround = input.getBooleanOr("inGround", false);
        this.inGroundTime = input.getIntOr("life", 0);
        this.baseDamage = input.getDoubleOr("damage", 2.0);
        this.pickup = Pickup.values()[Math.max(0, Math.min(2, input.getIntOr("pickup", 0)))];
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;
    }

    /** Knocks the hit entity back along the arrow's flight (more with a knockback weapon enchantment in the host). */
    protected void doKnockback(LivingEntity target, DamageSource source) {
        Vec3 push = this.getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(0.6);
        if (push.lengthSqr() > 0.0) {
            target.push(push.x, 0.1, push.z);
        }
    }

    public void setBaseDamageFromMob(float power) {
        this.setBaseDamage(power * 2.0F + this.random.triangle(this.level().getDifficulty().getId() * 0.11, 0.57425));
    }
}
