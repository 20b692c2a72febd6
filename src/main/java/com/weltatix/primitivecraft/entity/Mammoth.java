/*
 * Defines a rideable, woolly herd animal on top of the horse base class, with herd defence, taming
 * calves by feeding, an optional cargo pack and client-side animation state. On the server,
 * hurtServer and aiStep call alertHerd, which points nearby wild adults at an attacker and resets
 * their angerTicks; aiStep then counts that anger down and drops the target. The goals in
 * registerGoals read isBaby and isTamed, so calves flee and follow while adults fight and keep to
 * the herd. The pack flag lives in synced data, sets the inventory width, and is written and read
 * with the stored items. doHurtTarget broadcasts EVENT_ATTACK, and handleEntityEvent turns it into
 * attackAnimTicks on clients; the client-only part of tick advances the gait and trumpet values.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.MammothGait;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Woolly giant: a rideable herd animal. */
public class Mammoth extends AbstractHorse {

    /**
     * Range within which wild adults are alerted when a wild calf is led or
     * fed by a player.
     */
    private static final double HERD_NOTICE_RANGE = 16.0;
    /** Entity event id that starts the attack animation on clients. */
    private static final byte EVENT_ATTACK = 4;

    /**
     * Whether a player held this wild calf's leash on the previous server aiStep; comparing
     * against it makes the herd alert fire once, when the leash changes from not player-held to
     * player-held.
     */
    private boolean leashAlerted;
    /** Remaining ticks of the attack animation. */
    private int attackAnimTicks;
    /**
     * Current trumpet amount in 0..1, changed only on the client in tick by at most 0.1 per tick.
     */
    private float trumpetAnim;
    /**
     * Value of trumpetAnim one tick earlier, kept so getTrumpetAnim can interpolate between ticks.
     */
    private float trumpetAnimO;

    /**
     * Synced pack flag, so clients know about the pack; getInventoryColumns, dropEquipment and the
     * save data all read it.
     */
    private static final EntityDataAccessor<Boolean> DATA_PACK =
            SynchedEntityData.defineId(Mammoth.class, EntityDataSerializers.BOOLEAN);
    /** Ticks left before the current target is dropped. */
    private int angerTicks;

    /** How long a mammoth stays hostile after being provoked. */
    private static final int ANGER_TICKS = 600;
    /** Range for an adult to join in when a herd-mate is attacked. */
    private static final double HERD_DEFEND_RANGE = 24.0;

    /**
     * finalizeSpawn stores this as a negative age on calves, so at 20 ticks per second a spawned
     * calf takes 2400 seconds, or 40 minutes, to grow up.
     */
    public static final int CALF_GROW_TICKS = 48_000;

    /**
     * Animation gait state, advanced only in the client branch of tick.
     */
    private final GaitTracker gait = new GaitTracker(MammothGait.SPEC);

    public Mammoth(EntityType<? extends Mammoth> type, Level level) {
        super(type, level);
        // Mammoths don't gallop.
        this.canGallop = false;
    }

