// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NonTameRandomTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.food.FoodProperties;
import net.neoforged.neoforge.event.EventHooks;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return (Wolf) this.getType().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ItemTags.WOLF_FOOD);
    }

    /** Tamed, a wolf has 40 health; wild, 8. */
    @Override
    protected void applyTamingSideEffects() {
        if (this.isTame()) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
            this.setHealth(40.0F);
        } else {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(8.0);
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (this.isTame()) {
            if (this.isFood(stack) && this.getHealth() < this.getMaxHealth()) {
                this.usePlayerItem(player, hand, stack);
                FoodProperties food = stack.get(DataComponents.FOOD);
                this.heal(2.0F * (food != null ? food.nutrition() : 1.0F));
                return InteractionResult.SUCCESS;
            }
            DyeColor dye = dyeColorOf(stack);
            if (dye != null && this.isOwnedBy(player)) {
                if (dye != this.getCollarColor()) {
                    this.collarColor = dye;
                    stack.consume(1, player);
                    return InteractionResult.SUCCESS;
                }
                return super.mobInteract(player, hand);
            }
            if (this.isEquippableInSlot(stack, EquipmentSlot.BODY) && !this.isWearingBodyArmor() && this.isOwnedBy(player)
                    && !this.isBaby()) {
                this.setBodyArmorItem(stack.copyWithCount(1));
                stack.consume(1, player);
                return InteractionResult.SUCCESS;
            }
            InteractionResult result = super.mobInteract(player, hand);
            if (!result.consumesAction() && this.isOwnedBy(player)) {
                this.setOrderedToSit(!this.isOrderedToSit());
                this.jumping = false;
                this.navigation.stop();
                this.setTarget(null);
                return InteractionResult.SUCCESS;
            }
            return result;
        }
        if (!this.level().isClientSide() && stack.is(Items.BONE) && !this.isAngry()) {
            stack.consume(1, player);
            if (this.random.nextInt(3) == 0 && !EventHooks.onAnimalTame(this, player)) {
                this.tame(player);
                this.navigation.stop();
                this.setTarget(null);
                this.setOrderedToSit(true);
                this.level().broadcastEntityEvent(this, (byte) 7);
            } else {
                this.level().broadcastEntityEvent(this, (byte) 6);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return super.mobInteract(player, hand);
    }

    /** The colour of a dye item ("blue_dye" is BLUE), or null. */
    private static DyeColor dyeColorOf(ItemStack stack) {
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (!path.endsWith("_dye")) {
            return null;
        }
        return DyeColor.byName(path.substring(0, path.length() - 4), null);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source)) {
            return false;
        }
        // The hit only makes the wolf stand up. Nothing here lets worn body armour soak the
        // damage, unlike Minecraft, where wolf armour takes the hit instead of the wolf.
        this.setOrderedToSit(false);
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean canMate(Animal partner) {
        return partner != this && this.isTame() && partner instanceof Wolf wolf && wolf.isTame() && !wolf.isInSittingPose()
                && this.isInLove() && wolf.isInLove();
    }

    @Override
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        if (target instanceof Wolf wolf) {
            return !wolf.isTame() || wolf.getOwner() != owner;
        }
        if (target instanceof AbstractHorse horse && horse.isTamed()) {
            return false;
        }
        return !(target instanceof TamableAnimal tamable) || !tamable.isTame();
    }

    private long persistentAngerEndTime = -1L;
    private EntityReference<LivingEntity> persistentAngerTarget;

    @Override
    public long getPersistentAngerEndTime() {
        return this.persistentAngerEndTime;
    }

    @Override
    public void setPersistentAngerEndTime(long endTime) {
        this.persistentAngerEndTime = endTime;
    }

    @Override
    public EntityReference<LivingEntity> getPersistentAngerTarget() {
        return this.persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(EntityReference<LivingEntity> target) {
        this.persistentAngerTarget = target;
    }

    @Override
    public void startPersistentAngerTimer() {
        this.setPersistentAngerEndTime(this.level().getGameTime() + 400 + this.random.nextInt(400));
    }

    @Override
    protected void registerGoals() {
        // This stub lacks Minecraft's follow-owner, begging, panic and prey-hunting goals. So a
        // tame wolf here never follows its owner, and a wild one never hunts sheep, rabbits or
        // foxes.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(4, new LeapAtTargetGoal(this, 0.4F));
        this.goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(7, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(7, new NonTameRandomTargetGoal<>(this, AbstractSkeleton.class, false, null));
    }

    private DyeColor collarColor = DyeColor.RED;

    public DyeColor getCollarColor() {
        return this.collarColor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return type == DataComponents.WOLF_COLLAR ? (T) this.collarColor : super.get(type);
    }

    @Override
    protected <T> boolean applyImplicitComponent(DataComponentType<T> type, T value) {
        if (type == DataComponents.WOLF_COLLAR) {
            this.collarColor = (DyeColor) value;
            return true;
        }
        return super.applyImplicitComponent(type, value);
    }

    private boolean isWet;
    private float shakeAnim;
    private float shakeAnimO;

    /** Tail raised by health when tame, level otherwise. */
    public float getTailAngle() {
        // An angry wolf gets no special tail angle here. Minecraft raises an angry wolf's tail to
        // a fixed high angle before it checks taming.
        if (this.isTame()) {
            return (0.55F - (this.getMaxHealth() - this.getHealth()) * 0.02F) * (float) Math.PI;
        }
        return (float) Math.PI / 5.0F;
    }

    public float getHeadRollAngle(float partialTick) {
        // The head never tilts here. Minecraft tilts a wolf's head while it begs at a player
        // holding food.
        return 0.0F;
    }

    public float getShakeAnim(float partialTick) {
        return this.shakeAnimO + (this.shakeAnim - this.shakeAnimO) * partialTick;
    }

    public float getWetShade(float partialTick) {
        // The wolf darkens by a flat 0.75 for as long as it is wet. In Minecraft the shade
        // brightens back towards 1 as the shake goes on.
        return this.isWet ? 0.75F : 1.0F;
    }

    @Override
    public void tick() {
        super.tick();
        this.shakeAnimO = this.shakeAnim;
        if (this.isInWater()) {
            this.isWet = true;
            this.shakeAnim = 0.0F;
        } else if (this.isWet && this.onGround()) {
            this.shakeAnim += 0.05F;
            if (this.shakeAnim >= 2.0F) {
                this.isWet = false;
                this.shakeAnim = 0.0F;
            }
        }
    }
}
