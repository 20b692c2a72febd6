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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Shared entity class for the small schooling fish. The species is looked up
 * from the entity type; behaviour comes from the stock {@link AbstractSchoolingFish} goals.
 */
public class SchoolFish extends AbstractSchoolingFish {

    public SchoolFish(EntityType<? extends SchoolFish> type, Level level) {
        super(type, level);
    }

    public WaterSpecies species() {
        // The species is resolved from the entity type each time, so nothing species-specific is
        // saved with the entity.
        return ModR15Water.speciesOf(getType());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFish.createAttributes();
    }

    /** Spawns only in surface water, with a band of 2. */
    public static boolean checkSpawnRules(EntityType<? extends AbstractFish> type, LevelAccessor level, EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        // Spawn test delegates to the shared surface-water rule with a band of 2. The entity type
        // and random source are not consulted.
        return R15WaterRules.surfaceWater(level, pos, 2, spawnReason);
    }

    /** School size comes from the species. */
    @Override
    public int getMaxSchoolSize() {
        // Read from the species on every call, so one class serves every small species; school
        // size is never stored on the entity.
        return species().school;
    }

    // No bucket and no interaction by hand.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Returning PASS skips the base fish interaction, so a water bucket never picks this fish
        // up.
        return InteractionResult.PASS;
    }

    @Override
    public ItemStack getBucketItemStack() {
        // The empty stack pairs with the refusal above: no bucket item exists for these fish.
        return ItemStack.EMPTY;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Null ambient sound keeps these fish silent between hurt, death and flop sounds.
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COD_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COD_HURT;
    }

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.COD_FLOP;
    }

}