    /**
     * Starts from the shared animal attributes; a jump strength of 0 goes with canJump returning
     * false, and step height 1 lets the animal walk up full blocks without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                // Walks up full blocks
                .add(Attributes.STEP_HEIGHT, 1.0)
                // Mammoths never jump
                .add(Attributes.JUMP_STRENGTH, 0.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 4.0);
    }

    public static boolean checkMammothSpawnRules(
            EntityType<Mammoth> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The block under the spawn position must carry the spawnable tag, and unless the spawn
        // reason skips the light check, the raw light at the position must be 9 or more.
        return level.getBlockState(pos.below()).is(ModTags.MAMMOTH_SPAWNABLE_ON)
                && (EntitySpawnReason.ignoresLightRequirements(reason) || level.getRawBrightness(pos, 0) > 8);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers have higher priority, so floating comes first, then panic or attack, and
        // idle looking comes last.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Calves flee when hurt
        goalSelector.addGoal(1, new PanicGoal(this, 1.6) {
            // Limiting panic to calves leaves hurt adults to the attack goal at priority 2.
            @Override public boolean canUse() { return isBaby() && super.canUse(); }
        });
        // Adults fight back; calves run instead
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.4, true) {
            @Override public boolean canUse() { return !isBaby() && super.canUse(); }
        });
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, this::isFood, false) {
            // Calves and tamed adults follow players holding food
            @Override public boolean canUse() { return (isBaby() || isTamed()) && super.canUse(); }
        });
        // Created with this.new because the inner goal reads this mammoth's tamed, baby, leash and
        // navigation state.
        goalSelector.addGoal(4, this.new FollowOwnerAsCalfGoal());
        goalSelector.addGoal(5, new FollowParentGoal(this, 1.0) {
            @Override public boolean canUse() { return !isTamed() && super.canUse(); }
        });
        goalSelector.addGoal(6, this.new StayWithHerdGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Target goal that aims an adult at whoever last hurt it, except the owner of a tamed
        // mammoth.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override public boolean canUse() {
                LivingEntity attacker = getLastHurtByMob();
                // Never retaliate against the owner.
                boolean ownAttack = isTamed() && attacker != null && attacker == getOwner();
                return !isBaby() && !ownAttack && super.canUse();
            }

            @Override
            public void start() {
                super.start();
                // Starting the anger timer here gives the countdown in aiStep a full 600 ticks
                // before the target is dropped.
                angerTicks = ANGER_TICKS;
            }
        });
    }

    /**
     * Sets every nearby wild adult on the attacker and refreshes their anger.
     *
     * @param range search radius around this mammoth
     */
    public void alertHerd(LivingEntity attacker, double range) {
        // Checked before the search, so a mammoth hurting another mammoth never sets off the herd.
        if (attacker instanceof Mammoth) {
            return; // attacks by other mammoths don't rouse the herd
        }
        // The box is the mammoth's bounding box grown by range on every axis, so the search covers
        // a box, not a sphere, and it includes this mammoth itself when it is a wild adult.
        List<Mammoth> herd = this.level().getEntitiesOfClass(Mammoth.class,
                this.getBoundingBox().inflate(range),
                m -> m.isAlive() && !m.isBaby() && !m.isTamed());
        for (Mammoth adult : herd) {
            // Only switch target and roar if not already fighting this attacker
            if (adult.getTarget() != attacker) {
                adult.setTarget(attacker);
                adult.makeSound(adult.getAngrySound());
            }
            // Anger is refreshed even for adults that already target the attacker, so every new
            // alert extends their fight by another 600 ticks.
            adult.angerTicks = ANGER_TICKS;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Only a wild mammoth calls the herd, and only when damage was applied and the source has
        // a living causing entity.
        if (hurt && !isTamed() && source.getEntity() instanceof LivingEntity attacker) {
            alertHerd(attacker, HERD_DEFEND_RANGE);
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Set on the server and sent as an entity event so clients start the same 10-tick swipe
        // that getAttackAnim divides by.
        attackAnimTicks = 10;
        level.broadcastEntityEvent(this, EVENT_ATTACK);
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // Tusks toss the target upward
            target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.55, 0.0));
            // Flags the changed velocity for sending to clients, so the upward toss is visible and
            // also applies to players.
            target.hurtMarked = true;
            playSound(SoundEvents.RAVAGER_ATTACK, 1.0F, getVoicePitch());
        }
        return hit;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // A player leading a wild calf away turns the herd on them
        if (!level().isClientSide() && isBaby() && !isTamed()) {
            // Recomputed every tick, so a leash that is taken off and put on again sets off
            // another alert.
            boolean ledByPlayer = getLeashHolder() instanceof Player;
            if (ledByPlayer && !leashAlerted) {
                alertHerd((Player) getLeashHolder(), HERD_NOTICE_RANGE);
            }
            leashAlerted = ledByPlayer;
        }

