// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.tags.ItemTags;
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

public class Ocelot extends Animal {
    public Ocelot(EntityType<? extends Ocelot> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return (Ocelot) this.getType().create(level, EntitySpawnReason.BREEDING);
    }

    /**
     * A plain field, so trust is neither synced nor saved here; the game's ocelot keeps it in
     * synched data and in its save data.
     */
    private boolean trusting;

    public boolean isTrusting() {
        return this.trusting;
    }

    public void setTrusting(boolean trusting) {
        this.trusting = trusting;
    }

    @Override
    public net.minecraft.world.phys.Vec3 getLeashOffset() {
        return new net.minecraft.world.phys.Vec3(0.0, 0.5F * this.getEyeHeight(), this.getBbWidth() * 0.4F);
    }

    /** A wild (untrusting) ocelot despawns once it is older than 2400 ticks. */
    @Override
    public boolean removeWhenFarAway(double distanceSqr) {
        return !this.isTrusting() && this.tickCount > 2400;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ItemTags.OCELOT_FOOD);
    }

    /**
     * The game's ocelot also hunts chickens and leaps at its target; none of that is registered
     * here.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.33));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.2, this::isFood, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** Spawns only unobstructed, out of liquid, at or above sea level, on grass or leaves. */
    @Override
    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) {
        if (!level.isUnobstructed(this) || level.containsAnyLiquid(getBoundingBox())) return false;
        net.minecraft.core.BlockPos pos = blockPosition();
        if (pos.getY() < level.getSeaLevel()) return false;
        net.minecraft.world.level.block.state.BlockState below = level.getBlockState(pos.below());
        return below.is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK) || below.is(net.minecraft.tags.BlockTags.LEAVES);
    }
}
