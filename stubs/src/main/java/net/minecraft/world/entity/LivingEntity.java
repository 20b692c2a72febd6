// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** Health, attributes, effects, equipment, damage and death, and walking/swimming physics. */
public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    protected boolean dead;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    public float attackAnim, oAttackAnim;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected float lastHurt;
    private DamageSource lastDamageSource;
    private int lastDamageStamp;
    private Pose pose = Pose.STANDING;
    private BlockPos sleepingPos;
    private int stingerCount;
    private int arrowCount;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributeSupplier = DefaultAttributes.getSupplier(type);
        for (Holder<Attribute> known : this.attributeSupplier.attributes()) {
            this.attributes.put(known, this.attributeSupplier.createInstance(i -> this.onAttributeUpdated(known), known));
        }
        this.health = this.getMaxHealth();
        this.yHeadRot = this.getYRot();
        this.refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.GRAVITY)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.SCALE)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY)
                .add(Attributes.ATTACK_KNOCKBACK)
                .add(Attributes.CAMERA_DISTANCE)
                .add(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
    }

    /**
     * Nothing is synced, so health lives in a plain field; the host keeps health, flags and effect
     * colours in synched data that clients see.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Saves only health, the hurt and death timers and each attribute base under its own key;
        // the host writes a list of attributes and also saves effects, equipment and the sleeping
        // spot.
        output.putFloat("Health", this.health);
        output.putInt("HurtTime", this.hurtTime);
        output.putInt("DeathTime", this.deathTime);
        for (Map.Entry<Holder<Attribute>, AttributeInstance> e : this.attributes.entrySet()) {
            output.putDouble("attribute." + e.getKey().getRegisteredName(), e.getValue().getBaseValue());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        for (Map.Entry<Holder<Attribute>, AttributeInstance> e : this.attributes.entrySet()) {
            e.getValue().setBaseValue(input.getDoubleOr("attribute." + e.getKey().getRegisteredName(), e.getValue().getBaseValue()));
        }
        this.setHealth(input.getFloatOr("Health", this.getMaxHealth()));
        this.hurtTime = input.getIntOr("HurtTime", 0);
        this.deathTime = input.getIntOr("DeathTime", 0);
    }

    // ---- attributes
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        AttributeInstance instance = this.attributes.get(attribute);
        if (instance == null) {
            for (Map.Entry<Holder<Attribute>, AttributeInstance> e : this.attributes.entrySet()) {
                if (e.getKey().value() == attribute.value()) {
                    return e.getValue();
                }
            }
        }
        return instance;
    }

    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.value() == Attributes.MAX_HEALTH.value() && this.health > this.getMaxHealth()) {
            this.health = this.getMaxHealth();
        } else if (attribute.value() == Attributes.SCALE.value()) {
            this.refreshDimensions();
        }
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.getAttribute(attribute);
        // A missing attribute gives its default here; the host's attribute map throws for an
        // attribute the entity's supplier lacks.
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.getAttribute(attribute);
        return instance != null ? instance.getBaseValue() : attribute.value().getDefaultValue();
    }

    public Brain<?> getBrain() {
        return this.brain;
    }

    // ---- health
    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, this.getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No heal event is posted, unlike NeoForge, whose LivingHealEvent may change or cancel the
        // amount.
        if (this.getHealth() > 0.0F) {
            this.setHealth(this.getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    public int getArmorValue() {
        return Mth.floor(this.getAttributeValue(Attributes.ARMOR));
    }

    public float getScale() {
        return (float) this.getAttributeValue(Attributes.SCALE);
    }

    public float getAgeScale() {
        return this.isBaby() ? 0.5F : 1.0F;
    }

    public boolean isBaby() {
        return false;
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return this.getType().getDimensions().scale(this.getAgeScale());
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The pose is ignored; the host gives sleeping entities a small fixed size.
        return this.getDefaultDimensions(pose).scale(this.getScale());
    }

    @Override
    public Pose getPose() {
        return this.pose;
    }

    @Override
    public void setPose(Pose pose) {
        this.pose = pose;
    }

    @Override
    public float maxUpStep() {
        return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    protected double getDefaultGravity() {
        return this.getAttributeValue(Attributes.GRAVITY);
    }

    public boolean isSleeping() {
        return this.sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        if (this.isPassenger()) {
            this.stopRiding();
        }
        this.setPose(Pose.SLEEPING);
        // The bed block is not marked occupied, as the host does.
        this.setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        this.sleepingPos = pos;
        this.setDeltaMovement(Vec3.ZERO);
    }

    public int getStingerCount() {
        return this.stingerCount;
    }

    public void setStingerCount(int count) {
        this.stingerCount = count;
    }

    public int getArrowCount() {
        return this.arrowCount;
    }

    public boolean onClimbable() {
        // Always false; the host checks the block the entity is in against the climbable tag.
        return false;
    }

    public boolean canBreatheUnderwater() {
        return this.getType().is(net.minecraft.tags.EntityTypeTags.CAN_BREATHE_UNDER_WATER);
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    @Override
    public boolean isPushable() {
        return this.isAlive() && !this.isSpectator() && !this.onClimbable();
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean canBeHitByProjectile() {
        return this.isAlive();
    }

    // ---- rotation
    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public float getVisualRotationYInDegrees() {
        return this.yBodyRot;
    }

    // ---- movement input
    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        // Strength alone; the host scales it by the block's jump factor and adds jump boost.
        return (float) this.getAttributeValue(Attributes.JUMP_STRENGTH);
    }

    public void jumpFromGround() {
        Vec3 v = this.getDeltaMovement();
        // No sprint leap and no jump event here, unlike the host.
        this.setDeltaMovement(v.x, Math.max(this.getJumpPower(), v.y), v.z);
    }

    public void jumpInFluid(net.neoforged.neoforge.fluids.FluidType type) {
        this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.04, 0.0));
    }

    // ---- ticking
    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            this.detectEquipmentUpdates();
        }
        this.aiStep();
        this.updateSwingTime();
        this.updatingUsingItem();
        this.yBodyRot = this.approachBody(this.yBodyRot);
    }

    private float approachBody(float body) {
        if (this.getDeltaMovement().horizontalDistanceSqr() > 2.5E-7) {
            return this.getYRot();
        }
        float diff = Mth.wrapDegrees(this.yHeadRot - body);
        return Math.abs(diff) > 50.0F ? body + diff - Math.signum(diff) * 50.0F : body;
    }

    @Override
    public void baseTick() {
        this.oAttackAnim = this.attackAnim;
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        super.baseTick();
        if (this.isAlive()) {
            boolean canBreathe = !this.isUnderWater() || this.canBreatheUnderwater();
            LivingBreatheEvent breathe = NeoForge.EVENT_BUS.post(new LivingBreatheEvent(this, canBreathe,
                    this.getAirSupply() - this.decreaseAirSupply(this.getAirSupply()), 4));
            // The event's refill amount is not read: refilling always goes through
            // increaseAirSupply.
            if (!breathe.canBreathe()) {
                this.setAirSupply(this.getAirSupply() - breathe.getConsumeAirAmount());
                if (this.shouldTakeDrowningDamage()) {
                    this.setAirSupply(0);
                    if (this.level() instanceof ServerLevel server) {
                        this.hurtServer(server, this.damageSources().drown(), 2.0F);
                    }
                }
            } else if (this.getAirSupply() < this.getMaxAirSupply()) {
                this.setAirSupply(this.increaseAirSupply(this.getAirSupply()));
            }
        }
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.isDeadOrDying() && !this.isRemoved()) {
            this.tickDeath();
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) {
            this.lastHurtByMob = null;
        }
        this.tickEffects();
    }

    protected int decreaseAirSupply(int air) {
        return air - 1;
    }

    protected int increaseAirSupply(int air) {
        return Math.min(air + 4, this.getMaxAirSupply());
    }

    protected void tickDeath() {
        this.deathTime++;
        // Removes the entity on client and server alike; the host removes it only on the server,
        // after sending death particles.
        if (this.deathTime >= 20 && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() {
        if (this.noJumpDelay > 0) {
            this.noJumpDelay--;
        }
        Vec3 v = this.getDeltaMovement();
        this.setDeltaMovement(Math.abs(v.x) < 0.003 ? 0.0 : v.x, Math.abs(v.y) < 0.003 ? 0.0 : v.y, Math.abs(v.z) < 0.003 ? 0.0 : v.z);
        if (this.isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (!this.level().isClientSide()) {
            this.serverAiStep();
        }
        if (this.jumping && this.isAffectedByFluids() && this.isInWater()) {
            this.jumpInFluid(null);
        } else if (this.jumping && this.onGround() && this.noJumpDelay == 0) {
            this.jumpFromGround();
            this.noJumpDelay = 10;
        }
        this.xxa *= 0.98F;
        this.zza *= 0.98F;
        if (this.isAlive() && this.getControllingPassenger() instanceof Player rider) {
            // as the host: a mount is moved by the player who controls it
            this.travelRidden(rider, new Vec3(this.xxa, this.yya, this.zza));
        } else if (this.isEffectiveAi() && (this.isAlive() || !this.onGround())) {
            // as the host: a mob without AI does not move at all (not even fall)
            this.travel(new Vec3(this.xxa, this.yya, this.zza));
        } else if (this.isAlive()) {
            // as the host: the blocks it stands in still act on it (applyEffectsFromBlocks)
            this.checkInsideBlocks();
        }
        this.pushEntities();
    }

    protected void serverAiStep() {
    }

    /** The rider's input, the mount's turn with it, then walking at the mount's ridden speed. */
    private void travelRidden(Player rider, Vec3 input) {
        Vec3 riddenInput = this.getRiddenInput(rider, input);
        this.tickRidden(rider, riddenInput);
        this.setSpeed(this.getRiddenSpeed(rider));
        this.travel(riddenInput);
    }

    protected void tickRidden(Player rider, Vec3 riddenInput) {
    }

    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player rider) {
        return this.getSpeed();
    }

    protected boolean isAffectedByFluids() {
        return true;
    }

    /** Walking physics: accelerate by the input, move, then gravity and friction. */
    public void travel(Vec3 input) {
        if (this.isInWater() && this.isAffectedByFluids()) {
            double y = this.getY();
            this.travelInWater(input, this.getGravity(), this.getDeltaMovement().y <= 0.0, y);
            return;
        }
        // Ground friction is a fixed 0.6; the host uses the friction of the block underfoot, so
        // ice is not slippery here.
        float friction = this.onGround() ? 0.6F * 0.91F : 0.91F;
        float accel = this.onGround() ? this.getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        this.moveRelative(accel, input);
        if (this.onClimbable()) {
            Vec3 v = this.getDeltaMovement();
            this.setDeltaMovement(v.x, Math.max(v.y, this.horizontalCollision ? 0.2 : -0.15), v.z);
            this.resetFallDistance();
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 v = this.getDeltaMovement();
        double vy = (v.y - this.getGravity()) * 0.98;
        this.setDeltaMovement(v.x * friction, vy, v.z * friction);
    }

    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        float slow = this.getWaterSlowDown();
        // A fixed 0.02 push: swim speed, water movement efficiency and sprint-swimming play no
        // part, unlike the host.
        this.moveRelative(0.02F, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 v = this.getDeltaMovement();
        if (this.horizontalCollision && this.onClimbable()) {
            // climbing out of the water up a ladder or vine
            v = new Vec3(v.x, 0.2, v.z);
        }
        v = v.multiply(slow, 0.8F, slow);
        // Sinks only while falling; the host takes gravity/16 off whenever the entity is not
        // sprinting, rising or not.
        if (isFalling && baseGravity != 0.0) {
            v = v.add(0.0, -baseGravity / 16.0, 0.0);
        }
        this.setDeltaMovement(v);
    }

    protected float getWaterSlowDown() {
        return 0.8F;
    }

    protected void pushEntities() {
        if (this.level() == null) {
            return;
        }
        // No cramming damage, which the host deals when too many entities press together.
        for (Entity other : this.level().getEntities(this, this.getBoundingBox(), e -> e.isPushable())) {
            this.doPush(other);
        }
    }

    protected void doPush(Entity other) {
        other.push(this);
    }

    // ---- effects
    public boolean addEffect(MobEffectInstance effect) {
        return this.addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // No NeoForge effect events are posted, and a new effect's attribute modifiers are never
        // applied, though removeEffect takes them off; the host applies them on adding.
        if (!this.canBeAffected(effect)) {
            return false;
        }
        MobEffect key = effect.getEffect().value();
        MobEffectInstance old = this.activeEffects.get(key);
        if (old == null) {
            this.activeEffects.put(key, effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(this.activeEffects.values());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = this.activeEffects.remove(effect.value());
        if (removed != null) {
            removed.getEffect().value().removeAttributeModifiers(this);
        }
        return removed != null;
    }

    public boolean removeAllEffects() {
        boolean any = !this.activeEffects.isEmpty();
        for (MobEffectInstance e : List.copyOf(this.activeEffects.values())) {
            e.getEffect().value().removeAttributeModifiers(this);
        }
        this.activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        for (MobEffect key : List.copyOf(this.activeEffects.keySet())) {
            MobEffectInstance effect = this.activeEffects.get(key);
            if (effect != null && !effect.tickServer(server, this, () -> {
            })) {
                // An expired effect is dropped without removing its attribute modifiers, which the
                // host removes.
                this.activeEffects.remove(key);
            }
        }
    }

    // ---- equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    /** Each slot's stack against the one seen last tick, however it changed: a changed slot moves its attribute modifiers over. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = this.getItemBySlot(slot);
            if (!ItemStack.matches(last, now)) {
                this.onEquipmentChanged(slot, last, now);
                this.lastEquipment.put(slot, now.copy());
            }
        }
    }

    /** Takes the old stack's attribute modifiers for the slot off and puts the new one's on. */
    private void onEquipmentChanged(EquipmentSlot slot, ItemStack oldStack, ItemStack newStack) {
        if (!oldStack.isEmpty()) {
            oldStack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (attr, mod) -> {
                AttributeInstance instance = this.getAttribute(attr);
                if (instance != null) {
                    instance.removeModifier(mod.id());
                }
            });
        }
        if (!newStack.isEmpty()) {
            newStack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (attr, mod) -> {
                AttributeInstance instance = this.getAttribute(attr);
                if (instance != null) {
                    instance.addOrUpdateTransientModifier(mod);
                }
            });
        }
    }

    public boolean canUseSlot(EquipmentSlot slot) {
        return true;
    }

    public boolean hasItemInSlot(EquipmentSlot slot) {
        return !this.getItemBySlot(slot).isEmpty();
    }

    /** An item with no equippable component goes only in the main hand. */
    public final boolean isEquippableInSlot(ItemStack stack, EquipmentSlot slot) {
        net.minecraft.world.item.equipment.Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null) {
            return slot == EquipmentSlot.MAINHAND && this.canUseSlot(EquipmentSlot.MAINHAND);
        }
        return slot == equippable.slot() && this.canUseSlot(equippable.slot()) && equippable.canBeEquippedBy(this.getType());
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isHolding(Item item) {
        return this.isHolding(stack -> stack.is(item));
    }

    public boolean isHolding(Predicate<ItemStack> predicate) {
        return predicate.test(this.getMainHandItem()) || predicate.test(this.getOffhandItem());
    }

    public HumanoidArm getMainArm() {
        // Always the right arm; in the host this is abstract and mobs may be left-handed.
        return HumanoidArm.RIGHT;
    }

    public ItemStack getItemHeldByArm(HumanoidArm arm) {
        return this.getMainArm() == arm ? this.getMainHandItem() : this.getOffhandItem();
    }

    // ---- using items and swinging
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = this.getItemInHand(hand);
        // No use-start event and no synced using flag, unlike NeoForge and the host; the duration
        // is the item's own.
        if (!stack.isEmpty() && !this.isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getUseDuration(this);
            this.usedHand = hand;
        }
    }

    protected void updatingUsingItem() {
        // Use stops when the hand holds a different stack object; the host keeps going while the
        // hand holds the same item.
        if (this.isUsingItem() && this.getItemInHand(this.usedHand) != this.useItem) {
            this.stopUsingItem();
        } else if (this.isUsingItem()) {
            this.useItem.onUseTick(this.level(), this, this.useItemRemaining);
            // Finishes on either side and posts no use-tick event, unlike NeoForge; the host
            // finishes only on the server.
            if (--this.useItemRemaining == 0 && this.isUsingItem()) {
                ItemStack result = this.useItem.finishUsingItem(this.level(), this);
                this.setItemInHand(this.usedHand, result);
                this.stopUsingItem();
            }
        }
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public InteractionHand getUsedItemHand() {
        return this.usedHand;
    }

    public int getUseItemRemainingTicks() {
        return this.useItemRemaining;
    }

    public float getTicksUsingItem(float partialTick) {
        return this.isUsingItem() ? this.getTicksUsingItem() + partialTick : 0.0F;
    }

    public int getTicksUsingItem() {
        return this.isUsingItem() ? this.useItem.getUseDuration(this) - this.useItemRemaining : 0;
    }

    public void releaseUsingItem() {
        if (this.isUsingItem()) {
            this.useItem.releaseUsing(this.level(), this, this.useItemRemaining);
        }
        this.stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    public boolean isBlocking() {
        return this.getItemBlockingWith() != null;
    }

    /** The raised shield (an item with BLOCKS_ATTACKS in use past its block delay), or null. */
    public ItemStack getItemBlockingWith() {
        if (!this.isUsingItem()) {
            return null;
        }
        net.minecraft.world.item.component.BlocksAttacks blocks = this.useItem.get(DataComponents.BLOCKS_ATTACKS);
        return blocks != null && this.getTicksUsingItem() >= Math.round(blocks.blockDelaySeconds() * 20.0F) ? this.useItem : null;
    }

    /** The damage a raised shield takes off a hit: within its blocking angle of the view, by its reductions. */
    public float applyItemBlocking(ServerLevel level, DamageSource source, float amount) {
        ItemStack shield = amount > 0.0F ? this.getItemBlockingWith() : null;
        net.minecraft.world.item.component.BlocksAttacks blocks = shield == null ? null : shield.get(DataComponents.BLOCKS_ATTACKS);
        if (blocks == null || blocks.bypasses(source)) {
            return 0.0F;
        }
        Vec3 from = source.getSourcePosition();
        double angle = Math.PI;
        if (from != null) {
            Vec3 view = this.calculateViewVector(0.0F, this.getYHeadRot());
            Vec3 dir = from.subtract(this.position());
            angle = Math.acos(new Vec3(dir.x, 0.0, dir.z).normalize().dot(view));
        }
        float blocked = 0.0F;
        for (net.minecraft.world.item.component.BlocksAttacks.DamageReduction r : blocks.damageReductions()) {
            if (angle <= Math.toRadians(r.horizontalBlockingAngle())
                    && (r.type().isEmpty() || r.type().get().contains(source.typeHolder()))) {
                blocked += Mth.clamp(r.base() + r.factor() * amount, 0.0F, amount);
            }
        }
        blocked = Mth.clamp(blocked, 0.0F, amount);
        int wear = blocks.itemDamage().apply(blocked);
        if (wear > 0) {
            shield.hurtAndBreak(wear, this, this.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return blocked;
    }

    public void swing(InteractionHand hand) {
        this.swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!this.swinging || this.swingTime >= 3 || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (this.swinging) {
            this.swingTime++;
            // A fixed six-tick swing; the host's length changes with haste and mining fatigue.
            if (this.swingTime >= 6) {
                this.swingTime = 0;
                this.swinging = false;
            }
        } else {
            this.swingTime = 0;
        }
        this.attackAnim = this.swingTime / 6.0F;
    }

    public float getAttackAnim(float partialTick) {
        float diff = this.attackAnim - this.oAttackAnim;
        if (diff < 0.0F) {
            diff++;
        }
        return this.oAttackAnim + diff * partialTick;
    }

    // ---- combat
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public void setLastHurtByPlayer(Player player, int time) {
        // The time is ignored and the player becomes lastHurtByMob; the host keeps the player and
        // a memory time of its own.
        this.setLastHurtByMob(player);
    }

    public LivingEntity getLastHurtMob() {
        return this.lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return this.lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = this.tickCount;
        }
    }

    public LivingEntity getKillCredit() {
        return this.lastHurtByMob;
    }

    public boolean canAttack(LivingEntity target) {
        // Difficulty is not checked; the host refuses player targets on peaceful.
        return target.canBeSeenAsEnemy();
    }

    public boolean attackable() {
        return true;
    }

    public boolean canBeSeenAsEnemy() {
        return !this.isInvulnerable() && this.canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !this.isSpectator() && this.isAlive();
    }

    public double getVisibilityPercent(Entity looker) {
        // A fixed factor for invisibility; the host also weighs worn armour, sneaking and matching
        // mob heads.
        double visibility = this.isInvisible() ? 0.07 : 1.0;
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingVisibilityEvent(this, looker, visibility))
                .getVisibilityModifier();
    }

    /** Line of sight: a straight ray from eye to eye that no full-cube block interrupts. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level()) {
            return false;
        }
        Vec3 from = this.getEyePosition();
        Vec3 to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128.0) {
            return false;
        }
        int steps = Math.max(1, (int) Math.ceil(dist / 0.25));
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!pos.equals(last)) {
                last = pos;
                // Samples every quarter block and only full-cube collision shapes block sight; the
                // host ray-traces collision shapes, so slabs and fences block it there.
                if (this.level().getBlockState(pos).isCollisionShapeFullBlock(this.level(), pos)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Killed by the generic kill damage, so it dies and drops its loot. */
    @Override
    public void kill(ServerLevel level) {
        this.hurtServer(level, this.damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source) || this.isDeadOrDying()) {
            return false;
        }
        if (this.isSleeping()) {
            this.stopSleeping();
        }
        float blocked = this.applyItemBlocking(level, source, amount);
        amount -= blocked;
        if (blocked > 0.0F && amount <= 0.0F) {
            // wholly caught on a raised shield
            return false;
        }
        this.lastDamageSource = source;
        this.lastDamageStamp = this.tickCount;
        boolean fresh = true;
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.actuallyHurt(level, source, amount - this.lastHurt);
            this.lastHurt = amount;
            fresh = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.actuallyHurt(level, source, amount);
            this.hurtDuration = 10;
            this.hurtTime = this.hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && living != this) {
            this.setLastHurtByMob(living);
        }
        if (fresh) {
            level.broadcastEntityEvent(this, (byte) 2);
            Entity direct = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
            if (direct != null && direct != this) {
                double dx = direct.getX() - this.getX(), dz = direct.getZ() - this.getZ();
                // Knockback follows every source with an entity; the host skips damage types
                // tagged to deal no knockback.
                this.knockback(0.4, dx, dz);
            }
        }
        // No totem of undying check before death, which the host makes.
        if (this.isDeadOrDying()) {
            SoundEvent death = this.getDeathSound();
            if (death != null) {
                this.playSound(death, this.getSoundVolume(), this.getVoicePitch());
            }
            this.die(source);
        } else if (fresh) {
            SoundEvent hurt = this.getHurtSound(source);
            if (hurt != null) {
                this.playSound(hurt, this.getSoundVolume(), this.getVoicePitch());
            }
        }
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source)) {
            return;
        }
        float reduced = amount;
        // Only armour reduces damage: no resistance effect, protection enchantments, absorption
        // hearts or NeoForge damage events as in the host.
        if (!source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            this.hurtArmor(source, amount);
            // The host's armour rule: toughness lets heavy hits through, but armour always takes a fifth.
            float armor = (float) this.getArmorValue();
            float toughness = (float) this.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float effective = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            reduced = amount * (1.0F - effective / 25.0F);
        }
        if (reduced != 0.0F) {
            this.setHealth(this.getHealth() - reduced);
        }
    }

    /** The worn armour takes its wear from a hit it can block; a plain living entity's does not wear. */
    protected void hurtArmor(DamageSource source, float damage) {
    }

    protected void blockedByItem(LivingEntity attacker) {
        attacker.knockback(0.5, attacker.getX() - this.getX(), attacker.getZ() - this.getZ());
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        this.hurtMarked = true;
        Vec3 v = this.getDeltaMovement();
        double len = Math.sqrt(x * x + z * z);
        // A near-zero direction gives no knockback; the host picks a small random direction
        // instead. No knockback event is posted either.
        if (len < 1.0E-5) {
            return;
        }
        double kx = x / len * strength, kz = z / len * strength;
        this.setDeltaMovement(v.x / 2.0 - kx, this.onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - kz);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = this.calculateFallDamage(fallDistance, multiplier);
        if (damage > 0 && this.level() instanceof ServerLevel server) {
            this.hurtServer(server, source, damage);
            return true;
        }
        return false;
    }

    protected int calculateFallDamage(double fallDistance, float multiplier) {
        // No check of the fall-damage-immune entity type tag, which the host makes first.
        double safe = this.getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        return Mth.floor((fallDistance + 1.0E-6 - safe) * multiplier * this.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
    }

    public void die(DamageSource source) {
        if (this.isRemoved() || this.dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        this.dead = true;
        Entity killer = source.getEntity();
        if (this.level() instanceof ServerLevel server) {
            if (killer != null) {
                killer.killedEntity(server, this, source);
            }
            this.dropAllDeathLoot(server, source);
            server.broadcastEntityEvent(this, (byte) 3);
        }
        this.setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Recently hit means killed by a player's source; the host asks whether a player hurt it
        // within a memory time.
        boolean recentlyHit = source.getEntity() instanceof Player;
        this.capturedDrops = new java.util.ArrayList<>();
        // Ignores the doMobLoot rule, ties equipment to loot and drops experience for any death;
        // the host drops equipment regardless and experience only after a recent player hit.
        if (this.shouldDropLoot(level)) {
            this.getLootTable().ifPresent(table -> this.dropFromLootTable(level, source, recentlyHit, table));
            this.dropCustomDeathLoot(level, source, recentlyHit);
            this.dropEquipment(level);
        }
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops = this.capturedDrops;
        this.capturedDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
        if (this.shouldDropExperience()) {
            int xp = this.getExperienceReward(level, source.getEntity());
            if (xp > 0) {
                ExperienceOrb.award(level, this.position(), xp);
            }
        }
    }

    protected boolean shouldDropLoot(ServerLevel level) {
        return !this.isBaby();
    }

    public boolean shouldDropExperience() {
        return !this.isBaby();
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
    }

    /** Rolls a gift table (a shed, a present) at this entity and hands each stack to the dropper. */
    public boolean dropFromGiftLootTable(ServerLevel level, ResourceKey<LootTable> table,
            java.util.function.BiConsumer<ServerLevel, ItemStack> dropper) {
        return this.dropFromLootTable(level, table, new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, this.position())
                .withParameter(LootContextParams.THIS_ENTITY, this).create(LootContextParamSets.GIFT), dropper);
    }

    /** Rolls an interaction table (brushing, shearing) with the tool used. */
    public boolean dropFromEntityInteractLootTable(ServerLevel level, ResourceKey<LootTable> table, Entity interactor,
            net.minecraft.world.item.ItemInstance tool, java.util.function.BiConsumer<ServerLevel, ItemStack> dropper) {
        LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, this.position())
                .withParameter(LootContextParams.THIS_ENTITY, this);
        if (tool instanceof ItemStack stack) {
            params.withParameter(LootContextParams.TOOL, stack);
        }
        return this.dropFromLootTable(level, table, params.create(LootContextParamSets.ENTITY), dropper);
    }

    private boolean dropFromLootTable(ServerLevel level, ResourceKey<LootTable> table, LootParams params,
            java.util.function.BiConsumer<ServerLevel, ItemStack> dropper) {
        java.util.List<ItemStack> items = level.getServer().reloadableRegistries().getLootTable(table).getRandomItems(params);
        items.forEach(stack -> dropper.accept(level, stack));
        return !items.isEmpty();
    }

    public DamageSource getLastDamageSource() {
        return this.tickCount - this.lastDamageStamp > 40 ? null : this.lastDamageSource;
    }

    protected void dropEquipment(ServerLevel level) {
    }

    public final int getExperienceReward(ServerLevel level, Entity killer) {
        return this.getBaseExperienceReward(level);
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    // ---- sounds
    protected SoundEvent getHurtSound(DamageSource source) {
        // Null, so hurts are silent; the host plays a generic hurt sound.
        return null;
    }

    protected SoundEvent getDeathSound() {
        // Null, so deaths are silent; the host plays a generic death sound.
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return this.isBaby() ? (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.5F
                : (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    protected void playEatingSound() {
    }

    // ---- sleeping and containers
    public void stopSleeping() {
        // Leaves the bed and position alone; the host frees the bed and moves the entity to a
        // stand-up spot beside it.
        this.sleepingPos = null;
        this.setPose(Pose.STANDING);
    }

    /** The ammunition a weapon would use: none for non-players. */
    public ItemStack getProjectile(ItemStack weapon) {
        return ItemStack.EMPTY;
    }

    protected float sanitizeScale(float scale) {
        return scale;
    }

    /** Turns the body toward a target yaw (used while moving). */
    protected void tickHeadTurn(float yBodyRotTarget) {
        float diff = Mth.wrapDegrees(yBodyRotTarget - this.yBodyRot);
        this.yBodyRot += diff * 0.3F;
    }

    public boolean canStandOnFluid(net.minecraft.world.level.material.FluidState fluid) {
        return false;
    }

    @Deprecated
    protected void jumpInLiquid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.04, 0.0));
    }

    protected int noActionTime;

    public Player getLastHurtByPlayer() {
        return this.getLastHurtByMob() instanceof Player player ? player : null;
    }

    /** The gravity pulling this entity now (effects that soften falls are not rebuilt). */
    public double getEffectiveGravity() {
        return this.getGravity();
    }

    public java.util.Optional<ResourceKey<LootTable>> getLootTable() {
        return this.getType().getDefaultLootTable();
    }

    /** Rolls a loot table into drops at this entity (the stand-in's tables are empty unless data adds pools). */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill, ResourceKey<LootTable> table) {
        LootTable loot = level.getServer().reloadableRegistries().getLootTable(table);
        // Only this entity, origin and damage source are given: no attacker, player or luck, and
        // playerKill is ignored, unlike the host.
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, this.position()).withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .create(LootContextParamSets.ENTITY);
        loot.getRandomItems(params, this.random, stack -> this.spawnAtLocation(level, stack));
    }

    protected boolean shouldTakeDrowningDamage() {
        return this.getAirSupply() <= -20;
    }
}
