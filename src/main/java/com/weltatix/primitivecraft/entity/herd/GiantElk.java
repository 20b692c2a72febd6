/*
 * A rideable horse-based herd animal that adds a stag/doe flag and client-side animation state on
 * top of the horse's taming and riding. The flag lives in synced entity data: it is defined as
 * false, rolled in finalizeSpawn and for each calf in getBreedOffspring, and saved and loaded
 * under the "Stag" key. On the client, each tick eases the leg-tuck blend and then advances the
 * gait tracker through HerdAnimal.tickGait, which reads meshScale. Distance culling is handed to
 * HerdsFarRender.
 */
package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.entity.herd.gait.GiantElkGait;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsFarRender;
import com.weltatix.primitivecraft.registry.ModHerds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Giant Elk — a rideable herd animal built on {@link AbstractHorse}, so taming, riding, the inventory
 * screen and saddled steering come from the horse. It adds a synced stag/doe flag, rolled on spawn and
 * for each calf, and a deeper voice than the horse's.
 */
public class GiantElk extends AbstractHorse implements HerdAnimal {
    /**
     * Synced flag read by isStag; it stays false (doe) until finalizeSpawn, breeding or a save
     * load sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_STAG =
            SynchedEntityData.defineId(GiantElk.class, EntityDataSerializers.BOOLEAN);

    /**
     * Built from GiantElkGait.SPEC and advanced only on the client, in tick.
     */
    private final GaitTracker gait = new GaitTracker(GiantElkGait.SPEC);
    /* Leg-tuck blend: eased toward 1 while airborne and back to 0 otherwise. */
    private float airAnim;
    /**
     * Holds the previous tick's blend so getAirAnim can interpolate between ticks.
     */
    private float airAnimO;

    public GiantElk(EntityType<? extends GiantElk> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only the base horse attributes are registered; the values for each elk are overwritten
        // by randomizeAttributes.
        return AbstractHorse.createBaseHorseAttributes();
    }

    /* Health, speed and jump are rolled with the horse formulas. */
    @Override
    protected void randomizeAttributes(RandomSource random) {
        // Each roll draws from the passed random source and is set as the base value, so attribute
        // modifiers still apply on top.
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.generateMaxHealth(random::nextInt));
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(this.generateSpeed(random::nextDouble));
        this.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(this.generateJumpStrength(random::nextDouble));
    }

    // ----- stag / doe -----

    public boolean isStag() {
        return this.entityData.get(DATA_STAG);
    }

    public void setStag(boolean stag) {
        this.entityData.set(DATA_STAG, stag);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STAG, false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // readAdditionalSaveData reads the same key and treats a save without it as a doe.
        output.putBoolean("Stag", this.isStag());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.setStag(input.getBooleanOr("Stag", false));
    }

    /* Rolls stag or doe when the elk spawns. */
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // A fair coin flip made before the horse's own spawn setup runs.
        this.setStag(this.random.nextBoolean());
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    // ----- interactions -----

    /* Food is fed as for horses; any other item offered to an untamed elk only makes it rear up. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // When the elk is ridden, or a sneaking player uses a tamed adult, the item checks are
        // skipped and the horse handler runs.
        boolean openInventory = !this.isBaby() && this.isTamed() && player.isSecondaryUseActive();
        if (!this.isVehicle() && !openInventory) {
            ItemStack stack = player.getItemInHand(hand);
            // An empty hand falls through to the horse handler.
            if (!stack.isEmpty()) {
                if (this.isFood(stack)) {
                    return this.fedFood(player, stack);
                }
                // A tamed elk offered a non-food item also falls through to the horse handler.
                if (!this.isTamed()) {
                    this.makeMad();
                    return InteractionResult.SUCCESS;
                }
            }
        }
        return super.mobInteract(player, hand);
    }

    /* Any two elk that can parent may mate. */
    @Override
    public boolean canMate(Animal partner) {
        // The stag/doe flag is never consulted, so two stags or two does can mate; partner != this
        // stops self-mating.
        return partner != this && partner instanceof GiantElk elk && this.canParent() && elk.canParent();
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // If creation returns null, that null is returned and no flag or attributes are set.
        GiantElk calf = ModHerds.GIANT_ELK.get().create(level, EntitySpawnReason.BREEDING);
        if (calf != null) {
            // Rolled independently of both parents' flags.
            calf.setStag(this.random.nextBoolean());
            // Inherited horse helper that derives the calf's attributes from both parents.
            this.setOffspringAttributes(partner, calf);
        }
        return calf;
    }

    // No body armour slot.
    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        // BODY is refused before the horse is asked; every other slot follows the horse's rules.
        return slot != EquipmentSlot.BODY && super.canUseSlot(slot);
    }

    // ----- growth / sound -----

    // Calves are half size, eye height halved to match.
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions adult = this.getType().getDimensions();
        // Example: an adult type 2.0 blocks tall gives a 1.0-block calf, with its eye height
        // halved as well.
        return this.isBaby() ? adult.scale(0.5f).withEyeHeight(adult.eyeHeight() * 0.5f) : adult;
    }

    // Horse sounds, with the baby variants for calves.
    @Override
    protected SoundEvent getAmbientSound() {
        return this.isBaby() ? SoundEvents.HORSE_AMBIENT_BABY : SoundEvents.HORSE_AMBIENT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.isBaby() ? SoundEvents.HORSE_DEATH_BABY : SoundEvents.HORSE_DEATH;
    }

    @Override
    protected SoundEvent getEatingSound() {
        return this.isBaby() ? SoundEvents.HORSE_EAT_BABY : SoundEvents.HORSE_EAT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return this.isBaby() ? SoundEvents.HORSE_HURT_BABY : SoundEvents.HORSE_HURT;
    }

    @Override
    protected SoundEvent getAngrySound() {
        return this.isBaby() ? SoundEvents.HORSE_ANGRY_BABY : SoundEvents.HORSE_ANGRY;
    }

    @Override
    public float getVoicePitch() {
        // Adults get 0.75 of the base pitch, so a base of 1.0 becomes 0.75; calves keep the base
        // pitch.
        return super.getVoicePitch() * (this.isBaby() ? 1.0f : 0.75f);
    }

    @Override
    public void tick() {
        super.tick();
        // The blend and the gait exist only for rendering, so the server skips them.
        if (this.level().isClientSide()) {
            this.airAnimO = this.airAnim;
            // Vertical speed must exceed 0.08 so small bumps and steps do not count; swimming
            // never counts as airborne.
            boolean airborne = !this.onGround() && !this.isInWater()
                    && Math.abs(this.getDeltaMovement().y) > 0.08D;
            // The blend moves at most 0.2 per tick, so going from 0 to a full tuck takes 5 ticks,
            // and the same to return.
            this.airAnim += Mth.clamp((airborne ? 1.0f : 0.0f) - this.airAnim, -0.2f, 0.2f);
            HerdAnimal.tickGait(this);
        }
    }

    // The leg-tuck blend, lerped per frame.
    public float getAirAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.airAnimO, this.airAnim);
    }

    // ----- herd -----

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        // Also used as the scale passed to the gait tracker.
        return this.isBaby() ? GiantElkGait.SPEC.youngScale() : 1.0f;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance decision is delegated so every herd animal culls the same way.
        return HerdsFarRender.shouldRender(this, distance);
    }
}
