/*
 * The wild horse entity: a HerdsGrazer subclass that supplies its gait spec, attributes, spawn
 * config, flee speed, wariness, food tag and male chance to the shared herd code. It chooses baby
 * or adult horse sounds from isBaby() and picks a step or gallop hoofbeat from its current
 * horizontal speed. The constructor and gaitSpec() both use WildHorseGait.SPEC.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The wild horse — a herd grazer with horse sounds and a gait-dependent
 * hoofbeat. Pose accents per {@link WildHorsePose}.
 */
public class WildHorse extends HerdsGrazer {
    /** Registry id. */
    public static final String ID = "wild_horse";

    /**
     * Hands WildHorseGait.SPEC to the base class; gaitSpec() returns the same constant, so both
     * stay in step.
     */
    public WildHorse(EntityType<? extends WildHorse> type, Level level) { super(type, level, WildHorseGait.SPEC); }

    /** Wild horse attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        // Shared animal attributes with health 22 and movement speed 0.225 layered on top.
        return createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.225);
    }

    /** Spawn rule, driven by the wild horse spawn config. */
    public static boolean checkSpawnRules(EntityType<WildHorse> type, LevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos,
                                          RandomSource random) {
        // Spawn checks are shared; only HerdsConfig.WILD_HORSE_SPAWNS differs by species.
        return checkSpawn(type, level, reason, pos, random, HerdsConfig.WILD_HORSE_SPAWNS);
    }

    @Override public GaitSpec gaitSpec() { return WildHorseGait.SPEC; }
    /**
     * Slightly lower than the saiga's 2.2, with wariness likewise 18 against the saiga's 20.
     */
    @Override protected double fleeSpeed() { return 2.0; }
    @Override protected float wariness() { return 18.0f; }
    @Override protected TagKey<Item> foodTag() { return HerdsTags.WILD_HORSE_FOOD; }
    @Override protected float maleChance() { return 0.3f; }

    @Override
    protected SoundEvent getAmbientSound() {
        // Each of the three sound getters checks isBaby() on every call, so the baby sound set
        // ends as soon as the animal grows up.
        return isBaby() ? SoundEvents.HORSE_AMBIENT_BABY : SoundEvents.HORSE_AMBIENT;
    }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return isBaby() ? SoundEvents.HORSE_HURT_BABY : SoundEvents.HORSE_HURT;
    }
    @Override
    protected SoundEvent getDeathSound() {
        return isBaby() ? SoundEvents.HORSE_DEATH_BABY : SoundEvents.HORSE_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Hoofbeat scaled by gait — flat step at walk, gallop clatter at run.
        Vec3 v = getDeltaMovement();
        // The squared threshold 0.04 equals a horizontal speed of 0.2 blocks per tick; for
        // example, 0.15 blocks per tick squares to 0.0225 and plays the plain step.
        boolean running = v.horizontalDistanceSqr() > 0.04;
        // Volume and pitch are fixed at 0.15 and 1.1 for both hoofbeats; pos and state are not
        // consulted.
        playSound(running ? SoundEvents.HORSE_GALLOP : SoundEvents.HORSE_STEP, 0.15f, 1.1f);
    }
}
