/*
 * A placed trap watches for lit, visible prey and fires GlueShot caps at it, pacing itself with
 * the inherited plant state. The low four sub-state bits mark which of four caps are loaded, and
 * bits 4–5 hold the stalk it aims from; the private setCaps writes both together. think, only
 * while dormant with a cap loaded, finds a target and calls tell, which moves to TELL. tickAwake
 * turns toward the target, fires after TELL_TICKS, then steps through STRIKE and RECOVERING back
 * to DORMANT. Separately, it refills one missing cap every REGROW_TICKS.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * HAT_THROWER — shoots glue caps at lit targets.
 *
 * THE RHYTHM (own state machine)
 *   DORMANT     standing still, watching for a lit, visible target in range
 *   TELL        target sighted → turn toward it for TELL_TICKS, then fire
 *   STRIKE      hat away, for STRIKE_TICKS
 *   RECOVERING  RECOVER_TICKS before going dormant again
 *
 * AMMO: four caps on the rack. Empty rack = no shots until one regrows
 * (one cap per REGROW_TICKS).
 */
public class HatThrower extends Traps1Plant {
	public static final String ID = "hat_thrower";
	public static final MobCategory CATEGORY = MobCategory.MONSTER;

	public static final int   CAPS           = 4;
	public static final double RANGE         = 12.0;
	public static final int   LIT_LIGHT      = 10;
	public static final int   TELL_TICKS     = 16;
	public static final int   STRIKE_TICKS   = 4;
	public static final int   RECOVER_TICKS  = 24;
	public static final int   REGROW_TICKS   = 200;
	public static final float SHOT_SPEED     = 1.5f;
	public static final float TURN           = 25f;

	/**
	 * Four cap bits, value 15.
	 */
	private static final int FULL = 0b1111;

	/**
	 * Ticks counted toward the next cap while the rack is short. It resets on each shot.
	 */
	private int regrow;
	@Nullable private LivingEntity target;   // armed in TELL, fired in STRIKE
	private int shots;

	public HatThrower(EntityType<? extends HatThrower> type, Level level) {
		super(type, level);
		// A new thrower starts with a full rack aiming from stalk 0.
		setSubState(FULL);
	}

