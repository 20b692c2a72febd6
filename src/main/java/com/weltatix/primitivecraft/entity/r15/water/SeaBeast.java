package com.weltatix.primitivecraft.entity.r15.water;

import com.weltatix.primitivecraft.world.r15.water.ModR15Water;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FollowFlockLeaderGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Shared entity class for the large sea animals: orcas, bowhead whales, Steller's
 * sea cows and Greenland sharks. Orcas and Greenland sharks hunt; the whale and
 * the sea cow only panic when hurt.
 *
 * <p>Bowheads open breath holes in ice above them ({@link #breatheThroughIce});
 * orcas wash prey standing on land into the water ({@link #waveWash}).</p>
 */
public class SeaBeast extends AbstractSchoolingFish {

    /** Range (blocks) within which an orca targets a swimming player. */
    public static final double ORCA_RANGE = 12.0;
    /** Orca wave-wash cooldown (ticks). */
    public static final int WAVE_COOLDOWN = 100;
    /** How often (ticks) a bowhead tests the ice above it for a breath hole. */
    public static final int ICE_BREAK_EVERY = 60;
    /** Runtime counters (diagnostics). */
    public static int iceHoles, waves;

    /** Ticks until the orca's next wave wash. */
    private int waveCooldown;

    public SeaBeast(EntityType<? extends SeaBeast> type, Level level) {
        super(type, level);
    }

    public WaterSpecies species() {
        return ModR15Water.speciesOf(getType());
    }

    // ----- per-species attribute sets -----

    /** Orca: the fastest of the set, and a hard hitter. */
    public static AttributeSupplier.Builder orca() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.MOVEMENT_SPEED, 1.4)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    /** Bowhead whale: enormous, slow, and placid unless panicked. */
    public static AttributeSupplier.Builder bowhead() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 150.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Steller's sea cow: large, slow and harmless. */
    public static AttributeSupplier.Builder seaCow() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.MOVEMENT_SPEED, 0.45)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Greenland shark: slow, but it bites. */
    public static AttributeSupplier.Builder greenlandShark() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.7)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7);
    }

    /** Surface-water spawning; Greenland sharks use a band of 6, the rest 4. */
    public static boolean checkSpawnRules(EntityType<? extends AbstractFish> type, LevelAccessor level,
                                          EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        WaterSpecies s = ModR15Water.speciesOf(type);
        // Band passed to the surface-water rule: 6 for Greenland sharks, 4 for every other
        // species.
        return R15WaterRules.surfaceWater(level, pos, s == WaterSpecies.GREENLAND_SHARK ? 6 : 4, spawnReason);
    }

    /** Only orcas and Greenland sharks pursue prey. */
    public boolean hunts() {
        WaterSpecies s = species();
        // Hunting is limited to the two species that get attack goals in registerGoals.
        return s == WaterSpecies.ORCA || s == WaterSpecies.GREENLAND_SHARK;
    }

    @Override
    public int getMaxSchoolSize() {
        return species().school;
    }

    @Override
    protected void registerGoals() {
        // Schooling goals are added only for species that school.
        WaterSpecies s = ModR15Water.speciesOf(getType());
        if (s.schools()) {
            goalSelector.addGoal(5, new FollowFlockLeaderGoal(this));
        }
        goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, s == WaterSpecies.ORCA ? 40 : 80) {
            @Override
            public boolean canUse() {
                // Followers skip random swimming so they stay with their leader.
                return !isFollower() && super.canUse();
            }
        });
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        if (s == WaterSpecies.BOWHEAD_WHALE || s == WaterSpecies.STELLER_SEA_COW) {
            goalSelector.addGoal(0, new PanicGoal(this, 1.6));
            // The whale and the sea cow return here and get no attack or target goals, so they
            // never hunt; panic has the highest priority.
            return;
        }
        goalSelector.addGoal(1, new MeleeAttackGoal(this, s == WaterSpecies.ORCA ? 1.8 : 1.4, true));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // The target scan checks every 20 ticks, requires line of sight, and filters through
        // isPrey.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 20, true, false,
                (target, level) -> isPrey(target)));
    }

    /**
     * Prey: swimming players within range, pinnipeds other than walruses (orcas take
     * them anywhere), schooling fish in water, and big fish in water for orcas.
     * Other sea beasts are never prey.
     */
    public boolean isPrey(LivingEntity target) {
        // Parsed as SeaBeast, or a walrus Pinniped; any sea beast or walrus is rejected before
        // range or water checks.
        if (target instanceof SeaBeast || target instanceof Pinniped p && p.species() == WaterSpecies.WALRUS) {
            return false;
        }
        WaterSpecies s = species();
        // Range is compared squared: orca 12 gives 144, Greenland shark 8 gives 64.
        double range = s == WaterSpecies.ORCA ? ORCA_RANGE : 8.0;
        if (target instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && player.isInWater()
                    && distanceToSqr(player) < range * range;
        }
        if (target instanceof Pinniped) {
            // Orcas take pinnipeds on land or in water; a shark only takes them in water.
            return s == WaterSpecies.ORCA || target.isInWater();
        }
        return target.isInWater() && (target instanceof SchoolFish
                || target instanceof BigFish && s == WaterSpecies.ORCA);
    }

    @Override
    @SuppressWarnings("resource")
    public void aiStep() {
        super.aiStep();
        // Everything below changes the world or movement, so it runs only on the server and only
        // while alive.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        WaterSpecies s = species();
        // The cooldown counts down every server tick regardless of species or branch, reaching 0
        // after 100 ticks from a successful wash.
        if (waveCooldown > 0) {
            waveCooldown--;
        }
        // These branches are exclusive: a sea cow never tests ice, and only an orca with a dry
        // target reaches the wave code.
        if (s == WaterSpecies.STELLER_SEA_COW && this.isInWater()) {
            // Sea cows drift upward while there is still water above their head.
            if (level.getFluidState(BlockPos.containing(getX(), getY() + getBbHeight() + 0.3, getZ())).is(FluidTags.WATER)) {
                this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.03, 0.0));
            }
        } else if (s == WaterSpecies.BOWHEAD_WHALE
                && (tickCount + this.getId()) % ICE_BREAK_EVERY == 0) {
            // Adding the entity id staggers bowheads, so whales spawned together don't all test
            // the ice on the same tick; each tests once per 60 ticks.
            breatheThroughIce(level);
        } else if (s == WaterSpecies.ORCA && this.getTarget() != null
                && !this.getTarget().isInWater() && this.isInWater() && tickCount % 10 == 0) {
            // Target is out of the water: close in from below and wash it in with a wave.
            LivingEntity prey = this.getTarget();
            // Squared compare avoids a square root: 576 is 24 blocks.
            if (this.distanceToSqr(prey) < 24.0 * 24.0) {
                // The wanted Y is never above the orca's own height and sits 1.5 below the prey,
                // so it closes in from underneath rather than surfacing. For example, orca at 60
                // and prey at 63 gives 60; prey at 61 gives 59.5.
                getMoveControl().setWantedPosition(prey.getX(), Math.min(this.getY(), prey.getY() - 1.5), prey.getZ(), 1.8);
            }
            if (waveCooldown == 0) {
                // Attempts are throttled to every 10 ticks; a failed wash leaves the cooldown at
                // 0, so it is retried on the next tenth tick.
                waveWash(level, prey);
            }
        }
    }

    // ----- the bowhead's breath hole -----

    /**
     * The bowhead breaks a 3x3 of ice up to two blocks above its head, turning it
     * into water, with block particles, a cloud, a splash and sounds. Returns true
     * when a hole was actually opened.
     */
    public boolean breatheThroughIce(ServerLevel level) {
        // A dry whale, or mob griefing turned off, never alters blocks.
        if (!this.isInWater() || !level.getGameRules().get(GameRules.MOB_GRIEFING)) {
            return false;
        }
        BlockPos top = BlockPos.containing(getX(), getY() + this.getBbHeight(), getZ());
        BlockPos ice = null;
        // The scan stops at the first ice found within three blocks upward, starting at the block
        // holding the top of the head.
        for (int dy = 0; dy <= 2 && ice == null; dy++) {
            BlockPos p = top.above(dy);
            if (level.getBlockState(p).is(Blocks.ICE) || level.getBlockState(p).is(Blocks.FROSTED_ICE)) {
                ice = p;
            } else if (!level.getFluidState(p).is(FluidTags.WATER)) {
                // Solid ground, air or anything else between head and ice ends the search, so
                // holes only open through a continuous water column.
                return false; // a non-water block before any ice: leave it.
            }
        }
        if (ice == null) {
            return false;
        }
        // Only the ice layer found is cleared, in a 3x3 centred on it. Neighbours that are not ice
        // or frosted ice are left alone. The centre is always ice, so at least one block changes.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                BlockPos p = ice.offset(ox, 0, oz);
                if (level.getBlockState(p).is(Blocks.ICE) || level.getBlockState(p).is(Blocks.FROSTED_ICE)) {
                    // The particles read the block state before it is replaced, so they show ice,
                    // not water.
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(p)),
                            p.getX() + 0.5, p.getY() + 0.8, p.getZ() + 0.5, 12, 0.4, 0.2, 0.4, 0.1);
                    // Flag 3 sends block updates to neighbours and to clients.
                    level.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
                }
            }
        }
        level.sendParticles(ParticleTypes.CLOUD, ice.getX() + 0.5, ice.getY() + 1.5, ice.getZ() + 0.5, 30, 0.3, 1.2, 0.3, 0.05);
        level.sendParticles(ParticleTypes.SPLASH, ice.getX() + 0.5, ice.getY() + 1.0, ice.getZ() + 0.5, 60, 1.0, 0.5, 1.0, 0.3);
        level.playSound(null, ice, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 2.0F, 0.5F);
        level.playSound(null, ice, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.NEUTRAL, 2.0F, 0.6F);
        iceHoles++;
        return true;
    }

    // ----- the orca's wave wash -----

    /** Pushes grounded prey near the water's edge toward the orca, with splash effects. */
    public boolean waveWash(ServerLevel level, LivingEntity prey) {
        if (!this.isInWater() || prey.isInWater() || !prey.onGround()
                || prey instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        double dx = this.getX() - prey.getX();
        double dz = this.getZ() - prey.getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // The tiny-distance guard prevents dividing by zero below. Prey over 7 blocks away
        // horizontally or over 3 above the orca is left alone.
        if (flat > 7.0 || flat < 0.001 || prey.getY() - this.getY() > 3.0) {
            return false;
        }
        // Horizontal push has length 0.9 toward the orca, plus 0.4 up. For example, an orca 3
        // blocks east gives dx 3, flat 3, and a push of (0.9, 0.4, 0).
        Vec3 push = new Vec3(dx / flat * 0.9, 0.4, dz / flat * 0.9);
        prey.push(push.x, push.y, push.z);
        // Marks the velocity change to be sent to the client, so a player is actually moved.
        prey.hurtMarked = true;
        level.sendParticles(ParticleTypes.SPLASH, prey.getX(), prey.getY() + 0.3, prey.getZ(), 80, 1.2, 0.4, 1.2, 0.4);
        level.sendParticles(ParticleTypes.BUBBLE_POP, getX(), getY() + 1.0, getZ(), 30, 1.0, 0.3, 1.0, 0.1);
        level.playSound(null, prey.blockPosition(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 1.6F, 0.7F);
        // The cooldown is set only on a successful wash.
        waveCooldown = WAVE_COOLDOWN;
        waves++;
        return true;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS; // no bucket, no interaction by hand.
    }

    @Override
    public ItemStack getBucketItemStack() {
        return ItemStack.EMPTY;
    }

    // ----- sounds: vanilla stand-ins -----

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return switch (species()) {
            case ORCA -> SoundEvents.DOLPHIN_AMBIENT_WATER;
            case BOWHEAD_WHALE -> SoundEvents.ELDER_GUARDIAN_AMBIENT;
            case STELLER_SEA_COW -> SoundEvents.DOLPHIN_AMBIENT;
            // Greenland sharks have no ambient sound.
            default -> null;
        };
    }

    @Override
    public float getVoicePitch() {
        return switch (species()) {
            case ORCA -> 0.7F;
            case BOWHEAD_WHALE -> 0.45F;
            case STELLER_SEA_COW -> 0.35F;
            // Species base times a factor from 0.9 to 1.1: a bowhead at 0.45 ranges from 0.405 to
            // 0.495.
            default -> 1.0F;
        } * (0.9F + this.random.nextFloat() * 0.2F);
    }

    @Override
    public int getAmbientSoundInterval() {
        // Bowheads call half as often: the interval is 400 ticks against 200.
        return species() == WaterSpecies.BOWHEAD_WHALE ? 400 : 200;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return species() == WaterSpecies.ORCA ? SoundEvents.DOLPHIN_DEATH : SoundEvents.SALMON_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return species() == WaterSpecies.ORCA ? SoundEvents.DOLPHIN_HURT : SoundEvents.SALMON_HURT;
    }

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.SALMON_FLOP;
    }

}
