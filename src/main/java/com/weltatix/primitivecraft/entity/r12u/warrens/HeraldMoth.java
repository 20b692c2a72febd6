/*
 * A moth that keeps the bat entity's movement, AI and attributes as they are. It changes only the
 * hitbox, removes the idle sound, uses wool sounds for hurt and death, and gives them a high,
 * slightly random pitch.
 */
package com.weltatix.primitivecraft.entity.r12u.warrens;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Nachtmot op basis van de vleermuis: geen omgevingsgeluid, wolgeluiden bij
 * schade en dood.
 */
public class HeraldMoth extends Bat {

    public static final String ID = "herald_moth";
    public static final MobCategory CATEGORY = MobCategory.AMBIENT;
    public static final float WIDTH = 0.4f;
    public static final float HEIGHT = 0.3f;

    public HeraldMoth(EntityType<? extends HeraldMoth> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<HeraldMoth> configure(EntityType.Builder<HeraldMoth> b) {
        // Same width, eye height and tracking range as the cave beetle; only the height differs
        // (0.3).
        return b.sized(WIDTH, HEIGHT).eyeHeight(0.15f).clientTrackingRange(5);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses exactly the bat's attributes, with nothing added.
        return Bat.createAttributes();
    }

    @Override
    public @Nullable SoundEvent getAmbientSound() {
        // Returning null silences the idle sound inherited from Bat.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WOOL_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WOOL_BREAK;
    }

    @Override
    public float getVoicePitch() {
        // Each call returns a pitch in the range [1.6, 1.9), so repeated hurt sounds vary
        // slightly.
        return 1.6f + getRandom().nextFloat() * 0.3f;
    }
}
