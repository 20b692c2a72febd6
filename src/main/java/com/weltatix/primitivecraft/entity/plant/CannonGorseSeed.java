package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.registry.wild.CannonGorseModule;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A seed shot by a {@link CannonGorse}. It flies and hurts like a skeleton's arrow, as arrow
 * damage credited to the plant, but it shatters on whatever it hits: it never sticks in its
 * target or the ground and can't be picked up. It hits only what its plant may take as prey.
 */
public class CannonGorseSeed extends AbstractArrow implements ItemSupplier {

    public CannonGorseSeed(EntityType<? extends CannonGorseSeed> type, Level level) {
        super(type, level);
    }

    /** A seed leaving the pod at {@code from}, owned by its plant. */
    public CannonGorseSeed(Level level, CannonGorse owner, Vec3 from, ItemStack stack) {
        // The trailing null means no weapon fired the seed; the plant is set as owner right after.
        super(CannonGorseModule.SEED.get(), from.x, from.y, from.z, level, stack, null);
        this.setOwner(owner);
        // Like a mob's arrow, it can never be picked up.
        this.pickup = Pickup.DISALLOWED;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // A new stack on every call, so nothing the arrow code does to it can change the seed.
        return new ItemStack(CannonGorseModule.SEEDS.get());
    }

    @Override
    public ItemStack getItem() {
        // The burst particles build a template from this stack and need it non-empty, so it must
        // never return an empty stack.
        return new ItemStack(CannonGorseModule.SEEDS.get());
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.SNIFFER_EGG_CRACK;
    }

    /** Living things count only if the owning plant would take them as prey. */
    @Override
    public boolean canHitEntity(Entity entity) {
        if (!super.canHitEntity(entity)) {
            return false;
        }
        // Non-living things skip the prey check. With no owner, or an owner that is not a
        // RootedPlant, any living thing the arrow rules allow is hit.
        if (entity instanceof LivingEntity && this.getOwner() instanceof RootedPlant plant) {
            return plant.isValidPrey(entity);
        }
        return true;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        Entity target = hit.getEntity();
        Entity owner = this.getOwner();
        // An arrow's damage: base damage scaled by the speed, plus the random crit bonus.
        double speed = this.getDeltaMovement().length();
        // Speed times base damage, rounded up and clamped into int range. A speed of 1.6 with base
        // damage 2.0 gives 3.2, so 4.
        int damage = Mth.ceil(Mth.clamp(speed * this.getBaseDamage(), 0.0, Integer.MAX_VALUE));
        if (this.isCritArrow()) {
            // A crit adds 0 to damage/2 + 1. For 4 that is nextInt(4), giving 4 to 7. The long sum
            // cannot overflow before the cap.
            damage = (int) Math.min((long) this.random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        }
        // An ownerless seed is credited as its own attacker.
        DamageSource source = this.damageSources().arrow(this, owner != null ? owner : this);
        if (target.hurtServer(level, source, damage) && target instanceof LivingEntity living) {
            // Unlike an arrow it leaves nothing stuck in the target.
            this.doKnockback(living, source);
            this.doPostHurtEffects(living);
        }
        // It shatters whether or not the blow landed, so a seed that fails to hurt never bounces
        // off like an arrow.
        this.shatter(level);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        // Off the server the arrow's own block handling runs; only the server shatters the seed.
        if (!(this.level() instanceof ServerLevel level)) {
            super.onHitBlock(hit);
            return;
        }
        this.shatter(level);
    }

    private void shatter(ServerLevel level) {
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
            SoundEvents.SNIFFER_EGG_CRACK, SoundSource.HOSTILE, 0.6F, 1.6F);
        // Event 3 shows the husk bursting on clients; it is sent before the seed is removed.
        level.broadcastEntityEvent(this, (byte) 3);
        this.discard();
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Any other event keeps the arrow's handling.
        if (id != 3) {
            super.handleEntityEvent(id);
            return;
        }
        ItemParticleOption particle = new ItemParticleOption(ParticleTypes.ITEM,
            ItemStackTemplate.fromNonEmptyStack(this.getItem()));
        // Six crumbs, drifting up to 0.05 sideways and 0 to 0.1 upward.
        for (int i = 0; i < 6; i++) {
            this.level().addParticle(particle, this.getX(), this.getY(), this.getZ(),
                (this.random.nextDouble() - 0.5) * 0.1, this.random.nextDouble() * 0.1,
                (this.random.nextDouble() - 0.5) * 0.1);
        }
    }
}
