package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.registry.ModGear;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A thrown bone harpoon. It flies, hits and is picked up like a thrown trident: one hit of 8
 * before enchantments, then it drops away and can be collected again; with Loyalty it flies back
 * to its thrower instead.
 */
public class ThrownHarpoon extends AbstractArrow {

    /** A trident's hit, before enchantments. */
    public static final float DAMAGE = 8.0F;
    /** A trident keeps its speed under water far better than an arrow. */
    private static final float WATER_INERTIA = 0.99F;
    /** Blocks a tick a spent harpoon flies back to its thrower, per level of Loyalty. */
    private static final double RETURN_SPEED = 0.4;

    /** Set once it has struck something, so it hits only once. */
    private boolean dealtDamage;

    public ThrownHarpoon(EntityType<? extends ThrownHarpoon> type, Level level) {
        super(type, level);
    }

    /** Thrown by {@code owner}; the stack is both what it picks up as and the weapon. */
    public ThrownHarpoon(Level level, LivingEntity owner, ItemStack stack) {
        super(ModGear.THROWN_HARPOON.get(), owner, level, stack, stack);
    }

    public ThrownHarpoon(Level level, double x, double y, double z, ItemStack stack) {
        super(ModGear.THROWN_HARPOON.get(), x, y, z, level, stack, stack);
    }

    @Override
    public void tick() {
        // A harpoon that has lain in the ground for a moment counts as spent.
        if (this.inGroundTime > 4) {
            // The fifth tick in the ground marks it spent.
            this.dealtDamage = true;
        }
        // With Loyalty a spent harpoon leaves the ground and flies back through whatever lies
        // between, straight at its thrower's eyes; his touch takes it back.
        this.noPhysics = this.returning();
        if (this.noPhysics) {
            // Cleared so super.tick moves it instead of keeping it lodged.
            this.inGround = false;
            // getOwner is non-null here, since returning() requires a Player owner.
            Vec3 back = this.getOwner().getEyePosition().subtract(this.position());
            // Speed is the smaller of the distance and 0.4 per Loyalty level: Loyalty 3 gives 1.2
            // blocks a tick, while a harpoon 0.5 blocks away moves just 0.5, so it never
            // overshoots.
            this.setDeltaMovement(back.normalize().scale(Math.min(back.length(), RETURN_SPEED * this.loyalty())));
        }
        // Runs after the velocity is set so the return move applies this same tick.
        super.tick();
    }

    /** Spent, with Loyalty, and its thrower is a living player in this level. */
    private boolean returning() {
        return this.dealtDamage && this.loyalty() > 0 && this.getOwner() instanceof Player owner
                && owner.isAlive() && !owner.isSpectator() && owner.level() == this.level();
    }

    private int loyalty() {
        // Read from the thrown stack on each call; 0 when the registry has no Loyalty entry.
        return this.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.LOYALTY)
                .map(loyalty -> EnchantmentHelper.getItemEnchantmentLevel(loyalty, this.getPickupItemStackOrigin()))
                .orElse(0);
    }

    @Override
    protected @Nullable EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        // A spent harpoon hits no entities, so it falls or returns through them.
        return this.dealtDamage ? null : super.findHitEntity(from, to);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        float damage = DAMAGE;
        Entity owner = this.getOwner();
        // With no owner, the harpoon itself is named as the attacker.
        DamageSource source = this.damageSources().trident(this, owner == null ? this : owner);
        if (this.level() instanceof ServerLevel serverLevel) {
            // Enchantments change the damage only on the server; the client keeps the base 8.
            damage = EnchantmentHelper.modifyDamage(serverLevel, this.getWeaponItem(), target, source, damage);
        }
        // Set before the hurt call, so a hit that deals no damage still spends the harpoon.
        this.dealtDamage = true;
        if (target.hurtOrSimulate(source, damage)) {
            // An enderman dodges, as it does a trident.
            if (target.getType() == EntityType.ENDERMAN) {
                // Returning here skips the glance-back and the hit sound, so the harpoon keeps its
                // velocity.
                return;
            }
            if (this.level() instanceof ServerLevel serverLevel) {
                // If post-attack effects break the weapon, the harpoon itself is removed.
                EnchantmentHelper.doPostAttackEffectsWithItemSourceOnBreak(serverLevel, target, source,
                        this.getWeaponItem(), item -> this.kill(serverLevel));
            }
            if (target instanceof LivingEntity living) {
                this.doKnockback(living, source);
                this.doPostHurtEffects(living);
            }
        }
        // It glances back off what it struck and falls away.
        this.setDeltaMovement(this.getDeltaMovement().multiply(-0.01, -0.1, -0.01));
        this.playSound(SoundEvents.TRIDENT_HIT, 1.0F, 1.0F);
    }

    @Override
    public ItemStack getWeaponItem() {
        // The thrown stack doubles as the weapon, so its enchantments drive damage, post-attack
        // effects and Loyalty.
        return this.getPickupItemStackOrigin();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModGear.BONE_HARPOON.get());
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }

    /** Only its thrower, or anyone if it has none, picks it up; a returning one goes back into his hands. */
    @Override
    public void playerTouch(Player player) {
        if (this.noPhysics && this.ownedBy(player) && !this.level().isClientSide()) {
            // A creative thrower kept his own; a full inventory leaves it hovering at him.
            if (this.pickup != Pickup.ALLOWED || player.getInventory().add(this.getPickupItem())) {
                this.discard();
            }
        } else if (this.ownedBy(player) || this.getOwner() == null) {
            // Other touches follow the arrow pickup rules, limited to the thrower or to a harpoon
            // with no owner.
            super.playerTouch(player);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without the key load as unspent.
        this.dealtDamage = input.getBooleanOr("DealtDamage", false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("DealtDamage", this.dealtDamage);
    }

    @Override
    protected float getWaterInertia() {
        return WATER_INERTIA;
    }
}
