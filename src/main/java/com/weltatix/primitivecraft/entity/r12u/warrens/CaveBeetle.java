/*
 * A small, nearly silent ambient mob that walks the ground, wanders slowly, flees when hurt and
 * takes no fall damage. It starts from the bat's attribute set. configure and createAttributes are
 * static hooks that ModR12uWarrens uses when it registers the entity type and its attribute map.
 * The instance overrides only change AI goals, pushing, sounds and fall handling.
 */
package com.weltatix.primitivecraft.entity.r12u.warrens;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Kleine grotkever: zwerft rond, vlucht als hij geraakt wordt, maakt geen
 * omgevingsgeluid en krijgt geen valschade.
 */
public class CaveBeetle extends PathfinderMob {

    public static final String ID = "cave_beetle";
    public static final MobCategory CATEGORY = MobCategory.AMBIENT;
    public static final float WIDTH = 0.4f;
    public static final float HEIGHT = 0.25f;

    public CaveBeetle(EntityType<? extends CaveBeetle> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<CaveBeetle> configure(EntityType.Builder<CaveBeetle> b) {
        // Sets the hitbox from WIDTH and HEIGHT, puts the eyes at 0.15 (below the 0.25 top), and
        // keeps a short client tracking range of 5.
        return b.sized(WIDTH, HEIGHT).eyeHeight(0.15f).clientTrackingRange(5);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Builds on the bat attributes and sets movement speed to 0.2. The speed factors in
        // registerGoals multiply this value, so panicking at 1.6 moves at 0.32 and strolling at
        // 0.8 moves at 0.16.
        return Bat.createAttributes().add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Staying afloat beats panicking, and both beat
        // strolling and looking around. The 0.02 chance given to the stroll goal keeps wandering
        // rare.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.6));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8, 0.02f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot shove it aside.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Returning null means no idle sound is ever played.
        return null;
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
    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    @Override
    public float getVoicePitch() {
        // Hurt and death sounds always play at this fixed 1.8 pitch, with no random spread between
        // calls.
        return 1.8f;
    }
}
