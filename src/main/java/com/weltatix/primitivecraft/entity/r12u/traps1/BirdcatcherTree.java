/*
 * A placed trap entity hangs six seed-bearing chains around its stem and drips seeds onto living
 * prey standing in the ring below them. The six low bits of the inherited sub-state mark which
 * chains are loaded, and bit 6 marks whether prey is near. Every write of these bits goes through
 * setChains. think runs at the interval thinkInterval reports. It picks prey inside the curtain,
 * drops at most one seed per entity per pass from the chain that entity stands under, and empties
 * that chain. tickAwake counts down each empty chain's timer and refills it at zero. The timers
 * and the loaded mask are saved and restored.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * BIRDCATCHER_TREE — a six-chain curtain of seed-laden vines.
 *
 * CURTAIN GEOMETRY
 *   6 chains at 60° spacing, stem-local (0° faces the stem's yaw). Each
 *   chain hangs in a wedge: radius 0.55–2.6, y 1.55–4.6 above the base.
 *
 * SUB-STATE
 *   63  all six chains laden with seed
 *   63 & ~(1<<i)  chain i dropped its load (600t regrow each)
 *   |64 alert — prey within sway radius
 *
 * PER-SEED LEDGER
 * Each seed dropped is one Traps1Glue add. At five seeds the entity is
 * glued. An entity that just got a seed is not seeded again for 10 ticks,
 * and the chain that dropped it regrows on its own timer.
 */
public class BirdcatcherTree extends Traps1Plant {
	public static final String ID = "birdcatcher_tree";
	public static final MobCategory CATEGORY = MobCategory.MONSTER;

	public static final int   CHAINS     = 6;
	public static final double ZONE_INNER = 0.55;
	public static final double ZONE_OUTER = 2.6;
	public static final double CHAIN_BOTTOM = 1.55;
	public static final double CROWN_TOP    = 4.6;
	public static final double SWAY_RADIUS  = 6.0;
	public static final int   REGROW_TICKS  = 600;
	public static final int   SEED_EVERY    = 10;
	public static final int   GLUE_TICKS    = 40;
	/**
	 * All six chain bits set, value 63.
	 */
	private static final int  FULL          = 0b111111;   // bits 0-5
	/**
	 * Bit 6 sits just above the chain bits, so the alert flag and the loaded mask never overlap.
	 */
	public static final int   SUB_ALERT     = 64;

	/**
	 * Per-chain countdown. It matters only while that chain's bit is clear, and it is set to
	 * REGROW_TICKS when the chain drops its seed.
	 */
	private final int[] regrow = new int[CHAINS];
	// Who the last seed fell on, and when.
	private final Map<UUID, Long> lastSeed = new HashMap<>();

	public BirdcatcherTree(EntityType<? extends BirdcatcherTree> type, Level level) {
		super(type, level);
		// A new tree starts with every chain loaded and the alert flag clear.
		setSubState(FULL);
	}