        // Drop the target once anger runs out, it dies, or it is more than
        // 32 blocks away
        if (!level().isClientSide() && getTarget() != null) {
            LivingEntity target = getTarget();
            // The decrement runs on every tick that has a target, and 1024 is 32 squared; if a
            // target is set while angerTicks is already 0, the count drops to -1 and the target is
            // cleared on the next tick.
            if (--angerTicks <= 0 || !target.isAlive() || distanceToSqr(target) > 1024.0) {
                setTarget(null);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (attackAnimTicks > 0) attackAnimTicks--;
        if (level().isClientSide()) {
            // Calves advance their gait at half the rate of adults.
            gait.tick(this, isBaby() ? 0.5F : 1.0F);
            trumpetAnimO = trumpetAnim;
            // Trumpet eases toward 1 while aggressive and back to 0 otherwise
            float goal = isAggressive() ? 1.0F : 0.0F;
            // Starting from 0 while aggressive, the value goes 0.1, 0.2 and so on, reaching 1
            // after 10 ticks, and falls back the same way.
            trumpetAnim += Mth.clamp(goal - trumpetAnim, -0.1F, 0.1F);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Other event ids go to the parent class, which handles events such as the taming results.
        if (id == EVENT_ATTACK) attackAnimTicks = 10;
        else super.handleEntityEvent(id);
    }

    /** 0→1 swipe progress for the attack animation, 0 when idle. */
    @Override
    public float getAttackAnim(float partialTicks) {
        // Right after an attack, 10 ticks with partial 0 gives 1.0; after 5 ticks with partial 0.5
        // it gives 0.45; once the ticks reach 0 it stays 0.
        return Math.max(0.0F, attackAnimTicks - partialTicks) / 10.0F;
    }

    public GaitTracker gait() {
        return gait;
    }

    /** Smoothed 0→1 trumpet amount. */
    public float getTrumpetAnim(float partialTicks) {
        // Blends the previous and current trumpet values by the frame's partial tick, giving
        // smooth animation between 20 Hz updates.
        return Mth.lerp(partialTicks, trumpetAnimO, trumpetAnim);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModTags.MAMMOTH_FOOD);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Checks run in a fixed order: calves, wild adults, sneaking for the inventory, food, pack
        // basket, other item uses, and finally mounting.
        ItemStack stack = player.getItemInHand(hand);

        // Calves are tamed by feeding; each feed has a chance to take
        if (isBaby()) {
            if (isFood(stack)) return feedCalf(player, stack);
            return InteractionResult.PASS;
        }

        // Wild adults refuse handling
        if (!isTamed()) {
            // Wild adults never reach the feeding, pack or riding steps below, so they can only be
            // tamed by being raised from calves.
            makeMad();
            return InteractionResult.SUCCESS;
        }

        // Sneaking opens the inventory before the food check, so a sneaking player holding food
        // opens the screen instead of feeding.
        if (player.isSecondaryUseActive()) {
            openCustomInventoryScreen(player);
            return InteractionResult.SUCCESS;
        }

        if (this.isFood(stack)) return fedFood(player, stack);

        // A pack basket gives a tamed adult a cargo pack
        if (stack.is(ModItems.PACK_BASKET.get()) && !this.hasPack()) {
            this.equipPack(player, stack);
            return InteractionResult.SUCCESS;
        }

        if (!stack.isEmpty()) {
            InteractionResult result = stack.interactLivingEntity(player, this, hand);
            if (result.consumesAction()) return result;
        }

        // A mammoth already carrying a rider passes, so a second player cannot take the seat.
        if (isVehicle()) return InteractionResult.PASS;
        doPlayerRide(player);
        return InteractionResult.SUCCESS;
    }

    private InteractionResult feedCalf(Player player, ItemStack stack) {
        // A tamed calf is fed like a tamed adult, with healing and growth, and no herd alert.
        if (isTamed()) return fedFood(player, stack); // already tamed: feed like any tamed mammoth
        // The client returns at once, so the item is used and the random roll happens only on the
        // server.
        if (level().isClientSide()) return InteractionResult.SUCCESS;

        // Feeding a wild calf alerts the herd
        alertHerd(player, HERD_NOTICE_RANGE);

        // Better feed gives a better chance to tame
        float chance = tameChance(stack);
        stack.consume(1, player);
        setEating(true);
        gameEvent(GameEvent.EAT);
        // nextFloat lies in [0, 1), so hay at 0.6 tames on 60% of feeds and any untagged-case food
        // at 0.2 on 20%.
        if (random.nextFloat() < chance) {
            tameWithName(player);
            navigation.stop();
        } else {
            // Tells clients the taming attempt failed.
            level().broadcastEntityEvent(this, (byte) 6);
        }
        return InteractionResult.SUCCESS;
    }

    private static float tameChance(ItemStack stack) {
        if (stack.is(Items.HAY_BLOCK)) return 0.6F;
        if (stack.is(Items.APPLE)) return 0.3F;
        if (stack.is(Items.SWEET_BERRIES)) return 0.25F;
        // Any other food in the mammoth food tag gets the lowest chance.
        return 0.2F;
    }

    @Override
    protected boolean handleEating(Player player, ItemStack stack) {
        // Better feed heals more and grows calves faster
        float heal;
        int growSeconds;
        // Hay, for example, heals 15 health and passes 540 to ageUp; an unlisted food heals 2 and
        // passes 60.
        if (stack.is(Items.HAY_BLOCK)) { heal = 15.0F; growSeconds = 540; }
        else if (stack.is(Items.APPLE)) { heal = 3.0F; growSeconds = 90; }
        else if (stack.is(Items.SWEET_BERRIES)) { heal = 2.0F; growSeconds = 45; }
        else { heal = 2.0F; growSeconds = 60; }

        boolean used = false;
        // Healing counts only when health is below the maximum, so a full-health adult gets
        // nothing from this step.
        if (getHealth() < getMaxHealth()) {
            heal(heal);
            used = true;
        }
        // Age-locked calves gain no growth and show no particles from feeding.
        if (isBaby() && !isAgeLocked()) {
            level().addParticle(ParticleTypes.HAPPY_VILLAGER,
                    getRandomX(1.0), getRandomY() + 0.5, getRandomZ(1.0), 0.0, 0.0, 0.0);
            // Age is changed only on the server; the particle call runs on whichever side calls
            // this method.
            if (!level().isClientSide()) ageUp(growSeconds);
            used = true;
        }
        if (used) {
            setEating(true); // eating animation
            gameEvent(GameEvent.EAT);
        }
        // False when neither healing nor growth applied, for example for a full-health adult.
        return used;
    }

    @Override
    public boolean canBeLeashed() {
        // Wild adults can't be leashed
        return isBaby() || isTamed();
    }

    @Override
    public boolean canMate(Animal partner) {
        // Mammoths don't breed
        return false;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Mostly adults in the herd, with the occasional calf
        if (groupData == null) groupData = new AgeableMob.AgeableMobGroupData(0.3F);
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, groupData);
        // A calf chosen by the parent class is given the longer grow time from CALF_GROW_TICKS.
        if (isBaby()) setAge(-CALF_GROW_TICKS);
        return result;
    }

