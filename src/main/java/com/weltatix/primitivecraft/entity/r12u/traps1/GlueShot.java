/*
 * A projectile deals 1 damage to a living entity it hits and, only if that damage landed, glues
 * the target for 30 ticks. On any entity or block hit on the server it plays a squish, broadcasts
 * entity event 3, and removes itself. When the owner is a RootedPlant, the hit counts only against
 * entities the plant accepts as prey and uses the plant damage type. Otherwise an arrow damage
 * source is used. Clients turn event 3 into eight item particles of the cap item.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The hat. Hits for 1 and, if it hurts, glues the target for 30 ticks.
 * Splats on any impact and cannot be picked up.
 */
public class GlueShot extends AbstractArrow implements ItemSupplier {
	public static final float DAMAGE = 1.0f;
	public static final int   GLUE_TICKS = 30;

	public GlueShot(EntityType<? extends GlueShot> type, Level level) {
		// Constructor used by the entity type when the projectile is created from its
		// registration. It leaves pickup at its default.
		super((EntityType) type, level);
	}

	public GlueShot(Level level, LivingEntity owner, ItemStack ammo, @Nullable ItemStack weapon) {
		super((EntityType) ModR12uTraps1.GLUE_SHOT.get(), owner, level, ammo, weapon);
		// The fired cap can never be collected back.
		this.pickup = Pickup.DISALLOWED;
	}

	public GlueShot(Level level, double x, double y, double z, ItemStack ammo) {
		super((EntityType) ModR12uTraps1.GLUE_SHOT.get(), x, y, z, level, ammo, null);
		this.pickup = Pickup.DISALLOWED;
	}

	@Override
	protected ItemStack getDefaultPickupItem() { return new ItemStack((ItemLike) ModR12uTraps1.HAT_THROWER_CAP.get()); }

	@Override
	public ItemStack getItem() { return new ItemStack((ItemLike) ModR12uTraps1.HAT_THROWER_CAP.get()); }

	@Override
	protected SoundEvent getDefaultHitGroundSoundEvent() { return SoundEvents.SLIME_SQUISH_SMALL; }

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		Entity target = hit.getEntity();
		// On the client an entity hit does nothing; damage, glue and removal happen only on the
		// server.
		if (!(level() instanceof ServerLevel level)) return;

		if (target instanceof LivingEntity living) {
			Entity owner = getOwner();
			boolean hurt;
			if (owner instanceof RootedPlant plant) {
				// isValidPrey is checked first, so an entity the plant rejects takes no damage and
				// is not glued.
				hurt = plant.isValidPrey(living)
					&& living.hurtServer(level, plantSource(level, plant), DAMAGE);
			} else {
				// With no owner, the shot itself is recorded as the attacker.
				DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
				hurt = living.hurtServer(level, source, DAMAGE);
			}
			// A hit whose damage was rejected leaves no glue.
			if (hurt) Traps1Glue.glue(living, GLUE_TICKS, false);
		}
		// Splats after every entity hit, living or not, so the shot never passes through or
		// lodges.
		splat(level);
	}

	@Override
	protected void onHitBlock(BlockHitResult hit) {
		// On the server the base block-hit handling is skipped, so the cap breaks instead of
		// sticking in the block.
		if (!(level() instanceof ServerLevel level)) { super.onHitBlock(hit); return; }
		splat(level);
	}

	private DamageSource plantSource(ServerLevel level, RootedPlant plant) {
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(RootedPlant.PLANT_DAMAGE),
				this, plant);
	}

	private void splat(ServerLevel level) {
		level.playSound(null, getX(), getY(), getZ(),
				SoundEvents.SLIME_SQUISH_SMALL, SoundSource.NEUTRAL, 0.8f, 1.4f);
		// Event 3 is handled in handleEntityEvent below. It is sent before discard so clients
		// still receive it.
		level.broadcastEntityEvent(this, (byte) 3);
		discard();
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Every other event id goes to the arrow's own handling.
		if (id != 3) { super.handleEntityEvent(id); return; }
		ItemParticleOption particle = new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(getItem()));
		// Eight particles at the shot's position, each with a small random drift of up to ±0.05
		// sideways and up to 0.1 upward.
		for (int i = 0; i < 8; i++) {
			level().addParticle(particle, getX(), getY(), getZ(),
					(random.nextDouble() - 0.5) * 0.1, random.nextDouble() * 0.1, (random.nextDouble() - 0.5) * 0.1);
		}
	}
}
