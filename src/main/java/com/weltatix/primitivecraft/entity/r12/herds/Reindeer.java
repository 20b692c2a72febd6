/*
 * Defines the reindeer by handing its gait to HerdsGrazer and overriding the tuning hooks that the
 * base class reads. Its spawn check goes through the shared checkSpawn with the reindeer config
 * value, and all its sounds are goat sounds.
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

/**
 * Reindeer. {@link HerdsGrazer} handles the shared behaviour; this class
 * holds only the species cut: stats, spawn rule, gait, food, voice and
 * sounds.
 */
public class Reindeer extends HerdsGrazer {

    public static final String ID = "reindeer";

    public Reindeer(EntityType<? extends Reindeer> type, Level level) {
        // Passes the same ReindeerGait.SPEC that gaitSpec returns, so construction and later
        // lookups see one instance.
        super(type, level, ReindeerGait.SPEC);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Builds on the shared animal attribute set, adding max health 10 and movement speed 0.2.
        return createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    public static boolean checkSpawnRules(EntityType<Reindeer> type, LevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Registered as the placement predicate in ModR12Herds; HerdsConfig.REINDEER_SPAWNS is
        // handed to the shared check.
        return checkSpawn(type, level, reason, pos, random, HerdsConfig.REINDEER_SPAWNS);
    }

    @Override
    public GaitSpec gaitSpec() {
        return ReindeerGait.SPEC;
    }

    @Override
    protected double fleeSpeed() {
        return 2.0;
    }

    @Override
    protected float wariness() {
        return 12.0f;
    }

    @Override
    protected TagKey<Item> foodTag() {
        return HerdsTags.REINDEER_FOOD;
    }

    @Override
    protected float maleChance() {
        return 0.4f;
    }

    @Override
    public float getVoicePitch() {
        // A base pitch of 1.0 comes out as 0.7.
        return super.getVoicePitch() * 0.7f; // deeper than the default voice
    }

    // borrows the goat's sounds
    protected SoundEvent getAmbientSound() {
        return SoundEvents.GOAT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GOAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GOAT_DEATH;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
        // Steps play at volume 0.15 and pitch 0.8 whatever block is stepped on.
        this.playSound(SoundEvents.GOAT_STEP, 0.15F, 0.8F);
    }
}
