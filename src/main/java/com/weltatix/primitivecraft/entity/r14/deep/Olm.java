/*
 * A bucketable water mob. Natural and chunk-generation spawns are limited to water more than 8
 * blocks below the surface with no sky light, while other spawn reasons always pass. On top of the
 * inherited fish goals, it avoids wide mobs on the move. Every 40 ticks on the server, if it is in
 * water with block light above 9 and has no path, it heads for a random nearby water block.
 */
package com.weltatix.primitivecraft.entity.r14.deep;

import com.weltatix.primitivecraft.world.r14.deep.ModR14Deep;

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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Olm, the blind cave salamander. Avoids large moving mobs and swims away
 * from brightly lit water. Bucketable.
 */
public class Olm extends AbstractFish {
    public static final String ID = "olm";
    public static final MobCategory CATEGORY = MobCategory.WATER_AMBIENT;

    /** Distance at which the olm avoids passing mobs. */
    public static final float FEEL_RANGE = 3.0F;

    public Olm(final EntityType<? extends Olm> type, final Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Olm> configure(final EntityType.Builder<Olm> builder) {
        return builder.sized(0.6F, 0.25F).eyeHeight(0.15F).clientTrackingRange(4);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFish.createAttributes()
            .add(Attributes.MAX_HEALTH, 8.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.6D);
    }

    /**
     * With the surface heightmap at 64, a position must be at y 55 or lower to pass the depth
     * test.
     */
    public static boolean checkSpawnRules(final EntityType<Olm> type, final LevelAccessor level, final EntitySpawnReason reason, final BlockPos pos, final RandomSource random) {
        // Only natural and chunk-generation spawns are restricted.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return true;
        // Natural olms need water more than 8 blocks below the surface,
        // never where the sky reaches.
        return level.getFluidState(pos).is(FluidTags.WATER)
            && pos.getY() < level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, pos).getY() - 8
            && level.getBrightness(LightLayer.SKY, pos) == 0;
    }

    @Override
    protected void registerGoals() {
        // The inherited goals stay, and the avoid goal joins them at priority 1. It triggers
        // within 3 blocks, at speed 1.0 far and 1.4 near, for mobs wider than 0.55 moving faster
        // than about 0.014 blocks per tick (squared 0.0002).
        super.registerGoals();
        // Avoids large mobs that are moving nearby.
        this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class, FEEL_RANGE, 1.0D, 1.4D, e ->
            !(e instanceof Olm) && e.getBbWidth() > 0.55F
                && e.getDeltaMovement().horizontalDistanceSqr() > 0.0002D
                && !e.isSpectator()));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only server ticks in water that fall on a multiple of 40 go on.
        if (this.level().isClientSide() || !this.isInWater() || this.tickCount % 40 != 0) return;
        // Only block light counts, and a path already in progress is left alone.
        if (this.level().getBrightness(LightLayer.BLOCK, this.blockPosition()) > 9
            && this.getNavigation().isDone()) {
            // In bright water, swim to a random nearby water block.
            final net.minecraft.core.BlockPos dark = this.blockPosition().offset(
                this.random.nextInt(9) - 4, this.random.nextInt(3) - 1, this.random.nextInt(9) - 4);
            // Offsets span -4 to 4 on x and z and -1 to 1 on y. If the picked block holds no
            // water, nothing happens until the next 40-tick check.
            if (this.level().getFluidState(dark).is(FluidTags.WATER)) {
                this.getNavigation().moveTo(dark.getX() + 0.5D, dark.getY() + 0.5D, dark.getZ() + 0.5D, 1.0D);
            }
        }
    }

    @Override
    public ItemStack getBucketItemStack() {
        // Picking the olm up with a bucket yields ModR14Deep.OLM_BUCKET.
        return new ItemStack(ModR14Deep.OLM_BUCKET.get());
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.TADPOLE_FLOP; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.TADPOLE_DEATH; }
    @Override protected SoundEvent getHurtSound(final DamageSource source) { return SoundEvents.TADPOLE_HURT; }
    @Override protected SoundEvent getFlopSound() { return SoundEvents.TADPOLE_FLOP; }

    @Override
    public int getAmbientSoundInterval() {
        // Sets the ambient sound interval to 400 ticks, about 20 seconds.
        return 400;
    }
}
