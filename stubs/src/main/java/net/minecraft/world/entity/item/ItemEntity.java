// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, slides to rest, despawns after five minutes unless told otherwise. */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.setYRot(this.random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.setDeltaMovement(dx, dy, dz);
        this.setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return this.entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        this.entityData.set(DATA_ITEM, stack);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (this.getItem().isEmpty()) {
            this.discard();
            return;
        }
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) {
            this.pickupDelay--;
        }
        this.applyGravity();
        this.move(MoverType.SELF, this.getDeltaMovement());
        // On ground, vanilla takes friction from the block beneath times 0.98. This stub always
        // uses 0.6. It also has no merging with nearby stacks and no floating in water or lava.
        float friction = this.onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 v = this.getDeltaMovement();
        this.setDeltaMovement(v.x * friction, v.y * 0.98, v.z * friction);
        if (this.onGround() && this.getDeltaMovement().y < 0.0) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(1.0, -0.5, 1.0));
        }
        if (this.age != -32768) {
            this.age++;
        }
        if (!this.level().isClientSide() && this.age >= LIFETIME) {
            this.discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Vanilla also lets the stack refuse the damage here (fire-resistant items ignore fire).
        // This stub skips that check.
        if (this.isInvulnerableToBase(source)) {
            return false;
        }
        this.health = (int) (this.health - amount);
        if (this.health <= 0) {
            this.discard();
        }
        return true;
    }

    /** A touching player takes the stack (what fits) once the pickup delay is over. */
    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide() || this.pickupDelay > 0 || this.target != null && !this.target.equals(player.getUUID())) {
            return;
        }
        ItemStack stack = this.getItem();
        int before = stack.getCount();
        player.getInventory().add(stack);
        if (stack.isEmpty()) {
            this.discard();
        } else if (stack.getCount() != before) {
            this.setItem(stack);
        }
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return this.pickupDelay > 0;
    }

    public void setUnlimitedLifetime() {
        this.age = -32768;
    }

    public int getAge() {
        return this.age;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower != null ? thrower.getUUID() : null;
    }

    public Entity getOwner() {
        return this.thrower != null ? this.level().getEntity(this.thrower) : null;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Unlike vanilla, neither the stack nor the pickup target is saved. A reloaded item entity
        // therefore has an empty stack and discards itself on its next tick.
        output.putInt("Health", this.health);
        output.putInt("Age", this.age);
        output.putInt("PickupDelay", this.pickupDelay);
        if (this.thrower != null) {
            output.putString("Thrower", this.thrower.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.health = input.getIntOr("Health", 5);
        this.age = input.getIntOr("Age", 0);
        this.pickupDelay = input.getIntOr("PickupDelay", 0);
        String t = input.getStringOr("Thrower", "");
        this.thrower = t.isEmpty() ? null : UUID.fromString(t);
    }

    public void setExtendedLifetime() {
        this.age = -6000;
    }
}
