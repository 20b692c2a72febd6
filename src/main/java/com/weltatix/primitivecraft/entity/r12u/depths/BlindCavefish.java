/*
 * Defines a small water-ambient schooling fish that spawns naturally only in dark, deep water and
 * flees from larger creatures moving near it. Spawning first passes the config gate in
 * checkSpawnRules, and only natural and chunk-generation spawns face the water, depth and
 * sky-light tests. registerGoals adds one avoid goal on top of the inherited fish goals, and the
 * static feels predicate decides what the goal runs from.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Blind cavefish: a small schooling fish of dark cave water that flees from
 * larger moving creatures it feels nearby.
 */
public class BlindCavefish extends AbstractSchoolingFish {

    public static final String ID = "blind_cavefish";

    public static final MobCategory CATEGORY = MobCategory.WATER_AMBIENT;

    /**
     * Hitbox is 0.5 wide and 0.3 tall, and the eye sits at 65% of that height. A tracking range of
     * 4 chunks keeps clients from tracking the fish far away.
     */
    public static EntityType.Builder<BlindCavefish> configure(EntityType.Builder<BlindCavefish> b) {
        return b.sized(0.5f, 0.3f)
                .eyeHeight(0.195f)
                .clientTrackingRange(4);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFish.createAttributes();
    }

    /** Distance at which a moving creature makes the fish flee. */
    public static final float FEEL_RANGE = 4f;

    public BlindCavefish(EntityType<? extends BlindCavefish> type, Level level) {
        super(type, level);
    }

    /** Natural spawns need water more than 4 blocks below the world surface
     * with no sky light; other spawn reasons pass if the config allows them. */
    public static boolean checkSpawnRules(EntityType<BlindCavefish> type, LevelAccessor level,
                                           EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The config check runs before the reason split, so it applies to every spawn reason.
        if (!R12uDepthsConfig.allowsSpawn("cavefishSpawns", reason)) return false;
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return true;
        // The position must be at least five blocks below the surface heightmap. For example, with
        // a surface at y=64 the fish needs y≤59, plus water and zero sky light.
        return level.getFluidState(pos).is(FluidTags.WATER)
                && pos.getY() < level.getHeightmapPos(
                        Heightmap.Types.WORLD_SURFACE, pos).getY() - 4
                && level.getBrightness(LightLayer.SKY, pos) == 0;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 1 lets fleeing override the inherited swimming goals. The fish moves at 1.4×
        // speed, or 1.8× once the felt creature is close.
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class,
                FEEL_RANGE, 1.4, 1.8, BlindCavefish::feels));
    }

    /** Other cavefish, small creatures, still ones and spectators are ignored;
     * anything wider that is moving horizontally is felt. */
    public static boolean feels(LivingEntity e) {
        // The 0.55 width limit sits just above this fish's own 0.5 width. A squared speed of
        // 0.0002 means about 0.014 blocks per tick sideways.
        return !(e instanceof BlindCavefish) && e.getBbWidth() > 0.55f
                && e.getDeltaMovement().horizontalDistanceSqr() > 0.0002
                && !e.isSpectator();
    }

    @Override
    public int getMaxSchoolSize() {
        // Schools cap at 8 members.
        return 8;
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(ModR12uDepths.BLIND_CAVEFISH_BUCKET.get());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.COD_AMBIENT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COD_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.COD_HURT;
    }

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.COD_FLOP;
    }
}