	public static EntityType.Builder<BirdcatcherTree> configure(EntityType.Builder<BirdcatcherTree> builder) {
		return builder.sized(1.0f, 4.2f).eyeHeight(3.6f).clientTrackingRange(10);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 20.0)
				.add(Attributes.ARMOR, 2.0)
				.add(Attributes.MOVEMENT_SPEED, 0.23);
	}

	public static boolean checkSpawnRules(EntityType<BirdcatcherTree> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		return placedOnly(ID, reason);
	}

	@Override protected String id() { return ID; }

	// -------------------------------------------------------------------
	// Chain state — sub-state bits
	// -------------------------------------------------------------------

	public int chainMask() { return getSubState() & FULL; }
	/**
	 * For example, mask 0b101101 gives 4 loaded chains.
	 */
	public int chainsWithSeeds() { return Integer.bitCount(chainMask()); }
	public boolean alert() { return (getSubState() & SUB_ALERT) != 0; }

	private void setChains(int mask, boolean alert) {
		// The mask is trimmed to bits 0–5 so a stray high bit cannot turn on the alert flag. For
		// example, mask 0b111110 with alert set gives 62 | 64 = 126.
		int sub = (mask & FULL) | (alert ? SUB_ALERT : 0);
		// Writes only when the combined value changes, so repeated calls with the same state cost
		// nothing.
		if (sub != getSubState()) setSubState(sub);
	}

	/**
	 * Clears every timer and reloads all chains, keeping the current alert flag.
	 */
	public void regrowAll() { Arrays.fill(regrow, 0); setChains(FULL, alert()); }

	// -------------------------------------------------------------------
	// Geometry
	// -------------------------------------------------------------------

	public float chainYaw(int i) { return stemYaw() + i * (360f / CHAINS); }

	/** The seed-drop point on chain {@code i}. */
	public Vec3 chainPoint(int i) {
		// Degrees to radians (π/180).
		float rad = chainYaw(i) * 0.017453292f;
		double r = 1.8;
		// The point lies 1.8 blocks out along the chain's yaw and 0.6 above the chain bottom,
		// using -sin for x and cos for z. At yaw 0 it is (x, y + 2.15, z + 1.8).
		return new Vec3(getX() - Mth.sin(rad) * r, getY() + CHAIN_BOTTOM + 0.6, getZ() + Mth.cos(rad) * r);
	}

	public int chainAt(double x, double z) {
		// Bearing in degrees from the stem to (x, z), using the same -sin/cos convention as
		// chainPoint, so chainAt(chainPoint(i)) lands back on chain i.
		float toEnt = (float) (Mth.atan2(-(x - getX()), z - getZ()) * (180f / (float) Math.PI));
		float rel = Mth.wrapDegrees(toEnt - stemYaw());
		// Rounds to the nearest 60° sector, and floorMod folds negatives into 0–5. For example,
		// rel = -170 gives -2.83, which rounds to -3 and maps to chain 3. rel = 100 gives 1.67,
		// which rounds to chain 2.
		int slot = Math.round(rel / (360f / CHAINS));
		return Math.floorMod(slot, CHAINS);
	}

	/** Whether the entity is inside the curtain's ring and overlaps its height band. */
	public boolean inCurtain(LivingEntity e) {
		double dx = e.getX() - getX(), dz = e.getZ() - getZ();
		double d = Math.sqrt(dx * dx + dz * dz);
		AABB box = e.getBoundingBox();
		// The outer limit grows by half the entity's width, so a body whose edge reaches the ring
		// counts. The height test needs overlap with the band from CHAIN_BOTTOM to CROWN_TOP.
		return d >= ZONE_INNER && d <= ZONE_OUTER + e.getBbWidth() * 0.5
				&& box.maxY > getY() + CHAIN_BOTTOM && box.minY < getY() + CROWN_TOP;
	}

	private AABB zone() {
		// Coarse search box, one block wider than the outer ring on each side and starting 0.5
		// above the base. inCurtain then makes the exact ring and height test.
		return new AABB(getX() - ZONE_OUTER - 1, getY() + 0.5, getZ() - ZONE_OUTER - 1,
				getX() + ZONE_OUTER + 1, getY() + CROWN_TOP, getZ() + ZONE_OUTER + 1);
	}

	// -------------------------------------------------------------------
	// Behaviour
	// -------------------------------------------------------------------

	private int seedsGiven, glued;
	/**
	 * These counters are not written by addAdditionalSaveData, so they start again at zero after a
	 * reload.
	 */
	public int seedsGiven() { return seedsGiven; }
	public int glued() { return glued; }

	@Override protected int thinkInterval() { return 5; }

	@Override
	protected void think(ServerLevel level) {
		// While inactive, the alert flag keeps whatever value it last had.
		if (!active()) return;
		List<LivingEntity> near = findPrey(SWAY_RADIUS);
		// The alert bit follows whether any prey is within SWAY_RADIUS. The chain bits pass
		// through unchanged.
		setChains(chainMask(), !near.isEmpty());
		if (near.isEmpty()) return;
		// Turns toward the first entity the prey search returned.
		turnToward(near.getFirst().getX(), near.getFirst().getZ(), 12);

		long now = level.getGameTime();
		// Drops entries older than 200 ticks (SEED_EVERY * 20). Only entries under 10 ticks old
		// block a seed, so this pruning just keeps the map from growing.
		lastSeed.values().removeIf(t -> now - t > SEED_EVERY * 20);   // forget old entries

		for (LivingEntity e : findPrey(zone())) {
			if (!inCurtain(e)) continue;
			Long last = lastSeed.get(e.getUUID());
			// The same entity waits at least SEED_EVERY ticks between seeds. For example, if it
			// was seeded at tick 1000, it is skipped at 1005 and eligible again at 1010.
			if (last != null && now - last < SEED_EVERY) continue;
			int chain = chainAt(e.getX(), e.getZ());
			if ((chainMask() & (1 << chain)) == 0) continue;   // chain empty — wait for regrowth

			// Drip. One seed, one ledger entry; five stick.
			int load = Traps1Glue.addSeeds(e, 1);
			// Nothing is recorded when no seed was taken, and the chain stays loaded for the next
			// candidate.
			if (load == 0) continue;   // no seed taken
			lastSeed.put(e.getUUID(), now);
			seedsGiven++;
			// The chain's 600-tick timer starts only now, after a seed actually landed. The next
			// line clears its bit and forces the alert flag on.
			regrow[chain] = REGROW_TICKS;
			setChains(chainMask() & ~(1 << chain), true);
			level.playSound(null, e.getX(), e.getY() + e.getBbHeight() * 0.7, e.getZ(),
					SoundEvents.HONEY_BLOCK_STEP, SoundSource.HOSTILE, 1f, 0.8f);
			level.sendParticles(ParticleTypes.FALLING_HONEY, e.getX(), e.getY() + e.getBbHeight() * 0.8, e.getZ(),
					6, 0.2, 0.2, 0.2, 0.0);

			// Gluing is tried once the load returned by addSeeds reaches 5 and the entity is not
			// already glued. glued counts only when glue reports success.
			if (load >= 5 && !Traps1Glue.isGlued(e)
					&& Traps1Glue.glue(e, GLUE_TICKS, Traps1Glue.isFlier(e))) {
				glued++;
				level.playSound(null, e.getX(), e.getY(), e.getZ(),
						SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 1.2f, 0.6f);
			}
		}
	}

	@Override
	protected void tickAwake(ServerLevel level) {
		int mask = chainMask();
		int grown = mask;
		for (int i = 0; i < CHAINS; i++) {
			if ((mask & (1 << i)) != 0) continue;
			// Only empty chains count down. A chain refills on the call that takes its timer to
			// zero or below, so 600 refills on the 600th tick. A saved timer of 0 refills on the
			// next tick.
			if (--regrow[i] > 0) continue;
			// Clamps the timer so it never drifts below zero.
			regrow[i] = 0;
			grown |= (1 << i);
			Vec3 b = chainPoint(i);
			level.sendParticles(ParticleTypes.DRIPPING_HONEY, b.x, b.y, b.z, 3, 0.1, 0.3, 0.1, 0.0);
		}
		// One write covers every chain that regrew this tick, and the alert flag is kept.
		if (grown != mask) setChains(grown, alert());
	}

	@Override
	protected void tickClient() {
		int mask = chainMask();
		// There are no drips when every chain is empty. Otherwise a drip is tried with a 1-in-4
		// chance while alert and 1-in-14 when calm.
		if (mask == 0 || random.nextInt(alert() ? 4 : 14) != 0) return;
		int i = random.nextInt(CHAINS);
		// The randomly picked chain may be empty, in which case that tick shows nothing. A
		// half-loaded tree therefore drips less often.
		if ((mask & (1 << i)) != 0) {
			Vec3 b = chainPoint(i);
			level().addParticle(ParticleTypes.DRIPPING_HONEY, b.x, b.y - 0.6, b.z, 0, 0, 0);
		}
	}

	// -------------------------------------------------------------------
	// NBT
	// -------------------------------------------------------------------

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Stores a copy of the timers and only the chain bits. The alert flag is not saved.
		output.putIntArray("Regrow", regrow.clone());
		output.putInt("Chains", chainMask());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Copies at most six entries. If the saved array is shorter, the remaining timers keep
		// their current values.
		input.getIntArray("Regrow").ifPresent(a -> System.arraycopy(a, 0, regrow, 0, Math.min(a.length, CHAINS)));
		// A missing Chains value means fully loaded. The alert flag always restarts clear, and the
		// next think sets it again.
		setChains(input.getIntOr("Chains", FULL), false);
	}
}