    @Override
    public boolean canJump() {
        return false;
    }

    @Override
    protected boolean canPerformRearing() {
        return false;
    }

    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        // Leaving out the body slot means the horse body equipment slot is never used.
        return slot != EquipmentSlot.BODY && super.canUseSlot(slot);
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // Rider sits high on the back, slightly behind centre
        return new Vec3(0.0, dimensions.height() * 0.83, -0.3 * scale).yRot(-yBodyRot * (float) (Math.PI / 180.0));
    }

    // ---- cargo pack ----

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Starts false; a pack comes only from addPack or from the save data.
        entityData.define(DATA_PACK, false);
    }

    public boolean hasPack() {
        return entityData.get(DATA_PACK);
    }

    private void equipPack(Player player, ItemStack stack) {
        // The flag is set before createInventory because the inventory width comes from
        // getInventoryColumns, which reads hasPack.
        addPack();
        playSound(SoundEvents.DONKEY_CHEST, 1.0F, 0.8F);
        stack.consume(1, player);
    }

    public void addPack() {
        entityData.set(DATA_PACK, true);
        createInventory();
    }

    @Override
    public int getInventoryColumns() {
        // Five columns with a pack, none without, so an unpacked mammoth has no cargo slots.
        return hasPack() ? 5 : 0;
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        super.dropEquipment(level);
        if (hasPack()) {
            // After the parent class has dropped its equipment, the basket itself is returned as
            // an item and the flag cleared.
            spawnAtLocation(level, ModItems.PACK_BASKET.get());
            entityData.set(DATA_PACK, false);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Pack", hasPack());
        if (hasPack()) {
            // Only non-empty slots are written, each with its slot index, so loading can put items
            // back in the same places.
            var items = output.list("Items", ItemStackWithSlot.CODEC);
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (!stack.isEmpty()) {
                    items.add(new ItemStackWithSlot(i, stack));
                }
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(DATA_PACK, input.getBooleanOr("Pack", false));
        // The inventory is built after the flag is restored, so its size includes the pack columns
        // before any items are placed.
        createInventory();
        if (hasPack()) {
            for (var item : input.listOrEmpty("Items", ItemStackWithSlot.CODEC)) {
                // Entries whose slot index does not fit the rebuilt inventory are skipped.
                if (item.isValidInContainer(inventory.getContainerSize())) {
                    inventory.setItem(item.slot(), item.stack());
                }
            }
        }
    }

    // Borrowed ravager sounds
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    protected @Nullable SoundEvent getAngrySound() {
        return SoundEvents.RAVAGER_ROAR;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState block) {
        // Calves step quieter and higher-pitched: volume 0.2 and pitch 1.5 against 0.5 and 0.8 for
        // adults.
        playSound(SoundEvents.RAVAGER_STEP, isBaby() ? 0.2F : 0.5F, isBaby() ? 1.5F : 0.8F);
    }

    @Override
    public float getVoicePitch() {
        // Calves get pitch 1.5 to 1.7 and adults 0.7 to 0.8.
        return isBaby() ? 1.5F + random.nextFloat() * 0.2F : 0.7F + random.nextFloat() * 0.1F;
    }

    /** Wild mammoths gather with their kind instead of wandering off alone */
    private class StayWithHerdGoal extends Goal {
        /**
         * Average position of the other wild mammoths found on the last scan, used as the walk
         * destination.
         */
        private Vec3 herdCentre = Vec3.ZERO;
        private int cooldown;

        @Override
        public boolean canUse() {
            if (isTamed() || isBaby() || isVehicle()) return false;
            // The cooldown starts at 0, so the first check scans at once; later scans wait 40 to
            // 79 ticks.
            if (--cooldown > 0) return false;
            cooldown = 40 + random.nextInt(40);

            List<Mammoth> herd = level().getEntitiesOfClass(
                    Mammoth.class, getBoundingBox().inflate(32.0), m -> m != Mammoth.this && !m.isTamed());
            if (herd.isEmpty()) return false;

            Vec3 sum = Vec3.ZERO;
            for (Mammoth m : herd) sum = sum.add(m.position());
            herdCentre = sum.scale(1.0 / herd.size());
            // Starts only when the centre is more than 10 blocks away, since 100 is 10 squared.
            return position().distanceToSqr(herdCentre) > 100.0;
        }

        @Override
        public void start() {
            getNavigation().moveTo(herdCentre.x, herdCentre.y, herdCentre.z, 0.8);
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once within 6 blocks of the centre, since 36 is 6 squared, or when navigation
            // ends; the gap between 6 and 10 blocks keeps the goal from switching on and off
            // repeatedly.
            return !getNavigation().isDone() && position().distanceToSqr(herdCentre) > 36.0;
        }
    }

    /** A tamed, unleashed calf follows its owner */
    private class FollowOwnerAsCalfGoal extends Goal {
        /**
         * Owner captured in canUse and cleared in stop, so the other methods check it for null.
         */
        private @Nullable LivingEntity owner;
        private int pathDelay;

        @Override
        public boolean canUse() {
            if (!isTamed() || !isBaby() || isLeashed()) return false;
            owner = getOwner();
            // Starts beyond 6 blocks from the owner and, in canContinueToUse, keeps going until
            // within 3 blocks.
            return owner != null && !owner.isSpectator() && distanceToSqr(owner) > 36.0;
        }

        @Override
        public boolean canContinueToUse() {
            return owner != null && !getNavigation().isDone() && distanceToSqr(owner) > 9.0;
        }

        @Override
        public void tick() {
            if (owner != null && --pathDelay <= 0) {
                // Repaths every 5 ticks so the calf follows an owner who keeps moving.
                pathDelay = 5;
                getNavigation().moveTo(owner, 1.2);
            }
        }

        @Override
        public void start() {
            // Resetting the delay makes the first tick path straight away instead of waiting up to
            // 5 ticks.
            pathDelay = 0;
            tick();
        }

        @Override
        public void stop() {
            owner = null;
            // Stopping navigation keeps the calf from walking on toward where the owner was.
            getNavigation().stop();
        }
    }
}
