// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/** A living entity with goals, targets, navigation and move/look/jump controls. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    private final BodyRotationControl bodyRotationControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new HashMap<>();
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private boolean canPickUpLoot;
    private boolean leftHanded;
    protected int xpReward;
    public int ambientSoundTime;
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;
    private Entity leashHolder;
    private EntitySpawnReason spawnReason;
    private final Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.bodyRotationControl = this.createBodyControl();
        this.navigation = this.createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) {
            this.registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this);
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public JumpControl getJumpControl() {
        return this.jumpControl;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    public float getPathfindingMalus(PathType type) {
        Float malus = this.pathfindingMalus.get(type);
        return malus != null ? malus : 0.0F;
    }

    public void setPathfindingMalus(PathType type, float malus) {
        this.pathfindingMalus.put(type, malus);
    }

    // ---- target
    public LivingEntity getTarget() {
        return this.target;
    }

    protected final LivingEntity getTargetUnchecked() {
        return this.target;
    }

    public void setTarget(LivingEntity target) {
        if (target == this.target) {
            return;
        }
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    public boolean isAggressive() {
        return this.aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Damage here is only the attack damage attribute, unlike Minecraft, which also adds the
        // held weapon's enchantment bonuses before hurting the target.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, this.damageSources().mobAttack(this), damage);
        if (hurt) {
            float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Math.sin(this.getYRot() * (Math.PI / 180.0)), -Math.cos(this.getYRot() * (Math.PI / 180.0)));
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            this.setLastHurtMob(target);
        }
        return hurt;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return this.getAttackBoundingBox().intersects(target.getBoundingBox());
    }

    protected AABB getAttackBoundingBox() {
        return this.getBoundingBox().inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6);
    }

    // ---- AI ticking
    public boolean isNoAi() {
        return this.noAi;
    }

    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !this.noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide() && this.isAlive() && this.random.nextInt(1000) < this.ambientSoundTime++) {
            this.ambientSoundTime = -this.getAmbientSoundInterval();
            this.playAmbientSound();
        }
    }

    @Override
    protected final void serverAiStep() {
        if (this.noAi || !(this.level() instanceof ServerLevel level)) {
            return;
        }
        this.sensing.tick();
        if ((this.tickCount + this.getId()) % 2 == 0) {
            this.targetSelector.tick();
            this.goalSelector.tick();
        } else {
            this.targetSelector.tickRunningGoals(false);
            this.goalSelector.tickRunningGoals(false);
        }
        this.navigation.tick();
        this.customServerAiStep(level);
        this.moveControl.tick();
        this.lookControl.tick();
        this.jumpControl.tick();
        this.bodyRotationControl.clientTick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || this.noAi;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.setZza(speed);
    }

    // ---- spawning
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
            SpawnGroupData groupData) {
        // The spawn data is returned untouched, unlike Minecraft, which also gives the mob a
        // random follow range bonus and a small chance of being left-handed here.
        return groupData;
    }

    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        return true;
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        BlockPos below = pos.below();
        return EntitySpawnReason.isSpawner(reason) || level.getBlockState(below).isValidSpawn(level, below, type);
    }

    /**
     * The body is empty, so no mob gets armour from this call, unlike Minecraft, which randomly
     * equips armour pieces depending on the local difficulty.
     */
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    /** NeoForge: how this mob was spawned (null when unknown). */
    public EntitySpawnReason getSpawnType() {
        return this.spawnReason;
    }

    public void setSpawnType(EntitySpawnReason reason) {
        this.spawnReason = reason;
    }

    /** Turns this mob into another type at the same place (copying name, persistence, baby flag, equipment if asked). */
    public <T extends Mob> T convertTo(EntityType<T> type, ConversionParams params, ConversionParams.AfterConversion<T> after) {
        if (this.isRemoved() || !(this.level() instanceof net.minecraft.server.level.ServerLevel level)) {
            return null;
        }
        T converted = type.create(level, EntitySpawnReason.CONVERSION);
        if (converted == null) {
            return null;
        }
        converted.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
        converted.yBodyRot = this.yBodyRot;
        converted.yHeadRot = this.yHeadRot;
        converted.setBaby(this.isBaby());
        converted.setNoAi(this.isNoAi());
        converted.setInvulnerable(this.isInvulnerable());
        converted.setCustomName(this.getCustomName());
        if (this.isPersistenceRequired()) {
            converted.setPersistenceRequired();
        }
        if (params.keepEquipment()) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                converted.setItemSlot(slot, this.getItemBySlot(slot).copy());
            }
        }
        if (params.preserveCanPickUpLoot()) {
            converted.setCanPickUpLoot(this.canPickUpLoot());
        }
        this.copyAttachmentsTo(converted);
        after.finalizeConversion(converted);
        level.addFreshEntity(converted);
        this.discard();
        return converted;
    }

    public void setGuaranteedDrop(EquipmentSlot slot) {
        this.dropChances.put(slot, 2.0F);
    }

    /** The chance the item in that slot drops on death: above 1 it always does; 0.085 unless set. */
    private float getDropChance(EquipmentSlot slot) {
        return this.dropChances.getOrDefault(slot, 0.085F);
    }

    /** Drops equipment whose drop chance is above 1 (guaranteed) or wins the roll. */
    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source,
            boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            float chance = this.getDropChance(slot);
            if (!stack.isEmpty() && (chance > 1.0F || killedByPlayer && this.random.nextFloat() < chance)) {
                // The copy keeps its full durability and curses are not checked, unlike Minecraft,
                // which randomly damages a dropped item whose chance is not above 1 and skips
                // items enchanted to never drop.
                this.spawnAtLocation(level, stack.copy());
                this.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    public void makeSound(SoundEvent sound) {
        if (sound != null) {
            this.playSound(sound, this.getSoundVolume(), this.getVoicePitch());
        }
    }

    /** Turns the mob to face an entity, by at most the given steps. */
    public void lookAt(Entity entity, float maxYRotStep, float maxXRotStep) {
        double dx = entity.getX() - this.getX();
        double dz = entity.getZ() - this.getZ();
        double dy = entity.getEyeY() - this.getEyeY();
        double h = Math.sqrt(dx * dx + dz * dz);
        float yRot = (float) (net.minecraft.util.Mth.atan2(dz, dx) * net.minecraft.util.Mth.RAD_TO_DEG) - 90.0F;
        float xRot = (float) (-(net.minecraft.util.Mth.atan2(dy, h) * net.minecraft.util.Mth.RAD_TO_DEG));
        this.setXRot(this.rotlerp(this.getXRot(), xRot, maxXRotStep));
        this.setYRot(this.rotlerp(this.getYRot(), yRot, maxYRotStep));
    }

    private float rotlerp(float from, float to, float maxStep) {
        float diff = net.minecraft.util.Mth.wrapDegrees(to - from);
        return from + net.minecraft.util.Mth.clamp(diff, -maxStep, maxStep);
    }

    // ---- NeoForge: a spawn cancelled while it was finalized never joins the level
    private boolean spawnCancelled;

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }

    // ---- persistence
    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public boolean requiresCustomPersistence() {
        return this.isPassenger();
    }

    public boolean removeWhenFarAway(double distanceSqr) {
        return true;
    }

    // ---- sounds
    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public void playAmbientSound() {
        SoundEvent sound = this.getAmbientSound();
        if (sound != null) {
            this.playSound(sound, this.getSoundVolume(), this.getVoicePitch());
        }
    }

    // ---- interaction
    /** A click by the leash's holder lets the mob go; a lead in hand leashes a mob that can be leashed; shears (not sneaking, no
     * rider) take off a worn piece that can be sheared, dropping it; else the mob's own. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (!this.isAlive()) {
            return InteractionResult.PASS;
        }
        if (this.leashHolder == player) {
            this.dropLeash(!player.hasInfiniteMaterials());
            this.playSound(SoundEvents.LEAD_UNTIED);
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.LEAD) && !this.isLeashed() && this.canBeLeashed()) {
            this.setLeashedTo(player, true);
            this.playSound(SoundEvents.LEAD_TIED);
            stack.consume(1, player);
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.SHEARS) && !player.isSecondaryUseActive() && !this.isVehicle() && this.level() instanceof ServerLevel level) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack worn = this.getItemBySlot(slot);
                net.minecraft.world.item.equipment.Equippable equippable = worn.get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
                if (equippable != null && equippable.canBeSheared()) {
                    this.setItemSlot(slot, ItemStack.EMPTY);
                    this.spawnAtLocation(level, worn);
                    this.playSound(equippable.shearingSound().value());
                    stack.hurtAndBreak(1, player, hand);
                    return InteractionResult.SUCCESS;
                }
            }
        }
        return this.mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- equipment
    public ItemStack getBodyArmorItem() {
        return this.getItemBySlot(EquipmentSlot.BODY);
    }

    public boolean isWearingBodyArmor() {
        return this.hasItemInSlot(EquipmentSlot.BODY);
    }

    public void setBodyArmorItem(ItemStack stack) {
        this.setItemSlot(EquipmentSlot.BODY, stack);
        this.setGuaranteedDrop(EquipmentSlot.BODY);
    }

    public boolean canPickUpLoot() {
        return this.canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    @Override
    public HumanoidArm getMainArm() {
        return this.leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public void setBaby(boolean baby) {
    }

    // ---- leash and home
    public boolean canBeLeashed() {
        return true;
    }

    public boolean isLeashed() {
        return this.leashHolder != null;
    }

    public Entity getLeashHolder() {
        return this.leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        // The broadcast flag is ignored, unlike Minecraft, which sends a leash update to the
        // clients tracking the mob when it is true.
        this.leashHolder = holder;
    }

    /** Lets go of the leash, the lead dropping where the mob stands if asked. */
    private void dropLeash(boolean dropLead) {
        this.leashHolder = null;
        if (dropLead && this.level() instanceof ServerLevel level) {
            this.spawnAtLocation(level, Items.LEAD);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.leashHolder != null && !this.level().isClientSide()) {
            this.tickLeash();
        }
    }

    /**
     * The leash lets go (dropping the lead) when the mob or its holder dies or they are more than 10 blocks apart; beyond
     * 6 blocks it pulls the mob toward the holder, nearer a walking mob goes up to two blocks of it.
     */
    private void tickLeash() {
        Entity holder = this.leashHolder;
        double distance = this.distanceTo(holder);
        if (!this.isAlive() || !holder.isAlive() || distance > 10.0) {
            this.dropLeash(true);
        } else if (distance > 6.0) {
            this.setDeltaMovement(this.getDeltaMovement().add(holder.position().subtract(this.position()).normalize().scale(0.4)));
        } else if (distance > 2.0 && this instanceof PathfinderMob) {
            Vec3 near = holder.position().subtract(this.position()).normalize().scale(distance - 2.0).add(this.position());
            this.navigation.moveTo(near.x, near.y, near.z, 1.0);
        }
    }

    public boolean isWithinHome() {
        return this.isWithinHome(this.blockPosition());
    }

    public boolean isWithinHome(BlockPos pos) {
        return this.homeRadius == -1 || this.homePosition.distSqr(pos) < (double) (this.homeRadius * this.homeRadius);
    }

    public void setHomeTo(BlockPos pos, int radius) {
        this.homePosition = pos;
        this.homeRadius = radius;
    }

    public BlockPos getHomePosition() {
        return this.homePosition;
    }

    public boolean hasHome() {
        return this.homeRadius != -1;
    }

    /** Equipment that can drop (chance not above 1) adds 1-3 to a positive reward, armour for animals excepted. */
    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        int xp = this.xpReward;
        if (xp > 0) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.getType() != EquipmentSlot.Type.ANIMAL_ARMOR && slot.getType() != EquipmentSlot.Type.SADDLE
                        && !this.getItemBySlot(slot).isEmpty() && this.getDropChance(slot) <= 1.0F) {
                    xp += 1 + this.random.nextInt(3);
                }
            }
        }
        return xp;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only these four flags are written, unlike Minecraft, which also saves the drop chances,
        // the leash and other mob state, so those are lost on reload here.
        output.putBoolean("PersistenceRequired", this.persistenceRequired);
        output.putBoolean("NoAI", this.noAi);
        output.putBoolean("LeftHanded", this.leftHanded);
        output.putBoolean("CanPickUpLoot", this.canPickUpLoot);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        this.noAi = input.getBooleanOr("NoAI", false);
        this.leftHanded = input.getBooleanOr("LeftHanded", false);
        this.canPickUpLoot = input.getBooleanOr("CanPickUpLoot", false);
    }

    /** Far-away despawning is not rebuilt (one player, one level): only peaceful removes monsters. */
    public void checkDespawn() {
        if (this.level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL && !this.getType().isAllowedInPeaceful()) {
            this.discard();
        }
    }
}
