/*
 * Models a food-stealing animal that robs tagged mobs of the food in their main hand, picks up
 * dropped food and, at night or when flagged as a day raider, empties campfires and tagged
 * containers near it. Everything it steals goes into its main hand; it then runs from nearby
 * players or from the spot where it grabbed the food, and eats one item every 40 ticks until the
 * stack is gone, which starts a fed cooldown that blocks new raids and hunting. Every 10 ticks
 * `aiStep` stores a count of nearby adult "dog" mobs in `dogsNear`; two or more make it drop its
 * target and flee. The goals share state through the outer fields `carryTicks`, `grabbedAt`,
 * `fedTicks`, `dogsNear` and `openedContainer`. Resting, eating, raiding and snarling are bits of
 * one synced byte, which clients ease into per-tick animation values.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.registry.wild.WolverineModule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.ClimbOnTopOfPowderSnowGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * A food thief: robs mobs, grabs dropped food and raids campfires and containers,
 * but backs off when enough dogs are around.
 */
public class Wolverine extends Animal implements HerdAnimal, ContainerUser {
	public static final String ID = "wolverine";

	public static final MobCategory CATEGORY = MobCategory.CREATURE;
	/**
	 * Only containers whose block carries this tag are raided by `storeFood`; campfires are raided
	 * whatever their block tags.
	 */
	public static final TagKey<Block> RAIDS = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("wolverine_raids"));
	/**
	 * `checkSpawnRules` requires the block under the spawn position to carry this tag.
	 */
	public static final TagKey<Block> SPAWNABLE_ON = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("wolverines_spawnable_on"));
	/**
	 * Mob types whose main-hand food `RaidGoal` can knock loose and steal.
	 */
	public static final TagKey<EntityType<?>> ROBS = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("wolverine_robs"));
	/**
	 * Types hunted by the third target goal; targeting one never triggers a snarl or spit in
	 * `setTarget`, and counts as provoked in the attack goal.
	 */
	public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("wolverine_prey"));
	/**
	 * `isDog` also requires the mob to be a living adult, so babies of these types never scare it.
	 */
	public static final TagKey<EntityType<?>> SCARED_BY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("scares_wolverines"));

	/**
	 * Half-width of the raid search box (its half-height is 4), and the horizontal distance passed
	 * to `getPosAway` when fleeing.
	 */
	public static final int SMELL_RANGE = 16;
	/**
	 * Radius used for `dogsNear`; `GUARD_RANGE` is the radius checked around a store for dogs, and
	 * also drives the rest goal's player checks (8 - 2 = 6 and 8 + 4 = 12 blocks).
	 */
	public static final int DOG_RANGE = 10;
	public static final int GUARD_RANGE = 8;
	/**
	 * Any check against this uses `>=`, so two dogs already count as enough.
	 */
	public static final int DOGS_TO_SCARE = 2;
	public static final int SNARL_TICKS = 20;
	/**
	 * Ticks of standing next to an open container before taking from it; `breakIn` counts from 1,
	 * so food leaves on the 24th close tick.
	 */
	public static final int RAID_TICKS = 24;
	public static final int EAT_INTERVAL = 40;
	/**
	 * Fed cooldown for day raiders; other wolverines get 2400 to 3599 ticks in `eatOne`.
	 */
	public static final int HUNGRY_FED_TICKS = 200;
	public static final int SAFE_RANGE = 12;
	/**
	 * Compared squared in `isCorneredBy`, so the cut-off is a squared distance of 9.
	 */
	public static final double CORNER_RANGE = 3;

	public static final double WANDER_SPEED = 1;
	public static final double RAID_SPEED = 1.2;
	public static final double CHARGE_SPEED = 1.6;
	public static final double FLEE_SPEED = 1.6;
	public static final double KIT_PANIC_SPEED = 2.2;

	public static final float KIT_SCALE = 0.5F;

	/**
	 * Four state bits share this one synced byte: resting 1, eating 2, raiding 4, snarling 8.
	 */
	private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.defineId(Wolverine.class, EntityDataSerializers.BYTE);
	private static final int FLAG_RESTING = 1;
	private static final int FLAG_EATING = 1 << 1;
	private static final int FLAG_RAIDING = 1 << 2;
	private static final int FLAG_SNARLING = 1 << 3;

	/**
	 * Sent through `broadcastEntityEvent` and handled on the client in `handleEntityEvent`.
	 */
	private static final byte EVENT_ATTACK = 4;
	private static final byte EVENT_EAT = 45;

	/**
	 * One tracker per wolverine, returned by `gait()` and driven by `HerdAnimal.tickGait` in the
	 * client branch of `tick`.
	 */
	private final GaitTracker gait = new GaitTracker(WolverineGait.SPEC);

	/**
	 * Counts down from `SNARL_TICKS` in `aiStep`; the synced snarl flag clears when it reaches
	 * zero.
	 */
	private int snarlTicks;
	/**
	 * Set to 10 on each attack on both sides, so `getAttackAnim` falls from 1 to 0 over ten ticks.
	 */
	private int attackTicks;
	/**
	 * Ticks the current food stack has been held; `aiStep` resets it to 0 as soon as the mouth
	 * holds no food.
	 */
	private int carryTicks;
	/**
	 * While above zero the wolverine neither raids nor hunts; it counts down in `aiStep` and is
	 * saved with the entity.
	 */
	private int fedTicks;
	/**
	 * Cached result of `countDogs` within `DOG_RANGE`, refreshed every 10 ticks and read by every
	 * goal as the dog check.
	 */
	private int dogsNear;
	/**
	 * Incremented once per `grab` call.
	 */
	private int steals;
	/**
	 * True exactly while `FleeDogsGoal` is running, between its `start` and `stop`.
	 */
	private boolean fleeing;
	private boolean raidsByDay;
	/**
	 * Position of the container this wolverine holds open, so `hasContainerOpen` can report it as
	 * a viewer; null while nothing is open.
	 */
	private @Nullable BlockPos openedContainer;
	private @Nullable BlockPos lastRaided;
	/**
	 * Position recorded on the first tick of carrying food; `RunOffWithFoodGoal` flees from it for
	 * the first 60 carry ticks.
	 */
	private Vec3 grabbedAt = Vec3.ZERO;

	/**
	 * Client-side animation blends in the range 0 to 1; each `...O` copy keeps the previous tick's
	 * value for partial-tick interpolation.
	 */
	private float restAnim;
	private float restAnimO;
	private float eatAnim;
	private float eatAnimO;
	private float raidAnim;
	private float raidAnimO;
	private float snarlAnim;
	private float snarlAnimO;

	public Wolverine(EntityType<? extends Wolverine> type, Level level) {
		super(type, level);
		// Items reach the mouth only through `grab` and the spawn equipment roll, not through the
		// usual mob loot pickup.
		setCanPickUpLoot(false);
	}

	public static EntityType.Builder<Wolverine> configure(EntityType.Builder<Wolverine> builder) {
		return builder
			.sized(0.6F, 0.7F)
			.eyeHeight(0.4F)
			.passengerAttachments(new Vec3(0, 0.6375, (double)-0.25F))
			.clientTrackingRange(8)
			.immuneTo(Blocks.SWEET_BERRY_BUSH);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Health, speed and attack values are the fox's, unchanged.
		return Fox.createAttributes();
	}

	@SuppressWarnings("unused")
	public static boolean checkSpawnRules(
		EntityType<Wolverine> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Spawning needs the config to allow this spawn reason, a tagged block below, and the
		// inherited light check.
		return WildsConfig.allowsSpawn("wolverine", reason)
			&& level.getBlockState(pos.below()).is(SPAWNABLE_ON)
			&& isBrightEnoughToSpawn(level, pos);
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win when goals share flags, so kit panic and dog fleeing at 1 interrupt
		// the attack goal at 2, and running off with food at 4 takes priority over raiding at 5.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(0, new ClimbOnTopOfPowderSnowGoal(this, this.level()));

		// Only kits panic when hurt; adults fight back through the hurt-by target goal, which is
		// limited to adults.
		this.goalSelector.addGoal(1, new PanicGoal(this, KIT_PANIC_SPEED) {
			@Override
			public boolean canUse() {
				return isBaby() && super.canUse();
			}
		});
		this.goalSelector.addGoal(1, new FleeDogsGoal());
		this.goalSelector.addGoal(2, new WolverineAttackGoal());

		this.goalSelector.addGoal(3, new BreedGoal(this, 1));
		this.goalSelector.addGoal(4, new RunOffWithFoodGoal());
		this.goalSelector.addGoal(5, new RaidGoal());
		this.goalSelector.addGoal(6, new FollowParentGoal(this, 1.25));
		this.goalSelector.addGoal(7, new RestGoal());
		this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, WANDER_SPEED));
		this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 24));
		this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));

		// The empty class array leaves no attacker types excluded from retaliation.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this, new Class[0]) {
			@Override
			public boolean canUse() {
				return !isBaby() && super.canUse();
			}
		});
		// Players become targets only when they corner it, checked every 5 ticks and only while
		// visible, per `isCorneredBy`.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 5, true, false, (player, level) -> isCorneredBy(player)));
		// Prey is targeted only when `hunts` allows it, checked on a 10-tick interval without
		// needing sight.
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false, (prey, level) -> hunts(prey)));
	}

	/**
	 * A player at 2.5 blocks gives 6.25 < 9, so an adult is cornered if it also holds food or is
	 * eating, raiding or resting.
	 */
	public boolean isCorneredBy(LivingEntity player) {
		return !this.isBaby()
			&& this.distanceToSqr(player) < CORNER_RANGE * CORNER_RANGE
			&& (isFoodStack(mouth()) || isEating() || isRaiding() || isResting());
	}

	/**
	 * Hunting needs an adult that is hungry (`fedTicks` at 0), carries no food, faces a tagged
	 * prey type and has fewer than two dogs near.
	 */
	private boolean hunts(LivingEntity prey) {
		return !this.isBaby()
			&& fedTicks <= 0
			&& !isFoodStack(mouth())
			&& prey.typeHolder().is(PREY)
			&& dogsNear < DOGS_TO_SCARE;
	}

	public static boolean isDog(Entity entity) {
		return entity instanceof LivingEntity living && living.isAlive() && !living.isBaby() && entity.typeHolder().is(SCARED_BY);
	}

	/**
	 * The box is centred on a point rather than an entity; with range 10 it spans 20 by 8 by 20
	 * blocks.
	 */
	public static int countDogs(Level level, Vec3 centre, double range) {
		return level.getEntitiesOfClass(
			LivingEntity.class,
			new AABB(centre, centre).inflate(range, 4, range),
			Wolverine::isDog
		).size();
	}

	public static boolean isFoodStack(ItemStack stack) {
		// An empty stack is never food, even if it still carries the food component.
		return !stack.isEmpty() && stack.has(DataComponents.FOOD);
	}

	private boolean canRaid() {
		// False on the client; on the server NeoForge's griefing check decides, so mob griefing
		// rules can turn off raiding.
		return this.level() instanceof ServerLevel level && EventHooks.canEntityGrief(level, this);
	}

	public boolean raidsNow() {
		// Day raiders may raid at any time; all others only while the level reports darkness
		// outside.
		return this.raidsByDay || this.level().isDarkOutside();
	}

	public ItemStack mouth() {
		return this.getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public void grab(ItemStack food) {
		// Whatever is already held is thrown out first so it is not overwritten and lost.
		if (!this.mouth().isEmpty()) {
			spit(this.mouth());
		}

		this.setItemSlot(EquipmentSlot.MAINHAND, food);
		// A guaranteed drop makes stolen food drop on death at full chance.
		this.setGuaranteedDrop(EquipmentSlot.MAINHAND);
		// Resetting to 0 makes the next `aiStep` record a fresh `grabbedAt` for the new stack.
		this.carryTicks = 0;
		this.steals++;
		this.playSound(SoundEvents.FOX_BITE, 0.8F, 0.75F);
	}

	public void spit(ItemStack stack) {
		// Spawning item entities is left to the server.
		if (stack.isEmpty() || this.level().isClientSide()) {
			return;
		}

		Vec3 look = this.getLookAngle();
		ItemEntity item = new ItemEntity(
			this.level(),
			this.getX() + look.x * 0.6,
			this.getY() + 0.5,
			this.getZ() + look.z * 0.6,
			stack.copy()
		);

		// While this delay runs, `RaidGoal.find` ignores the item, so the wolverine does not at
		// once pick up what it threw out.
		item.setPickUpDelay(40);
		item.setThrower(this);
		this.level().addFreshEntity(item);
		this.playSound(SoundEvents.FOX_SPIT, 1, 0.8F);

		// Identity comparison: the hand is cleared only when the spat stack is the held one, not a
		// separate leftover such as what `eatOne` gets back.
		if (stack == this.mouth()) {
			this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		}
	}

	private void eatOne(ServerLevel level) {
		ItemStack held = mouth();
		// `split` shrinks the held stack by one; for a stack of 3 berries, three calls 40 ticks
		// apart empty it.
		ItemStack one = held.split(1);
		// The client makes crumbs from its copy of the held stack when this event arrives.
		level.broadcastEntityEvent(this, EVENT_EAT);
		this.playSound(SoundEvents.FOX_EAT, 1, 0.75F + this.random.nextFloat() * 0.1F);
		// Applies the food to this entity and returns any leftover item, which is spat out below
		// when it is not itself food.
		ItemStack rest = one.finishUsingItem(level, this);

		// Only the last bite ends eating and starts the fed cooldown; earlier bites leave the
		// remainder in the mouth.
		if (held.isEmpty()) {
			this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
			this.setEating(false);
			this.fedTicks = raidsByDay ? HUNGRY_FED_TICKS : 2400 + this.random.nextInt(1200);
		}

		if (!rest.isEmpty() && !isFoodStack(rest)) {
			spit(rest);
		}
	}

	@Override
	protected void dropEquipment(ServerLevel level) {
		// Anything still held after the inherited drops is spawned as an item, and the slot is
		// emptied so it is not dropped again.
		super.dropEquipment(level);
		ItemStack held = this.getItemBySlot(EquipmentSlot.MAINHAND);

		if (!held.isEmpty()) {
			this.spawnAtLocation(level, held);
			this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
		// One wolverine in five spawns holding something; within that, `odds` gives emerald 5%,
		// egg 15%, rabbit foot or hide 20% (10% each), and wheat, leather and feather 20% each.
		if (random.nextFloat() < 0.2F) {
			float odds = random.nextFloat();
			ItemStack held;
			if (odds < 0.05F) {
				held = new ItemStack(Items.EMERALD);
			} else if (odds < 0.2F) {
				held = new ItemStack(Items.EGG);
			} else if (odds < 0.4F) {
				held = random.nextBoolean() ? new ItemStack(Items.RABBIT_FOOT) : new ItemStack(Items.RABBIT_HIDE);
			} else if (odds < 0.6F) {
				held = new ItemStack(Items.WHEAT);
			} else if (odds < 0.8F) {
				held = new ItemStack(Items.LEATHER);
			} else {
				held = new ItemStack(Items.FEATHER);
			}

			this.setItemSlot(EquipmentSlot.MAINHAND, held);
		}
	}

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
		// Equipment is rolled here before the inherited spawn finalization runs.
		this.populateDefaultEquipmentSlots(level.getRandom(), difficulty);
		return super.finalizeSpawn(level, difficulty, reason, groupData);
	}

	@Override
	public void setTarget(@Nullable LivingEntity target) {
		// The old target is read first so the code below reacts only to a change to a new,
		// non-null target.
		LivingEntity old = this.getTarget();
		super.setTarget(target);

		if (target != null && target != old && !this.level().isClientSide()) {
			this.setResting(false);
			this.setEating(false);

			// Non-prey targets get a warning snarl and the held item is dropped before the fight;
			// prey targets do not.
			if (!target.typeHolder().is(PREY)) {
				snarl();
				spit(this.mouth());
			}
		}
	}

	public void snarl() {
		// The countdown runs in `aiStep`; while the synced flag is set the attack goal holds still
		// and skips bites.
		this.snarlTicks = SNARL_TICKS;
		this.setFlag(FLAG_SNARLING, true);
		this.playSound(SoundEvents.POLAR_BEAR_WARNING, 0.9F, 1.65F + this.random.nextFloat() * 0.15F);
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		// Starts the attack animation on the server; the broadcast event sets the same counter on
		// clients.
		this.attackTicks = 10;
		level.broadcastEntityEvent(this, EVENT_ATTACK);
		boolean hit = super.doHurtTarget(level, target);

		if (hit) {
			this.playSound(SoundEvents.FOX_BITE, 1, 0.7F);
		}

		return hit;
	}

	@SuppressWarnings("unused")
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Only damage that was actually applied wakes it and stops eating.
		boolean hurt = super.hurtServer(level, source, damage);

		if (hurt) {
			this.setResting(false);
			this.setEating(false);
		}

		return hurt;
	}

	@Override
	public void aiStep() {
		// Movement inputs are cleared before the inherited `aiStep` applies them, so the wolverine
		// stands still while resting, eating or raiding.
		if (isResting() || isEating() || isRaiding()) {
			this.jumping = false;
			this.xxa = 0;
			this.zza = 0;
		}

		super.aiStep();

		if (this.level().isClientSide() || !this.isAlive()) {
			return;
		}

		if (fedTicks > 0) {
			fedTicks--;
		}

		if (isFoodStack(mouth())) {
			// Post-increment: on the first tick with food `carryTicks` goes from 0 to 1 and the
			// grab position is stored.
			if (carryTicks++ == 0) {
				grabbedAt = this.position();
			}
		} else {
			carryTicks = 0;
		}

		// The flag is cleared only on the tick the countdown reaches exactly zero.
		if (snarlTicks > 0 && --snarlTicks == 0) {
			this.setFlag(FLAG_SNARLING, false);
		}

		// Adding the entity id spreads the recount so each wolverine does it once every 10 ticks,
		// on different ticks from its neighbours.
		if ((this.tickCount + this.getId()) % 10 == 0) {
			dogsNear = countDogs(this.level(), this.position(), DOG_RANGE);
		}

		LivingEntity target = this.getTarget();

		// The target is dropped when it dies, when two dogs are near, or beyond 32 blocks (a
		// squared distance of 1024).
		if (target != null && (!target.isAlive() || dogsNear >= DOGS_TO_SCARE || this.distanceToSqr(target) > 32 * 32)) {
			this.setTarget(null);
		}

		// A sniff plays about once per 20 ticks while raiding and once per 600 otherwise, but only
		// during raid time.
		if (this.isAlive() && this.random.nextInt(isRaiding() ? 20 : 600) == 0 && raidsNow()) {
			this.playSound(SoundEvents.FOX_SNIFF, 1, 0.8F);
		}
	}

	@Override
	public void tick() {
		super.tick();

		// Counted down on both sides, since the client's attack animation reads it too.
		if (attackTicks > 0) {
			attackTicks--;
		}

		if (this.level().isClientSide()) {
			this.restAnimO = restAnim;
			// Each value moves toward 1 or 0 by a capped step per tick: resting takes about 13
			// ticks to change fully, eating 9, raiding 7 and snarling 4.
			this.restAnim += Mth.clamp((isResting() ? 1 : 0) - restAnim, -0.08F, 0.08F);
			this.eatAnimO = eatAnim;
			this.eatAnim += Mth.clamp((isEating() ? 1 : 0) - eatAnim, -0.12F, 0.12F);
			this.raidAnimO = raidAnim;
			this.raidAnim += Mth.clamp((isRaiding() ? 1 : 0) - raidAnim, -0.15F, 0.15F);
			this.snarlAnimO = snarlAnim;
			this.snarlAnim += Mth.clamp((isSnarling() ? 1 : 0) - snarlAnim, -0.25F, 0.25F);
			HerdAnimal.tickGait(this);
		}
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == EVENT_ATTACK) {
			this.attackTicks = 10;
		} else if (id == EVENT_EAT) {
			ItemStack food = mouth();

			if (!food.isEmpty()) {
				ItemParticleOption crumbs = new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(food));
				Vec3 look = this.getLookAngle();

				// Eight crumb particles of the held food spread out half a block in front, at body
				// height.
				for (int i = 0; i < 8; i++) {
					this.level().addParticle(
						crumbs,
						this.getX() + look.x * 0.5,
						this.getY() + 0.2,
						this.getZ() + look.z * 0.5,
						(this.random.nextFloat() - 0.5) * 0.1,
						this.random.nextFloat() * 0.1 + 0.05,
						(this.random.nextFloat() - 0.5) * 0.1
					);
				}
			}
		} else {
			super.handleEntityEvent(id);
		}
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_FLAGS, (byte)0);
	}

	private void setFlag(int flag, boolean on) {
		byte flags = this.entityData.get(DATA_FLAGS);
		// Setting ORs the bit in and clearing ANDs it out: flags 0b0101 with resting cleared
		// become 0b0100.
		this.entityData.set(DATA_FLAGS, (byte)(on ? flags | flag : flags & ~flag));
	}

	private boolean getFlag(int flag) {
		return (this.entityData.get(DATA_FLAGS) & flag) != 0;
	}

	public boolean isResting() {
		return getFlag(FLAG_RESTING);
	}

	public void setResting(boolean on) {
		setFlag(FLAG_RESTING, on);
	}

	public boolean isEating() {
		return getFlag(FLAG_EATING);
	}

	public void setEating(boolean on) {
		setFlag(FLAG_EATING, on);
	}

	public boolean isRaiding() {
		return getFlag(FLAG_RAIDING);
	}

	public void setRaiding(boolean on) {
		setFlag(FLAG_RAIDING, on);
	}

	public boolean isSnarling() {
		return getFlag(FLAG_SNARLING);
	}

	public boolean isFleeing() {
		return fleeing;
	}

	public boolean raidsByDay() {
		return raidsByDay;
	}

	public void setRaidsByDay(boolean on) {
		this.raidsByDay = on;
	}

	public int getFedTicks() {
		return fedTicks;
	}

	public void setFedTicks(int ticks) {
		this.fedTicks = ticks;
	}

	public int getSteals() {
		return steals;
	}

	public @Nullable BlockPos getLastRaided() {
		return lastRaided;
	}

	public int dogsNear() {
		return dogsNear;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Of this class's own fields, only the day-raid flag and the fed cooldown are written
		// here.
		super.addAdditionalSaveData(output);
		output.putBoolean("RaidsByDay", raidsByDay);
		output.putInt("FedTicks", fedTicks);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// A missing key reads as a night raider with no fed cooldown.
		this.raidsByDay = input.getBooleanOr("RaidsByDay", false);
		this.fedTicks = input.getIntOr("FedTicks", 0);
	}

	@Override
	public boolean hasContainerOpen(ContainerOpenersCounter container, BlockPos pos) {
		if (openedContainer == null) {
			return false;
		}

		BlockState state = this.level().getBlockState(openedContainer);

		// Matches the opened position itself or, for a double chest, its other half, so both
		// halves count this wolverine as a viewer.
		return openedContainer.equals(pos)
			|| (state.getBlock() instanceof ChestBlock)
			&& state.getValue(ChestBlock.TYPE) != ChestType.SINGLE
			&& ChestBlock.getConnectedBlockPos(openedContainer, state).equals(pos);
	}

	@Override
	public double getContainerInteractionRange() {
		return 3;
	}

	@Override
	public GaitTracker gait() {
		return gait;
	}

	@Override
	public float meshScale() {
		// Kits draw at half size, matching the scaled hitbox in `getDefaultDimensions`.
		return isBaby() ? KIT_SCALE : 1;
	}

	public float getRestAnim(float partialTicks) {
		return Mth.lerp(partialTicks, restAnimO, restAnim);
	}

	public float getEatAnim(float partialTicks) {
		return Mth.lerp(partialTicks, eatAnimO, eatAnim);
	}

	public float getRaidAnim(float partialTicks) {
		return Mth.lerp(partialTicks, raidAnimO, raidAnim);
	}

	public float getSnarlAnim(float partialTicks) {
		return Mth.lerp(partialTicks, snarlAnimO, snarlAnim);
	}

	@Override
	public float getAttackAnim(float partialTicks) {
		// With 10 ticks left at partial tick 0.5 this gives 0.95, and it falls to 0 once the
		// counter runs out.
		return Math.max(0, attackTicks - partialTicks) / 10;
	}

	@Override
	public boolean isFood(ItemStack stack) {
		// Breeding food follows the fox food tag; what it steals is decided separately by
		// `isFoodStack`.
		return stack.is(ItemTags.FOX_FOOD);
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	public @Nullable Wolverine getBreedOffspring(ServerLevel level, AgeableMob partner) {
		// The partner plays no part; the kit is a new entity of the registered wolverine type.
		return WolverineModule.TYPE.get().create(level, EntitySpawnReason.BREEDING);
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// Kits use the type's size scaled by 0.5 with their own eye height.
		return isBaby() ? this.getType().getDimensions().scale(KIT_SCALE).withEyeHeight(0.2975F) : super.getDefaultDimensions(pose);
	}

	public Vec3 getLeashOffset() {
		// For an adult with eye height 0.4 the leash attaches 0.22 up, and 0.4 of the body width
		// forward.
		return new Vec3(0, 0.55F * getEyeHeight(), getBbWidth() * 0.4F);
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	protected @Nullable SoundEvent getAmbientSound() {
		if (this.isResting()) {
			return SoundEvents.FOX_SLEEP;
		}

		// During raid time the idle sound is a sniff rather than the normal ambient sound.
		return raidsNow() ? SoundEvents.FOX_SNIFF : SoundEvents.FOX_AMBIENT;
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.FOX_HURT;
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.FOX_DEATH;
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	protected void playEatingSound() {
		this.playSound(SoundEvents.FOX_EAT, 1, 0.75F);
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		this.playSound(SoundEvents.POLAR_BEAR_STEP, 0.1F, 1.7F);
	}

	@Override
	public float getVoicePitch() {
		// Kits speak at pitch 1.35 to 1.5, adults at 0.7 to 0.8.
		return isBaby() ? 1.35F + this.random.nextFloat() * 0.15F : 0.7F + this.random.nextFloat() * 0.1F;
	}

	/**
	 * Takes movement, look and jump so it replaces whatever moving goal ran before, and keeps
	 * steering away from the dogs' average position until they thin out and the last path ends.
	 */
	private class FleeDogsGoal extends Goal {
		private int replan;
		private @Nullable Vec3 away;

		FleeDogsGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			// The flee spot is computed here and kept in `away`, so the goal starts only if a spot
			// exists and its first tick can reuse it.
			return dogsNear >= DOGS_TO_SCARE && (away = awayFromDogs()) != null;
		}

		@Override
		public boolean canContinueToUse() {
			// Once fewer than two dogs remain, the goal still runs until the current path is
			// finished.
			return dogsNear >= DOGS_TO_SCARE || !Wolverine.this.getNavigation().isDone();
		}

		private @Nullable Vec3 awayFromDogs() {
			Wolverine self = Wolverine.this;
			List<LivingEntity> dogs = self.level().getEntitiesOfClass(
				LivingEntity.class,
				self.getBoundingBox().inflate(DOG_RANGE, 4, DOG_RANGE),
				Wolverine::isDog
			);

			// No dogs means no point to flee from; callers treat null as "no spot".
			if (dogs.isEmpty()) {
				return null;
			}

			Vec3 centre = Vec3.ZERO;

			for (LivingEntity dog : dogs) {
				centre = centre.add(dog.position());
			}

			// Dogs at x 0 and x 4 give an average x of 2; the random position is picked up to 16
			// blocks across and 7 up or down, on the side away from that point.
			return DefaultRandomPos.getPosAway(self, SMELL_RANGE, 7, centre.scale(1D / dogs.size()));
		}

		@Override
		public void start() {
			Wolverine self = Wolverine.this;
			self.fleeing = true;
			// Dropping the target and clearing all state flags makes the wolverine break off
			// fighting, resting, eating or raiding at once.
			self.setTarget(null);
			self.setResting(false);
			self.setEating(false);
			self.setRaiding(false);
			this.replan = 0;
			self.playSound(SoundEvents.FOX_HURT, 0.8F, 0.6F);
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			Wolverine self = Wolverine.this;

			// `start` sets `replan` to 0, so the pre-decrement gives -1 and the first tick plans;
			// after that it replans every 20 ticks or as soon as the path is done.
			if (--replan > 0 && !self.getNavigation().isDone()) {
				return;
			}

			replan = 20;
			// The spot from `canUse` is used only once, then cleared so later replans compute a
			// new one.
			Vec3 spot = away != null ? away : awayFromDogs();
			away = null;

			// If the first roll gave no spot while dogs are still near, one more random attempt is
			// made.
			if (spot == null && self.dogsNear >= DOGS_TO_SCARE) {
				spot = awayFromDogs();
			}

			if (spot != null) {
				self.getNavigation().moveTo(spot.x, spot.y, spot.z, FLEE_SPEED);
			}
		}

		@Override
		public void stop() {
			Wolverine.this.fleeing = false;
			this.away = null;
		}
	}

	private class WolverineAttackGoal extends MeleeAttackGoal {
		WolverineAttackGoal() {
			// Chases at 1.2 speed and keeps following the target even when out of sight.
			super(Wolverine.this, RAID_SPEED, true);
		}

		@Override
		public boolean canUse() {
			return dogsNear < DOGS_TO_SCARE && super.canUse();
		}

		@Override
		public boolean canContinueToUse() {
			return dogsNear < DOGS_TO_SCARE && super.canContinueToUse();
		}

		private boolean provoked(LivingEntity target) {
			// Provoked means the target hurt it last or is prey; any other target gets a warning
			// first.
			return target == Wolverine.this.getLastHurtByMob() || target.typeHolder().is(PREY);
		}

		@Override
		public void tick() {
			Wolverine self = Wolverine.this;
			LivingEntity target = self.getTarget();

			// During a snarl at an unprovoked target it halts and stares instead of charging.
			if (target != null && self.isSnarling() && !provoked(target)) {
				self.getNavigation().stop();
				self.getLookControl().setLookAt(target, 30, 30);
				return;
			}

			// After the snarl, an unprovoked player farther than 5 blocks (a squared distance of
			// 25) is let go, so backing off ends the fight.
			if (target != null && !self.isSnarling() && !provoked(target) && target instanceof Player && self.distanceToSqr(target) > 25) {
				self.setTarget(null);
				return;
			}

			super.tick();
		}

		@Override
		protected void checkAndPerformAttack(LivingEntity target) {
			// No bite lands while snarling, even inside reach.
			if (!Wolverine.this.isSnarling()) {
				super.checkAndPerformAttack(target);
			}
		}
	}

	private class RunOffWithFoodGoal extends Goal {
		private int pathDelay;
		private int eatTicks;

		RunOffWithFoodGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			// There is no `canContinueToUse` override, so this same test keeps the goal running;
			// getting a target or losing the food stops it.
			return isFoodStack(mouth()) && Wolverine.this.getTarget() == null;
		}

		@Override
		public void start() {
			this.pathDelay = 0;
			this.eatTicks = 0;
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		@SuppressWarnings("DataFlowIssue")
		public void tick() {
			if (!(Wolverine.this.level() instanceof ServerLevel level)) {
				return;
			}

			Wolverine self = Wolverine.this;
			ItemStack food = self.mouth();
			if (!isFoodStack(food)) {
				return;
			}

			// Spectators and creative players within 12 blocks do not count as a threat.
			Player near = level.getNearestPlayer(
				self.getX(),
				self.getY(),
				self.getZ(),
				SAFE_RANGE,
				p -> !p.isSpectator() && !((Player)p).isCreative()
			);

			// Flee from a nearby player, or from where the food was grabbed for the first few seconds
			Vec3 threat = near != null
				? near.position()
				: (self.carryTicks < 60 ? (self.carryTicks == 0 ? self.position() : self.grabbedAt) : null);

			// With no player near, it flees from itself at carry tick 0 and from `grabbedAt`
			// through tick 59; from tick 60 on it settles to eat.
			if (threat != null) {
				self.setEating(false);

				if (--pathDelay <= 0) {
					// `start` zeroes this, so the first threatened tick picks a flee spot; after
					// that a new one is picked every 15 ticks.
					pathDelay = 15;
					Vec3 away = DefaultRandomPos.getPosAway(self, SMELL_RANGE, 7, threat);

					if (away != null) {
						self.getNavigation().moveTo(away.x, away.y, away.z, RAID_SPEED);
					}
				}
			} else if (self.onGround() || self.isInWater()) {
				self.getNavigation().stop();
				self.setEating(true);

				// `eatTicks` keeps counting across interruptions within one run, so bites land on
				// the 40th, 80th and later eating ticks.
				if (++eatTicks % EAT_INTERVAL == 0) {
					self.eatOne(level);
				}
			}
		}

		@Override
		public void stop() {
			Wolverine.this.setEating(false);
			Wolverine.this.getNavigation().stop();
		}
	}

	/**
	 * What a raid is aimed at: animals and items are tracked as entities, containers and campfires
	 * by block position.
	 */
	private enum Kind {
		ANIMAL, ITEM, CONTAINER, CAMPFIRE
	}

	private class RaidGoal extends Goal {
		/**
		 * The expensive search runs at most once every 20 ticks while the cheap checks pass.
		 */
		private static final int SEARCH_EVERY = 20;

		private int searchIn;
		private @Nullable Kind kind;
		private @Nullable Entity entity;
		private @Nullable BlockPos pos;
		private int time;
		private int reached;
		private int pathDelay;

		RaidGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			Wolverine self = Wolverine.this;

			// The cheap checks run first; `searchIn` is only consumed once they pass, and starts
			// at 0 so the first eligible tick searches.
			if (self.isBaby() || isFoodStack(self.mouth()) || self.fedTicks > 0 || self.dogsNear >= DOGS_TO_SCARE || !self.canRaid()) {
				return false;
			}

			if (--searchIn > 0) {
				return false;
			}

			searchIn = SEARCH_EVERY;

			return find();
		}

		@SuppressWarnings("DataFlowIssue")
		private boolean find() {
			Wolverine self = Wolverine.this;
			Level level = self.level();
			AABB box = self.getBoundingBox().inflate(SMELL_RANGE, 4, SMELL_RANGE);
			Comparator<Entity> nearest = Comparator.comparingDouble(self::distanceToSqr);

			Mob victim = level.getEntitiesOfClass(
				Mob.class,
				box,
				m -> m != self && m.isAlive() && m.typeHolder().is(ROBS) && isFoodStack(m.getMainHandItem())
			).stream().min(nearest).orElse(null);

			if (victim != null) {
				return this.set(Kind.ANIMAL, victim, null);
			}

			ItemEntity item = level.getEntitiesOfClass(
				ItemEntity.class,
				box,
				e -> e.isAlive() && !e.hasPickUpDelay() && isFoodStack(e.getItem())
			).stream().min(nearest).orElse(null);

			if (item != null) {
				return this.set(Kind.ITEM, item, null);
			}

			if (self.raidsNow() && level instanceof ServerLevel server) {
				List<BlockPos> stores = new ArrayList<>();
				BlockPos at = self.blockPosition();

				// Only look at chunks that are already loaded
				for (int cx = at.getX() - SMELL_RANGE >> 4; cx <= at.getX() + SMELL_RANGE >> 4; cx++) {
					// As in the x loop, `-` binds tighter than `>>`, so with z = 37 the range is
					// (21 >> 4) to (53 >> 4), chunks 1 to 3; an arithmetic shift floors negatives,
					// so z = -5 starts at -21 >> 4 = -2.
					for (int cz = at.getZ() - SMELL_RANGE >> 4; cz <= at.getZ() + SMELL_RANGE >> 4; cz++) {
						LevelChunk chunk = server.getChunkSource().getChunkNow(cx, cz);
						if (chunk == null) {
							continue;
						}

						for (BlockEntity be : chunk.getBlockEntities().values()) {
							BlockPos p = be.getBlockPos();

							// Chunks reach past the box, so block entities farther than 16 blocks
							// across or 4 blocks up or down are skipped.
							if (Math.abs(p.getX() - at.getX()) > SMELL_RANGE
								|| Math.abs(p.getZ() - at.getZ()) > SMELL_RANGE
								|| Math.abs(p.getY() - at.getY()) > 4) {
								continue;
							}

							// A store counts only when `storeFood` finds food in it right now.
							if (self.storeFood(p) != null) {
								stores.add(p.immutable());
							}
						}
					}
				}

				// Stores are sorted by squared distance to their block centres so the nearest one
				// is tried first.
				stores.sort(Comparator.comparingDouble(p -> p.distToCenterSqr(self.position())));
				int tries = 0;

				for (BlockPos p : stores) {
					// Stores guarded by two dogs within 8 blocks are skipped without costing a
					// try; at most three unguarded stores are pathfound, so with stores A
					// (guarded), B, C, D, E it tries B, C and D and stops at E.
					if (countDogs(level, Vec3.atCenterOf(p), GUARD_RANGE) >= DOGS_TO_SCARE) {
						continue;
					}

					if (tries++ >= 3) {
						break;
					}

					Path path = self.pathBeside(p);

					// A path that exists but does not reach a side of the store is rejected and
					// the next store is tried.
					if (path != null && path.canReach()) {
						return this.set(
							level.getBlockEntity(p) instanceof CampfireBlockEntity ? Kind.CAMPFIRE : Kind.CONTAINER,
							null,
							p
						);
					}
				}
			}

			return false;
		}

		private boolean set(Kind kind, @Nullable Entity entity, @Nullable BlockPos pos) {
			// Always returns true so the branches in `find` can return it directly.
			this.kind = kind;
			this.entity = entity;
			this.pos = pos;

			return true;
		}

		@Override
		public void start() {
			this.time = 0;
			this.reached = 0;
			this.pathDelay = 0;

			// A robbery opens with a snarl at the victim.
			if (kind == Kind.ANIMAL) {
				Wolverine.this.snarl();
			}
		}

		@Override
		public boolean canContinueToUse() {
			Wolverine self = Wolverine.this;
			// It gives up after 400 ticks, once it holds food, when two dogs show up, or when
			// griefing is not allowed; each kind then checks its own target is still worth it.
			if (kind == null || time > 400 || isFoodStack(self.mouth()) || self.dogsNear >= DOGS_TO_SCARE || !self.canRaid()) {
				return false;
			}

			return switch (kind) {
				case ANIMAL -> entity instanceof Mob m && m.isAlive() && isFoodStack(m.getMainHandItem());
				case ITEM -> entity != null && entity.isAlive();
				case CONTAINER, CAMPFIRE -> pos != null && self.storeFood(pos) != null;
			};
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@SuppressWarnings("DataFlowIssue")
		@Override
		public void tick() {
			Wolverine self = Wolverine.this;

			// After a successful grab the tick does nothing more, and the goal ends at the next
			// `canContinueToUse` check.
			if (kind == null || isFoodStack(self.mouth())) {
				return;
			}

			time++;

			// Entity targets are followed as they move; stores aim at the bottom centre of their
			// block.
			Vec3 at = entity != null ? entity.position() : Vec3.atBottomCenterOf(pos);
			self.getLookControl().setLookAt(at.x, at.y + 0.3, at.z);

			// Reach is 2 for animals, 1.4 for items and 1.9 for stores, measured across plus 1.6
			// up or down; an item 1 block off on both axes gives 2, over 1.96, so it is not yet
			// close.
			double reach = kind == Kind.ANIMAL ? 2 : (kind == Kind.ITEM ? 1.4 : 1.9);
			double dx = at.x - self.getX();
			double dz = at.z - self.getZ();
			boolean close = dx * dx + dz * dz < reach * reach && Math.abs(at.y - self.getY()) < 1.6;

			if (!close) {
				self.setRaiding(false);

				// Paths are rebuilt every 10 ticks; stores are walked to via a side block because
				// the store itself is not standable, and animals are charged at 1.6.
				if (--pathDelay <= 0) {
					pathDelay = 10;

					if (pos != null) {
						self.getNavigation().moveTo(self.pathBeside(pos), RAID_SPEED);
					} else {
						self.getNavigation().moveTo(at.x, at.y, at.z, kind == Kind.ANIMAL ? CHARGE_SPEED : RAID_SPEED);
					}
				}

				return;
			}

			self.getNavigation().stop();

			if (kind == Kind.ANIMAL) {
				rob((Mob)entity);
			} else if (kind == Kind.ITEM) {
				ItemEntity item = (ItemEntity)entity;

				if (item.isAlive()) {
					self.grab(item.getItem().copy());
					// The copy goes into the mouth and the item entity is removed, so the food is
					// not doubled.
					item.discard();
				}
			} else if (kind == Kind.CAMPFIRE) {
				takeFromCampfire();
			} else if (kind == Kind.CONTAINER) {
				breakIn();
			}
		}

		private void rob(Mob victim) {
			Wolverine self = Wolverine.this;
			ItemStack food = victim.getMainHandItem().copy();

			// The food is knocked to the ground rather than taken directly, and the goal retargets
			// onto that item, so the next ticks chase it as an ITEM raid with no new search.
			victim.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
			ItemEntity dropped = new ItemEntity(self.level(), victim.getX(), victim.getY() + 0.3, victim.getZ(), food);
			dropped.setPickUpDelay(20);
			self.level().addFreshEntity(dropped);

			// The victim is pushed away from the wolverine with strength 0.5.
			victim.knockback(0.5, self.getX() - victim.getX(), self.getZ() - victim.getZ());
			victim.playSound(SoundEvents.FOX_SPIT, 1, 1);
			this.set(Kind.ITEM, dropped, null);
		}

		private void takeFromCampfire() {
			Wolverine self = Wolverine.this;
			if (pos == null || !(self.level().getBlockEntity(pos) instanceof CampfireBlockEntity fire)) {
				return;
			}

			Integer slot = self.storeFood(pos);
			if (slot == null) {
				return;
			}

			// Takes the first food slot found by `storeFood`, empties it, and sends a block update
			// with flags 3 so clients see the cooking item vanish.
			ItemStack food = fire.getItems().get(slot).copy();
			fire.getItems().set(slot, ItemStack.EMPTY);
			fire.setChanged();
			self.level().sendBlockUpdated(pos, fire.getBlockState(), fire.getBlockState(), 3);

			self.grab(food);
		}

		private void breakIn() {
			Wolverine self = Wolverine.this;
			if (pos == null || !(self.level().getBlockEntity(pos) instanceof Container container)) {
				return;
			}

			// The first close tick opens the container with this wolverine as the opener and
			// starts the raid animation; the following ticks only wait.
			if (reached++ == 0) {
				self.setRaiding(true);
				self.openedContainer = pos;
				container.startOpen(self);
				self.playSound(SoundEvents.FOX_SNIFF, 1, 0.8F);
			}

			if (reached < RAID_TICKS) {
				return;
			}

			Integer slot = self.storeFood(pos);

			if (slot != null) {
				// Removes the whole stack in the first food slot, not just one item.
				ItemStack food = container.removeItemNoUpdate(slot);
				container.setChanged();
				self.lastRaided = pos;
				self.grab(food);
			}

			// The container is closed after the wait whether or not food was still there.
			close(container);
		}

		private void close(Container container) {
			Wolverine self = Wolverine.this;
			// `stopOpen` is called only if the container still lists this wolverine as an opener.
			if (container.getEntitiesWithContainerOpen().contains(self)) {
				container.stopOpen(self);
			}

			self.openedContainer = null;
			self.setRaiding(false);
		}

		@SuppressWarnings("DataFlowIssue")
		@Override
		public void stop() {
			Wolverine self = Wolverine.this;

			// A container left open when the goal is cut short is closed; if the block entity is
			// no longer a container, only the remembered position is cleared.
			if (self.openedContainer != null) {
				if (self.level().getBlockEntity(self.openedContainer) instanceof Container container) {
					close(container);
				} else {
					self.openedContainer = null;
				}
			}

			self.setRaiding(false);
			self.getNavigation().stop();
			this.kind = null;
			this.entity = null;
			this.pos = null;
		}
	}

	private @Nullable Path pathBeside(BlockPos store) {
		// Aims at any of the four horizontal neighbours with accuracy 0, so a path counts as
		// reaching only when it ends on one of them.
		return this.getNavigation().createPath(Set.of(
			store.north(), store.south(), store.east(), store.west()
		), 0);
	}

	@SuppressWarnings("DataFlowIssue")
	public @Nullable Integer storeFood(BlockPos pos) {
		BlockEntity be = this.level().getBlockEntity(pos);

		if (be instanceof CampfireBlockEntity fire) {
			for (int i = 0; i < fire.getItems().size(); i++) {
				if (isFoodStack(fire.getItems().get(i))) {
					return i;
				}
			}

			return null;
		}

		if (be instanceof Container container && be.getBlockState().is(RAIDS)) {
			for (int i = 0; i < container.getContainerSize(); i++) {
				if (isFoodStack(container.getItem(i))) {
					return i;
				}
			}
		}

		return null;
	}

	private class RestGoal extends Goal {
		private int ticks;

		RestGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
		}

		/**
		 * Resting needs no raid time, no target, no food held, no dogs, dry land, no recent hurt,
		 * and no non-sneaking, non-spectating player within 6 blocks.
		 */
		private boolean quiet() {
			Wolverine self = Wolverine.this;

			return !self.raidsNow()
				&& self.getTarget() == null
				&& !isFoodStack(self.mouth())
				&& self.dogsNear == 0
				&& !self.isInWater()
				&& self.hurtTime == 0
				&& self.level().getNearestPlayer(self.getX(), self.getY(), self.getZ(), GUARD_RANGE - 2D, p -> !p.isSpectator() && !p.isDiscrete()) == null;
		}

		@SuppressWarnings("DataFlowIssue")
		@Override
		public boolean canUse() {
			Wolverine self = Wolverine.this;

			// It dozes off at random, about once per 300 ticks after the delay reduction, and only
			// with no player of any kind within 12 blocks.
			return self.onGround()
				&& self.random.nextInt(reducedTickDelay(300)) == 0
				&& quiet()
				&& self.level().getNearestPlayer(self, GUARD_RANGE + 4D) == null;
		}

		@Override
		public boolean canContinueToUse() {
			// Rest ends when the countdown runs out or anything breaks the quiet.
			return ticks > 0 && quiet();
		}

		@Override
		public void start() {
			// A rest lasts 1200 to 2399 ticks unless disturbed.
			this.ticks = 1200 + Wolverine.this.random.nextInt(1200);
			Wolverine.this.getNavigation().stop();
			Wolverine.this.setResting(true);
		}

		@Override
		public void tick() {
			this.ticks--;
			// Navigation is stopped every tick so no other source of movement moves it while
			// resting.
			Wolverine.this.getNavigation().stop();
		}

		@Override
		public void stop() {
			Wolverine.this.setResting(false);
		}
	}
}
