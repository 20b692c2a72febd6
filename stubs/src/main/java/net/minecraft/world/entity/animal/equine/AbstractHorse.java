// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.equine;

import java.util.function.DoubleSupplier;
import java.util.function.IntUnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
        this.createInventory();
    }

    private EntityReference<LivingEntity> owner;
    /**
     * A plain field, so the tamed state here is neither synced to clients nor saved, unlike the
     * game's horse, which keeps it in synched flags and in its save data.
     */
    private boolean tamed;

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return this.owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner != null ? EntityReference.of(owner) : null;
    }

    public boolean isTamed() {
        return this.tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    /**
     * Only sets the owner and the tamed flag; the game's horse also fires the tame-animal
     * advancement trigger for a server player and sends the hearts entity event.
     */
    public boolean tameWithName(Player player) {
        this.setOwner(player);
        this.setTamed(true);
        return true;
    }

    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        return slot != EquipmentSlot.SADDLE ? super.canUseSlot(slot) : this.isAlive() && !this.isBaby() && this.isTamed();
    }

    public boolean isSaddled() {
        return !this.getItemBySlot(EquipmentSlot.SADDLE).isEmpty();
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return this.isSaddled() && this.getFirstPassenger() instanceof Player player ? player : null;
    }

    /** The mount faces where its rider looks. */
    @Override
    protected void tickRidden(Player rider, Vec3 riddenInput) {
        super.tickRidden(rider, riddenInput);
        this.setYRot(rider.getYRot());
        this.setXRot(rider.getXRot() * 0.5F);
        this.yRotO = this.yBodyRot = this.yHeadRot = this.getYRot();
    }

    /** The rider's sideways input at half strength and forward input; backing up at a quarter. */
    @Override
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        float forward = rider.zza <= 0.0F ? rider.zza * 0.25F : rider.zza;
        return new Vec3(rider.xxa * 0.5F, 0.0, forward);
    }

    @Override
    protected float getRiddenSpeed(Player rider) {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.JUMP_STRENGTH, 0.7)
                .add(Attributes.MAX_HEALTH, 53.0)
                .add(Attributes.MOVEMENT_SPEED, 0.225F)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 6.0)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER, 0.5);
    }

    /**
     * Only a golden carrot counts; the game's horse checks a horse food item tag instead.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.GOLDEN_CARROT);
    }

    protected Container inventory;
    private boolean eating;
    private int mouthCounter;

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    /** Slot count: the saddle slot plus the chest columns. */
    protected int getInventorySize() {
        return 1 + this.getInventoryColumns() * 3;
    }

    public int getInventoryColumns() {
        return 0;
    }

    /** (Re)creates the inventory, keeping what fits from the old one. */
    protected void createInventory() {
        Container old = this.inventory;
        this.inventory = new SlotList(this.getInventorySize());
        if (old != null) {
            for (int i = 0; i < Math.min(old.getContainerSize(), this.inventory.getContainerSize()); i++) {
                this.inventory.setItem(i, old.getItem(i));
            }
        }
    }

    public InteractionResult fedFood(Player player, ItemStack stack) {
        boolean eaten = this.handleEating(player, stack);
        if (eaten && !player.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        return eaten || this.level().isClientSide() ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
    }

    /** Each feed heals, grows a foal and calms it; a golden carrot or apple puts a tamed adult in love. */
    protected boolean handleEating(Player player, ItemStack stack) {
        boolean used = false;
        float heal = 0.0F;
        int grow = 0;
        int temper = 0;
        if (stack.is(Items.WHEAT)) {
            heal = 2.0F;
            grow = 20;
            temper = 3;
        } else if (stack.is(Items.SUGAR)) {
            heal = 1.0F;
            grow = 30;
            temper = 3;
        } else if (stack.is(Items.HAY_BLOCK)) {
            heal = 20.0F;
            grow = 180;
        } else if (stack.is(Items.APPLE) || stack.is(Items.CARROT)) {
            heal = 3.0F;
            grow = 60;
            temper = 3;
        } else if (stack.is(Items.GOLDEN_CARROT) || stack.is(Items.GOLDEN_APPLE)) {
            boolean carrot = stack.is(Items.GOLDEN_CARROT);
            heal = carrot ? 4.0F : 10.0F;
            grow = carrot ? 60 : 240;
            temper = carrot ? 5 : 10;
            if (!this.level().isClientSide() && this.isTamed() && this.getAge() == 0 && !this.isInLove()) {
                used = true;
                this.setInLove(player);
            }
        }
        if (this.getHealth() < this.getMaxHealth() && heal > 0.0F) {
            this.heal(heal);
            used = true;
        }
        if (this.isBaby() && grow > 0) {
            if (!this.level().isClientSide()) {
                this.ageUp(grow);
            }
            used = true;
        }
        if (temper > 0 && (used || !this.isTamed()) && this.getTemper() < this.getMaxTemper() && !this.level().isClientSide()) {
            this.modifyTemper(temper);
            used = true;
        }
        // A successful feed only sets the eating flag here; the game's horse also plays its eating
        // sound and emits an eat game event.
        if (used) {
            this.setEating(true);
        }
        return used;
    }

    public void setEating(boolean eating) {
        this.eating = eating;
        if (eating) {
            this.mouthCounter = 30;
        }
    }

    public boolean isEating() {
        return this.eating;
    }

    /**
     * Only plays the angry sound; the game's horse also rears up, and only when it can rear and is
     * not already standing.
     */
    public void makeMad() {
        SoundEvent angry = this.getAngrySound();
        if (angry != null) {
            this.playSound(angry, this.getSoundVolume(), this.getVoicePitch());
        }
    }

    protected SoundEvent getAngrySound() {
        return null;
    }

    /**
     * A grown horse: a sneaking owner opens its inventory; else the held item is used on it (a saddle saddles
     * it, body armour is put on), and otherwise the player mounts. A foal is handled as an animal.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (this.isVehicle() || this.isBaby()) return super.mobInteract(player, hand);
        if (this.isTamed() && player.isSecondaryUseActive()) {
            this.openCustomInventoryScreen(player);
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty()) {
            InteractionResult used = stack.interactLivingEntity(player, this, hand);
            if (used.consumesAction()) return used;
            if (this.isEquippableInSlot(stack, EquipmentSlot.BODY) && !this.isWearingBodyArmor()) {
                this.setItemSlot(EquipmentSlot.BODY, stack.copyWithCount(1));
                stack.consume(1, player);
                return InteractionResult.SUCCESS;
            }
        }
        this.doPlayerRide(player);
        return InteractionResult.SUCCESS;
    }

    /** What the inventory holds drops with the horse. */
    @Override
    protected void dropEquipment(ServerLevel level) {
        super.dropEquipment(level);
        for (int slot = 0; slot < this.inventory.getContainerSize(); slot++) {
            this.spawnAtLocation(level, this.inventory.removeItemNoUpdate(slot));
        }
    }

    /** No screens in the stand-in: opening the inventory does nothing. */
    public void openCustomInventoryScreen(Player player) {
    }

    protected void doPlayerRide(Player player) {
        this.setEating(false);
        if (!this.level().isClientSide()) {
            player.setYRot(this.getYRot());
            player.setXRot(this.getXRot());
            player.startRiding(this);
        }
    }

    public boolean canJump() {
        return this.isSaddled();
    }

    protected boolean canPerformRearing() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.mouthCounter > 0 && --this.mouthCounter == 0) {
            this.eating = false;
        }
    }

    /** The horse's slots as a plain list. */
    private static final class SlotList implements Container {
        private final ItemStack[] items;

        SlotList(int size) {
            this.items = new ItemStack[size];
            java.util.Arrays.fill(this.items, ItemStack.EMPTY);
        }

        @Override
        public int getContainerSize() {
            return this.items.length;
        }

        @Override
        public boolean isEmpty() {
            for (ItemStack s : this.items) {
                if (!s.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            return slot >= 0 && slot < this.items.length ? this.items[slot] : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            ItemStack s = this.getItem(slot);
            return s.isEmpty() ? ItemStack.EMPTY : s.split(count);
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack s = this.getItem(slot);
            this.setItem(slot, ItemStack.EMPTY);
            return s;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            if (slot >= 0 && slot < this.items.length) {
                this.items[slot] = stack;
            }
        }

        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public void clearContent() {
            java.util.Arrays.fill(this.items, ItemStack.EMPTY);
        }
    }

    /**
     * Empty here, so a spawn keeps its base attributes despite finalizeSpawn; the game's horse
     * sets health, speed and jump from the generate methods below.
     */
    protected void randomizeAttributes(RandomSource random) {
    }

    /** A spawn rolls its own health, speed and jump. */
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.EntitySpawnReason reason,
            net.minecraft.world.entity.SpawnGroupData groupData) {
        if (groupData == null) {
            groupData = new AgeableMobGroupData(0.2F);
        }
        this.randomizeAttributes(level.getRandom());
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    protected SoundEvent getEatingSound() {
        return null;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.2));
        this.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.RunAroundLikeCrazyGoal(this, 1.2));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.2, this::isFood, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    protected boolean canGallop = true;
    private int temper;

    public int getMaxTemper() {
        return 100;
    }

    public int getTemper() {
        return this.temper;
    }

    protected boolean canParent() {
        return !this.isVehicle() && !this.isPassenger() && this.isTamed() && !this.isBaby() && this.getHealth() >= this.getMaxHealth()
                && this.isInLove();
    }

    /** The baby's health, speed and jump: between the parents' values, with some of a fresh random roll. */
    protected void setOffspringAttributes(AgeableMob partner, AbstractHorse baby) {
        this.setOffspringAttribute(partner, baby, Attributes.MAX_HEALTH, 15.0, 30.0);
        this.setOffspringAttribute(partner, baby, Attributes.JUMP_STRENGTH, 0.4, 1.0);
        this.setOffspringAttribute(partner, baby, Attributes.MOVEMENT_SPEED, 0.1125, 0.3375);
    }

    /**
     * Averages both parents with one fresh roll, then clamps; the game's horse uses a different
     * formula that spreads the result around the parents' mean.
     */
    private void setOffspringAttribute(AgeableMob partner, AbstractHorse baby, Holder<Attribute> attribute, double min, double max) {
        double a = this.getAttributeBaseValue(attribute);
        double b = partner.getAttributeBaseValue(attribute);
        double fresh = min + this.random.nextDouble() * (max - min);
        double value = Math.max(min, Math.min(max, (a + b + fresh) / 3.0));
        if (baby.getAttribute(attribute) != null) {
            baby.getAttribute(attribute).setBaseValue(value);
        }
    }

    protected static float generateMaxHealth(IntUnaryOperator random) {
        return 15.0F + random.applyAsInt(8) + random.applyAsInt(9);
    }

    protected static double generateSpeed(DoubleSupplier random) {
        return (0.45F + random.getAsDouble() * 0.3 + random.getAsDouble() * 0.3 + random.getAsDouble() * 0.3) * 0.25;
    }

    protected static double generateJumpStrength(DoubleSupplier random) {
        return 0.4F + random.getAsDouble() * 0.2 + random.getAsDouble() * 0.2 + random.getAsDouble() * 0.2;
    }

    public int modifyTemper(int amount) {
        this.temper = Math.max(0, Math.min(this.getMaxTemper(), this.temper + amount));
        return this.temper;
    }

    public Container getInventory() {
        if (this.inventory == null) {
            this.createInventory();
        }
        return this.inventory;
    }

    private float eatAnim, eatAnimO, standAnim, standAnimO;

    public float getEatAnim(float partialTick) {
        return this.eatAnimO + (this.eatAnim - this.eatAnimO) * partialTick;
    }

    public float getStandAnim(float partialTick) {
        return this.standAnimO + (this.standAnim - this.standAnimO) * partialTick;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        this.eatAnimO = this.eatAnim;
        this.eatAnim = Math.max(0.0F, Math.min(1.0F, this.eatAnim + (this.isEating() ? 0.2F : -0.2F)));
        this.standAnimO = this.standAnim;
        // Only ever falls here, since nothing in this stub raises it; the game's horse raises it
        // while rearing.
        this.standAnim = Math.max(0.0F, this.standAnim - 0.2F);
    }
}
