/*
 * Defines a small water mob that swims and sinks in pools, flees listed predators, dries out on
 * land, can be caught in a bucket, and hunts small prey in the water through CoalSwampHuntGoal.
 * The hunt goal drives the server side through the Hunter methods: wouldHunt picks targets,
 * tellTick plays the wind-up, strike bites, and sated starts the fed countdown. The hunt state is
 * stored in synced entity data, so the client tick can ease the tell, swim and rest blend values
 * that renderers read with a partial tick. The grab countdown is set by strike on the server and
 * by the EVENT_GRAB entity event on the client, and both sides count it down in tick.
 */
package com.weltatix.primitivecraft.entity.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.AdelophthalmusGait;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

// Küçük tatlı su deniz akrebi: havuzlarda avlanır, kovayla yakalanabilir.
public class Adelophthalmus extends Animal implements Bucketable, CoalSwampHuntGoal.Hunter {
	public static final String ID = "adelophthalmus";
	public static final MobCategory CATEGORY = MobCategory.AXOLOTLS;

	/** Avlayabildiği varlık türleri. */
	public static final TagKey<EntityType<?>> PREY =
			TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("adelophthalmus_prey"));
	/** Üreyebildiği taban blokları. */
	public static final TagKey<Block> SPAWNABLE_ON =
			TagKey.create(Registries.BLOCK, PrimitiveCraft.id("adelophthalmus_spawnable_on"));
	/** Model ölçeği. */
	public static final float MESH_SCALE = 0.8f;
	public static final double HUNT_RANGE = 8.0;
	public static final double REACH = 0.8;
	/**
	 * Length of the wind-up before a strike, handed to the hunt goal through tellTicks.
	 */
	public static final int TELL_TICKS = 10; // yarım saniye kasılma
	/**
	 * Ticks between strikes, handed to the hunt goal through strikeInterval.
	 */
	public static final int GRAB_INTERVAL = 20;
	public static final int SATED_TICKS = 1200; // tokluk süresi (tick), bir dakika
	/**
	 * A target whose width equals this value still qualifies, because wouldHunt only rejects
	 * widths strictly greater.
	 */
	public static final float MAX_PREY_WIDTH = 0.8f;
	/**
	 * Maximum air in ticks: 6000 ticks is five minutes at 20 ticks per second on land before
	 * drying damage starts.
	 */
	public static final int AIR = 6000;
	/** İstemciye giden ısırma olayı; {@code handleEntityEvent} ısırma animasyonunu başlatır. */
	public static final byte EVENT_GRAB = 74;

	/**
	 * getGrabAnim divides by this value, so the bite blend fades from 1 to 0 over six ticks.
	 */
	private static final int GRAB_ANIM = 6; // ağız kapanma süresi (tick)

	// --- senkron veri ---------------------------------------------------------------------

	/** Av durumu; istemci animasyon için okur. */
	private static final EntityDataAccessor<Byte> DATA_STATE =
			SynchedEntityData.defineId(Adelophthalmus.class, EntityDataSerializers.BYTE);
	/**
	 * Synced so both sides see whether the mob came out of a bucket, which decides persistence and
	 * despawning.
	 */
	private static final EntityDataAccessor<Boolean> FROM_BUCKET =
			SynchedEntityData.defineId(Adelophthalmus.class, EntityDataSerializers.BOOLEAN);

	// --- görsel durum (istemci) -----------------------------------------------------------

	private final InsectGait.Tracker gait = new InsectGait.Tracker(AdelophthalmusGait.SPEC);
	/** Kalan tok süre (tick). */
	private int sated;
	/**
	 * Counts down on both sides in tick.
	 */
	private int grabAnim;
	/**
	 * Eased toward 1 while the hunt state is 2 (tell); the O fields hold last tick's value for
	 * interpolation.
	 */
	private float tellAnim, tellAnimO;
	/** 1 suda yüzerken, 0 değilken. */
	private float swimAnim, swimAnimO;
	/** 1 suda dipte hareketsiz dinlenirken. */
	private float restAnim, restAnimO;

	public Adelophthalmus(EntityType<? extends Adelophthalmus> type, Level level) {
		super(type, level);
		// A malus of zero makes the pathfinder treat water as open ground rather than avoiding it.
		this.setPathfindingMalus(PathType.WATER, 0.0f);
		this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.1f, 0.5f, false);
		this.lookControl = new SmoothSwimmingLookControl(this, 20);
	}

	public static EntityType.Builder<Adelophthalmus> configure(EntityType.Builder<Adelophthalmus> b) {
		// Hitbox is 0.75 wide and 0.42 tall, with the eyes just above the midpoint.
		return b.sized(0.75f, 0.42f).eyeHeight(0.2751f).clientTrackingRange(10);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Aksolotl değerleri.
		return Axolotl.createAttributes();
	}

	/**
	 * Gates natural and chunk-generation spawns on the config toggle, then requires water at the
	 * position and a tagged block directly below.
	 */
	public static boolean checkSpawnRules(EntityType<Adelophthalmus> type, ServerLevelAccessor level,
			EntitySpawnReason spawnType, BlockPos pos, RandomSource random) {
		// Suda, uygun taban bloğunun üstünde.
		return CoalSwampConfig.allowsSpawn(CoalSwampConfig.ADELOPHTHALMUS_SPAWNS, spawnType)
				&& level.getFluidState(pos).is(FluidTags.WATER)
				&& level.getBlockState(pos.below()).is(SPAWNABLE_ON);
	}

	public boolean checkSpawnObstruction(LevelReader level) {
		// Passes only when the hitbox does not collide with anything at the chosen spot.
		return level.isUnobstructed(this);
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		return new AmphibiousPathNavigation(this, level);
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win: returning to water comes first, then fleeing, then hunting, and idle
		// swimming and looking come only when none of those run.
		this.goalSelector.addGoal(0, new TryFindWaterGoal(this));
		// Flees any living entity isPredator accepts within 6 blocks, at 1.0 speed when far and
		// 1.2 when close.
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class, 6f, 1.0d, 1.2d,
                Adelophthalmus::isPredator));
		this.goalSelector.addGoal(2, new CoalSwampHuntGoal(this));
		this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 0.8d, 40));
		this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
	}

	/** Diplocaulus ve büyük avcılar tehdittir. */
	public static boolean isPredator(LivingEntity e) {
        // Dead entities are ignored, so a corpse never triggers fleeing.
        return e.isAlive() && (e instanceof Diplocaulus
                || e.typeHolder().is(ModCoalSwamp.COAL_FOREST_BIG_HUNTERS));
    }

	// Evcil değil: ne yavrusu olur ne yemle cezbedilir.
	@Override
	public boolean isFood(ItemStack stack) {
        // With isFood false and no offspring, the mob can never be bred.
        return false;
    }

	@Override
	public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

	// --- nefes: suda sınırsız, karada kurur ------------------------------------------------

	@Override
	public boolean canBreatheUnderwater() {
        return true;
    }

	@Override
	public boolean isPushedByFluid() {
        // Water currents do not push it, so it holds position in flowing water.
        return false;
    }

	@Override
	public int getMaxAirSupply() {
        return AIR;
    }

	@Override
	public void baseTick() {
		// Read before super.baseTick so that whatever the parent tick does to air this tick is
		// overwritten by a decrement from the earlier value.
		int before = this.getAirSupply();
		super.baseTick();
		// Air and drying are handled on the server only, and never for mobs with AI disabled.
		if (this.isNoAi() || !(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}
		if (this.isAlive() && !this.isInWaterOrRain()) {
			// Karada hava azalır; bitince kuruma hasarı alır.
			this.setAirSupply(before - 1);
			// At -20 the air resets to 0 and 2 damage is dealt, so once dry it takes 2 damage
			// every 20 ticks until it is wet again.
			if (this.getAirSupply() <= -20) {
				this.setAirSupply(0);
				this.hurtServer(serverLevel, this.damageSources().dryOut(), 2.0f);
			}
		} else {
			// Any water or rain contact refills air to full in one tick.
			this.setAirSupply(this.getMaxAirSupply());
		}
	}

	@Override
	protected void travelInWater(Vec3 input, double gravity, boolean isFalling, double oldY) {
		this.moveRelative(this.getSpeed(), input);
		this.move(MoverType.SELF, this.getDeltaMovement());
		// Keeps 90 percent of velocity each tick as water drag, so a lone push fades quickly.
		this.setDeltaMovement(this.getDeltaMovement().scale(0.9d));
		// Boştayken yavaşça dibe çöker.
		if (this.getHuntState() == 0) {
            // The small downward pull each tick lets an idle mob settle onto the bottom, which the
            // client rest blend then picks up.
            this.setDeltaMovement(this.getDeltaMovement().add(0.0d, -0.005d, 0.0d));
        }
	}

	// --- sesler ---------------------------------------------------------------------------

	@Override
	protected SoundEvent getAmbientSound() {
		// Stays silent out of water; a null ambient sound plays nothing.
		return this.isInWater() ? SoundEvents.SILVERFISH_AMBIENT : null;
	}

	@Override
	public float getSoundVolume() {
        return 0.4f;
    }

	@Override
	public int getAmbientSoundInterval() {
        return 200;
    }

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

	@Override
	protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

	@Override
	protected SoundEvent getSwimSound() {
        return SoundEvents.AXOLOTL_SWIM;
    }

	// --- senkron veri + kova --------------------------------------------------------------

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_STATE, (byte) 0);
		entityData.define(FROM_BUCKET, false);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Only the bucket flag is saved here; the synced hunt state and the sated countdown are
		// not written.
		output.putBoolean("FromBucket", this.fromBucket());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.setFromBucket(input.getBooleanOr("FromBucket", false));
	}

	@Override
	public boolean fromBucket() {
        return this.entityData.get(FROM_BUCKET);
    }

	@Override
	public void setFromBucket(boolean fromBucket) {
        this.entityData.set(FROM_BUCKET, fromBucket);
    }

	@Override
	public void saveToBucketTag(ItemStack bucket) {
		// Uses the shared Bucketable helpers, so the bucket item holds the standard mob data.
		Bucketable.saveDefaultDataToBucketTag(this, bucket);
	}

	@Override
	public void loadFromBucketTag(CompoundTag tag) {
		Bucketable.loadDefaultDataFromBucketTag(this, tag);
	}

	@Override
	public ItemStack getBucketItemStack() {
        return new ItemStack(ModCoalSwamp.ADELOPHTHALMUS_BUCKET.get());
    }

	@Override
	public SoundEvent getPickupSound() {
        return SoundEvents.BUCKET_FILL_AXOLOTL;
    }

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// A bucket pickup takes priority; the parent result is used only when no pickup happens.
		return Bucketable.bucketMobPickup(player, hand, this).orElse(super.mobInteract(player, hand));
	}

	@Override
	public boolean requiresCustomPersistence() {
		// A mob released from a bucket is kept when its chunk unloads.
		return super.requiresCustomPersistence() || this.fromBucket();
	}

	@Override
	public boolean removeWhenFarAway(double distToClosestPlayer) {
        // Mobs that came from a bucket or have a name never despawn with distance; all others may.
        return !this.fromBucket() && !this.hasCustomName();
    }

	// =====================================================================================
	// Av
	// =====================================================================================

	@Override
	public PathfinderMob self() {
        return this;
    }

	@Override
	public boolean wouldHunt(LivingEntity target) {
        // Rejects itself, dead entities, others of its own kind, players, targets out of water and
        // any target wider than 0.8, and only then checks the three prey tags.
        if (target != this && target.isAlive() && !(target instanceof com.weltatix.primitivecraft.entity.coal.swamp.Adelophthalmus)
                && !(target instanceof Player)
                && target.isInWater() && !(target.getBbWidth() > MAX_PREY_WIDTH)) {
			return target.typeHolder().is(PREY)
					|| target.typeHolder().is(ModCoalSwamp.COAL_FOREST_INSECTS)
					|| target.typeHolder().is(ModCoalSwamp.COAL_FOREST_SMALL_PREY);
		}
		return false;
	}

	@Override
	public double huntRange() {
        return HUNT_RANGE;
    }

	@Override
	public int tellTicks() {
        return TELL_TICKS;
    }

	@Override
	public int strikeInterval() {
        return GRAB_INTERVAL;
    }

	@Override
	public double reach() {
        return REACH;
    }

	/** Ağzın dünya konumu: gövdenin önünde, biraz yukarıda. */
	@Override
	public Vec3 mouth() {
		// Uses body yaw with zero pitch, so the offset is always horizontal and 0.45 ahead of the
		// body, 0.15 up.
		Vec3 forward = Vec3.directionFromRotation(0.0f, this.yBodyRot);
		return this.position().add(forward.scale(0.45d)).add(0.0d, 0.15d, 0.0d);
	}

	@Override
	public double chaseSpeed() {
        return 1.0d;
    }

	@Override
	public boolean hungry() {
        // Hungry once the countdown set by sated has reached zero.
        return this.sated <= 0;
    }

	@Override
	public void sated() {
        // Sets a 1200-tick countdown that customServerAiStep decrements, so the mob ignores prey
        // for one minute after feeding.
        this.sated = SATED_TICKS;
    }

	@Override
	public byte huntState() {
        return this.getHuntState();
    }

	public byte getHuntState() {
        return this.entityData.get(DATA_STATE);
    }

	@Override
	public void setHuntState(byte state) {
        this.entityData.set(DATA_STATE, state);
    }

	/** Kasılma sırasında ses; suda ağızdan kabarcık. */
	@Override
	public void tellTick(ServerLevel level, LivingEntity target, int elapsed) {
		// Taking elapsed from 1 to 10, the hiss plays at 1, 4 and 8, and bubbles rise from the
		// mouth at 3, 6 and 9 when in water.
		if (elapsed == 1 || elapsed % 4 == 0) {
			this.playSound(SoundEvents.SILVERFISH_AMBIENT, 0.6f, 1.7f + 0.1f * this.random.nextFloat());
		}
		if (elapsed % 3 == 0 && this.isInWater()) {
			Vec3 m = this.mouth();
			level.sendParticles(ParticleTypes.BUBBLE, m.x, m.y, m.z, 2, 0.15d, 0.05d, 0.15d, 0.02d);
		}
	}

	@Override
	public void strike(ServerLevel level, LivingEntity target) {
		// Starts the server-side countdown, and the broadcast event starts the same countdown on
		// clients.
		this.grabAnim = GRAB_ANIM;
		level.broadcastEntityEvent(this, EVENT_GRAB);
		this.playSound(SoundEvents.AXOLOTL_ATTACK, 0.8f, 1.3f);
		// Avın üstüne kısa bir atılma.
		Vec3 lunge = target.position().subtract(this.position());
		// Skipped when mob and target nearly coincide, since a near-zero vector has no usable
		// direction to normalize.
		if (lunge.lengthSqr() > 1.0E-4d) {
			// Adds a 0.15 push toward the prey; travelInWater drag then bleeds it off over the
			// next ticks.
			this.setDeltaMovement(this.getDeltaMovement().add(lunge.normalize().scale(0.15d)));
		}
        this.doHurtTarget(level, target);
    }

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		// The fed countdown runs only in the server AI step, so it pauses while AI is not
		// stepping.
		if (this.sated > 0) {
            this.sated--;
        }
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Catches the bite event sent by strike; every other event id goes to the parent.
		if (id == EVENT_GRAB) {
			this.grabAnim = GRAB_ANIM;
		} else {
            super.handleEntityEvent(id);
        }
	}

	// =====================================================================================
	// Görsel durum (istemci)
	// =====================================================================================

	@Override
	public void tick() {
		super.tick();
		if (this.grabAnim > 0) {
            this.grabAnim--;
        }
		// Everything below only feeds client rendering, so the server returns right after the grab
		// countdown.
		if (!this.level().isClientSide()) {
			return;
		}

		byte state = this.getHuntState();
		this.tellAnimO = this.tellAnim;
		// Moves at most 0.35 up or 0.2 down per tick: entering tell reaches 1 in three ticks
		// (0.35, 0.7, 1.0), and leaving takes five ticks.
		this.tellAnim += Mth.clamp(
				(state == 2 ? 1.0f : 0.0f) - this.tellAnim, -0.2f, 0.35f);

		this.swimAnimO = this.swimAnim;
		boolean swimming = this.isInWater() && !this.onGround();
		// Changes by 0.1 per tick in either direction, so a full blend between swimming and not
		// swimming takes ten ticks.
		this.swimAnim += Mth.clamp((swimming ? 1.0f : 0.0f) - this.swimAnim, -0.1f, 0.1f);
		this.restAnimO = this.restAnim;
		// Resting means in water, on the bottom, moving under 0.01 horizontally per tick, and idle
		// in the hunt state.
		boolean resting = this.isInWater() && this.onGround()
				&& this.getDeltaMovement().horizontalDistanceSqr() < 1.0E-4d
				&& state == 0;
		// Rises only 0.05 per tick (twenty ticks to 1) but falls 0.1 (ten ticks), so the mob
		// settles slowly and rouses fast.
		this.restAnim += Mth.clamp((resting ? 1.0f : 0.0f) - this.restAnim, -0.1f, 0.05f);

		// Yüzerken bacaklar yürümez.
		double dx = this.getX() - this.xo;
		double dz = this.getZ() - this.zo;
		// Horizontal distance since last tick drives the leg gait; it is forced to zero while
		// swimming so the legs stay still.
		float horizontal = swimming ? 0.0f : (float) Math.sqrt(dx * dx + dz * dz);
		this.gait.tick(horizontal, MESH_SCALE);
	}

	/** "tell" kasılma durumuna, diğer her şey boşta durumuna geçirir. */
	public void showState(String name) {
		// Any name other than exactly "tell" sets state 0, which lets the mob sink and rest.
		this.setHuntState("tell".equals(name) ? (byte) 2 : (byte) 0);
	}

	public InsectGait.Tracker gait() {
        return this.gait;
    }

	public float getTellAnim(float partialTick) {
        return Mth.lerp(partialTick, this.tellAnimO, this.tellAnim);
    }

	public float getSwimAnim(float partialTick) {
        return Mth.lerp(partialTick, this.swimAnimO, this.swimAnim);
    }

	public float getRestAnim(float partialTick) {
        return Mth.lerp(partialTick, this.restAnimO, this.restAnim);
    }

	/** 1'den 0'a sönen ısırma payı. */
	public float getGrabAnim(float partialTick) {
        // Just after a bite the countdown is 6 and partialTick is 0, giving 1; it falls linearly
        // and is clamped so it never drops below 0.
        return Mth.clamp((this.grabAnim - partialTick) / (float) GRAB_ANIM, 0.0f, 1.0f);
    }
}
