// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.armadillo;

import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Armadillo extends Animal {
    public Armadillo(EntityType<? extends Armadillo> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.14);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return (Armadillo) this.getType().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.SPIDER_EYE);
    }

    private ArmadilloState state = ArmadilloState.IDLE;

    public boolean isScared() {
        return this.state != ArmadilloState.IDLE;
    }

    public void rollUp() {
        if (this.state == ArmadilloState.IDLE) {
            this.state = ArmadilloState.ROLLING;
        }
    }

    public void rollOut() {
        this.state = ArmadilloState.IDLE;
    }

    public ArmadilloState getState() {
        return this.state;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.state == ArmadilloState.ROLLING && this.tickCount % ArmadilloState.ROLLING.animationDuration() == 0) {
            this.state = ArmadilloState.SCARED;
        }
    }

    public enum ArmadilloState {
        IDLE(0),
        ROLLING(10),
        SCARED(50),
        UNROLLING(30);

        private final int animationDuration;

        ArmadilloState(int animationDuration) {
            this.animationDuration = animationDuration;
        }

        public int animationDuration() {
            return this.animationDuration;
        }
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 2.0));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.2, this::isFood, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** Curled up while scared (or rolling). */
    public boolean shouldHideInShell() {
        return this.state == ArmadilloState.ROLLING || this.state == ArmadilloState.SCARED;
    }
}
