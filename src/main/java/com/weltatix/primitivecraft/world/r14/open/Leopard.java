package com.weltatix.primitivecraft.world.r14.open;

import com.weltatix.primitivecraft.entity.wild.Lynx;
import com.weltatix.primitivecraft.entity.wild.LynxGait;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The leopard: a larger {@link Lynx} that keeps the lynx's behaviour and adds
 * its own on top:
 *
 * <ul>
 *   <li>ambushes from a perch at night;
 *   <li>by day only within a short reach, and only when enabled;
 *   <li>after a kill it climbs the nearest tree and leaves the remains there as
 *       a {@link LeopardCacheBlock}, which it then guards.
 * </ul>
 */
public class Leopard extends Lynx {
	public static final String ID = "leopard";

	/** Horizontal reach within which the leopard ambushes by day, or at night when the player is not alone. */
	public static final double DAY_REACH = 2.5;

	/** Distance from the cache at which the leopard snarls at a player. */
	public static final double CACHE_WARN = 7.0;
	/** Distance from the cache at which the leopard comes down to attack. */
	public static final double CACHE_STRIKE = 3.5;

	/** Body scale relative to the lynx. */
	public static final float SCALE = 1.35F;

	/** The vanilla cat hiss, played pitched down. */
	private static final Supplier<SoundEvent> CAT_HISS = () -> SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC)
			.adultSounds().hissSound().value();

	/** Set while climbing with a kill; cleared once perched or when the haul times out. */
	private boolean hauling;
	private int haulTicks;

	/** Where the placed cache is, if any. */
	private @Nullable BlockPos cache;

	private int snarlCooldown;

	public Leopard(EntityType<? extends Leopard> type, Level level) {
		super(type, level);
	}

	public static EntityType.Builder<Leopard> configureLeopard(EntityType.Builder<Leopard> builder) {
		return builder.sized(0.85F, 0.85F)
				.passengerAttachments(0.8F)
				.clientTrackingRange(10);
	}

	public static AttributeSupplier.Builder createLeopardAttributes() {
		return Animal.createAnimalAttributes()
				.add(Attributes.MAX_HEALTH, 22.0)
				.add(Attributes.MOVEMENT_SPEED, 0.3)
				.add(Attributes.ATTACK_DAMAGE, 5.0)
				.add(Attributes.FOLLOW_RANGE, 20.0);
	}

	@Override
	public float meshScale() {
		return isBaby() ? LynxGait.SPEC.youngScale() * SCALE : SCALE;
	}

	/** A notch deeper than a cat. */
	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 0.62F;
	}

	@Override
	public boolean checkSpawnObstruction(LevelReader level) {
		// Needs somewhere to stand: a sturdy top face or leaves below.
		if (level.isUnobstructed(this) && !level.containsAnyLiquid(this.getBoundingBox())) {
			BlockState below = level.getBlockState(blockPosition().below());
			return below.isFaceSturdy(level, blockPosition().below(), Direction.UP) || below.is(BlockTags.LEAVES);
		}
		return false;
	}

	@Override
	public boolean wouldAmbush(Player player) {
		// The lynx conditions come first; none of the later checks run without a perch.
		if (!fairGame(player) || !isPerched() || !canHunt()) {
			return false;
		}
		// Only within six blocks horizontally and at least 1.5 blocks above the player.
		double horizontal = Math.sqrt(Mth.square(player.getX() - getX()) + Mth.square(player.getZ() - getZ()));
		double drop = getY() - player.getY();
		if (horizontal > 6.0 || drop < 1.5) {
			return false;
		}
		// Being looked at cancels the pounce and turns it into a hiss, which is rate-limited.
		if (isWatchedBy(player)) {
			snarlAt(player);
			return false;
		}
		// At night any distance up to 6 blocks works if the player is alone, otherwise only within
		// 2.5. By day it needs the toggle, 2.5 blocks and a player who is not sneaking.
		if (isNight()) {
			return isAlone(player) || horizontal <= DAY_REACH;
		}
		return ModR14Open.LEOPARD_AMBUSH.getAsBoolean()
				&& horizontal <= DAY_REACH
				&& !player.isShiftKeyDown();
	}

	/** Whether the player, within 12 blocks, is looking almost straight at the leopard. */
	public boolean isWatchedBy(Player player) {
		Vec3 to = getEyePosition().subtract(player.getEyePosition());
		double len = to.length();
		// The length check avoids dividing by zero. A dot product above 0.95 means within about 18
		// degrees of the view line.
		return len > 0.001 && len < 12.0 && player.getViewVector(1.0F).dot(to.scale(1.0 / len)) > 0.95;
	}

	/** A hiss at the player, at most once every 60 ticks. */
	private void snarlAt(Player player) {
		if (snarlCooldown > 0) {
			return;
		}
		// 60 ticks is three seconds; it counts down in customServerAiStep.
		snarlCooldown = 60;
		level().playSound(null, blockPosition(), CAT_HISS.get(), SoundSource.HOSTILE, 1.4F, 0.5F);
		hiss();
	}

	@Override
	public void startTell(LivingEntity target, int ticks) {
		super.startTell(target, ticks);
		// A low hiss as the crouch starts.
		level().playSound(null, blockPosition(), CAT_HISS.get(), SoundSource.HOSTILE, 1.2F, 0.45F);
	}

	/**
	 * After a kill that is not a player, and with caching enabled, the leopard
	 * climbs the nearest tree to cache the remains, or feeds on the spot when
	 * it finds no tree.
	 */
	@Override
	public boolean killedEntity(ServerLevel level, LivingEntity entity, DamageSource source) {
		// Player kills and disabled caching keep the plain lynx behaviour.
		if (entity instanceof Player || !ModR14Open.LEOPARD_CACHE.getAsBoolean()) {
			return super.killedEntity(level, entity, source);
		}
		setTarget(null);
		if (climbNearestTree()) {
			hauling = true;
			// 400 ticks, twenty seconds, to reach a perch before the haul is abandoned.
			haulTicks = 20 * 20;
			return true;
		}
		// No tree found: eat on the ground.
		startFeeding(entity.blockPosition());
		return true;
	}

	public boolean isHauling() {
		return hauling;
	}

	public @Nullable BlockPos getCache() {
		return cache;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		if (snarlCooldown > 0) {
			snarlCooldown--;
		}
		if (hauling) {
			if (isPerched()) {
				hauling = false;
				placeCache(level);
			} else if (--haulTicks <= 0) {
				hauling = false;
			}
		}
		// Check on the cache every ten ticks.
		if (cache != null && tickCount % 10 == 0) {
			guardCache(level);
		}
	}

	/** Places a {@link LeopardCacheBlock} in free air within two blocks, on something it can rest on. */
	public boolean placeCache(ServerLevel level) {
		BlockPos at = blockPosition();
		// Grows the search outward from radius 0 to 2 across the layers one below to one above.
		// The leopard's own block is skipped.
		for (int r = 0; r <= 2; r++) {
			for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -1, -r), at.offset(r, 1, r))) {
				if (!level.getBlockState(p).isAir() || !LeopardCacheBlock.canRestOn(level, p.below()) || p.equals(at)) {
					continue;
				}
				level.setBlock(p, ModR14Open.LEOPARD_CACHE_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
				// betweenClosed hands out a reused mutable position, so it must be copied before
				// keeping it.
				cache = p.immutable();
				level().playSound(null, p, SoundEvents.WOOL_PLACE, SoundSource.NEUTRAL, 1.0F, 0.6F);
				return true;
			}
		}
		return false;
	}

	/** The guard tick: checks the nearest player around the cache. */
	private void guardCache(ServerLevel level) {
		BlockPos c = cache;
		if (c == null) {
			return;
		}
		boolean present = level.getBlockState(c).is(ModR14Open.LEOPARD_CACHE_BLOCK.get());
		// With the remains gone the search widens from 7 to 12 blocks to catch whoever is still
		// around.
		guardCacheAgainst(level.getNearestPlayer(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5,
				present ? CACHE_WARN : CACHE_WARN + 5.0, true));
	}

	/**
	 * One guard reading around a known cache: snarl at a player nearby, come
	 * down for one close enough to reach it, or, if the remains are gone and
	 * someone is near, come down for them. Returns {@code true} when the
	 * leopard has committed to a player.
	 */
	public boolean guardCacheAgainst(@Nullable Player near) {
		BlockPos c = cache;
		if (c == null) {
			return false;
		}
		boolean present = level().getBlockState(c).is(ModR14Open.LEOPARD_CACHE_BLOCK.get());
		// Squared distances avoid a square root; beyond 32 blocks the cache is dropped.
		if (distanceToSqr(Vec3.atCenterOf(c)) > 32.0 * 32.0) {
			// Too far from the cache: forget it.
			cache = null;
			return false;
		}
		// With nobody near, missing remains are forgotten quietly, without an attack.
		if (near == null || !fairGame(near)) {
			if (!present) {
				cache = null;
			}
			return false;
		}
		double d = Math.sqrt(near.distanceToSqr(Vec3.atCenterOf(c)));
		if (!present) {
			// Remains gone and someone is near.
			cache = null;
			// Anyone within 12 blocks of emptied remains is treated as the taker.
			if (d <= CACHE_WARN + 5.0) {
				comeDownFor(near);
				return true;
			}
			return false;
		}
		// The strike check comes before the warning, since 3.5 lies inside the 7-block warning
		// ring.
		if (d <= CACHE_STRIKE) {
			comeDownFor(near);
			return true;
		}
		if (d <= CACHE_WARN) {
			snarlAt(near);
		}
		return false;
	}

	private void comeDownFor(Player player) {
		if (isPerched() || isClimbing()) {
			climbDown();
		}
		setTarget(player);
	}

	/** Bred young are leopards. */
	@Override
	public @Nullable Lynx getBreedOffspring(ServerLevel level, AgeableMob partner) {
		return ModR14Open.LEOPARD.get().create(level, EntitySpawnReason.BREEDING);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		if (cache != null) {
			output.store("LeopardCache", BlockPos.CODEC, cache);
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// An absent key restores no cache, matching the save above, which writes one only when
		// set.
		cache = input.read("LeopardCache", BlockPos.CODEC).orElse(null);
	}
}
