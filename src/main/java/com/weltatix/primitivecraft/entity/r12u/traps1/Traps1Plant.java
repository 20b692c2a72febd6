package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * First-family base: rooted plants whose body holds a fixed per-position yaw, with the stock look
 * and body rotation controls disabled so only {@link #turnToward} moves the head.
 */
public abstract class Traps1Plant extends RootedPlant {

	protected Traps1Plant(EntityType<? extends Traps1Plant> type, Level level) {
		super(type, level);
		// Replaces the look control with one that does nothing, so AI look targets never turn the
		// head.
		this.lookControl = new LookControl(this) {
			@Override
			public void tick() {
				// Rooted: the head is turned only by turnToward.
			}
		};
	}

	/** The {@link Traps1Config} key of this plant. */
	protected abstract String id();

	public boolean active() {
		return Traps1Config.active(id());
	}

	@Override
	protected BodyRotationControl createBodyControl() {
		return new BodyRotationControl(this) {
			@Override
			public void clientTick() {
				// No client-side body turning; tick() stamps the stem yaw.
			}
		};
	}

	/** Yaw every stem holds while alive — a stable per-plant angle from the block position seed. */
	public float stemYaw() {
		// Uses the low 16 bits of the position seed, mapped to 0 up to just under 360 degrees, so
		// a plant keeps the same yaw at the same block.
		return (Mth.getSeed(blockPosition()) & 0xFFFF) * (360f / 65536f);
	}

	/** Asleep and undisturbed on the server; {@link #tick} then runs only every 20th tick. */
	public boolean deepAsleep() {
		return !level().isClientSide() && Traps1Config.deepSleep() && !isAwake()
				&& isAlive() && deathTime == 0 && hurtTime == 0 && !isOnFire() && tickCount > 1;
	}

	@Override
	public void tick() {
		// Adding the entity id staggers sleeping plants so they do not all tick on the same server
		// tick.
		if (deepAsleep() && (tickCount + getId()) % 20 != 0) {
			return;
		}
		super.tick();
		// Body and yaw always hold the stem's angle.
		float yaw = stemYaw();
		// Setting both current and previous body rotation avoids any interpolated turn between
		// ticks.
		this.yBodyRot = yaw;
		this.yBodyRotO = yaw;
		setYRot(yaw);
	}

	/** A sneaking player counts as careful. */
	public static boolean careful(LivingEntity entity) {
		return entity instanceof Player player && player.isShiftKeyDown();
	}

	/** Swing the head toward a point, never past {@code step} degrees per tick. */
	protected void turnToward(double x, double z, float step) {
		// Converts the atan2 radians to degrees and subtracts 90 to match Minecraft yaw, where 0
		// faces south.
		float bearing = (float) (Mth.atan2(z - getZ(), x - getX()) * 57.2957763671875) - 90.0F;
		setYHeadRot(Mth.approachDegrees(getYHeadRot(), bearing, step));
	}

	/** Whether the config allows spawning {@code id} for this spawn reason. */
	protected static boolean placedOnly(String id, EntitySpawnReason reason) {
		return Traps1Config.allowsSpawn(id, reason);
	}
}
