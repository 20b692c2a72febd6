// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class Guardian extends Monster {
    public Guardian(EntityType<? extends Guardian> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.MAX_HEALTH, 30.0);
    }

    public int getAttackDuration() {
        return 80;
    }

    /** NeoForge-style flag read by the mod; the stand-in never cancels spawns. */
    public boolean isSpawnCancelled() {
        return false;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    public static boolean checkGuardianSpawnRules(EntityType<? extends Guardian> type, LevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL
                && (EntitySpawnReason.isSpawner(reason) || level.getFluidState(pos).is(FluidTags.WATER))
                && level.getFluidState(pos.below()).is(FluidTags.WATER);
    }

    protected RandomStrollGoal randomStrollGoal;
    private boolean moving;

    @Override
    protected void registerGoals() {
        this.randomStrollGoal = new RandomStrollGoal(this, 1.0, 80);
        this.goalSelector.addGoal(7, this.randomStrollGoal);
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (target, level) -> target instanceof Player || target instanceof Squid));
    }

    public boolean isMoving() {
        return this.moving;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        this.moving = this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
    }

    private float tailAnimation, tailAnimationO, spikesAnimation, spikesAnimationO;

    public float getTailAnimation(float partialTick) {
        return this.tailAnimationO + (this.tailAnimation - this.tailAnimationO) * partialTick;
    }

    public float getSpikesAnimation(float partialTick) {
        return this.spikesAnimationO + (this.spikesAnimation - this.spikesAnimationO) * partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        this.tailAnimationO = this.tailAnimation;
        this.tailAnimation += this.isMoving() ? 0.3F : 0.1F;
        this.spikesAnimationO = this.spikesAnimation;
        this.spikesAnimation += ((this.isInWater() ? (this.isMoving() ? 0.0F : 1.0F) : 0.0F) - this.spikesAnimation) * 0.1F;
    }
}
