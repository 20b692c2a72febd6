/*
 * Runs four water species through one fish class, and finds each fish's species by looking up its
 * entity type. The static builders set each species' stats. checkSpawnRules picks a minimum water
 * depth per species and hands the spawn check to R15WaterRules.surfaceWater. registerGoals
 * branches once, when the fish is built: sturgeon get only panic, swimming and looking; the other
 * species get melee and target goals that use isPrey as their filter, and catfish also get a
 * night-time player target. The remaining overrides block bucketing and feeding, drop the ambient
 * sound and reuse salmon sounds.
 */
package com.weltatix.primitivecraft.entity.r15.water;

import com.weltatix.primitivecraft.world.r15.water.ModR15Water;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.entity.animal.fish.Salmon;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Pike, catfish, taimen and beluga sturgeon.
 *
 * <p>Northern pike and taimen are lurkers that hunt smaller fish in the
 * water. Wels catfish hunt the same fish and, at night, also other small
 * creatures in the water and players who come close.
 *
 * <p>Beluga sturgeon are not predators: they only swim about and panic
 * when hurt.
 */
public class BigFish extends AbstractFish {
    public BigFish(EntityType<? extends BigFish> type, Level level) {
        super(type, level);
    }

    /**
     * Looks the species up from the entity type on every call and stores nothing, so several
     * entity types can share this one class.
     */
    public WaterSpecies species() {
        return ModR15Water.speciesOf(getType());
    }

    public static AttributeSupplier.Builder pike() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 12.0D);
    }

    public static AttributeSupplier.Builder catfish() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.8D)
                .add(Attributes.FOLLOW_RANGE, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D);
    }

    public static AttributeSupplier.Builder taimen() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 14.0D);
    }

    public static AttributeSupplier.Builder sturgeon() {
        return AbstractFish.createAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.6D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D);
    }

    public static boolean checkSpawnRules(
            EntityType<? extends AbstractFish> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        WaterSpecies species = ModR15Water.speciesOf(type);
        // Pike need 2 blocks of water and taimen 3; every other species, catfish and sturgeon
        // included, needs 4.
        int depth = species == WaterSpecies.NORTHERN_PIKE ? 2
                : species == WaterSpecies.TAIMEN ? 3
                : 4;
        return R15WaterRules.surfaceWater(level, pos, depth, reason);
    }

    @Override
    protected void registerGoals() {
        WaterSpecies species = ModR15Water.speciesOf(getType());
        // The early return keeps the hunting and target goals below from ever being added to a
        // sturgeon.
        if (species == WaterSpecies.BELUGA_STURGEON) {
            // Sturgeon never hunt; they only flee when hurt.
            this.goalSelector.addGoal(0, new PanicGoal(this, 1.8D));
            this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0D, 60));
            this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
            return;
        }
        // Pike and taimen chase faster when attacking (2.2 against 1.6) and pick a new swimming
        // spot less often (interval 120 against 80).
        boolean lurker = species == WaterSpecies.NORTHERN_PIKE || species == WaterSpecies.TAIMEN;
        // The true argument makes the fish keep chasing a target it can no longer see.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, lurker ? 2.2D : 1.6D, true));
        this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0D, lurker ? 120 : 80));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Striking back at whatever hurt it comes first, at priority 1, before any prey search.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Any living entity can be chosen here, but only if isPrey accepts it; the search runs at
        // random intervals of about 20 ticks and needs line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 20, true,
                false, (target, level) -> this.isPrey(target)));
        if (species == WaterSpecies.WELS_CATFISH) {
            // Catfish only: a player becomes a target when it is dark outside, the player is in
            // water and within 5 blocks (25 is 5 squared).
            this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                    (target, level) -> !this.level().isBrightOutside() && target.isInWater()
                            && this.distanceToSqr(target) < 25D));
        }
    }

    /** What the toothier fish consider meal-sized. */
    private boolean isPrey(LivingEntity target) {
        // These checks come first, so prey out of the water and other big fish are never accepted,
        // not even by a catfish at night.
        if (!target.isInWater() || target instanceof BigFish) {
            return false;
        }
        // These fish count as prey for every hunting species, day or night.
        if (target instanceof SchoolFish || target instanceof Cod
                || target instanceof Salmon
                || target instanceof TropicalFish) {
            return true;
        }
        // Night-hunting wels cats take whatever small, non-player thing
        // is in range.
        return this.species() == WaterSpecies.WELS_CATFISH && !this.level().isBrightOutside()
                && !(target instanceof Player) && target.getBbWidth() < 0.7F;
    }

    /**
     * Always returns PASS, so using an item on the fish, a bucket included, has no special effect.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Cannot be bucketed and cannot be fed.
        return InteractionResult.PASS;
    }

    @Override
    public ItemStack getBucketItemStack() {
        // An empty stack means a bucket never yields this fish as an item.
        return ItemStack.EMPTY;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A null ambient sound leaves the fish silent while idle.
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SALMON_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SALMON_HURT;
    }

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.SALMON_FLOP;
    }
}
