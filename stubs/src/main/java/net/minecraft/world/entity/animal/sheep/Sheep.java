// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal implements Shearable {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23F);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The lamb keeps the default white. In Minecraft a bred lamb gets a colour mixed from its
        // parents' dyes.
        return (Sheep) this.getType().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.WHEAT);
    }

    /**
     * A sheep starts white, and nothing in this stub picks another colour at spawn. Minecraft
     * gives naturally spawned sheep a random colour.
     */
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public DyeColor getColor() {
        return this.color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    public boolean isSheared() {
        return this.sheared;
    }

    @Override
    protected void registerGoals() {
        // No grass-eating goal is registered, so wool grows back only when something calls ate().
        // In Minecraft a sheep grazes on its own, and that grazing calls it.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.25));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.2, this::isFood, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }

    /** Shorn, it drops 1 to 3 wool of its colour. */
    @Override
    public void shear(ServerLevel level, SoundSource source, ItemStack tool) {
        // The source and tool arguments are ignored, and no shearing sound plays. Minecraft plays
        // the shear sound on the given source.
        this.setSheared(true);
        Item wool = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(this.getColor().getName() + "_wool"));
        int count = 1 + this.random.nextInt(3);
        for (int i = 0; i < count; i++) {
            ItemEntity drop = this.spawnAtLocation(level, new ItemStack(wool), 1.0F);
            if (drop != null) {
                drop.setDeltaMovement(drop.getDeltaMovement().add((this.random.nextFloat() - this.random.nextFloat()) * 0.1F,
                        this.random.nextFloat() * 0.05F, (this.random.nextFloat() - this.random.nextFloat()) * 0.1F));
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.SHEARS)) {
            if (this.level() instanceof ServerLevel level && this.readyForShearing()) {
                this.shearWith(level, player, hand, stack);
                return InteractionResult.SUCCESS_SERVER;
            }
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean readyForShearing() {
        return this.isAlive() && !this.isSheared() && !this.isBaby();
    }

    /** Grazing regrows the wool (and grows a lamb a little). */
    public void ate() {
        this.sheared = false;
        if (this.isBaby()) {
            this.ageUp(60);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return type == DataComponents.SHEEP_COLOR ? (T) this.color : super.get(type);
    }

    @Override
    protected <T> boolean applyImplicitComponent(DataComponentType<T> type, T value) {
        if (type == DataComponents.SHEEP_COLOR) {
            this.setColor((DyeColor) value);
            return true;
        }
        return super.applyImplicitComponent(type, value);
    }

    private int eatAnimationTick;

    /** How far the head is lowered while grazing (0 up, 1 down). */
    public float getHeadEatPositionScale(float partialTick) {
        // Nothing in this stub raises eatAnimationTick above zero, so this always returns 0 and
        // the head never lowers. In Minecraft, grazing starts a 40-tick head-down animation.
        if (this.eatAnimationTick <= 0) {
            return 0.0F;
        } else if (this.eatAnimationTick >= 4 && this.eatAnimationTick <= 36) {
            return 1.0F;
        }
        return this.eatAnimationTick < 4 ? (this.eatAnimationTick - partialTick) / 4.0F : -(this.eatAnimationTick - 40 - partialTick) / 4.0F;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.eatAnimationTick > 0) {
            this.eatAnimationTick--;
        }
    }
}
