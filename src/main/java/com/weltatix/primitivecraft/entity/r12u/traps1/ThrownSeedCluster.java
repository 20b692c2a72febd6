package com.weltatix.primitivecraft.entity.r12u.traps1;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown sticky seed cluster. It bursts on any impact; a living thing it hits takes on
 * {@link #SEEDS} of the birdcatcher tree's sticky seeds, and a flier it hits is glued and sinks to the
 * ground, so a cluster brings a bat down.
 */
public class ThrownSeedCluster extends ThrowableItemProjectile {
	/** Seeds a direct hit sticks on the target. */
	public static final int SEEDS = 3;

	public ThrownSeedCluster(EntityType<? extends ThrownSeedCluster> type, Level level) {
		super(type, level);
	}

	public ThrownSeedCluster(Level level, double x, double y, double z, ItemStack stack) {
		// Used for a thrown cluster. The stack is the one the cluster shows and bursts into.
		super(ModR12uTraps1.THROWN_SEED_CLUSTER.get(), x, y, z, level, stack);
	}

	@Override
	protected Item getDefaultItem() { return ModR12uTraps1.STICKY_SEED_CLUSTER.get(); }

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		// Glue follows only when at least one seed actually stuck and the target is a flier; a
		// count of 0 from addSeeds glues nothing.
		super.onHitEntity(hit);
		// Seeds are tracked on the server only; addSeeds and glue ignore the client.
		if (hit.getEntity() instanceof LivingEntity living && Traps1Glue.addSeeds(living, SEEDS) > 0
				&& Traps1Glue.isFlier(living)) Traps1Glue.glue(living, BirdcatcherTree.GLUE_TICKS, true);
	}

	@Override
	protected void onHit(HitResult hit) {
		// super.onHit calls onHitEntity first, so seeds and glue land before the cluster is
		// removed.
		super.onHit(hit);
		// Clients stop here; only the server plays the squish and discards.
		if (!(level() instanceof ServerLevel level)) return;
		level.playSound(null, getX(), getY(), getZ(),
				SoundEvents.SLIME_SQUISH_SMALL, SoundSource.NEUTRAL, 0.8f, 1.2f);
		// Event 3 makes clients show the burst in handleEntityEvent; it is sent before discard.
		level.broadcastEntityEvent(this, (byte) 3);
		// Any impact ends the cluster, whether it hit an entity or a block.
		discard();
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Other events keep the projectile's own handling.
		if (id != 3) { super.handleEntityEvent(id); return; }
		ItemParticleOption particle = new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(getItem()));
		// Eight crumbs, two more than a cannon-gorse seed bursts into.
		for (int i = 0; i < 8; i++) {
			level().addParticle(particle, getX(), getY(), getZ(),
					(random.nextDouble() - 0.5) * 0.1, random.nextDouble() * 0.1, (random.nextDouble() - 0.5) * 0.1);
		}
	}
}