	public static EntityType.Builder<HatThrower> configure(EntityType.Builder<HatThrower> builder) {
		return builder.sized(0.8f, 0.9f).eyeHeight(0.75f).clientTrackingRange(8);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 8.0)
				.add(Attributes.MOVEMENT_SPEED, 0.25)
				.add(Attributes.ATTACK_DAMAGE, 1.0);
	}

	public static boolean checkSpawnRules(EntityType<HatThrower> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		return placedOnly(ID, reason);
	}

	@Override protected String id() { return ID; }

	// -------------------------------------------------------------------
	// Rack — sub-state low nibble: which caps are loaded
	// -------------------------------------------------------------------

	public int capMask() { return getSubState() & FULL; }
	/**
	 * For example, mask 0b0110 gives 2 caps.
	 */
	public int caps() { return Integer.bitCount(capMask()); }
	/** Next stalk to fire from, or -1 if empty. */
	public int nextStalk() { int m = capMask(); return m == 0 ? -1 : Integer.numberOfTrailingZeros(m); }

	/** The stalk she's currently aiming from, bits 4-5. */
	public int aimingStalk() { return (getSubState() >> 4) & 0b11; }
	/**
	 * For example, mask 0b0110 with aiming 2 packs to 0b100110, which is 38.
	 */
	private void setCaps(int mask, int aiming) { setSubState((mask & FULL) | ((aiming & 3) << 4)); }

	/**
	 * n is clamped to 0–4 and turned into that many low bits: 3 gives 0b0111, 7 gives 0b1111, and
	 * -1 gives 0. The aim resets to 0 and the regrow timer clears.
	 */
	public void setCaps(int n) { setCaps((1 << Math.max(0, Math.min(CAPS, n))) - 1, 0); regrow = 0; }
	public int shotsFired() { return shots; }

	// -------------------------------------------------------------------
	// The lit test
	// -------------------------------------------------------------------

	/**
	 * A subject is "lit" if they're burning, glowing, carrying a light-emitting
	 * item, or standing where the BLOCK light at their eye is ≥ 10. Sky light
	 * is ignored.
	 */
	public static boolean isLit(LivingEntity entity) {
		// Burning or glowing counts before items or light are examined.
		if (entity.isOnFire() || entity.isCurrentlyGlowing()) return true;
		if (givesLight(entity.getItemInHand(InteractionHand.MAIN_HAND))
				|| givesLight(entity.getItemInHand(InteractionHand.OFF_HAND))) return true;
		return entity.level().getBrightness(
				LightLayer.BLOCK,
				BlockPos.containing(entity.getEyePosition())) >= LIT_LIGHT;
	}

	public static boolean givesLight(ItemStack stack) {
		// An empty hand never counts.
		if (stack.isEmpty()) return false;
		// Items in the LIGHT_ITEMS tag count regardless of emission. Other items count only if
		// they are block items whose default state emits light.
		if (stack.is(ModR12uTraps1.LIGHT_ITEMS)) return true;
		return stack.getItem() instanceof BlockItem block
				&& block.getBlock().defaultBlockState().getLightEmission() > 0;
	}

	// -------------------------------------------------------------------
	// Targeting — lit, visible, and in RANGE.
	// -------------------------------------------------------------------

	@Nullable
	public LivingEntity findTarget() {
		// Returns the first entity in the prey search order that is both lit and in line of sight,
		// or null if none is.
		for (LivingEntity e : findPrey(RANGE)) {
			if (isLit(e) && hasLineOfSight(e)) return e;
		}
		return null;
	}

	private boolean stillValid(@Nullable LivingEntity e) {
		// During TELL the target stays valid out to RANGE + 4 = 16 blocks, compared squared as
		// 256. Light and line of sight are not checked again here.
		return e != null && e.isAlive() && isValidPrey(e)
				&& distanceToSqr(e) <= (RANGE + 4) * (RANGE + 4);
	}

	// -------------------------------------------------------------------
	// Rhythm
	// -------------------------------------------------------------------

	@Override protected int thinkInterval() { return 10; }

	@Override
	protected void think(ServerLevel level) {
		// Does not look for targets mid-rhythm or with an empty rack.
		if (!active() || getPlantState() != State.DORMANT || caps() == 0) return;
		LivingEntity found = findTarget();
		if (found != null) tell(level, found);
	}

	public void tell(ServerLevel level, LivingEntity at) {
		target = at;
		// Math.max turns the empty-rack -1 into stalk 0, since tell is public and may be called
		// without think's cap check.
		setCaps(capMask(), Math.max(0, nextStalk()));   // remember WHICH hat she's committing to
		setPlantState(State.TELL);
		level.playSound(null, getX(), getY() + 0.6, getZ(),
				SoundEvents.SLIME_SQUISH_SMALL, SoundSource.HOSTILE, 0.9f, 1.9f);
	}

	@Override
	protected void tickAwake(ServerLevel level) {
		// The timer advances only while some cap is missing, so a full rack leaves it untouched.
		if (capMask() != FULL) {
			if (++regrow >= REGROW_TICKS) {
				regrow = 0;
				// Picks the lowest missing stalk. For example, mask 0b1010 leaves 0b0101 missing,
				// so stalk 0 refills first.
				int missing = Integer.numberOfTrailingZeros(~capMask() & FULL);
				// The current aim is kept while a cap refills.
				setCaps(capMask() | (1 << missing), aimingStalk());
				level.sendParticles(ParticleTypes.MYCELIUM, getX(), getY() + 0.8, getZ(), 4, 0.2, 0.1, 0.2, 0);
			}
		}

		int t = getStateTicks();
		switch (getPlantState()) {
			case TELL -> {
				// The aim is dropped if the thrower went inactive, the target died, moved out of
				// reach or stopped being prey, or the rack emptied. A null target also ends up
				// here.
				if (!active() || !stillValid(target) || caps() == 0) {
					setPlantState(State.DORMANT);
					target = null;
					return;
				}
				// Turns every tick during the tell, not only on think ticks.
				turnToward(target.getX(), target.getZ(), TURN);
				// Fires once the state count reaches 16. fire then switches to STRIKE, so this
				// branch runs only once per target.
				if (t >= TELL_TICKS) fire(level, target);
			}
			// A full cycle after sighting lasts 16 + 4 + 24 = 44 state ticks before it can look
			// again.
			case STRIKE -> { if (t >= STRIKE_TICKS) setPlantState(State.RECOVERING); }
			case RECOVERING -> { if (t >= RECOVER_TICKS) setPlantState(State.DORMANT); }
			default -> {}
		}
	}

	/** Loose one hat at the given target. */
	public void fire(ServerLevel level, LivingEntity at) {
		// Fires the lowest loaded stalk, or stalk 0 if the rack is empty.
		int stalk = Math.max(0, nextStalk());
		GlueShot shot = new GlueShot(level, this,
				new ItemStack((ItemLike) ModR12uTraps1.HAT_THROWER_CAP.get()), null);
		// Launch point 0.85 above the base, where the projectile is placed before it is aimed.
		Vec3 from = new Vec3(getX(), getY() + 0.85, getZ());
		shot.setPos(from);
		// Aims at the target's mid-height.
		double dx = at.getX() - from.x, dy = at.getY(0.5) - from.y, dz = at.getZ() - from.z;
		double flat = Math.sqrt(dx * dx + dz * dz);
		// The lift grows with horizontal distance. A target 10 blocks away gets 1.2 added to the
		// vertical aim.
		shot.shoot(dx, dy + flat * 0.12, dz, SHOT_SPEED, 2.0f);   // slight lob, skeleton spread
		level.addFreshEntity(shot);

		// Clears the fired cap's bit and records that stalk as the aim.
		setCaps(capMask() & ~(1 << stalk), stalk);
		// Restarting the timer means the next cap arrives 200 ticks after the latest shot, not
		// after the first gap.
		regrow = 0;
		shots++;
		setPlantState(State.STRIKE);
		target = null;
		level.playSound(null, from.x, from.y, from.z,
				SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.HOSTILE, 1.2f, 0.7f);
		level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, from.x, from.y, from.z,
				6, 0.15, 0.1, 0.15, 0.02);
	}

	@Override
	protected void tickClient() {
		// Spore particles during a tell, and rare wax particles while resting with caps loaded.
		if (getPlantState() == State.TELL && random.nextInt(3) == 0) {
			level().addParticle(ParticleTypes.SPORE_BLOSSOM_AIR,
					getX() + (random.nextDouble() - 0.5) * 0.4, getY() + 0.8,
					getZ() + (random.nextDouble() - 0.5) * 0.4, 0, 0.01, 0);
		} else if (getPlantState() == State.DORMANT && caps() > 0 && random.nextInt(60) == 0) {
			level().addParticle(ParticleTypes.WAX_OFF,
					getX() + (random.nextDouble() - 0.5) * 0.4, getY() + 0.7,
					getZ() + (random.nextDouble() - 0.5) * 0.4, 0, 0.01, 0);
		}
	}

	// -------------------------------------------------------------------
	// NBT
	// -------------------------------------------------------------------

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Only the timer and the cap bits are saved. The aim bits, target and shot count are not.
		output.putInt("Regrow", regrow);
		output.putInt("Caps", capMask());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		regrow = input.getIntOr("Regrow", 0);
		// A missing Caps value means a full rack, and the aim always restarts at stalk 0.
		setCaps(input.getIntOr("Caps", FULL), 0);
	}
}
